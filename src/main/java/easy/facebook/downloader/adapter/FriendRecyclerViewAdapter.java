package easy.facebook.downloader.adapter;

import android.facebook.downloader.apidownload.models.Friend;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import easy.facebook.downloader.R;
import easy.facebook.downloader.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * A row per friend: avatar, name and a check box showing whether the friend is in selected.
 * friends is the caller's list and is shown as is; filter replaces its contents from the copy
 * taken by setCopiedValues.
 */
public class FriendRecyclerViewAdapter extends RecyclerView.Adapter<FriendRecyclerViewAdapter.ViewHolder> {

    private final boolean showCheckBox;
    private final List<Friend> selected;
    private final List<Friend> friends;
    private final OnFriendItemClickListener listener;
    private List<Friend> copiedFriends;
    private boolean shouldRecord = true;

    public FriendRecyclerViewAdapter(boolean showCheckBox, List<Friend> selected, List<Friend> friends, OnFriendItemClickListener listener) {
        this.showCheckBox = showCheckBox;
        this.selected = selected;
        this.friends = friends;
        this.listener = listener;
        this.copiedFriends = new ArrayList<>(friends);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Friend friend = friends.get(position);
        holder.name.setText(friend.getName());
        if (!TextUtils.isEmpty(friend.getAvatar())) {
            Picasso.with(holder.itemView.getContext()).load(friend.getAvatar()).placeholder(R.color.placeholder).into(holder.avatar);
        } else {
            Picasso.with(holder.itemView.getContext()).cancelRequest(holder.avatar);
            holder.avatar.setImageResource(R.color.placeholder);
        }
        holder.checkBox.setVisibility(showCheckBox ? View.VISIBLE : View.GONE);
        holder.checkBox.setChecked(selected != null && selected.contains(friend));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(friend);
                }
                if (shouldRecord) {
                    AppPreferences.increaseUserClickCount(friend.getId(), friend.getName(), friend.getAvatar());
                }
                notifyItemChanged(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    /**
     * Keeps a copy of the friends now loaded, the source that filter picks from.
     */
    public void setCopiedValues() {
        copiedFriends = new ArrayList<>(friends);
    }

    /**
     * Shows the copied friends whose lower-cased name contains query, or all of them when query
     * is empty.
     */
    public void filter(String query) {
        friends.clear();
        for (Friend friend : copiedFriends) {
            if (TextUtils.isEmpty(query)
                    || (friend.getName() != null && friend.getName().toLowerCase().contains(query))) {
                friends.add(friend);
            }
        }
        notifyDataSetChanged();
    }

    public void setShouldRecord(boolean shouldRecord) {
        this.shouldRecord = shouldRecord;
    }

    public interface OnFriendItemClickListener {
        void onClick(Friend friend);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView name;
        final CheckBox checkBox;

        ViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.avatar);
            name = itemView.findViewById(R.id.name);
            checkBox = itemView.findViewById(R.id.checkbox);
        }
    }
}
