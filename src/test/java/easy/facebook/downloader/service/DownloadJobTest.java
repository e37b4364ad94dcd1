/*
 * Runs DownloadJob directly under Robolectric with intents built the way the activities build
 * them. The job saves files from the site document that TestSite.signIn writes. The tests check
 * which files appear in the owner's folder under the public FOLDER_VIDEOS directory, covering
 * selected ids, whole albums, pages and users across several pages, and an unknown action.
 */
package easy.facebook.downloader.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import easy.facebook.downloader.HQApplication;
import easy.facebook.downloader.TestSite;
import easy.facebook.downloader.model.ParcableAlbumDetails;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DownloadJobTest {

    /**
     * Runs the intent as its callers build it and returns the owner's folder.
     */
    static File run(String action, String owner, String extra, Object value) {
        // The intent names DownloadJob explicitly, as the app does; the owner's name also becomes
        // the folder name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadJob.class).setAction(action);
        intent.putExtra("user_owner_name_key", owner);
        // The extra's type follows the value: ParcableAlbumDetails for albums, a string list for
        // ids, otherwise a single string id.
        if (value instanceof ParcableAlbumDetails) {
            intent.putExtra(extra, (ParcableAlbumDetails) value);
        } else if (value instanceof ArrayList) {
            intent.putStringArrayListExtra(extra, (ArrayList<String>) value);
        } else {
            intent.putExtra(extra, (String) value);
        }
        // handleIntent runs the job on this thread, so the files exist once it returns.
        Robolectric.buildIntentService(DownloadJob.class, intent).create().handleIntent();
        return new File(Environment.getExternalStoragePublicDirectory(HQApplication.FOLDER_VIDEOS), owner);
    }

    static String read(File folder, String name) throws Exception {
        return new String(Files.readAllBytes(new File(folder, name).toPath()));
    }

    @Test
    public void selectedPhotosAndVideosByIds() throws Exception {
        TestSite.signIn("\"users\":{\"200\":{\"photos\":" + TestSite.media("p", 3, "url", ".png")
                + ",\"videos\":" + TestSite.media("v", 2, "videoUrl", ".mp4") + "}}");
        // The unknown id "nope" is skipped without stopping the job, so only p0 and p2 are saved.
        File photos = run("download_photos_by_ids", "Bob Ray", "download_ids", new ArrayList<>(Arrays.asList("p0", "nope", "p2")));
        assertEquals("bytes of p0", read(photos, "p0.png"));
        assertEquals("bytes of p2", read(photos, "p2.png"));
        // The count proves that nothing was written for the unknown id.
        assertEquals(2, photos.list().length);

        File videos = run("download_video_by_ids", "Videos", "download_ids", new ArrayList<>(Arrays.asList("v1")));
        assertEquals("bytes of v1", read(videos, "v1.mp4"));
        assertEquals(1, videos.list().length);
    }

    @Test
    public void allOfAnAlbumAPageAndAUser() throws Exception {
        TestSite.signIn("\"albums\":{\"a1\":{\"photos\":" + TestSite.media("a", 12, "url", ".jpg") + "}},"
                + "\"pages\":{\"777\":{\"username\":\"somepage\",\"photos\":" + TestSite.media("pg", 15, "url", ".jpg") + "}},"
                + "\"users\":{\"200\":{\"photos\":" + TestSite.media("u", 21, "url", ".jpg") + "}}");
        // The 12 album photos exceed one ten-item page, so the job must fetch a second page to
        // save all 12.
        assertEquals(12, run("download_all_photo_in_album", "Album", "album_id_key",
                new ParcableAlbumDetails("a1", null, "Trip", null)).list().length);
        // The page is named by its username, which the job resolves to its photos: 15 items,
        // fetched as 10 and then 5.
        File page = run("download_all_photo_from_page", "Page", "user_owner_id_key", "somepage");
        assertEquals(15, page.list().length);
        assertEquals("bytes of pg14", read(page, "pg14.jpg"));
        // Worked paging: the 21 user photos arrive as pages of 10, 10 and 1.
        assertEquals(21, run("download_all_photo_by_an_user", "User", "user_owner_id_key", "200").list().length);
        // An unknown action writes nothing, so not even the owner's folder is created.
        assertFalse(run("unknown_action", "None", "user_owner_id_key", "200").exists());
    }
}
