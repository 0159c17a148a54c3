/*
 * Adapter for the live archive list that shows one row per LiveVideo, plus a trailing loading
 * footer while more pages may follow. Premium videos are locked for users who are neither artist,
 * manager nor subscriber. Artists and managers get row controls, whose clicks are relayed with the
 * row position and view id to the ItemClickListener. The fragment fills the list through addAll
 * and clearVideos, which also refresh the connectivity snapshot behind the footer.
 */
package com.talnotec.app.main.livearchive.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talnotec.app.R;
import com.talnotec.app.data.models.response.live.LiveVideo;
import com.talnotec.app.main.livearchive.LiveArchivesFragment;
import com.talnotec.app.main.livearchive.viewholders.LiveArchivesFooterViewHolder;
import com.talnotec.app.main.navigation.NavigationRouter;
import com.talnotec.app.main.videos.ItemClickListener;
import com.talnotec.app.utility.UserDetails;
import com.talnotec.app.utility.Utils;

import java.util.List;

public class LiveArchivesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_FOOTER = 1;

    private final LiveArchivesFragment fragment;
    private final Context context;
    /**
     * Owned by the caller and changed in place by addAll, clearVideos and removeVideo.
     */
    private final List<LiveVideo> videos;
    private final ItemClickListener itemClickListener;
    private final ActionListener actionListener;
    /**
     * The last inflated footer view, kept so that setFooterVisibility can hide or show it outside
     * binding.
     */
    private View footer;
    /**
     * When the latest addAll passed isEdge as true, the footer is dropped.
     */
    private boolean isEdge;
    /** Connectivity as it was at the last full change, so the row count changes only with a notify. */
    private boolean online = Utils.isConnectedToInternet();

    public LiveArchivesAdapter(LiveArchivesFragment fragment, List<LiveVideo> videos,
                               ItemClickListener itemClickListener, ActionListener actionListener) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.videos = videos;
        this.itemClickListener = itemClickListener;
        this.actionListener = actionListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_FOOTER) {
            footer = inflater.inflate(R.layout.live_footer_item, parent, false);
            return new LiveArchivesFooterViewHolder(footer);
        }
        // Video rows use an anonymous plain ViewHolder, and bind looks their views up by id on
        // every bind.
        return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_live_archive, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LiveArchivesFooterViewHolder) {
            // Binding the footer always makes it visible again, undoing an earlier
            // setFooterVisibility(false).
            setFooterVisibility(true);
        } else {
            bind(holder, videos.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // For example, 10 videos, not at the edge and online give 11 rows; an empty list never has
        // a footer.
        return hasFooter() ? videos.size() + 1 : videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is only ever the row right after the last video.
        return position == videos.size() && hasFooter() ? TYPE_FOOTER : TYPE_VIDEO;
    }

    private boolean hasFooter() {
        return !isEdge && !videos.isEmpty() && online;
    }

    private void bind(RecyclerView.ViewHolder holder, LiveVideo video) {
        View row = holder.itemView;
        UserDetails user = UserDetails.getInstance();
        ((TextView) row.findViewById(R.id.live_video_title)).setText(video.getTitle());
        SimpleDraweeView thumbnail = row.findViewById(R.id.live_video_thumbnail);
        // ratio is inverted to get the aspect ratio; for example, 0.5625 gives about 1.78, and a
        // ratio of zero or less falls back to 16:9.
        thumbnail.setAspectRatio(video.getRatio() > 0 ? 1f / video.getRatio() : 16f / 9f);
        thumbnail.setImageURI(video.getThumb());

        // A row is locked when the video is not free and the user is neither artist, manager nor
        // subscriber; a locked row shows the premium layout instead of the play button.
        boolean locked = !video.isFree() && !user.isArtistOrManager() && !user.isSubscribed();
        row.findViewById(R.id.live_video_premium_layout).setVisibility(locked ? View.VISIBLE : View.GONE);
        View playButton = row.findViewById(R.id.live_video_play_button);
        playButton.setVisibility(locked ? View.GONE : View.VISIBLE);
        row.findViewById(R.id.live_video_go_premium_button).setOnClickListener(v -> goToSubscription());
        playButton.setOnClickListener(v -> {
            // The listener is notified first, then the player opens with the video's HLS URL.
            actionListener.onPlayVideo();
            playVideo(video.getHls());
        });

        // The premium badge appears only to artists and managers viewing a video that is not free.
        row.findViewById(R.id.live_video_premium_label).setVisibility(video.isFree() || !user.isArtistOrManager() ? View.GONE : View.VISIBLE);

        row.findViewById(R.id.live_video_controls).setVisibility(user.isArtistOrManager() ? View.VISIBLE : View.GONE);
        TextView freePremiumButton = row.findViewById(R.id.free_premium_video_button);
        TextView showHideButton = row.findViewById(R.id.show_hide_video_button);
        freePremiumButton.setText(video.isFree() ? R.string.free : R.string.premium);
        showHideButton.setText(video.isPublicParameter() ? R.string.text_public : R.string.text_private);
        View.OnClickListener relay = v -> {
            // The position is read at click time rather than bind time, so it follows earlier
            // removals; clicks that get NO_POSITION are dropped.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                itemClickListener.recyclerViewOnItemClicked(v, position, v.getId());
            }
        };
        freePremiumButton.setOnClickListener(relay);
        showHideButton.setOnClickListener(relay);
        row.findViewById(R.id.delete_item_button).setOnClickListener(relay);
        // Posting to the wall hands the HLS URL, the id and the unconverted ratio to the fragment.
        row.findViewById(R.id.live_video_post_to_wall_button).setOnClickListener(v ->
                fragment.goToMakeAPost(video.getHls(), video.getId(), video.getRatio()));
    }

    private void goToSubscription() {
        // When getSlugWebHas3 is true, the user is sent to a web page built from their slug and
        // user hash; otherwise they go to the in-app subscription screen.
        if (Utils.getSlugWebHas3(context)) {
            Utils.openURL(context, Uri.parse(Utils.getUserSlug(context) + "/web/nft-verify?userHash=" + Utils.getUserHash(context)));
        } else {
            NavigationRouter.Companion.goToSubscriptionActivity(context);
        }
    }

    public void playVideo(String hlsUrl) {
        NavigationRouter.Companion.openVodPlayerActivity(context, hlsUrl);
    }

    public void addAll(List<LiveVideo> page, boolean isEdge) {
        // Appends rather than replaces; call clearVideos first to start over.
        videos.addAll(page);
        this.isEdge = isEdge;
        online = Utils.isConnectedToInternet();
        notifyDataSetChanged();
    }

    public void clearVideos() {
        videos.clear();
        // With the list empty, hasFooter is false until the next addAll.
        online = Utils.isConnectedToInternet();
        notifyDataSetChanged();
    }

    public void removeVideo(int position) {
        // For example, with 10 videos and a footer, removing position 3 leaves 10 rows, and rows 3
        // through 9 are rebound so that click positions and the footer refresh.
        videos.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public LiveVideo getItemAtPosition(int position) {
        return videos.get(position);
    }

    public void notifyItemRangeChanged() {
        // Rebinds every row, so lock state and control visibility are recomputed from the current
        // user.
        notifyItemRangeChanged(0, getItemCount());
    }

    public void setFooterVisibility(boolean visible) {
        // Does nothing until a footer has been inflated.
        if (footer != null) {
            footer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public interface ActionListener {
        void onPlayVideo();
    }
}
