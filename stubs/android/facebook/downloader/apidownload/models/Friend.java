/*
 * Replacement of the site client's model (the maker's android.facebook.downloader.apidownload is not
 * served): only the fields and getters that the app calls. Filled by Gson from the local site document.
 */
package android.facebook.downloader.apidownload.models;

public class Friend {
    private String name;
    private String avatar;
    public String id;
    public int clickCount;

    public Friend(String name, String avatar, String id, int clickCount) {
        this.name = name;
        this.avatar = avatar;
        this.id = id;
        this.clickCount = clickCount;
    }

    public String getName() {
        return name;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getId() {
        return id;
    }
}
