/*
 * Replacement of the site client (the maker's android.facebook.downloader.apidownload is not served,
 * and the social site can't be had here). It stands in for the site's server: every call reads a
 * local JSON document, named by the system property "facebook.site", and the calls that post,
 * upload or send a message write it back. Written from the app's calls only.
 *
 * The cookie's c_user=<id> part names the signed-in account. With no cookie, no c_user, or an id
 * that is not a key of "accounts", every call throws IOException("not signed in").
 *
 * The document:
 * {
 *   "accounts": {
 *     "100": {
 *       "name": "Ana Lopez",
 *       "friends": [ {"id": "200", "name": "Bob Ray", "avatar": "file:/tmp/bob.png",
 *                     "inbox": [ {"link": "...", "message": "...", "file": "upload_123"} ]} ],
 *       "wall": [ {"link": "...", "message": "...", "title": "..."} ],
 *       "uploads": [ "upload_123" ]
 *     }
 *   },
 *   "users":  { "100": {"albums": [ALBUM...], "photos": [PHOTO...], "videos": [VIDEO...]} },
 *   "groups": { "g1":  {"albums": [...], "photos": [...], "videos": [...]} },
 *   "pages":  { "777": {"username": "somepage", "albums": [...], "photos": [...], "videos": [...]} },
 *   "albums": { "a1":  {"photos": [...], "videos": [...]} }
 * }
 * PHOTO {"id", "url", "thumbnail"}; ALBUM {"id", "thumbnail", "title", "link"} (its photos are
 * under "albums" by the same id); VIDEO {"id", "hd_src", "videoUrl", "thumbnail"}. URLs may be
 * file: URLs. Missing lists count as empty; "inbox", "wall" and "uploads" are created when first
 * written.
 *
 * Lists are served PAGE_SIZE items from an offset. Type USER looks the id up in "users", then in
 * "pages" (by id or username), then in "groups" (one id space, as on the site); GROUP in "groups";
 * ALBUM in "albums". An unknown id gives an empty list. The page-photo cursor is the next offset
 * as a string, "" on the last page.
 */
package android.facebook.downloader.apidownload;

