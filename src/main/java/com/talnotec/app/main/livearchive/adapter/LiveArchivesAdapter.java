package com.talnotec.app.main.livearchive.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

/**
 * One row per archived live video, plus a footer row while more pages can come and the device is
 * online. The list passed in is the one the adapter shows and changes.
 */
public class LiveArchivesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_FOOTER = 1;

    private final LiveArchivesFragment fragment;
    private final Context context;
    private final List<LiveVideo> videos;
    private final ItemClickListener itemClickListener;
    private final ActionListener actionListener;
    private LayoutInflater inflater;
    private View footer;
    private boolean isEdge;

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
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        if (viewType == TYPE_FOOTER) {
            footer = inflater.inflate(R.layout.live_footer_item, parent, false);
            return new LiveArchivesFooterViewHolder(footer);
        }
        return new LiveVideoViewHolder(inflater.inflate(R.layout.item_live_archive, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LiveVideoViewHolder) {
            bind((LiveVideoViewHolder) holder, videos.get(position));
        } else {
            // The footer exists only while more pages can come, so it shows the spinner.
            setFooterVisibility(true);
        }
    }

    @Override
    public int getItemCount() {
        return hasFooter() ? videos.size() + 1 : videos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position == videos.size() && hasFooter() ? TYPE_FOOTER : TYPE_VIDEO;
    }

    /**
     * While the first page loads, the screen's own spinner shows instead.
     */
    private boolean hasFooter() {
        return !isEdge && !videos.isEmpty() && Utils.isConnectedToInternet();
    }

    private void bind(LiveVideoViewHolder holder, LiveVideo video) {
        UserDetails user = UserDetails.getInstance();
        holder.title.setText(video.getTitle());
        // ratio is height over width, as posts take it; Fresco wants width over height.
        holder.thumbnail.setAspectRatio(video.getRatio() > 0 ? 1f / video.getRatio() : 16f / 9f);
        holder.thumbnail.setImageURI(video.getThumb());

        // Premium videos are covered for users who may not watch them.
        boolean locked = !video.isFree() && !user.isArtistOrManager() && !user.isSubscribed();
        holder.premiumLayout.setVisibility(locked ? View.VISIBLE : View.GONE);
        holder.playButton.setVisibility(locked ? View.GONE : View.VISIBLE);
        holder.goPremiumButton.setOnClickListener(v -> goToSubscription());
        holder.playButton.setOnClickListener(v -> {
            actionListener.onPlayVideo();
            playVideo(video.getHls());
        });

        holder.premiumLabel.setVisibility(video.isFree() || !user.isArtistOrManager() ? View.GONE : View.VISIBLE);

        // Only the artist and managers manage the archive.
        holder.controls.setVisibility(user.isArtistOrManager() ? View.VISIBLE : View.GONE);
        holder.freePremiumButton.setText(video.isFree() ? R.string.free : R.string.premium);
        holder.showHideButton.setText(video.isPublicParameter() ? R.string.text_public : R.string.text_private);
        View.OnClickListener relay = v -> {
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                itemClickListener.recyclerViewOnItemClicked(v, position, v.getId());
            }
        };
        holder.freePremiumButton.setOnClickListener(relay);
        holder.showHideButton.setOnClickListener(relay);
        holder.deleteButton.setOnClickListener(relay);
        holder.postToWallButton.setOnClickListener(v ->
                fragment.goToMakeAPost(video.getHls(), video.getId(), video.getRatio()));
    }

    private void goToSubscription() {
        if (Utils.getSlugWebHas3(context)) {
            Uri uri = Uri.parse(Utils.getUserSlug(context)
                    + "/web/nft-verify?userHash="
                    + Utils.getUserHash(context));
            Utils.openURL(context, uri);
        } else {
            NavigationRouter.Companion.goToSubscriptionActivity(context);
        }
    }

    /**
     * Opens the VOD player with the video's HLS stream.
     */
    public void playVideo(String hlsUrl) {
        NavigationRouter.Companion.openVodPlayerActivity(context, hlsUrl);
    }

    /**
     * Appends a page. isEdge tells that no older page follows, which drops the footer.
     */
    public void addAll(List<LiveVideo> page, boolean isEdge) {
        videos.addAll(page);
        this.isEdge = isEdge;
        notifyDataSetChanged();
    }

    public void clearVideos() {
        videos.clear();
        notifyDataSetChanged();
    }

    public void removeVideo(int position) {
        videos.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, getItemCount() - position);
    }

    public LiveVideo getItemAtPosition(int position) {
        return videos.get(position);
    }

    /**
     * Rebinds every row, e.g. after the premium state changed.
     */
    public void notifyItemRangeChanged() {
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Does nothing until a footer row has been created.
     */
    public void setFooterVisibility(boolean visible) {
        if (footer != null) {
            footer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Told when the play button of a row is tapped, before the player opens.
     */
    public interface ActionListener {
        void onPlayVideo();
    }

    static class LiveVideoViewHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView thumbnail;
        final ImageView playButton;
        final View premiumLayout;
        final Button goPremiumButton;
        final TextView title;
        final TextView premiumLabel;
        final View controls;
        final TextView freePremiumButton;
        final TextView showHideButton;
        final TextView deleteButton;
        final TextView postToWallButton;

        LiveVideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.live_video_thumbnail);
            playButton = itemView.findViewById(R.id.live_video_play_button);
            premiumLayout = itemView.findViewById(R.id.live_video_premium_layout);
            goPremiumButton = itemView.findViewById(R.id.live_video_go_premium_button);
            title = itemView.findViewById(R.id.live_video_title);
            premiumLabel = itemView.findViewById(R.id.live_video_premium_label);
            controls = itemView.findViewById(R.id.live_video_controls);
            freePremiumButton = itemView.findViewById(R.id.free_premium_video_button);
            showHideButton = itemView.findViewById(R.id.show_hide_video_button);
            deleteButton = itemView.findViewById(R.id.delete_item_button);
            postToWallButton = itemView.findViewById(R.id.live_video_post_to_wall_button);
        }
    }
}
