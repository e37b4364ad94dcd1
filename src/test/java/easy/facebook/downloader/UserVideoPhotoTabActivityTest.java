/*
 * Drives UserVideoPhotoTabActivity under Robolectric against a site document that TestSite.signIn
 * writes, whose lists are served ten items per page. The helpers open the activity for a profile
 * intent and wait until a fragment's RecyclerView holds a given count. They also lay that list out
 * so its rows can be clicked, and pick DownloadJob intents out of the services the activity
 * started. The tests cover tabs and paging, page and group ids, album mode, selection gated by the
 * storage permission, download-all per mode with the upgrade and reward path, and video playback
 * and selection.
 */
package easy.facebook.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import easy.facebook.downloader.adapter.PhotoListAdapter;
import easy.facebook.downloader.model.ParcableAlbumDetails;
import easy.facebook.downloader.service.DownloadJob;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class UserVideoPhotoTabActivityTest {

    /**
     * setup() carries the activity through create, start and resume, so its fragments exist when
     * the activity is returned.
     */
    static UserVideoPhotoTabActivity open(Intent intent) {
        return Robolectric.buildActivity(UserVideoPhotoTabActivity.class, intent).setup().get();
    }

    /**
     * The id goes under user_id even for pages and groups; callers add opening_photo_page or
     * opening_photo_group to switch the mode.
     */
    static Intent profile(String id, String name) {
        return new Intent().putExtra("user_id", id).putExtra("user_name", name);
    }

    /**
     * The fragment's list once it holds count items, laid out so that its rows exist.
     */
    static RecyclerView list(UserVideoPhotoTabActivity activity, Class<? extends Fragment> type, int count) throws Exception {
        // This is a one-element array so that the lambda passed to waitFor can store the view it
        // finds.
        RecyclerView[] found = new RecyclerView[1];
        // Each polling round rescans the fragments, because the fragment's view may only appear
        // after some looper time; when several fragments match, the last one wins.
        TestSite.waitFor(() -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f.getView().findViewById(R.id.list);
                }
            }
            return found[0] != null && found[0].getAdapter().getItemCount() == count;
        });
        // waitFor returns quietly after its 5 s limit, so this assertion turns a timeout into a
        // failure; if no list was ever found, found[0] is null and the call throws instead.
        assertEquals(count, found[0].getAdapter().getItemCount());
        // Without measure and layout the RecyclerView creates no rows, and
        // findViewHolderForAdapterPosition in click would return null.
        found[0].measure(0, 0);
        found[0].layout(0, 0, 480, 800);
        return found[0];
    }

    /**
     * This first waits for the list to report zero items, then waits for the fragment's empty-text
     * view to become visible.
     */
    static TextView emptyText(UserVideoPhotoTabActivity activity, Class<? extends Fragment> type) throws Exception {
        list(activity, type, 0);
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                TextView empty = f.getView().findViewById(R.id.empty_textview);
                TestSite.waitFor(() -> empty.getVisibility() == View.VISIBLE);
                return empty;
            }
        }
        // This is reached only when no fragment of the type exists.
        return null;
    }

    /**
     * The next DownloadJob intent that the activity started, passing over the billing client's.
     */
    static Intent nextDownload(Activity activity) {
        // The billing client binds with an implicit intent; DownloadJob is started by class.
        Intent intent;
        // Intents with no component are implicit binds, such as the billing client's, and are
        // skipped.
        do {
            intent = shadowOf(activity).getNextStartedService();
        } while (intent != null && intent.getComponent() == null);
        // A null intent means that no further service was started; the callers assert null to
        // prove that no download began.
        if (intent != null) {
            assertEquals(DownloadJob.class.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    /**
     * The position must be a row that the layout in list created, or the view holder is null.
     */
    static void click(RecyclerView list, int position) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void profileListsPhotosPageByPage() throws Exception {
        // User 100 is the signed-in account, with 3 photos, an album and a video; user 200 has 13
        // photos, which fill more than one page.
        TestSite.signIn("\"users\":{\"100\":{\"photos\":" + TestSite.media("own", 3, "url", ".jpg")
                + ",\"albums\":[{\"id\":\"a9\",\"title\":\"Mine\"}],\"videos\":[{\"id\":\"ov\",\"hd_src\":\"file:/ov.mp4\"}]},"
                + "\"200\":{\"photos\":" + TestSite.media("p", 13, "url", ".jpg") + "}}");
        UserVideoPhotoTabActivity activity = open(profile("200", "Bob Ray"));
        TabLayout tabs = activity.findViewById(R.id.result_tabs);
        // A profile shows three tabs, and the title comes from the user_name extra.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Albums", tabs.getTabAt(0).getText());
        assertEquals("Photos", tabs.getTabAt(1).getText());
        assertEquals("Videos", tabs.getTabAt(2).getText());
        assertEquals("Bob Ray", activity.getSupportActionBar().getTitle());

        // Worked paging: the first page gives items 0–9; scrolling to the end loads offset 10,
        // which adds 3 more for 13; the second scroll must leave the count at 13.
        RecyclerView photos = list(activity, PhotosListFragment.class, 10);
        photos.scrollBy(0, 5000);
        photos = list(activity, PhotosListFragment.class, 13);
        photos.scrollBy(0, 5000);
        list(activity, PhotosListFragment.class, 13);

        // The unknown id 999 gives an empty list, so the empty text shows.
        assertEquals("No photos here.", emptyText(open(profile("999", "Nobody")), PhotosListFragment.class).getText());
        // A page that can't be resolved shows none of the signed-in user's own albums or videos.
        UserVideoPhotoTabActivity noPage = open(profile("nosuchpage", "No Page").putExtra("opening_photo_page", true));
        ((ViewPager) noPage.findViewById(R.id.viewpager)).setCurrentItem(1);
        // The page username is resolved to no page, so all three tabs stay empty, even though
        // account 100 has an album and a video.
        assertEquals("No photos here.", emptyText(noPage, PhotosListFragment.class).getText());
        assertEquals("No albums here.", emptyText(noPage, AlbumsByUserFragment.class).getText());
        assertEquals("No videos here.", emptyText(noPage, VideosByUserFragment.class).getText());

        // With no extras the activity shows the signed-in user's own photos, here the 3 photos of
        // user 100.
        UserVideoPhotoTabActivity own = open(new Intent());
        assertEquals("Your Photos", own.getSupportActionBar().getTitle());
        list(own, PhotosListFragment.class, 3);
    }

    @Test
    public void pageAndGroupListTheirPhotos() throws Exception {
        TestSite.signIn("\"pages\":{\"777\":{\"username\":\"somepage\",\"photos\":" + TestSite.media("pg", 12, "url", ".jpg") + "}},"
                + "\"groups\":{\"g1\":{\"photos\":" + TestSite.media("gr", 2, "url", ".jpg") + "}}");
        // The page is opened by its username rather than its id 777; its 12 photos arrive as 10
        // and then 2 after a scroll.
        UserVideoPhotoTabActivity page = open(profile("somepage", "Some Page").putExtra("opening_photo_page", true));
        list(page, PhotosListFragment.class, 10).scrollBy(0, 5000);
        list(page, PhotosListFragment.class, 12);

        // The group flag makes the id g1 be looked up among the groups.
        list(open(profile("g1", "Group").putExtra("opening_photo_group", true)), PhotosListFragment.class, 2);
    }

    @Test
    public void albumTapOpensAlbumMode() throws Exception {
        TestSite.signIn("\"users\":{\"200\":{\"albums\":[{\"id\":\"a1\",\"title\":\"Trip\"}]}},"
                + "\"albums\":{\"a1\":{\"photos\":" + TestSite.media("a", 4, "url", ".jpg") + "}}");
        UserVideoPhotoTabActivity activity = open(profile("200", "Bob Ray"));
        // Tapping an album row starts another UserVideoPhotoTabActivity instead of showing the
        // photos in place.
        click(list(activity, AlbumsByUserFragment.class, 1), 0);
        Intent albumIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserVideoPhotoTabActivity.class.getName(), albumIntent.getComponent().getClassName());

        UserVideoPhotoTabActivity album = open(albumIntent);
        // Album mode has a single pager page and hides the tabs; the album title becomes the
        // subtitle.
        assertEquals(1, ((ViewPager) album.findViewById(R.id.viewpager)).getAdapter().getCount());
        assertEquals(View.GONE, album.findViewById(R.id.result_tabs).getVisibility());
        assertEquals("Bob Ray", album.getSupportActionBar().getTitle());
        assertEquals("Trip", album.getSupportActionBar().getSubtitle());
        list(album, PhotosListFragment.class, 4);
    }

    @Test
    public void selectedPhotosDownloadOnlyWithPermission() throws Exception {
        TestSite.signIn("\"users\":{\"200\":{\"photos\":" + TestSite.media("p", 3, "url", ".jpg") + "}}");
        UserVideoPhotoTabActivity activity = open(profile("200", "Bob Ray"));
        RecyclerView photos = list(activity, PhotosListFragment.class, 3);
        // Single taps on photo rows toggle selection, and the action mode title counts the
        // selected photos.
        click(photos, 0);
        click(photos, 2);
        assertEquals("2 Selected", activity.mActionMode.getTitle());

        activity.mActionMode.getMenu().performIdentifierAction(R.id.ic_download, 0);
        // Without WRITE_EXTERNAL_STORAGE no DownloadJob starts; the permission is requested
        // instead.
        assertNull(nextDownload(activity));
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.mActionMode.getMenu().performIdentifierAction(R.id.ic_download, 0);
        // Once the permission is granted, the same menu action starts the job with the selected
        // ids in row order.
        Intent download = nextDownload(activity);
        assertEquals("download_photos_by_ids", download.getAction());
        assertEquals(Arrays.asList("p0", "p2"), download.getStringArrayListExtra("download_ids"));
        assertEquals("Bob Ray", download.getStringExtra("user_owner_name_key"));
        // After a download starts, the selection is cleared and the action mode is closed.
        assertEquals(0, ((PhotoListAdapter) photos.getAdapter()).getSelectedNum());
        assertNull(activity.mActionMode);
    }

    @Test
    public void downloadAllStartsTheModesJobOrAsksToUpgrade() throws Exception {
        // The signed-in account's id is 100, so the group's photos are found only through the g1
        // entry.
        TestSite.signIn("\"users\":{\"200\":{\"photos\":" + TestSite.media("p", 1, "url", ".jpg") + "}},"
                + "\"groups\":{\"g1\":{\"photos\":" + TestSite.media("gr", 3, "url", ".jpg") + "}}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HQApplication.isShowAds = false;
        // Each row holds the extra key, the id and the expected DownloadJob action; a group opens
        // the same action as a user.
        String[][] modes = {{"user_id", "200", "download_all_photo_by_an_user"},
                {"opening_photo_page", "somepage", "download_all_photo_from_page"},
                {"album_key", "a1", "download_all_photo_in_album"},
                {"opening_photo_group", "g1", "download_all_photo_by_an_user"}};
        Intent download = null;
        for (String[] mode : modes) {
            Intent intent = profile(mode[1], "Owner");
            // The opening_photo_ flags are booleans, an album is passed as ParcableAlbumDetails,
            // and a user relies on the user_id extra from profile alone.
            if (mode[0].startsWith("opening_photo_")) {
                intent.putExtra(mode[0], true);
            } else if (mode[0].equals("album_key")) {
                intent.putExtra(mode[0], new ParcableAlbumDetails(mode[1], null, "Trip", null));
            }
            UserVideoPhotoTabActivity activity = open(intent);
            ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(mode[0].equals("album_key") ? 0 : 1);
            // Page 1 is the photos tab; album mode has only page 0, so the pager index depends on
            // the mode.
            shadowOf(activity).clickMenuItem(R.id.download_all);
            download = nextDownload(activity);
            assertEquals(mode[2], download.getAction());
            assertEquals("Owner", download.getStringExtra("user_owner_name_key"));
        }
        // The last, the group's job, saves its photos: a group id is found among the site's ids.
        Robolectric.buildIntentService(DownloadJob.class, download).create().handleIntent();
        // Files are saved under the public FOLDER_VIDEOS directory, in a subfolder named after the
        // owner.
        File folder = new File(Environment.getExternalStoragePublicDirectory(HQApplication.FOLDER_VIDEOS), "Owner");
        for (int i = 0; i < 3; i++) {
            assertEquals("bytes of gr" + i, new String(Files.readAllBytes(new File(folder, "gr" + i + ".jpg").toPath())));
        }

        // With ads on, download-all starts no job and shows UpgradeBottomSheet instead.
        HQApplication.isShowAds = true;
        UserVideoPhotoTabActivity activity = open(profile("200", "Owner"));
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1);
        shadowOf(activity).clickMenuItem(R.id.download_all);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(nextDownload(activity));
        UpgradeBottomSheet sheet = (UpgradeBottomSheet) activity.getSupportFragmentManager()
                .findFragmentByTag(UpgradeBottomSheet.class.getName());
        sheet.getDialog().findViewById(R.id.btnUpgrade).performClick();
        // The sheet's upgrade button opens InAppPurchase.
        assertEquals(InAppPurchase.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A reward video watched to the end and then closed starts the download once.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof PhotosListFragment) {
                // The listener's callbacks are invoked directly in the same order as a full view:
                // completed, then closed.
                RewardedVideoAdListener reward = ((PhotosListFragment) f).rewardedAd.getRewardedVideoAdListener();
                reward.onRewardedVideoCompleted();
                reward.onRewardedVideoAdClosed();
            }
        }
        assertEquals("download_all_photo_by_an_user", nextDownload(activity).getAction());
        // The second null proves that the reward started exactly one job.
        assertNull(nextDownload(activity));
    }

    @Test
    public void videoTapPlaysDirectlyOrAfterResolvingItsUrlInThePlayer() throws Exception {
        // v0 has hd_src and v1 only videoUrl; the third entry has no id and no URL.
        TestSite.signIn("\"users\":{\"200\":{\"videos\":[{\"id\":\"v0\",\"hd_src\":\"file:/v0.mp4\"},"
                + "{\"id\":\"v1\",\"videoUrl\":\"file:/v1.mp4\"},{\"thumbnail\":\"\"}]}}");
        UserVideoPhotoTabActivity activity = open(profile("200", "Bob Ray"));
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        RecyclerView videos = list(activity, VideosByUserFragment.class, 3);

        // A video with hd_src opens PlayVideoActivity at once with that URL.
        click(videos, 0);
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("file:/v0.mp4", play.getStringExtra("video_url_key"));

        click(videos, 1);
        Intent[] resolved = new Intent[1];
        // v1's URL has to be looked up first, so the player intent arrives after background work;
        // waitFor polls until it appears.
        TestSite.waitFor(() -> (resolved[0] = shadowOf(activity).getNextStartedActivity()) != null);
        assertEquals("file:/v1.mp4", resolved[0].getStringExtra("video_url_key"));
        assertEquals("v1", resolved[0].getStringExtra("videoId"));
        PlayVideoActivity player = Robolectric.buildActivity(PlayVideoActivity.class, resolved[0]).setup().get();
        // The player loads the resolved URL into its VideoView, and its title is the owner's name.
        assertEquals("file:/v1.mp4", shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoURIString());
        assertEquals("Bob Ray", player.getSupportActionBar().getTitle());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(player).clickMenuItem(R.id.ic_download);
        // The player's own download action starts the job for the video id it received.
        Intent download = nextDownload(player);
        assertEquals("download_video_by_ids", download.getAction());
        assertEquals(Arrays.asList("v1"), download.getStringArrayListExtra("download_ids"));

        click(videos, 2);
        // A video with neither an id nor a URL starts nothing, even after the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void selectedVideosDownload() throws Exception {
        TestSite.signIn("\"users\":{\"200\":{\"videos\":" + TestSite.media("v", 3, "hd_src", ".mp4") + "}}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UserVideoPhotoTabActivity activity = open(profile("200", "Bob Ray"));
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(2);
        RecyclerView videos = list(activity, VideosByUserFragment.class, 3);
        // Videos are selected by long click, unlike photos, and counted in the separate action
        // mode mActionModeVideo.
        videos.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        videos.findViewHolderForAdapterPosition(2).itemView.performLongClick();
        assertEquals("2 Selected", activity.mActionModeVideo.getTitle());

        activity.mActionModeVideo.getMenu().performIdentifierAction(R.id.ic_download, 0);
        Intent download = nextDownload(activity);
        assertEquals("download_video_by_ids", download.getAction());
        // Only the long-clicked rows are included, in order.
        assertEquals(Arrays.asList("v1", "v2"), download.getStringArrayListExtra("download_ids"));
        assertEquals("Bob Ray", download.getStringExtra("user_owner_name_key"));
    }
}