import android.facebook.downloader.apidownload.models.AlbumDetails;
import android.facebook.downloader.apidownload.models.Friend;
import android.facebook.downloader.apidownload.models.ListPagePhotosResponse;
import android.facebook.downloader.apidownload.models.PhotoDetailsData;
import android.facebook.downloader.apidownload.models.VideoDetailsData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FacebookPhotoDownloader {

    private static final int PAGE_SIZE = 10;
    private static final String[] OWNER_KINDS = {"users", "groups", "pages", "albums"};
    // Held across each read-modify-write so that two writers don't lose each other's changes.
    private static final Object LOCK = new Object();

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().setPrettyPrinting().create();
    private final String accountId;

    public enum PhotoListType {USER, ALBUM, GROUP}

    /**
     * Only the cookie is used; the flag and the two user agents have no meaning for a local document.
     */
    public FacebookPhotoDownloader(String cookie, boolean unused, String userAgent, String desktopUserAgent) {
        String id = null;
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                part = part.trim();
                if (part.startsWith("c_user=")) {
                    id = part.substring("c_user=".length()).trim();
                }
            }
        }
        accountId = id == null || id.isEmpty() ? null : id;
    }

    public List<PhotoDetailsData> loadListPhotoMobile(String id, int offset, PhotoListType type) throws IOException {
        JsonObject doc = load();
        return slice(list(owner(doc, id, type), "photos"), offset, PhotoDetailsData.class);
    }

    public List<AlbumDetails> loadListAlbumMobile(String id, int offset, PhotoListType type) throws IOException {
        JsonObject doc = load();
        return slice(list(owner(doc, id, type), "albums"), offset, AlbumDetails.class);
    }

    public List<VideoDetailsData> loadListVideoMobile(String id, int offset, PhotoListType type) throws IOException {
        JsonObject doc = load();
        return slice(list(owner(doc, id, type), "videos"), offset, VideoDetailsData.class);
    }

    /**
     * The id of the page whose username matches (case ignored), or the argument itself when it is a
     * page id; null when no page matches.
     */
    public String getPageIdFromUsername(String username) throws IOException {
        JsonObject doc = load();
        for (Map.Entry<String, JsonElement> entry : object(doc, "pages").entrySet()) {
            if (entry.getKey().equals(username)) {
                return entry.getKey();
            }
            JsonElement name = entry.getValue().isJsonObject() ? entry.getValue().getAsJsonObject().get("username") : null;
            if (name != null && name.isJsonPrimitive() && name.getAsString().equalsIgnoreCase(username)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * One page of the page's photos from cursor (null = the first); the response's cursor is the next
     * offset, or "" when this page is the last.
     */
    public ListPagePhotosResponse getAllPhotosOfAPage(String pageId, String cursor) throws IOException {
        JsonObject doc = load();
        int offset = 0;
        if (cursor != null && !cursor.isEmpty()) {
            try {
                offset = Integer.parseInt(cursor);
            } catch (NumberFormatException e) {
                throw new IOException("bad cursor: " + cursor);
            }
        }
        JsonArray photos = list(findPage(doc, pageId), "photos");
        List<PhotoDetailsData> result = slice(photos, offset, PhotoDetailsData.class);
        String next = offset + PAGE_SIZE < photos.size() ? String.valueOf(offset + PAGE_SIZE) : "";
        return new ListPagePhotosResponse(result, next);
    }

    public List<Friend> getOnlineFriends() throws IOException {
        JsonObject doc = load();
        List<Friend> friends = new ArrayList<>();
        for (JsonElement element : list(account(doc), "friends")) {
            if (!element.isJsonObject()) {
                continue;
            }
            JsonObject friend = element.getAsJsonObject();
            friends.add(new Friend(string(friend, "name"), string(friend, "avatar"), string(friend, "id"), 0));
        }
        return friends;
    }

    /**
     * Appends {"link", "message", "title"} to the account's "wall".
     */
    public boolean postLink2Wall(String link, String message, String title) throws IOException {
        synchronized (LOCK) {
            JsonObject doc = load();
            JsonObject post = new JsonObject();
            post.addProperty("link", link);
            post.addProperty("message", message);
            post.addProperty("title", title);
            createdList(account(doc), "wall").add(post);
            save(doc);
            return true;
        }
    }

    /**
     * Writes the bytes to a new file in the document's folder, records its name in the account's
     * "uploads" and returns the name.
     */
    public String uploadBytes(byte[] bytes) throws IOException {
        synchronized (LOCK) {
            JsonObject doc = load();
            File folder = documentFile().getAbsoluteFile().getParentFile();
            File file = File.createTempFile("upload_", "", folder);
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            createdList(account(doc), "uploads").add(file.getName());
            save(doc);
            return file.getName();
        }
    }

    /**
     * Appends {"link", "message", "file"} to the "inbox" of the account's friend with that id.
     */
    public void sendLink(String friendId, String link, String message, String fileName) throws IOException {
        synchronized (LOCK) {
            JsonObject doc = load();
            JsonObject friend = null;
            for (JsonElement element : list(account(doc), "friends")) {
                if (element.isJsonObject() && friendId != null && friendId.equals(string(element.getAsJsonObject(), "id"))) {
                    friend = element.getAsJsonObject();
                    break;
                }
            }
            if (friend == null) {
                throw new IOException("not a friend: " + friendId);
            }
            JsonObject sent = new JsonObject();
            sent.addProperty("link", link);
            sent.addProperty("message", message);
            sent.addProperty("file", fileName);
            createdList(friend, "inbox").add(sent);
            save(doc);
        }
    }

    /**
     * The video's "hd_src", else its "videoUrl", from the first owner that holds it; null when unknown.
     */
    public String getVideoUrl(String videoId) throws IOException {
        JsonObject video = findMedia(load(), "videos", videoId);
        if (video == null) {
            return null;
        }
        String hd = string(video, "hd_src");
        return hd != null && !hd.isEmpty() ? hd : string(video, "videoUrl");
    }

    /**
     * The photo's "url" from the first owner that holds it; null when unknown.
     */
    public String getPhotoUrl(String photoId) throws IOException {
        JsonObject photo = findMedia(load(), "photos", photoId);
        return photo == null ? null : string(photo, "url");
    }

    private File documentFile() throws IOException {
        String path = System.getProperty("facebook.site");
        if (path == null || path.isEmpty()) {
            throw new IOException("facebook.site is not set");
        }
        return new File(path);
    }

    /**
     * Reads the document and checks the signed-in account.
     */
    private JsonObject load() throws IOException {
        if (accountId == null) {
            throw new IOException("not signed in");
        }
        JsonElement root;
        synchronized (LOCK) {
            Reader reader = new InputStreamReader(new FileInputStream(documentFile()), StandardCharsets.UTF_8);
            try {
                root = JsonParser.parseReader(reader);
            } catch (JsonParseException e) {
                throw new IOException("unreadable site document", e);
            } finally {
                reader.close();
            }
        }
        if (!root.isJsonObject()) {
            throw new IOException("site document is not a JSON object");
        }
        JsonObject doc = root.getAsJsonObject();
        if (!object(doc, "accounts").has(accountId)) {
            throw new IOException("not signed in");
        }
        return doc;
    }

    private void save(JsonObject doc) throws IOException {
        Writer writer = new OutputStreamWriter(new FileOutputStream(documentFile()), StandardCharsets.UTF_8);
        try {
            gson.toJson(doc, writer);
        } finally {
            writer.close();
        }
    }

    private JsonObject account(JsonObject doc) {
        return object(doc, "accounts").getAsJsonObject(accountId);
    }

    /**
     * The entry whose lists serve that id and type, or null. A null id is the signed-in account.
     */
    private JsonObject owner(JsonObject doc, String id, PhotoListType type) {
        if (type == PhotoListType.GROUP) {
            return child(object(doc, "groups"), id);
        }
        if (type == PhotoListType.ALBUM) {
            return child(object(doc, "albums"), id);
        }
        if (id == null) {
            id = accountId;
        }
        JsonObject user = child(object(doc, "users"), id);
        if (user == null) {
            user = findPage(doc, id);
        }
        return user != null ? user : child(object(doc, "groups"), id);
    }

    /**
     * The page with that id or username (case ignored), or null.
     */
    private JsonObject findPage(JsonObject doc, String idOrUsername) {
        if (idOrUsername == null) {
            return null;
        }
        JsonObject pages = object(doc, "pages");
        JsonObject byId = child(pages, idOrUsername);
        if (byId != null) {
            return byId;
        }
        for (Map.Entry<String, JsonElement> entry : pages.entrySet()) {
            if (entry.getValue().isJsonObject()) {
                String name = string(entry.getValue().getAsJsonObject(), "username");
                if (name != null && name.equalsIgnoreCase(idOrUsername)) {
                    return entry.getValue().getAsJsonObject();
                }
            }
        }
        return null;
    }

    private JsonObject findMedia(JsonObject doc, String listName, String mediaId) {
        if (mediaId == null) {
            return null;
        }
        for (String kind : OWNER_KINDS) {
            for (Map.Entry<String, JsonElement> entry : object(doc, kind).entrySet()) {
                if (!entry.getValue().isJsonObject()) {
                    continue;
                }
                for (JsonElement element : list(entry.getValue().getAsJsonObject(), listName)) {
                    if (element.isJsonObject() && mediaId.equals(string(element.getAsJsonObject(), "id"))) {
                        return element.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    private <T> List<T> slice(JsonArray items, int offset, Class<T> type) {
        List<T> result = new ArrayList<>();
        int start = Math.max(offset, 0);
        for (int i = start; i < items.size() && i < start + PAGE_SIZE; i++) {
            result.add(gson.fromJson(items.get(i), type));
        }
        return result;
    }

    private static JsonObject object(JsonObject parent, String name) {
        JsonObject child = child(parent, name);
        return child != null ? child : new JsonObject();
    }

    private static JsonObject child(JsonObject parent, String name) {
        if (parent == null || name == null) {
            return null;
        }
        JsonElement element = parent.get(name);
        return element != null && element.isJsonObject() ? element.getAsJsonObject() : null;
    }

    private static JsonArray list(JsonObject parent, String name) {
        JsonElement element = parent == null ? null : parent.get(name);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : new JsonArray();
    }

    private static JsonArray createdList(JsonObject parent, String name) {
        JsonElement element = parent.get(name);
        if (element == null || !element.isJsonArray()) {
            element = new JsonArray();
            parent.add(name, element);
        }
        return element.getAsJsonArray();
    }

    private static String string(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }
}
