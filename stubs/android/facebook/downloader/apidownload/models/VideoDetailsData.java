/*
 * Replacement of the site client's model (the maker's android.facebook.downloader.apidownload is not
 * served): only the fields and getters that the app calls. Filled by Gson from the local site document.
 */
package android.facebook.downloader.apidownload.models;

public class VideoDetailsData {
    private String id;
    private String hd_src;
    private String videoUrl;
    private String thumbnail;

    public String getId() {
        return id;
    }

    public String getHd_src() {
        return hd_src;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
