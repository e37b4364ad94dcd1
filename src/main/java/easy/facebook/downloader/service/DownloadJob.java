package easy.facebook.downloader.service;

import android.app.IntentService;
import android.content.Intent;
import android.facebook.downloader.apidownload.FacebookPhotoDownloader;
import android.facebook.downloader.apidownload.models.ListPagePhotosResponse;
import android.facebook.downloader.apidownload.models.PhotoDetailsData;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import easy.facebook.downloader.HQApplication;
import easy.facebook.downloader.R;
import easy.facebook.downloader.model.ParcableAlbumDetails;
import easy.facebook.downloader.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads what the photo and video screens ask for, one intent after another on the service's
 * worker thread, into the public folder FOLDER_VIDEOS/owner name, one file per item named by its id.
 */
public class DownloadJob extends IntentService {

    public DownloadJob() {
        super("DownloadJob");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        String ownerName = intent.getStringExtra("user_owner_name_key");
        if (TextUtils.isEmpty(ownerName)) {
            ownerName = getString(R.string.your_photos);
        }
        File folder = new File(Environment.getExternalStoragePublicDirectory(HQApplication.FOLDER_VIDEOS), ownerName);

        try {
            FacebookPhotoDownloader downloader = HQApplication.getDownloader();
            switch (intent.getAction()) {
                case "download_photos_by_ids":
                case "download_video_by_ids": {
                    boolean isVideo = "download_video_by_ids".equals(intent.getAction());
                    ArrayList<String> ids = intent.getStringArrayListExtra("download_ids");
                    if (ids == null) {
                        return;
                    }
                    for (String id : ids) {
                        // An id the site can't resolve is skipped; the rest go on.
                        try {
                            String url = isVideo ? downloader.getVideoUrl(id) : downloader.getPhotoUrl(id);
                            download(url, folder, id, isVideo ? ".mp4" : ".jpg");
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case "download_all_photo_in_album": {
                    ParcableAlbumDetails album = intent.getParcelableExtra("album_id_key");
                    if (album == null) {
                        return;
                    }
                    downloadAllPhotos(downloader, album.getId(), FacebookPhotoDownloader.PhotoListType.ALBUM, folder);
                    break;
                }
                case "download_all_photo_from_page": {
                    String pageId = intent.getStringExtra("user_owner_id_key");
                    if (!Utils.isNumeric(pageId)) {
                        pageId = downloader.getPageIdFromUsername(pageId);
                    }
                    if (pageId == null) {
                        return;
                    }
                    // An empty cursor marks the last page, whose photos are downloaded too.
                    String cursor = null;
                    do {
                        ListPagePhotosResponse response = downloader.getAllPhotosOfAPage(pageId, cursor);
                        if (response == null) {
                            break;
                        }
                        downloadPhotos(response.getPhotos(), folder);
                        cursor = response.getAlbumCusorLink();
                    } while (!TextUtils.isEmpty(cursor));
                    break;
                }
                case "download_all_photo_by_an_user":
                    // Groups come here too; a null id is the signed-in user.
                    downloadAllPhotos(downloader, intent.getStringExtra("user_owner_id_key"),
                            FacebookPhotoDownloader.PhotoListType.USER, folder);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // No client (not signed in) or a list that could not be read: nothing more to do.
            e.printStackTrace();
        }
    }

    /**
     * Downloads the whole list of that id and type, page by page from offset 0 until an empty page.
     */
    private void downloadAllPhotos(FacebookPhotoDownloader downloader, String id,
                                   FacebookPhotoDownloader.PhotoListType type, File folder) throws IOException {
        int offset = 0;
        List<PhotoDetailsData> page;
        while ((page = downloader.loadListPhotoMobile(id, offset, type)) != null && !page.isEmpty()) {
            downloadPhotos(page, folder);
            offset += page.size();
        }
    }

    private void downloadPhotos(List<PhotoDetailsData> photos, File folder) {
        if (photos == null) {
            return;
        }
        for (PhotoDetailsData photo : photos) {
            download(photo.getUrl(), folder, photo.getId(), ".jpg");
        }
    }

    /**
     * Copies url into folder/id + the URL's extension (defaultExt when it has none). A missing URL
     * or a failed copy leaves no file.
     */
    private void download(String url, File folder, String id, String defaultExt) {
        if (Utils.isEmpty(url) || Utils.isEmpty(id)) {
            return;
        }
        folder.mkdirs();
        File file = new File(folder, id + extensionOf(url, defaultExt));
        try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
    }

    /**
     * The last ".ext" of the URL's path, e.g. ".jpg" for .../a/b.jpg?x=1.
     */
    private static String extensionOf(String url, String defaultExt) {
        String name = Uri.parse(url).getLastPathSegment();
        int dot = name == null ? -1 : name.lastIndexOf('.');
        if (dot < 0 || dot == name.length() - 1 || name.length() - dot > 6) {
            return defaultExt;
        }
        return name.substring(dot);
    }
}
