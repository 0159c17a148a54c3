/*
 * Feeds a RecyclerView with GalleryImage rows plus an optional trailing footer row, and routes
 * taps back through PhotoActionCallback. Photo rows bind through FanViewHolder, which shows either
 * the image with a click handler or, for locked photos of unsubscribed users, a premium overlay
 * with its own handler. The footer flag is read from connectivity when the adapter is built and
 * again in addAll and clear, and each of those then calls notifyDataSetChanged so getItemCount and
 * getItemViewType stay in step. setFooterVisibility only acts once a footer row has been created.
 */
package com.talnotec.app.main.photos.fan;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talnotec.app.R;
import com.talnotec.app.main.homefeed.data.GalleryImage;
import com.talnotec.app.main.livearchive.viewholders.PhotosFooterViewHolder;
import com.talnotec.app.main.widget.ClickWatcher;
import com.talnotec.app.utility.CollectionUtils;
import com.talnotec.app.utility.UserDetails;
import com.talnotec.app.utility.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a grid of fan photos. While the device is online, one footer row is added after the last
 * photo, so the row count and row types depend on connectivity at the last full change.
 */
public class FanPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type ids returned by getItemViewType and switched on in onCreateViewHolder.
     */
    private static final int TYPE_PHOTO = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * Owned backing list; only addAll and clear change it, and both notify the whole data set
     * afterwards.
     */
    private final List<GalleryImage> imageList = new ArrayList<>();
    private final PhotoActionCallback callback;
    private LayoutInflater inflater;
    /**
     * Most recently inflated footer view, kept so setFooterVisibility can toggle it; it is null
     * until the footer row is first created.
     */
    private View footer;
    /**
     * Whether a footer row follows the photos; it starts from the connectivity at construction and
     * changes only in addAll and clear.
     */
    private boolean hasFooter = Utils.isConnectedToInternet();

    FanPhotosAdapter(PhotoActionCallback callback) {
        this.callback = callback;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (inflater == null)
            inflater = LayoutInflater.from(parent.getContext());
        // Stays null for any view type other than the two handled below.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_PHOTO: {
                View videoView = inflater.inflate(R.layout.item_video_list, parent, false);
                FanViewHolder photoViewHolder = new FanViewHolder(inflater.inflate(R.layout.layout_photos_adapter_fan, parent,
                        false), callback);
                videoView.setTag(photoViewHolder);
                holder = photoViewHolder;
                break;
            }

            case TYPE_FOOTER: {
                View footerView = inflater.inflate(R.layout.live_footer_item, parent, false);
                holder = new PhotosFooterViewHolder(footerView);
                footer = footerView;
                break;
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer holders need no binding, so only photo rows read imageList, and their position is
        // always below imageList.size().
        if (holder instanceof FanViewHolder) {
            ((FanViewHolder) holder).bind(imageList.get(position), position);
        }

    }

    @Override
    public int getItemCount() {
        // This must agree with getItemViewType, and changes only with a notifyDataSetChanged.
        return hasFooter ? imageList.size() + 1 : imageList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer is the one position just past the photos. For example, with 4 photos while
        // online, positions 0 to 3 are photos and position 4 is the footer.
        return position == imageList.size() && hasFooter ? TYPE_FOOTER : TYPE_PHOTO;
    }

    /**
     * Does nothing before the footer row exists, and hiding it with GONE does not change the row
     * count.
     */
    public void setFooterVisibility(boolean visible) {
        if (footer != null)
            footer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void addAll(List<GalleryImage> photos) {
        imageList.addAll(photos);
        // Connectivity is read again before notifying, so the footer row appears or disappears
        // together with the new photos.
        hasFooter = Utils.isConnectedToInternet();
        notifyDataSetChanged();
    }

    public void clear() {
        imageList.clear();
        hasFooter = Utils.isConnectedToInternet();
        notifyDataSetChanged();
    }

    /**
     * Returns the id of the photo three places before the tapped position, or an empty string for
     * an empty list or for positions 0 to 2. For example, position 5 gives the id at index 2.
     */
    String getFirstImageIdToBeLoaded(int position) {
        if (CollectionUtils.isEmpty(imageList))
            return "";
        if (position <= 2)
            return "";

        int startAtIndex = 0;
        if (position > 2)
            startAtIndex = position - 2 - 1;

        return imageList.get(startAtIndex).getImageId();
    }

    /**
     * Binds one photo cell; the callback is shared with the adapter and may be null, which both
     * click handlers check.
     */
    static class FanViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.image_view)
        SimpleDraweeView imageView;
        @BindView(R.id.premium_content)
        View premiumContent;
        @BindView(R.id.premium_content_label)
        TextView premiumTextLabel;
        @BindView(R.id.content_layout)
        View content;

        private final PhotoActionCallback callback;

        FanViewHolder(View view, PhotoActionCallback callback) {
            super(view);
            ButterKnife.bind(this, view);
            this.callback = callback;
        }

        private void bind(GalleryImage image, int position) {
            // Free photos, and every photo for a subscribed user, show the image; anything else
            // shows the premium overlay.
            if (image.isPhotoFree() || UserDetails.getInstance().isSubscribed()) {
                premiumContent.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageURI(Utils.appendWidthToImageUrl(image.getUrl()));
                // The position is captured at bind time and passed unchanged to onImageClick.
                imageView.setOnClickListener(new ImageClickHandler(image.getImageId(), position));
            } else {
                premiumContent.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the image view in the layout, so the aspect
                // ratio set below still sizes the cell.
                imageView.setVisibility(View.INVISIBLE);
                premiumContent.setOnClickListener(new PremiumClickHandler(image.getImageId()));
            }
            imageView.setAspectRatio(image.getTrueRatio());
            // The label is set on every bind, including free photos where the overlay stays
            // hidden.
            premiumTextLabel.setText(itemView.getContext().getString(R.string.fa_icon_locked_lock) +
                    " " + itemView.getContext().getString(R.string.premium_content));
        }

        /**
         * Forwards the tapped photo's id and bound position to the callback from ClickWatcher's
         * onWatchedClick.
         */
        private class ImageClickHandler extends ClickWatcher {
            private final String imageId;
            private final int position;

            ImageClickHandler(String imageId, int position) {
                this.imageId = imageId;
                this.position = position;
            }


            @Override
            public void onWatchedClick(View view) {
                if (callback != null)
                    callback.onImageClick(imageId, position);
            }
        }

        /**
         * Plain click listener for the premium overlay that forwards only the photo id.
         */
        private class PremiumClickHandler implements View.OnClickListener {

            private final String imageId;

            PremiumClickHandler(String imageId) {
                this.imageId = imageId;
            }

            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPremiumImageClick(imageId);
                }
            }
        }
    }

    /**
     * Implemented by the fragment; onPremiumImageClick comes from the locked overlay and
     * onImageClick from a visible image.
     */
    interface PhotoActionCallback {

        void onPremiumImageClick(String imageId);

        void onImageClick(String assetId, int position);
    }
}
