/*
 * Backs a video grid with the same cell layouts, view types and holders as PhotoListAdapter, plus
 * one trailing loading cell while isLoading is true. A short tap passes the video and userName to
 * the listener's onVideoFragmentInteraction. A long press toggles the video in the adapter's own
 * selected list, redraws that cell and reports the new count with this adapter. The host reads
 * getSelectedIds and calls disSelectAll to empty the selection and close its action mode.
 */
package easy.facebook.downloader.adapter;

import android.facebook.downloader.apidownload.models.VideoDetailsData;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import easy.facebook.downloader.R;
import easy.facebook.downloader.VideosByUserFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of videos (view type 1) with a full-width loading cell (view type 2) at the end while
 * loading. A tap plays a video; a long press toggles its selection.
 */
public class VideoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Kept by reference, so entries the caller adds are counted on the next getItemCount.
     */
    private final List<VideoDetailsData> videos;
    private final String userName;
    private final VideosByUserFragment.OnVideoFragmentInteractionListener listener;
    private final List<VideoDetailsData> selected = new ArrayList<>();
    private boolean isLoading;

    public VideoListAdapter(List<VideoDetailsData> videos, String userName, VideosByUserFragment.OnVideoFragmentInteractionListener listener) {
        this.videos = videos;
        this.userName = userName;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses PhotoListAdapter's type values so the shared holders match; positions past the last
        // video are the loading cell.
        return position < videos.size() ? PhotoListAdapter.TYPE_PHOTO : PhotoListAdapter.TYPE_LOADING;
    }

    @Override
    public int getItemCount() {
        // Five videos give six cells while loading and five otherwise.
        return videos.size() + (isLoading ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == PhotoListAdapter.TYPE_LOADING) {
            return new PhotoListAdapter.LoadingHolder(inflater.inflate(R.layout.item_loading, parent, false));
        }
        // Video cells reuse the photo layout and MediaHolder; only the thumbnail URL passed to
        // bind differs.
        return new PhotoListAdapter.MediaHolder(inflater.inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Loading cells get no binding and no listeners.
        if (!(holder instanceof PhotoListAdapter.MediaHolder)) {
            return;
        }
        final VideoDetailsData video = videos.get(position);
        ((PhotoListAdapter.MediaHolder) holder).bind(video.getThumbnail(), selected.contains(video));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVideoFragmentInteraction(video, userName);
                }
            }
        });
        // Selection sits on the long press, so a short tap stays free for the listener's video
        // action.
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (selected.contains(video)) {
                    selected.remove(video);
                } else {
                    selected.add(video);
                }
                // The position is read at click time because the bound one may be stale after
                // inserts.
                notifyItemChanged(holder.getAdapterPosition());
                if (listener != null) {
                    listener.onVideoClicked(getSelectedNum(), VideoListAdapter.this);
                }
                // Returning true consumes the long press, so the click listener does not also fire
                // for the same touch.
                return true;
            }
        });
    }

    public int getSelectedNum() {
        return selected.size();
    }

    /**
     * Builds a new list on each call, with the ids in selection order.
     */
    public ArrayList<String> getSelectedIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (VideoDetailsData video : selected) {
            ids.add(video.getId());
        }
        return ids;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Clears the selection and tells the listener that its action mode is gone.
     */
    public void disSelectAll() {
        selected.clear();
        // All cells rebind, since any of them might be showing an overlay.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onActionModeVideoCancelled();
        }
    }

    public void setLoading(boolean loading) {
        // Only the flag changes; the item count reflects it on the next getItemCount call.
        isLoading = loading;
    }
}
