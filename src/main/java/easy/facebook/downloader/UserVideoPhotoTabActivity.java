/*
 * Shows a person's albums, photos and videos as tabs in a pager, or only one album's photos when
 * an album arrives in the launch intent. The fragments report taps and selections back through the
 * listener methods here. The activity then opens a contextual action mode for the photo or video
 * selection, whose download button checks storage permission before handing the selected ids to
 * the DownloadJob service. Tapping an album starts this same activity again in single-album mode.
 * The mActionMode and mActionModeVideo fields track the open selection mode for each media kind,
 * and each selection callback nulls the other kind's field.
 */
package easy.facebook.downloader;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.facebook.downloader.apidownload.models.AlbumDetails;
import android.facebook.downloader.apidownload.models.VideoDetailsData;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.view.ActionMode;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.material.tabs.TabLayout;

import easy.facebook.downloader.adapter.PhotoListAdapter;
import easy.facebook.downloader.adapter.VideoListAdapter;
import easy.facebook.downloader.model.ParcableAlbumDetails;
import easy.facebook.downloader.service.DownloadJob;
import easy.facebook.downloader.utils.AppPreferences;
import easy.facebook.downloader.utils.ThemeHelper;
import easy.facebook.downloader.utils.Utils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class UserVideoPhotoTabActivity extends BaseActivity implements PhotosListFragment.OnPhotoFragmentInteractionListener, AlbumsByUserFragment.OnAlbumInteractionListener,
                                                                       VideosByUserFragment.OnVideoFragmentInteractionListener{

    /**
     * User id read from the launch intent and passed to every fragment in tab mode; it stays null
     * when the activity is opened for an album.
     */
    private String uid;
    private String userName;

    private TabLayout mTab;
    private ViewPager mViewPager;

    /**
     * Intent extra keys; onAlbumClicked reuses USER_NAME_KEY when it relaunches this activity.
     */
    public static final String USER_ID_KEY = "user_id";
    public static final String USER_NAME_KEY = "user_name";

    /**
     * Open action mode for the photo selection, or null when none is showing; onPhotoClicked uses
     * null to decide whether to start a new one.
     */
    ActionMode mActionMode;
    ActionMode mActionModeVideo;

    /**
     * When non-null, the pager gets a single photos page for this album and the tab strip is
     * hidden.
     */
    private ParcableAlbumDetails album;
    /**
     * Request code for the storage permission request, matched in onRequestPermissionsResult.
     */
    static final int PERMISSION_REQUEST_WRITE_STORAGE = 112;

    RewardedVideoAd rewardedAd;
    /**
     * Flags from the launch intent, passed unchanged to each fragment factory.
     */
    boolean isOpeningPagePhotos = false;
    boolean isOpeningGroup = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The translucent status bar is applied only for theme "0", and before the theme and the
        // super call so the window is set up first.
        if (AppPreferences.getTheme().equals("0")) {
            Utils.enableSystemTranslucentStatusBar(this, false);
        }

        // Set before super.onCreate and setContentView so the inflated views use the chosen theme.
        ThemeHelper.setTheme(this, -1);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_video_photo_tab);

        getSupportActionBar().setElevation(0f);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.nav_back);

        // Missing extras leave the strings and album null and both flags false.
        if (getIntent() != null) {
            uid = getIntent().getStringExtra(USER_ID_KEY);
            userName = getIntent().getStringExtra(USER_NAME_KEY);
            album = getIntent().getParcelableExtra("album_key");
            isOpeningPagePhotos = getIntent().getBooleanExtra("opening_photo_page", false);
            isOpeningGroup = getIntent().getBooleanExtra("opening_photo_group", false);
        }

        // The album subtitle is shown only together with a user name; with no name the title falls
        // back to a fixed text.
        if (!TextUtils.isEmpty(userName)) {
            getSupportActionBar().setTitle(userName);
            if (album != null && !TextUtils.isEmpty(album.getTitle())) {
                getSupportActionBar().setSubtitle(album.getTitle());
            }
        } else {
            getSupportActionBar().setTitle("Your Photos");
        }

        mViewPager = findViewById(R.id.viewpager);
        // progressBar is not declared in this class; the ad listener hides it when loading ends.
        progressBar = findViewById(R.id.progressBar);
        // The adapter must be in place before setupWithViewPager, which builds the tabs from its
        // page titles.
        setupViewPager(mViewPager);

        mTab = findViewById(R.id.result_tabs);
        mTab.setupWithViewPager(mViewPager);
        // In album mode there is only one page, so the tab strip is hidden.
        mTab.setVisibility(album != null ? View.GONE : View.VISIBLE);

        if (HQApplication.isShowAds) {
            initRewardAd();
        }

    }

    @Override
    public void onCompleteButton(List<String> arraListPhoto, String mediaFrom) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow closes this screen.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the pages in a fixed order: Albums, Photos, Videos at positions 0, 1 and 2 in tab
     * mode, or the album's photos alone at position 0.
     */
    private void setupViewPager(ViewPager viewPager) {
        Adapter adapter = new Adapter(getSupportFragmentManager());

        if (album != null) {
            adapter.addFragment(PhotosListFragment.newAlbumInstance(album, userName), getString(R.string.photos));
        } else {
            adapter.addFragment(AlbumsByUserFragment.new_instance(uid, userName, isOpeningPagePhotos, isOpeningGroup), "Albums");
            adapter.addFragment(PhotosListFragment.new_instance(uid, userName, isOpeningPagePhotos, isOpeningGroup), getString(R.string.photos));
            adapter.addFragment(VideosByUserFragment.newInstance(uid, userName, isOpeningPagePhotos, isOpeningGroup), getString(R.string.videos));
        }

        viewPager.setAdapter(adapter);
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @Override
    public void onPhotoFragmentInteraction(String urlIsDownloading) {

    }

    /**
     * Called as the photo selection changes. Example: going from 0 to 1 selected starts the mode,
     * 2 only updates the title to "2 Selected", and back to 0 finishes the mode and clears the
     * field. The video mode field is nulled but that mode is not finished here.
     */
    @Override
    public void onPhotoClicked(int photoCount, PhotoListAdapter adapter) {

        mActionModeVideo = null;

        if (photoCount > 0 && mActionMode == null) {
            mActionMode = startSupportActionMode(new Toolbar_ActionMode_Callback(adapter, UserVideoPhotoTabActivity.this));
        } else if (photoCount == 0) {
            if (mActionMode != null) {
                mActionMode.finish();
                mActionMode = null;
            }
        }

        // The title counts from the adapter's own selection, not from photoCount.
        if (mActionMode != null)
            mActionMode.setTitle(String.valueOf(adapter.getSelectedNum()) + " Selected");
    }

    /**
     * Action-mode callback bound to one photo adapter; it holds the activity through a weak
     * reference for starting the download service.
     */
    public class Toolbar_ActionMode_Callback implements ActionMode.Callback {

        private PhotoListAdapter photoAdapter;
        private WeakReference<Activity> activityReference;

        public Toolbar_ActionMode_Callback(PhotoListAdapter photoAdapter, Activity context) {
            this.photoAdapter = photoAdapter;
            activityReference = new WeakReference<>(context);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.main_context_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Keeps the download button on the toolbar instead of in the overflow.
            menu.findItem(R.id.ic_download).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.ic_download:

                    // If permission is missing, the check starts a request and nothing is
                    // downloaded; the user must tap download again after granting. The method
                    // returns false either way.
                    if (checkWriteStoragePermission() && photoAdapter.getSelectedNum() > 0) {
                        ArrayList<String> arraylistUrl = photoAdapter.getSelectedIds();
                        String mediaFrom = photoAdapter.getUserName();

                        Intent intentService = new Intent(activityReference.get(), DownloadJob.class);
                        // The action tells DownloadJob to fetch photos; the selected ids and owner
                        // name travel as extras.
                        intentService.setAction("download_photos_by_ids");
                        intentService.putExtra("user_owner_name_key", mediaFrom);
                        intentService.putStringArrayListExtra("download_ids", arraylistUrl);
                        activityReference.get().startService(intentService);
                        // Finishing the mode runs onDestroyActionMode, which clears the adapter's
                        // selection.
                        mode.finish();

                    }

                    return false;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Runs however the mode ends, by download, back press or finish from onPhotoClicked,
            // so the list never keeps a selection without a visible mode.
            if (photoAdapter != null) {
                photoAdapter.disSelectAll();
            }
        }
    }

    /**
     * Pager adapter over two index-aligned lists; addFragment appends to both so position n has
     * both a fragment and a title.
     */
    static class Adapter extends FragmentPagerAdapter {
        private final List<Fragment> mFragmentList = new ArrayList<>();
        private final List<String> mFragmentTitleList = new ArrayList<>();

        public Adapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            // Pages are built up front in setupViewPager; this only returns the prebuilt instance.
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }

        public void addFragment(Fragment fragment, String title) {
            mFragmentList.add(fragment);
            mFragmentTitleList.add(title);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mFragmentTitleList.get(position);
        }
    }

    /**
     * Lets the next photo selection start a fresh action mode.
     */
    @Override
    public void onActionModeCancelled() {
        mActionMode = null;
    }

    @Override
    public void onAlbumClicked(AlbumDetails albumDetails, String usreName) {
        // Copies the album into a parcelable form so it can travel as an intent extra.
        ParcableAlbumDetails album = new ParcableAlbumDetails(albumDetails.getId(), albumDetails.getThumbnail(), albumDetails.getTitle(), albumDetails.getLink());
        // Opens a new copy of this activity for the album; no user id is passed, so uid is null
        // there and only the photos page is built.
        Intent intent = new Intent(UserVideoPhotoTabActivity.this, UserVideoPhotoTabActivity.class);
        intent.putExtra("album_key", album);
        intent.putExtra(USER_NAME_KEY, usreName);
        startActivity(intent);
    }

    @Override
    public void onVideoFragmentInteraction(VideoDetailsData videoDetailsData, String userName) {
        // Picks a source in order: the HD URL plays at once, else an id is resolved in the
        // background, else the plain video URL plays. Example: no HD URL but an id present goes to
        // the task even if a video URL exists. A null item does nothing.
        if (videoDetailsData != null && !TextUtils.isEmpty(videoDetailsData.getHd_src())) {
            Intent playIntent = new Intent(this, PlayVideoActivity.class);
            playIntent.putExtra("video_url_key", videoDetailsData.getHd_src());
            playIntent.putExtra("album_url_key", userName);
            if (!TextUtils.isEmpty(videoDetailsData.getId())) {
                // The id is attached only when present.
                playIntent.putExtra("videoId", videoDetailsData.getId());
            }
            startActivity(playIntent);
        } else if (videoDetailsData != null && !TextUtils.isEmpty(videoDetailsData.getId())) {
            // The task receives the video id and user name, in that order.
            Utils.executeAsyncTask(new BaseActivity.GetVideoUrlTask(), new String[]{videoDetailsData.getId(), userName});
        } else if (videoDetailsData != null && !TextUtils.isEmpty(videoDetailsData.getVideoUrl())) {
            Intent playIntent = new Intent(UserVideoPhotoTabActivity.this, PlayVideoActivity.class);
            playIntent.putExtra("video_url_key", videoDetailsData.getVideoUrl());
            playIntent.putExtra("album_url_key", userName);
            startActivity(playIntent);
        }
    }

    @Override
    public void onVideoClicked(int videoCount, VideoListAdapter adapter) {
        mActionMode = null;

        if (videoCount > 0 && mActionModeVideo == null) {
            mActionModeVideo = startSupportActionMode(new UserVideoPhotoTabActivity.Toolbar_ActionMode_Video_Callback(adapter, UserVideoPhotoTabActivity.this));
        } else if (videoCount == 0) {
            if (mActionModeVideo != null) {
                mActionModeVideo.finish();
                mActionModeVideo = null;
            }
        }

        if (mActionModeVideo != null)
            mActionModeVideo.setTitle(String.valueOf(adapter.getSelectedNum()) + " Selected");
    }

    @Override
    public void onActionModeVideoCancelled() {
        // Lets the next video selection start a fresh action mode.
        mActionModeVideo = null;
    }

    /**
     * Action-mode callback bound to one video adapter, the same as the photo callback but sending
     * a video download action.
     */
    public class Toolbar_ActionMode_Video_Callback implements ActionMode.Callback {

        private VideoListAdapter videoAdapter;
        private WeakReference<Activity> activityReference;

        public Toolbar_ActionMode_Video_Callback(VideoListAdapter videoAdapter, Activity context) {
            this.videoAdapter = videoAdapter;
            activityReference = new WeakReference<>(context);
        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.main_context_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            menu.findItem(R.id.ic_download).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            return true;
        }


        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

            switch (item.getItemId()) {
                case R.id.ic_download:

                    // As with photos, a missing permission starts a request and skips the download
                    // for this tap.
                    if (checkWriteStoragePermission() && videoAdapter.getSelectedNum() > 0) {
                        ArrayList<String> arraylistIds = videoAdapter.getSelectedIds();
                        String mediaFrom = videoAdapter.getUserName();

                        Intent intentService = new Intent(activityReference.get(), DownloadJob.class);
                        // Asks DownloadJob for videos by id, with the same extra keys as the photo
                        // download.
                        intentService.setAction("download_video_by_ids");
                        intentService.putExtra("user_owner_name_key", mediaFrom);
                        intentService.putStringArrayListExtra("download_ids", arraylistIds);
                        activityReference.get().startService(intentService);
                        mode.finish();

                    }

                    return false;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (videoAdapter != null) {
                // Clears the video selection whenever the mode ends.
                videoAdapter.disSelectAll();
            }
        }
    }


    /**
     * Tests WRITE_EXTERNAL_STORAGE for this process; it does not prompt the user.
     */
    public boolean checkWriteExternalPermission(Context context) {
        int res = context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return res == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true only when write access is already granted. Otherwise it shows a toast below
     * Android M, where runtime prompts do not exist, or asks for read and write access, and
     * returns false at once without waiting for the answer.
     */
    public boolean checkWriteStoragePermission() {
        if (!checkWriteExternalPermission(UserVideoPhotoTabActivity.this)) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Toast.makeText(this, "No permission to write on storage!", Toast.LENGTH_LONG).show();
            } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // When the system says a rationale should be shown, a dialog titled with the app
                // name appears first, and its OK button starts the request.
                new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setNegativeButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @TargetApi(Build.VERSION_CODES.M)
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE},
                                                    UserVideoPhotoTabActivity.PERMISSION_REQUEST_WRITE_STORAGE);
                                        }
                                    }
                                })
                        .show();
            } else {
                // Reached only on M and above, since the first branch takes older versions;
                // requestPermissions needs API 23.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE},
                        UserVideoPhotoTabActivity.PERMISSION_REQUEST_WRITE_STORAGE);
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The answer to the storage request is not acted on; no download restarts. Other request
        // codes go to the parent class.
        switch (requestCode) {
            case PERMISSION_REQUEST_WRITE_STORAGE:
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;

        }
    }


    @Override
    protected void onDestroy() {
        // Releases the ad and its listener, which hold this screen.
        if (rewardedAd != null) {
            rewardedAd.destroy(this);
        }
        super.onDestroy();
    }

    /**
     * Gets the rewarded-ad instance for this activity and sets its listener. When an ad loads it
     * is shown at once and the progress bar is hidden; a failed load only hides the bar.
     */
    void initRewardAd() {
        rewardedAd = MobileAds.getRewardedVideoAdInstance(this);
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

                if (progressBar != null) progressBar.setVisibility(View.GONE);

                if (rewardedAd != null) {
                    rewardedAd.show();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

                if (progressBar != null) progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onRewardedVideoCompleted() {

                if (rewardedAd != null) {
                    // Releases the ad once the video finishes playing; the field still holds it,
                    // so onDestroy calls destroy on it again.
                    rewardedAd.destroy(UserVideoPhotoTabActivity.this);
                }

            }
        });

    }

}
