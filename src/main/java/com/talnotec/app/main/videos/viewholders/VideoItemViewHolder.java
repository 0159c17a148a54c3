/*
 * Holds the views of one video row. They are looked up once when the holder is built and exposed
 * through getters, so an adapter can fill them on every bind. Taps on the delete, show/hide and
 * post-to-wall buttons share one listener. It reports the tapped view, the holder's adapter
 * position at tap time and the view's id, so a single callback tells the buttons apart by id.
 */
package com.talnotec.app.main.videos.viewholders;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talnotec.app.R;
import com.talnotec.app.main.videos.ItemClickListener;

public class VideoItemViewHolder extends RecyclerView.ViewHolder {

    private final TextView premiumContentView;
    private final TextView showHideButton;
    private final TextView deleteButton;
    private final TextView premiumLabelText;
    private final SimpleDraweeView thumbnailView;
    private final SimpleDraweeView blurredImage;
    private final ImageView playButton;
    private final FrameLayout videoLayout;
    private final View premiumVideoLayout;
    private final Button goPremiumButton;

    public VideoItemViewHolder(View itemView, ItemClickListener listener) {
        super(itemView);
        // findViewById returns null when the row has no such id. The three views that get click
        // listeners below must exist, or construction throws.
        premiumContentView = itemView.findViewById(R.id.free_premium_video_button);
        showHideButton = itemView.findViewById(R.id.show_hide_video_button);
        deleteButton = itemView.findViewById(R.id.delete_video_list);
        premiumLabelText = itemView.findViewById(R.id.video_premium_label);
        thumbnailView = itemView.findViewById(R.id.video_thumbnail);
        blurredImage = itemView.findViewById(R.id.video_blurred_image);
        playButton = itemView.findViewById(R.id.video_play_button);
        videoLayout = itemView.findViewById(R.id.video_layout);
        premiumVideoLayout = itemView.findViewById(R.id.premium_video_layout);
        goPremiumButton = itemView.findViewById(R.id.go_premium_button);

        // The position is read when the tap happens, so it follows rows that have shifted since
        // binding. It is RecyclerView.NO_POSITION (-1) while the row is being removed, and
        // listeners receive it unchanged.
        View.OnClickListener clickListener = v -> listener.recyclerViewOnItemClicked(v, getAdapterPosition(), v.getId());
        deleteButton.setOnClickListener(clickListener);
        showHideButton.setOnClickListener(clickListener);
        // The post-to-wall button gets a listener but no field or getter, since nothing else here
        // uses it.
        itemView.findViewById(R.id.video_item_post_to_wall_button).setOnClickListener(clickListener);
    }

    public TextView getPremiumContentView() {
        return premiumContentView;
    }

    public TextView getShowHideButton() {
        return showHideButton;
    }

    public TextView getDeleteButton() {
        return deleteButton;
    }

    public TextView getPremiumLabelText() {
        return premiumLabelText;
    }

    public SimpleDraweeView getThumbnailView() {
        return thumbnailView;
    }

    public SimpleDraweeView getBlurredImage() {
        return blurredImage;
    }

    public ImageView getPlayButtonImageView() {
        return playButton;
    }

    public FrameLayout getVideoLayout() {
        return videoLayout;
    }

    public View getPremiumVideoLayout() {
        return premiumVideoLayout;
    }

    public Button getGoPremiumButton() {
        return goPremiumButton;
    }
}
