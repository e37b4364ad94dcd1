/*
 * Backs a photo grid in a RecyclerView. The photos list supplies one thumbnail cell per entry, and
 * while isLoading is true getItemCount adds one more cell past the end, which getItemViewType
 * marks as TYPE_LOADING. Each tap on a photo cell adds that photo to the adapter's own selected
 * list or removes it. It then redraws that cell so its overlay matches, and passes the new count
 * and this adapter to the listener, which can then call getSelectedIds and getUserName.
 * disSelectAll empties the selection and tells the listener to end its action mode.
 */
package easy.facebook.downloader.adapter;

import android.facebook.downloader.apidownload.models.PhotoDetailsData;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import easy.facebook.downloader.PhotosListFragment;
import easy.facebook.downloader.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of photos (view type 1) with a full-width loading cell (view type 2) at the end while
 * loading. A tap toggles a photo's selection.
 */
public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * VideoListAdapter reads these two values instead of defining its own, so its cells share the
     * same holders and layouts.
     */
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_LOADING = 2;

    /**
     * Kept by reference from the constructor, not copied, so entries the caller appends count on
     * the next getItemCount; grid position i shows photos.get(i).
     */
    private final List<PhotoDetailsData> photos;
    private final String userName;
    private final PhotosListFragment.OnPhotoFragmentInteractionListener listener;
    /**
     * Photos picked by taps, in tap order, which is the order getSelectedIds returns their ids in.
     */
    private final List<PhotoDetailsData> selected = new ArrayList<>();
    private boolean isLoading;

    public PhotoListAdapter(List<PhotoDetailsData> photos, String userName, PhotosListFragment.OnPhotoFragmentInteractionListener listener) {
        this.photos = photos;
        this.userName = userName;
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position at or past the end of photos is the loading cell: with 3 photos and
        // isLoading true, positions 0 to 2 are photos and position 3 is loading.
        return position < photos.size() ? TYPE_PHOTO : TYPE_LOADING;
    }

    @Override
    public int getItemCount() {
        // With 10 photos this gives 11 cells while loading and 10 otherwise.
        return photos.size() + (isLoading ? 1 : 0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any view type other than TYPE_LOADING gets a photo cell.
        if (viewType == TYPE_LOADING) {
            return new LoadingHolder(inflater.inflate(R.layout.item_loading, parent, false));
        }
        return new MediaHolder(inflater.inflate(R.layout.item_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The loading cell has no data to bind and gets no click handler.
        if (!(holder instanceof MediaHolder)) {
            return;
        }
        final PhotoDetailsData photo = photos.get(position);
        MediaHolder mediaHolder = (MediaHolder) holder;
        // The overlay state is set on every bind because a recycled holder still carries the
        // previous item's overlay.
        mediaHolder.bind(photo.getThumbnail(), selected.contains(photo));
        // A new listener on each bind captures this position's photo and replaces the one a
        // recycled holder carried.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected.contains(photo)) {
                    selected.remove(photo);
                } else {
                    selected.add(photo);
                }
                // Rebinds only this cell so its overlay follows the toggle. The position is read
                // at click time because the bound position may have shifted since.
                notifyItemChanged(holder.getAdapterPosition());
                if (listener != null) {
                    // The count is taken after the toggle, so deselecting the last photo reports
                    // 0.
                    listener.onPhotoClicked(getSelectedNum(), PhotoListAdapter.this);
                }
            }
        });
    }

    public int getSelectedNum() {
        return selected.size();
    }

    /**
     * Builds a new list on each call, so the caller can keep or change it without touching the
     * selection.
     */
    public ArrayList<String> getSelectedIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (PhotoDetailsData photo : selected) {
            ids.add(photo.getId());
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
        // Every cell is rebound because any of them may be showing an overlay.
        notifyDataSetChanged();
        if (listener != null) {
            listener.onActionModeCancelled();
        }
    }

    /**
     * Only stores the flag; the extra cell appears or disappears from the next getItemCount call.
     */
    public void setLoading(boolean loading) {
        isLoading = loading;
    }

    /**
     * A thumbnail with an overlay shown while the item is selected; shared with VideoListAdapter.
     */
    static class MediaHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final View selectedOverlay;

        MediaHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            selectedOverlay = itemView.findViewById(R.id.selected_overlay);
        }

        void bind(String thumbnailUrl, boolean isSelected) {
            // A null or empty URL cancels any pending load for this recycled view, so an image
            // still loading for the previous item cannot land here, and then shows the placeholder
            // colour.
            if (!TextUtils.isEmpty(thumbnailUrl)) {
                Picasso.with(itemView.getContext()).load(thumbnailUrl).placeholder(R.color.placeholder).into(thumbnail);
            } else {
                Picasso.with(itemView.getContext()).cancelRequest(thumbnail);
                thumbnail.setImageResource(R.color.placeholder);
            }
            selectedOverlay.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }
    }

    static class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingHolder(View itemView) {
            super(itemView);
        }
    }
}
