/*
 * Replacement of the site client's model (the maker's android.facebook.downloader.apidownload is not
 * served): only the fields and getters that the app calls. Filled by Gson from the local site document.
 */
package android.facebook.downloader.apidownload.models;

public class PhotoDetailsData {
    private String id;
    private String url;
    private String thumbnail;

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getThumbnail() {
        return thumbnail;
    }
}
