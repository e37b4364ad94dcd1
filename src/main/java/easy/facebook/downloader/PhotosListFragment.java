/*
 * Shows a two-column grid of photos for one of four sources (an album, a page, a group or a user),
 * chosen from the fragment arguments in onCreate, and offers a "download all" menu action. Photos
 * load in pages. onCreateView starts the first load when the list is empty, and a scroll listener
 * starts each later load near the end of the list. isLoading and the per-source finished flags
 * stop loads from overlapping or running past the end. Each load runs in LoadPhotoTask, which
 * fetches in the background through the shared downloader and appends to the photos list on the
 * main thread. When ads are enabled, download all is gated on a rewarded video, and its listener
 * calls downloadAll to start the DownloadJob service with an action matching the source.
 */
package easy.facebook.downloader;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.facebook.downloader.apidownload.FacebookPhotoDownloader;
import android.facebook.downloader.apidownload.models.ListPagePhotosResponse;
import android.facebook.downloader.apidownload.models.PhotoDetailsData;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import easy.facebook.downloader.adapter.PhotoListAdapter;
import easy.facebook.downloader.model.ParcableAlbumDetails;
import easy.facebook.downloader.service.DownloadJob;
import easy.facebook.downloader.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class PhotosListFragment extends Fragment {
    /**
     * Argument keys written by the factory methods and read back in onCreate; the page and group
     * flags are read only when their keys are present, so the two-argument factory leaves both
     * false.
     */
    public static final String ALBUM_KEY = "album_key";
    public static final String USER_ID_KEY = "uid_key";
    public static final String USER_NAME_KEY = "user_name";
    public static final String PHOTO_PAGE_KEY = "opening_photo_page";
    public static final String PHOTO_GROUP_KEY = "opening_photo_group";
    /**
     * Created in onCreateView over the same photos list, so new pages appear by appending to
     * photos and notifying the adapter.
     */
    private PhotoListAdapter adapter;
    private GridLayoutManager mLayoutManager;
    private ProgressBar progressBar;
    private TextView emptyTextView;
    private RecyclerView recyclerView;

    private String userName;
    private String userId;
    private ParcableAlbumDetails album;
    /**
     * Kept on the fragment rather than the view, so a recreated view rebuilds the grid from the
     * photos already held and starts no new first load.
     */
    private ArrayList<PhotoDetailsData> photos;

    /**
     * Set when an album argument is present; album mode is checked before page mode in
     * LoadPhotoTask and downloadAll.
     */
    private boolean isOpeningAlbumPhotos = false;
    /**
     * Each finished flag is set once a load for its source returns nothing, and from then on the
     * scroll listener starts no more loads for that source.
     */
    private boolean isFinishedLoadingAlbumPhotos = false;

    private boolean isFinishedLoadingUsersPhotos = false;

    private boolean isOpeningPagePhotos = false;
    private boolean isOpeningGroupPhotos = false;
    /**
     * Last page response; its cursor link is passed to the next page request, and an empty link
     * marks the end.
     */
    private ListPagePhotosResponse pagePhotosResponse;
    private boolean isFinishedLoadingPagePhotos = false;

    // for infinite scroll
    private boolean isLoading;
    /**
     * Filled from the layout manager on each downward scroll and compared to decide whether the
     * end of the list is near.
     */
    private int visibleItemCount;
    int pastVisiblesItems;
    private int totalItemCount;

    /**
     * Created by initRewardAd only when ads are shown, and set to null after a completed video.
     */
    RewardedVideoAd rewardedAd;

    public PhotosListFragment() {
    }


    /**
     * Builds a fragment for a user's photos; with no page or group flags it loads the USER list
     * type.
     */
    public static PhotosListFragment new_instance(String uid, String userName) {
        final PhotosListFragment fragment = new PhotosListFragment();
        final Bundle args = new Bundle();
        args.putString(USER_ID_KEY, uid);
        args.putString(USER_NAME_KEY, userName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Like the two-argument form but also stores the page and group flags; page mode takes
     * precedence, and the group flag only picks the GROUP list type in the user branch of
     * LoadPhotoTask.
     */
    public static PhotosListFragment new_instance(String uid, String userName, boolean isOpeningPagePhotos, boolean isOpeningGroupPhotos) {
        final PhotosListFragment fragment = new PhotosListFragment();
        final Bundle args = new Bundle();
        args.putString(USER_ID_KEY, uid);
        args.putString(USER_NAME_KEY, userName);
        args.putBoolean(PHOTO_PAGE_KEY, isOpeningPagePhotos);
        args.putBoolean(PHOTO_GROUP_KEY, isOpeningGroupPhotos);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds an album fragment; the presence of the album parcelable alone switches onCreate into
     * album mode, and no user id is stored.
     */
    public static PhotosListFragment newAlbumInstance(ParcableAlbumDetails albumDetailsData, String userName) {
        final PhotosListFragment fragment = new PhotosListFragment();
        final Bundle args = new Bundle();
        args.putParcelable(ALBUM_KEY, albumDetailsData);
        args.putString(USER_NAME_KEY, userName);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            // A non-null album wins over any user id; album mode falls back to "Your Photos" when
            // no name is given, while the other modes keep whatever name was passed, possibly
            // null.
            album = getArguments().getParcelable(ALBUM_KEY);
            if (album != null) {
                isOpeningAlbumPhotos = true;
                userName = getArguments().getString(USER_NAME_KEY);
                if (TextUtils.isEmpty(userName)) {
                    userName = "Your Photos";
                }
            } else {
                userId = getArguments().getString(USER_ID_KEY);
                userName = getArguments().getString(USER_NAME_KEY);
                isOpeningAlbumPhotos = false;
            }
            if (getArguments().containsKey(PHOTO_PAGE_KEY)) {
                isOpeningPagePhotos = getArguments().getBoolean(PHOTO_PAGE_KEY);
            }

            if (getArguments().containsKey(PHOTO_GROUP_KEY)) {
                isOpeningGroupPhotos = getArguments().getBoolean(PHOTO_GROUP_KEY);
            }


        }
        // Needed for onCreateOptionsMenu to be called, so that the download-all item appears.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_photo_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item returns true, but only download_all does any work.
        int id = item.getItemId();
        if (R.id.download_all == id ) {
            // The host activity must be a UserVideoPhotoTabActivity, or the cast fails; when the
            // permission check returns false, a toast is shown instead.
            if (getActivity() != null && ((UserVideoPhotoTabActivity) getActivity()).checkWriteStoragePermission()) {
                Bundle countLog_Bundle = new Bundle();
                countLog_Bundle.putString("isOpeningAlbumPhotos", isOpeningAlbumPhotos + "");
                HQApplication.mFirebaseAnalytics.logEvent("download_all", countLog_Bundle);
                // With ads on, the download does not start here: the dialog plays the rewarded
                // video and the ad listener calls downloadAll. If no ad is loaded, or rewardedAd
                // was cleared by an earlier completed video, the upgrade sheet is shown instead.
                // With ads off the download starts at once.
                if(HQApplication.isShowAds){
                    if(rewardedAd != null && rewardedAd.isLoaded()){
                        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                        dialog.setTitle(R.string.download_all);
                        dialog.setMessage(R.string.watch_reward_video)
                            .setPositiveButton(R.string.play_ads, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int i) {
                                    dialog.dismiss();
                                    rewardedAd.show();
                                }
                            });
                        dialog.create().show();
                    }else{
                        UpgradeBottomSheet upgradeBottomSheet = new UpgradeBottomSheet();
                        upgradeBottomSheet.show(getFragmentManager(), UpgradeBottomSheet.class.getName());
                    }
                }else{
                    downloadAll();
                }





            } else if (getActivity() != null) {
                // Uses the application context rather than the activity for the toast.
                Toast.makeText(Utils.applicationContext, R.string.permission_not_granted, Toast.LENGTH_LONG).show();
            }
        }
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_friends_list, container, false);
        recyclerView = view.findViewById(R.id.list);
        emptyTextView = view.findViewById(R.id.empty_textview);
        progressBar = view.findViewById(R.id.progressBar);

        final Context context = recyclerView.getContext();
        if (photos == null) {
            photos = new ArrayList<>();
        }

        // 2 photos in one line
        mLayoutManager = new GridLayoutManager(context, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        DividerItemDecoration mDividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                mLayoutManager.getOrientation());
        recyclerView.addItemDecoration(mDividerItemDecoration);

        // The host activity must implement OnPhotoFragmentInteractionListener, since it is cast
        // here for the adapter's callbacks.
        adapter = new PhotoListAdapter(photos, userName, (OnPhotoFragmentInteractionListener) getActivity());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // if the photos is empty, start loading
        if (photos.isEmpty()) {
            // Posted 100 ms later through the application handler; by then the adapter that the
            // task's onPreExecute touches is already set.
            Utils.applicationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadPhotos();

                }
            }, 100);
        }

        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the loading cell spans the full row
                switch (adapter.getItemViewType(position)) {
                    // Matches the span count of 2, so the loading cell fills a whole row.
                    case PhotoListAdapter.TYPE_LOADING:
                        return 2;
                    case PhotoListAdapter.TYPE_PHOTO:
                        return 1;
                    default:
                        return 1;
                }
            }
        });


        // allow infinite scroll
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Example: with 6 children visible, the first at position 14, and 21 items in
                // total, 6 + 14 = 20 reaches 21 - 1 = 20 and a load starts. isLoading blocks
                // another load until the running task ends, and upward scrolls never load.
                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = mLayoutManager.getChildCount();
                    totalItemCount = mLayoutManager.getItemCount();
                    pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                    // Each branch checks only the finished flag of its own source; groups share
                    // the user flag.
                    if (isOpeningPagePhotos) {
                        if (!isLoading
                                && !isFinishedLoadingPagePhotos
                                && (visibleItemCount + pastVisiblesItems) >= (totalItemCount - 1)) {
                            loadPhotos();
                        }
                    } else if (isOpeningAlbumPhotos) {
                        if (!isLoading
                                && !isFinishedLoadingAlbumPhotos
                                && (visibleItemCount + pastVisiblesItems) >= (totalItemCount - 1)) {
                            loadPhotos();
                        }
                    } else {
                        if (!isLoading
                                && !isFinishedLoadingUsersPhotos
                                && (visibleItemCount + pastVisiblesItems) >= (totalItemCount - 1)) {
                            loadPhotos();
                        }

                    }
                }
            }
        });

        // initRewardAd must run before loadAd because it is what creates rewardedAd; a new ad is
        // requested with each new view.
        if(HQApplication.isShowAds){
            initRewardAd();
            rewardedAd.loadAd(getString(R.string.ads_reward), new AdRequest.Builder().build());
        }

        return view;
    }

    /**
     * Each call starts a new task; callers rely on isLoading, set in onPreExecute, to avoid
     * overlapping loads.
     */
    private void loadPhotos() {
        Utils.executeAsyncTask(new LoadPhotoTask());

    }

    /**
     * The null checks let these run before onCreateView has set the views.
     */
    private void showLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the text each time the view is shown rather than relying on the layout.
     */
    private void showEmptyView() {
        if (emptyTextView != null) {
            emptyTextView.setVisibility(View.VISIBLE);
            emptyTextView.setText(R.string.empty_photos);
        }
    }

    private void hideEmptyView() {
        if (emptyTextView != null) {
            emptyTextView.setVisibility(View.GONE);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnPhotoFragmentInteractionListener {
        public void onPhotoFragmentInteraction(String photoUrl);

        public void onCompleteButton(List<String> photoUrls, String usernameOrCollectionName);

        public void onActionModeCancelled();

        public void onPhotoClicked(int position, PhotoListAdapter adapter);
    }


    /**
     * Runs one page load. onPreExecute marks loading and shows the adapter's loading cell,
     * doInBackground fetches for the current source, and onPostExecute appends the results and
     * updates the empty view.
     */
    public class LoadPhotoTask extends AsyncTask<String, Void, List<PhotoDetailsData>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Set on the main thread before the fetch, so the scroll listener sees it before it
            // can fire again.
            isLoading = true;
            // Any exception from the adapter update is ignored, so the load still runs.
            try {
                adapter.setLoading(true);
                adapter.notifyDataSetChanged();
            } catch (Exception E) {
            }
        }

        @Override
        protected List<PhotoDetailsData> doInBackground(String... params) {
            List<PhotoDetailsData> result = null;
            try {
                // The finished flags and pagePhotosResponse are written here on the background
                // thread and read by the scroll listener on the main thread.
                final FacebookPhotoDownloader downloader = HQApplication.getDownloader();
                if (isOpeningAlbumPhotos) {
                    String id = null;
                    // An album without an id passes a null id to the downloader.
                    if (album != null && !TextUtils.isEmpty(album.getId())) {
                        id = album.getId();
                    }
                    // The second argument is the number of photos already held, so after a first
                    // page of 20 the next call passes 20; a null or empty result ends album
                    // loading.
                    result = downloader.loadListPhotoMobile(id, photos.size() > 0 ? photos.size() : 0, FacebookPhotoDownloader.PhotoListType.ALBUM);
                    if (result != null && result.size() > 0) {
                        return result;
                    }
                    isFinishedLoadingAlbumPhotos = true;
                } else if (isOpeningPagePhotos) {
                    // A page given by a non-numeric username is resolved to an id once and stored
                    // in userId, so later pages and downloadAll use the resolved id.
                    if (!Utils.isNumeric(userId)) {
                        userId = downloader.getPageIdFromUsername(userId);
                    }
                    // The first call passes a null cursor; each later call passes the cursor link
                    // from the previous response.
                    String cursor = pagePhotosResponse != null ? pagePhotosResponse.getAlbumCusorLink() : null;
                    pagePhotosResponse = downloader.getAllPhotosOfAPage(userId, cursor);
                    // An empty cursor marks this as the last page, but its photos are still
                    // returned below.
                    if (pagePhotosResponse != null && TextUtils.isEmpty(pagePhotosResponse.getAlbumCusorLink()))
                        isFinishedLoadingPagePhotos = true;
                    if (pagePhotosResponse != null && pagePhotosResponse.getPhotos() != null && !pagePhotosResponse.getPhotos().isEmpty())
                        return pagePhotosResponse.getPhotos();
                    // Reached when the response or its photo list is null or empty.
                    isFinishedLoadingPagePhotos = true;
                } else {
                    // Groups and users share this branch and its finished flag, differing only in
                    // the list type.
                    result = downloader.loadListPhotoMobile(userId, photos.size() > 0 ? photos.size() : 0, isOpeningGroupPhotos ? FacebookPhotoDownloader.PhotoListType.GROUP : FacebookPhotoDownloader.PhotoListType.USER);
                    if (result != null && result.size() > 0) {
                        return result;
                    }
                    isFinishedLoadingUsersPhotos = true;
                }

            } catch (Exception e) {
                // An exception leaves the finished flag unset and returns null, so a later scroll
                // can request the same page again.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<PhotoDetailsData> result) {
            super.onPostExecute(result);
            isLoading = false;
            // A null result adds nothing, but the loading cell is still removed; the empty view
            // reflects the whole list, not just this page.
            if (result != null) {
                photos.addAll(result);
            }
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
            if (photos == null || photos.size() == 0) {
                showEmptyView();
            } else {
                hideEmptyView();
            }
        }
    }

    /**
     * Picks the DownloadJob action from the current mode: album first, then page, then user or
     * group. The album branch passes the whole album parcelable under the album id key, and each
     * branch needs an attached activity to start the service.
     */
    void downloadAll(){
        Toast.makeText(getActivity(), "Thank you for watching the video, your download request is being processed!", Toast.LENGTH_SHORT).show();
        // call download all service
        if (isOpeningAlbumPhotos && getActivity() != null) {
            Intent downloadIntent = new Intent(getActivity(), DownloadJob.class);
            downloadIntent.setAction("download_all_photo_in_album");
            downloadIntent.putExtra("user_owner_name_key", userName);
            downloadIntent.putExtra("album_id_key", album);
            getActivity().startService(downloadIntent);
        }else if(isOpeningPagePhotos && getActivity() != null){
            Intent downloadIntent = new Intent(getActivity(), DownloadJob.class);
            downloadIntent.setAction("download_all_photo_from_page");
            downloadIntent.putExtra("user_owner_name_key", userName);
            downloadIntent.putExtra("user_owner_id_key", userId);
            getActivity().startService(downloadIntent);
        }
        else if (getActivity() != null) {
            Intent downloadIntent = new Intent(getActivity(), DownloadJob.class);
            downloadIntent.setAction("download_all_photo_by_an_user");
            downloadIntent.putExtra("user_owner_name_key", userName);
            downloadIntent.putExtra("user_owner_id_key", userId);
            getActivity().startService(downloadIntent);
        }
    }

    /**
     * Gets the rewarded ad for the activity and attaches a listener in which only the closed and
     * completed callbacks act.
     */
    void initRewardAd(){
        rewardedAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        rewardedAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {

            }

            @Override
            public void onRewardedVideoAdOpened() {

            }

            @Override
            public void onRewardedVideoStarted() {

            }

            @Override
            public void onRewardedVideoAdClosed() {

                // Closing the ad starts the download when the video was not completed. A completed
                // video has started it already and cleared rewardedAd, so it runs only once.
                if (rewardedAd != null) {
                    downloadAll();
                }
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {

            }

            @Override
            public void onRewardedVideoAdLeftApplication() {

            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {

            }

            @Override
            public void onRewardedVideoCompleted() {
                // Destroying and clearing the ad means a later download-all shows the upgrade
                // sheet until a new view loads a new ad.
                if(rewardedAd != null){
                    rewardedAd.destroy(getActivity());
                    rewardedAd = null;
                }
                downloadAll();
            }
        });
    }
}
