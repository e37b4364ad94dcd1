/*
 * Replacement of the site client's model (the maker's android.facebook.downloader.apidownload is not
 * served): only the fields and getters that the app calls. Filled by Gson from the local site document.
 */
package android.facebook.downloader.apidownload.models;

public class AlbumDetails {
    private String id;
    private String thumbnail;
    private String title;
    private String link;

    public String getId() {
        return id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }
}
