/*
 * Shows a list of videos in a RecyclerView, one row per VideoItem plus an optional trailing footer
 * row, and sends taps to the matching player or subscription screen. onBindViewHolder runs a chain
 * of helpers that color the action buttons, choose between the playable area and a premium
 * overlay, set the public/private and free/premium labels, and wire click listeners. Which state a
 * row gets depends on the item's flags and on the UserDetails singleton at bind time. The adapter
 * changes the list handed to its constructor, and hasFooter is refreshed only together with a full
 * notifyDataSetChanged.
 */
package com.talnotec.app.main.videos.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talnotec.app.R;
import com.talnotec.app.data.models.response.videos.VideoItem;
import com.talnotec.app.main.livearchive.viewholders.LiveArchivesFooterViewHolder;
import com.talnotec.app.main.navigation.NavigationRouter;
import com.talnotec.app.main.videos.ItemClickListener;
import com.talnotec.app.main.videos.VideoInteractorDialog;
import com.talnotec.app.main.videos.viewholders.VideoItemViewHolder;
import com.talnotec.app.utility.UserDetails;
import com.talnotec.app.utility.Utils;

import java.util.List;

public class VideosRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String TAG = VideosRecyclerViewAdapter.class.getSimpleName();
    private static final int TYPE_VIDEO = 0;
    private static final int TYPE_FOOTER = 1;
    /**
     * Given to each video row holder and also called back from the premium dialog in
     * setPremiumOnClickListener.
     */
    private final ItemClickListener mRecyclerViewClickListener;
    /**
     * The fragment's activity, taken once in the constructor; used for colors, drawables and
     * starting player or subscription screens.
     */
    private final Context context;
    /**
     * Held by reference, not copied, so addAll, clearVideos and removeItemFromRecyclerView change
     * the caller's list as well.
     */
    private final List<VideoItem> videoItemList;
    /**
     * Created lazily from the first parent's context and reused for every later row.
     */
    private LayoutInflater inflater;
    /**
     * Only the most recently inflated footer view; setFooterVisibility acts on this one alone.
     */
    private View footer;
    /**
     * Connectivity as it was at the last full change, so the row count changes only with a
     * notifyDataSetChanged.
     */
    private boolean hasFooter = Utils.isConnectedToInternet();

    /**
     * May be null; only the play button listener checks it and calls it.
     */
    private final OnItemAction itemActionCallback;

    public VideosRecyclerViewAdapter(List<VideoItem> videoItemList,
                                     Fragment fragment,
                                     ItemClickListener itemClickListener,
                                     OnItemAction itemActionCallback) {
        this.videoItemList = videoItemList;
        this.context = fragment.getActivity();
        this.mRecyclerViewClickListener = itemClickListener;
        this.itemActionCallback = itemActionCallback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        switch (viewType) {
            case TYPE_VIDEO: {
                View view = inflater.inflate(R.layout.item_video_list, parent, false);
                VideoItemViewHolder viewHolder = new VideoItemViewHolder(view, mRecyclerViewClickListener);
                view.setTag(viewHolder);
                holder = viewHolder;
                break;
            }
            case TYPE_FOOTER: {
                View footerView = inflater.inflate(R.layout.live_footer_item, parent, false);
                holder = new LiveArchivesFooterViewHolder(footerView);
                // Kept so setFooterVisibility can show or hide the footer later without a rebind.
                footer = footerView;
                break;
            }
        }
        // Stays null only for a view type other than the two that getItemViewType returns.
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // Footer rows are left untouched; only video rows are bound.
        if (holder instanceof VideoItemViewHolder) {
            VideoItem item = videoItemList.get(position);
            VideoItemViewHolder videoItemViewHolder = (VideoItemViewHolder) holder;
            TextView videoFreeOrPremium = videoItemViewHolder.getPremiumContentView();
            TextView showHideButton = videoItemViewHolder.getShowHideButton();

            // These helpers set visibility, text, icons and colors for both outcomes, since a
            // recycled holder still carries the previous item's state.
            setViewTextColor(videoItemViewHolder, position);
            updateItemState(videoItemViewHolder, position);
            setShowHideButtonState(showHideButton, item);
            setFreeOrPremiumVideoState(videoFreeOrPremium, item);
            setPremiumOnClickListener(videoItemViewHolder, position, item);
            // The premium badge shows only for a non-free item seen by an artist or manager; for
            // everyone else it is gone.
            videoItemViewHolder.getPremiumLabelText().setVisibility(item.videoIsFree() ? View.GONE : (UserDetails.getInstance().isArtistOrManager() ? View.VISIBLE : View.GONE));
        }
    }

    /**
     * Grays out the premium, show/hide and delete buttons when UserDetails denies changes for this
     * item's owner, and uses the theme's primary color otherwise.
     */
    private void setViewTextColor (VideoItemViewHolder viewHolder, int position) {
        int disabledColor = ContextCompat.getColor(context, R.color.grayDarkColor);
        int enabledColor = Utils.themeAttributeToColor(R.attr.colorPrimary, context);
        VideoItem item = videoItemList.get(position);
        boolean isContentDenied = UserDetails.getInstance().contentChangeDenied(item.getOwner());

        viewHolder.getPremiumContentView().setTextColor(isContentDenied ? disabledColor : enabledColor);
        viewHolder.getShowHideButton().setTextColor(isContentDenied ? disabledColor : enabledColor );
        viewHolder.getDeleteButton().setTextColor(isContentDenied ? disabledColor : enabledColor );
    }

    /**
     * Chooses between the locked overlay and the playable area. Example: a paid item for a user
     * who is neither subscribed nor an artist or manager gets the overlay and a go-premium
     * listener; a free item, or any item for a subscriber, loads the thumbnail and blurred
     * backdrop and wires both play listeners.
     */
    private void updateItemState(VideoItemViewHolder videoItemViewHolder, int position) {
        VideoItem item = videoItemList.get(position);
        String videoUrl = item.getVideoUrl();
        String thumbnailUrl = item.getThumb();
        SimpleDraweeView thumbnailView = videoItemViewHolder.getThumbnailView();
        SimpleDraweeView blurredImageView = videoItemViewHolder.getBlurredImage();
        ImageView playButtonView = videoItemViewHolder.getPlayButtonImageView();
        FrameLayout decorLayout = videoItemViewHolder.getVideoLayout();

        if (!item.videoIsFree() && !UserDetails.getInstance().isArtistOrManager() && !UserDetails.getInstance().isSubscribed()) {
            showPremiumVideoOverlay(videoItemViewHolder);
            attachSubscriptionsClickListener(videoItemViewHolder.getGoPremiumButton());
        } else {
            // Both visibilities are set so a holder recycled from a locked row does not keep its
            // overlay.
            videoItemViewHolder.getVideoLayout().setVisibility(View.VISIBLE);
            videoItemViewHolder.getPremiumVideoLayout().setVisibility(View.GONE);

            setVideoThumbnail(item, thumbnailView);
            Utils.loadBlurImage(thumbnailUrl, item.getRatio(), blurredImageView);
            setPlayButtonOnClickListener(playButtonView, videoUrl, item.getType());
            setVideoLayoutOnClickListener(decorLayout, videoUrl, item.getType());
        }
    }

    private void showPremiumVideoOverlay(VideoItemViewHolder videoItemViewHolder) {
        videoItemViewHolder.getVideoLayout().setVisibility(View.GONE);
        videoItemViewHolder.getPremiumVideoLayout().setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        // The extra slot is the footer. getItemViewType uses the same flag, so the footer exists
        // only when online.
        return hasFooter ? videoItemList.size() + 1 : videoItemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 videos and hasFooter true, getItemCount is 6 and only position 5 is the
        // footer; with hasFooter false every position is a video.
        return (position == videoItemList.size() && hasFooter) ?
                VideosRecyclerViewAdapter.TYPE_FOOTER : VideosRecyclerViewAdapter.TYPE_VIDEO;
    }

    /**
     * The position must be a video row, below the list size; the footer position lies outside the
     * list.
     */
    public VideoItem getVideoItem(int position) {
        return videoItemList.get(position);
    }

    /**
     * Sizes the thumbnail from the item's aspect ratio through Utils, then hands Fresco a
     * controller for the thumb URI.
     */
    private void setVideoThumbnail(VideoItem item, SimpleDraweeView thumbnailView) {
        Uri uri = Uri.parse(item.getThumb());
        FrameLayout.LayoutParams layoutParams = Utils.expectedThumbnailSize(item.getRatio());
        AbstractDraweeController draweeController = Fresco.newDraweeControllerBuilder().setUri(uri).build();

        thumbnailView.setLayoutParams(layoutParams);
        thumbnailView.setController(draweeController);
    }

    /**
     * The initial values are replaced in both branches: public items get the blue eye icon tinted
     * with the theme's primary color, private ones the plain icon in gray.
     */
    private void setShowHideButtonState(TextView showHideButton, VideoItem videoItem) {
        int textRes = R.string.text_public;
        int iconRes = R.drawable.show;
        int color = ContextCompat.getColor(context, R.color.grayColor);

        if (videoItem.isPublic()) {
            textRes = R.string.text_public;
            iconRes = R.drawable.show_blue;
            color = Utils.themeAttributeToColor(R.attr.colorPrimary, context);
        } else {
            textRes = R.string.text_private;
            iconRes = R.drawable.show;
        }

        Drawable drawable = Utils.wrapDrawable(context, iconRes);
        showHideButton.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        showHideButton.setText(textRes);
        Utils.applyTintColor(drawable, color);
    }

    /**
     * Free items get the free label with the plain icon in gray; paid ones get the premium label
     * and blue icon in the theme's primary color.
     */
    private void setFreeOrPremiumVideoState(TextView videoFreeStatus, VideoItem videoItem) {
        int textRes = R.string.free;
        int iconRes = R.drawable.premium;
        int color = Utils.themeAttributeToColor(R.attr.colorPrimary, context);

        if (videoItem.videoIsFree()) {
            textRes = R.string.free;
            iconRes = R.drawable.premium;
            color = ContextCompat.getColor(context, R.color.grayColor);

        } else {
            textRes = R.string.premium;
            iconRes = R.drawable.premium_blue;
        }

        Drawable drawable = Utils.wrapDrawable(context, iconRes);
        videoFreeStatus.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        videoFreeStatus.setText(textRes);
        Utils.applyTintColor(drawable, color);
    }

    /**
     * The user is checked again at click time, so someone who subscribed after the bind is sent
     * nowhere. Otherwise, depending on Utils.getSlugWebHas3, the button opens a verification page
     * built from the user's slug and hash, or the subscription screen.
     */
    private void attachSubscriptionsClickListener(Button button) {
        button.setOnClickListener(v -> {
            if (UserDetails.getInstance().isSubscribed() || UserDetails.getInstance().isArtistOrManager())
                return;

            if (Utils.getSlugWebHas3(context)) {
                Uri uri =  Uri.parse(Utils.getUserSlug(context)
                        + "/web/nft-verify?userHash="
                        + Utils.getUserHash(context));
                Utils.openURL(context, uri);
            } else {
                NavigationRouter.Companion.goToSubscriptionActivity(context);
            }
        });
    }

    /**
     * Play taps notify itemActionCallback first, when it is set, then start playback; taps on the
     * surrounding layout in setVideoLayoutOnClickListener skip the callback.
     */
    private void setPlayButtonOnClickListener(ImageView view, String videoUrl, int type) {
        view.setOnClickListener(null);
        view.setOnClickListener(v -> {
            if (itemActionCallback != null) {
                itemActionCallback.onVideoPlay();
            }
            startPlaybackActivity(videoUrl, type);
        });
    }

    private void setVideoLayoutOnClickListener(FrameLayout view, String videoUrl, int type) {
        view.setOnClickListener(null);
        view.setOnClickListener(v -> startPlaybackActivity(videoUrl, type));
    }

    /**
     * Maps the item type to a player: 0 opens YouTube, 1 Vimeo, 2 the VOD player; any other value
     * does nothing.
     */
    public void startPlaybackActivity(String videoUrl, int type) {
        switch (type) {
            case 0:
                startYoutubeActivity(context, videoUrl);
                break;
            case 1:
                startVimeoActivity(context, videoUrl);
                break;
            case 2:
                startHlsActivity(context, videoUrl);
            default:
                break;
        }
    }

    /**
     * Changes only the view's visibility, not the row count, and does nothing until a footer has
     * been inflated.
     */
    public void setFooterVisibility(boolean visible) {
        if (footer != null) {
            footer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void startHlsActivity(Context context, String videoUrl) {
        NavigationRouter.Companion.openVodPlayerActivity(context, videoUrl);
    }

    private void startVimeoActivity(Context context, String videoUrl) {
        NavigationRouter.Companion.openVimeoActivity(context, videoUrl);
    }

    private void startYoutubeActivity(Context context, String videoUrl) {
        NavigationRouter.Companion.openYoutubePlayerActivity(context, videoUrl);
    }

    /**
     * Tapping the premium label opens a dialog showing the item's rate; when the dialog reports
     * its action, the row click listener receives the label view, its id and the position captured
     * at bind time.
     */
    private void setPremiumOnClickListener(VideoItemViewHolder holder, int position, VideoItem item) {
        holder.getPremiumVideoLayout().setOnClickListener(null);
        holder.getPremiumContentView().setOnClickListener(v -> {
            VideoInteractorDialog videoInteractorDialog = new VideoInteractorDialog();
            VideoInteractorDialog.SubscriptionContentActionListener listener = () -> {
                mRecyclerViewClickListener.recyclerViewOnItemClicked(holder.getPremiumContentView(), position,
                        holder.getPremiumContentView().getId());
            };

            videoInteractorDialog.setSubscriptionContentActionListener(context, listener);
            videoInteractorDialog.showFreeOrPremiumDialog(String.valueOf(item.getRate()));
        });
    }

    /**
     * Removes from the shared list, then rebinds every row from that position on, so rows that
     * captured a bind-time position get the new one. Example: with 5 items, removing position 2
     * leaves 4 and rebinds 4 slots starting at 2. hasFooter is left as it was, so the footer row
     * stays.
     */
    public void removeItemFromRecyclerView(int position) {
        videoItemList.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, videoItemList.size());
    }

    /**
     * For a free-tier user, only the public videos of a non-empty batch are appended; otherwise
     * the whole batch is. Example: a free user receiving 3 videos of which 1 is public gets 1 new
     * row. Both branches re-read connectivity into hasFooter before notifyDataSetChanged, so even
     * an empty batch refreshes the footer.
     */
    public void addAll(List<VideoItem> videoList) {
        if (!videoList.isEmpty() && UserDetails.getInstance().isFree()) {
            for (VideoItem video: videoList) {
                if (video.isPublic()) {
                    videoItemList.add(video);
                }
            }
            hasFooter = Utils.isConnectedToInternet();
            notifyDataSetChanged();
        } else {
            videoItemList.addAll(videoList);
            hasFooter = Utils.isConnectedToInternet();
            notifyDataSetChanged();
        }
    }

    /**
     * Empties the shared list and re-reads connectivity; when online the adapter then shows just
     * the footer row.
     */
    public void clearVideos() {
        videoItemList.clear();
        hasFooter = Utils.isConnectedToInternet();
        notifyDataSetChanged();
    }

    /**
     * Implemented by the host to hear about play-button taps; see setPlayButtonOnClickListener.
     */
    public interface OnItemAction {
        void onVideoPlay();
    }
}
