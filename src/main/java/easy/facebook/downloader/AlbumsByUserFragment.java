package easy.facebook.downloader;

import android.facebook.downloader.apidownload.FacebookPhotoDownloader;
import android.facebook.downloader.apidownload.models.AlbumDetails;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import easy.facebook.downloader.adapter.PhotoListAdapter;
import easy.facebook.downloader.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The albums of a user, page or group, loaded page by page on scroll as PhotosListFragment does
 * for photos. A tap on an album goes to the host's onAlbumClicked.
 */
public class AlbumsByUserFragment extends Fragment {
    private AlbumAdapter adapter;
    private GridLayoutManager mLayoutManager;
    private TextView emptyTextView;

    private String userId;
    private String userName;
    private boolean isOpeningPagePhotos = false;
    private boolean isOpeningGroupPhotos = false;
    private ArrayList<AlbumDetails> albums;

    private boolean isLoading;
    private boolean isFinishedLoadingAlbums = false;

    public AlbumsByUserFragment() {
    }

    public static AlbumsByUserFragment new_instance(String uid, String userName, boolean isOpeningPagePhotos, boolean isOpeningGroupPhotos) {
        final AlbumsByUserFragment fragment = new AlbumsByUserFragment();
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

        if (albums == null) {
            albums = new ArrayList<>();
        }

        mLayoutManager = new GridLayoutManager(recyclerView.getContext(), 2);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new AlbumAdapter();
        recyclerView.setAdapter(adapter);

        if (albums.isEmpty()) {
            Utils.applicationHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadAlbums();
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
                    if (!isLoading && !isFinishedLoadingAlbums
                            && (visibleItemCount + pastVisiblesItems) >= (totalItemCount - 1)) {
                        loadAlbums();
                    }
                }
            }
        });
        return view;
    }

    private void loadAlbums() {
        Utils.executeAsyncTask(new LoadAlbumTask());
    }

    public interface OnAlbumInteractionListener {
        void onAlbumClicked(AlbumDetails albumDetails, String userName);
    }

    /**
     * Fetches the next page of albums from the number already held; an empty page ends paging.
     */
    public class LoadAlbumTask extends AsyncTask<String, Void, List<AlbumDetails>> {
        @Override
        protected void onPreExecute() {
            isLoading = true;
            adapter.isLoading = true;
            adapter.notifyDataSetChanged();
        }

        @Override
        protected List<AlbumDetails> doInBackground(String... params) {
            try {
                final FacebookPhotoDownloader downloader = HQApplication.getDownloader();
                if (isOpeningPagePhotos && !Utils.isNumeric(userId)) {
                    userId = downloader.getPageIdFromUsername(userId);
                    if (userId == null) {
                        // An unknown page has none; a null id would ask for the signed-in user's own.
                        isFinishedLoadingAlbums = true;
                        return null;
                    }
                }
                List<AlbumDetails> result = downloader.loadListAlbumMobile(userId, albums.size(),
                        isOpeningGroupPhotos ? FacebookPhotoDownloader.PhotoListType.GROUP : FacebookPhotoDownloader.PhotoListType.USER);
                if (result != null && result.size() > 0) {
                    return result;
                }
                isFinishedLoadingAlbums = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<AlbumDetails> result) {
            isLoading = false;
            if (result != null) {
                albums.addAll(result);
            }
            adapter.isLoading = false;
            adapter.notifyDataSetChanged();
            if (emptyTextView != null) {
                emptyTextView.setVisibility(albums.isEmpty() ? View.VISIBLE : View.GONE);
                emptyTextView.setText(R.string.empty_albums);
            }
        }
    }

    /**
     * A cell per album (thumbnail and title), view type 1, plus a full-width loading cell, view
     * type 2, while loading.
     */
    class AlbumAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        boolean isLoading;

        @Override
        public int getItemViewType(int position) {
            return position < albums.size() ? PhotoListAdapter.TYPE_PHOTO : PhotoListAdapter.TYPE_LOADING;
        }

        @Override
        public int getItemCount() {
            return albums.size() + (isLoading ? 1 : 0);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(viewType == PhotoListAdapter.TYPE_LOADING ? R.layout.item_loading : R.layout.item_album, parent, false);
            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (getItemViewType(position) != PhotoListAdapter.TYPE_PHOTO) {
                return;
            }
            final AlbumDetails album = albums.get(position);
            ImageView thumbnail = holder.itemView.findViewById(R.id.thumbnail);
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(album.getTitle());
            if (!TextUtils.isEmpty(album.getThumbnail())) {
                Picasso.with(holder.itemView.getContext()).load(album.getThumbnail()).placeholder(R.color.placeholder).into(thumbnail);
            } else {
                Picasso.with(holder.itemView.getContext()).cancelRequest(thumbnail);
                thumbnail.setImageResource(R.color.placeholder);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        ((OnAlbumInteractionListener) getActivity()).onAlbumClicked(album, userName);
                    }
                }
            });
        }
    }
}
