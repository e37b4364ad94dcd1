package easy.facebook.downloader;

import android.facebook.downloader.apidownload.FacebookPhotoDownloader;
import android.facebook.downloader.apidownload.models.VideoDetailsData;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import easy.facebook.downloader.adapter.PhotoListAdapter;
import easy.facebook.downloader.adapter.VideoListAdapter;
import easy.facebook.downloader.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The videos of a user, page or group, loaded page by page on scroll as PhotosListFragment does
 * for photos.
 */
public class VideosByUserFragment extends Fragment {
    private VideoListAdapter adapter;
    private GridLayoutManager mLayoutManager;
    private TextView emptyTextView;

    private String userId;
    private String userName;
    private boolean isOpeningPagePhotos = false;
    private boolean isOpeningGroupPhotos = false;
    private ArrayList<VideoDetailsData> videos;

    private boolean isLoading;
    private boolean isFinishedLoadingVideos = false;

    public VideosByUserFragment() {
    }

    public static VideosByUserFragment newInstance(String uid, String userName, boolean isOpeningPagePhotos, boolean isOpeningGroupPhotos) {
        final VideosByUserFragment fragment = new VideosByUserFragment();
        final Bundle args = new Bundle();
        args.putString(PhotosListFragment.USER_ID_KEY, uid);
        args.putString(PhotosListFragment.USER_NAME_KEY, userName);
        args.putBoolean(PhotosListFragment.PHOTO_PAGE_KEY, isOpeningPagePhotos);
        args.putBoolean(PhotosListFragment.PHOTO_GROUP_KEY, isOpeningGroupPhotos);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString(PhotosListFragment.USER_ID_KEY);
            userName = getArguments().getString(PhotosListFragment.USER_NAME_KEY);
            isOpeningPagePhotos = getArguments().getBoolean(PhotosListFragment.PHOTO_PAGE_KEY);
            isOpeningGroupPhotos = getArguments().getBoolean(PhotosListFragment.PHOTO_GROUP_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_friends_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.list);
        emptyTextView = view.findViewById(R.id.empty_textview);

        if (videos == null) {
            videos = new ArrayList<>();
        }

        mLayoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new VideoListAdapter(videos, userName, (OnVideoFragmentInteractionListener) getActivity());
        recyclerView.setAdapter(adapter);

        if (videos.isEmpty()) {
            Utils.applicationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadVideos();
                }
            }, 100);
        }

        // the loading cell spans the full row
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == PhotoListAdapter.TYPE_LOADING ? 2 : 1;
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    if (!isLoading && !isFinishedLoadingVideos
                            && (visibleItemCount + pastVisiblesItems) >= (totalItemCount - 1)) {
                        loadVideos();
                    }
                }
            }
        });
        return view;
    }

    private void loadVideos() {
        Utils.executeAsyncTask(new LoadVideoTask());
    }

    public interface OnVideoFragmentInteractionListener {
        void onVideoFragmentInteraction(VideoDetailsData videoDetailsData, String userName);

        void onVideoClicked(int videoCount, VideoListAdapter adapter);

        void onActionModeVideoCancelled();
    }

    /**
     * Fetches the next page of videos from the number already held; an empty page ends paging.
     */
    public class LoadVideoTask extends AsyncTask<String, Void, List<VideoDetailsData>> {
        @Override
        protected void onPreExecute() {
            isLoading = true;
            adapter.setLoading(true);
            adapter.notifyDataSetChanged();
        }

        @Override
        protected List<VideoDetailsData> doInBackground(String... params) {
            try {
                final FacebookPhotoDownloader downloader = HQApplication.getDownloader();
                if (isOpeningPagePhotos && !Utils.isNumeric(userId)) {
                    userId = downloader.getPageIdFromUsername(userId);
                    if (userId == null) {
                        // An unknown page has none; a null id would ask for the signed-in user's own.
                        isFinishedLoadingVideos = true;
                        return null;
                    }
                }
                List<VideoDetailsData> result = downloader.loadListVideoMobile(userId, videos.size(),
                        isOpeningGroupPhotos ? FacebookPhotoDownloader.PhotoListType.GROUP : FacebookPhotoDownloader.PhotoListType.USER);
                if (result != null && result.size() > 0) {
                    return result;
                }
                isFinishedLoadingVideos = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<VideoDetailsData> result) {
            isLoading = false;
            if (result != null) {
                videos.addAll(result);
            }
            adapter.setLoading(false);
            adapter.notifyDataSetChanged();
            if (emptyTextView != null) {
                emptyTextView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
                emptyTextView.setText(R.string.empty_videos);
            }
        }
    }
}
