/*
 * Replacement of the site client's model (the maker's android.facebook.downloader.apidownload is not
 * served): only the fields and getters that the app calls. Filled by Gson from the local site document.
 */
package android.facebook.downloader.apidownload.models;

import java.util.List;

public class ListPagePhotosResponse {
    private List<PhotoDetailsData> photos;
    private String albumCusorLink;

    public ListPagePhotosResponse(List<PhotoDetailsData> photos, String albumCusorLink) {
        this.photos = photos;
        this.albumCusorLink = albumCusorLink;
    }

    public List<PhotoDetailsData> getPhotos() {
        return photos;
    }

    public String getAlbumCusorLink() {
        return albumCusorLink;
    }
}
