/*
 * Shows gallery images in a RecyclerView, optionally followed by one footer row, and switches
 * every photo cell between a plain view, a delete mode and a post mode. The fragment fills the
 * list with addAll and clear, removes one image by id, and sets the mode with updateState; each of
 * these except removal rebinds all rows, so holders pick up the current mode. Taps in a cell go
 * back through PhotoActionListener: a tap on the image reports its id and position, and a tap on
 * the action label asks for delete or post, depending on the mode stored at bind time. The footer
 * view is kept after creation so its visibility can change without a rebind.
 */
package com.talnotec.app.main.photos.artist;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talnotec.app.R;
import com.talnotec.app.main.homefeed.data.GalleryImage;
import com.talnotec.app.main.livearchive.viewholders.PhotosFooterViewHolder;
import com.talnotec.app.main.photos.UniqueArrayList;
import com.talnotec.app.main.widget.ClickWatcher;
import com.talnotec.app.main.widget.ProgressTextView;
import com.talnotec.app.utility.CollectionUtils;
import com.talnotec.app.utility.UserDetails;
import com.talnotec.app.utility.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class ArtistPhotosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The footer type is used only at index imagesList.size(), and only while hasFooter is set.
     */
    private static final int TYPE_PHOTO = 0;
    private static final int TYPE_FOOTER = 1;

    /**
     * Returned by findImageIndex when the id is empty or not in the list.
     */
    private static final int NO_INDEX = -1;

    /**
     * Modes passed to updateState and on to every holder; in the holder, STATE_NO_NETWORK and
     * STATE_NO_CONTENT display the same way as STATE_NORMAL.
     */
    static final int STATE_NORMAL = 0;
    static final int STATE_DELETING = 1;
    static final int STATE_POSTING = 3;
    static final int STATE_NO_NETWORK = 4;
    static final int STATE_NO_CONTENT = 5;

    /**
     * Adapter positions below imagesList.size() map one to one onto this list.
     */
    private final List<GalleryImage> imagesList = new UniqueArrayList<>();
    /**
     * Created from the first parent's context and reused for every later row.
     */
    private LayoutInflater inflater;
    /**
     * Null until a footer row is first created, so setFooterVisibility does nothing before then.
     */
    private View footer;
    /**
     * Current mode, handed to each photo holder on every bind.
     */
    private int state = STATE_NORMAL;
    /**
     * Whether the list ends with the footer: connectivity as it was at the last full change, so
     * the row count changes only with a notifyDataSetChanged.
     */
    private boolean hasFooter = Utils.isConnectedToInternet();
    private final PhotoActionListener callback;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (null == inflater) {
            inflater = LayoutInflater.from(parent.getContext());
        }

        RecyclerView.ViewHolder viewHolder = null;

        switch (viewType) {
            case TYPE_PHOTO:
                View videoView = inflater.inflate(R.layout.item_video_list, parent, false);
                // Each photo holder gets the shared callback, so its clicks reach the fragment.
                viewHolder = new ArtistViewHolder(inflater.inflate(R.layout.layout_photos_adapter_artist, parent, false), callback);
                videoView.setTag(viewHolder);
                break;
            case TYPE_FOOTER:
                // The latest footer view is kept for setFooterVisibility.
                footer = inflater.inflate(R.layout.live_footer_item, parent, false);
                viewHolder = new PhotosFooterViewHolder(footer);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows need no data; photo rows get the image at the same index plus the current
        // mode.
        if (holder instanceof ArtistViewHolder) {
            ((ArtistViewHolder) holder).bind(imagesList.get(position), position, state);
        }
    }

    @Override
    public int getItemCount() {
        // Online, 10 images give 11 items and offline they give 10. This must stay in step with
        // getItemViewType.
        return hasFooter ? imagesList.size() + 1 : imagesList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 10 images and a footer, position 10 is the footer and positions 0 to 9 are photos;
        // without a footer, every position is a photo.
        return position == imagesList.size() && hasFooter ? TYPE_FOOTER : TYPE_PHOTO;
    }

    /**
     * Changes only the footer view's visibility; the item count stays the same, so a hidden footer
     * still takes a position.
     */
    public void setFooterVisibility(boolean visibility) {
        if (footer != null) {
            footer.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    public void clear() {
        imagesList.clear();
        hasFooter = Utils.isConnectedToInternet();
        notifyDataSetChanged();
    }

    /**
     * The full change rebinds every visible holder, which replaces its click listeners to match
     * the new mode.
     */
    void updateState(@ViewState int state) {
        this.state = state;
        hasFooter = Utils.isConnectedToInternet();
        notifyDataSetChanged();
    }

    /**
     * Linear search that returns the first index whose image id equals imageId; a null or empty id
     * returns NO_INDEX without searching.
     */
    private int findImageIndex(final String imageId) {
        if (TextUtils.isEmpty(imageId)) {
            return NO_INDEX;
        }

        for (int i = 0, size = imagesList.size(); i < size; i++) {
            if (imageId.equals(imagesList.get(i).getImageId())) {
                return i;
            }
        }
        return NO_INDEX;
    }

    public void addAll(List<GalleryImage> imageSet) {
        imagesList.addAll(imageSet);
        hasFooter = Utils.isConnectedToInternet();
        notifyDataSetChanged();
    }

    /**
     * An unknown id is ignored; only the first match is removed, and the single-item notification
     * leaves hasFooter unchanged.
     */
    void removeImage(final String imageId) {
        int index = findImageIndex(imageId);

        if (NO_INDEX == index) {
            return;
        }

        imagesList.remove(index);
        notifyItemRemoved(index);
    }

    /**
     * Returns "" for an empty list or when position is 2 or less; otherwise it returns the id
     * three places earlier, so position 7 gives the image at index 4, and position 3 gives index
     * 0.
     */
    String getFirstImageIdToBeLoaded(int position) {
        if (CollectionUtils.isEmpty(imagesList)) {
            return "";
        }

        if (position <= 2) {
            return "";
        }

        int index = position > 2 ? position - 2 - 1 : 0;
        return imagesList.get(index).getImageId();
    }

    /**
     * Source-only lint constraint limiting mode parameters to the five STATE_ constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_NORMAL, STATE_DELETING, STATE_POSTING, STATE_NO_NETWORK, STATE_NO_CONTENT})
    @interface ViewState {

    }

    /**
     * The callback is shared by every photo holder this adapter creates.
     */
    ArtistPhotosAdapter(PhotoActionListener callback) {
        this.callback = callback;
    }

    /**
     * Holds one photo cell; ButterKnife fills the annotated views in the constructor.
     */
    static class ArtistViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image_view)
        SimpleDraweeView imageView;
        @BindView(R.id.image_action_text)
        TextView imageActionText;
        @BindView(R.id.progress_circle)
        ProgressTextView progressTextView;
        @BindView(R.id.premium_label_text_view)
        TextView premiumLabel;

        private final PhotoActionListener actionListener;

        /**
         * Set by bind and read by ActionHandler when the label is tapped.
         */
        private int state;

        /**
         * Captures the image id and position at bind time and reports them to the listener.
         */
        private class ImageClickHandler extends ClickWatcher {
            private final String imageId;
            private final int position;

            private ImageClickHandler(final String imageId, int position) {
                this.imageId = imageId;
                this.position = position;
            }

            @Override
            public void onWatchedClick(View v) {
                if (actionListener != null) {
                    actionListener.onImageClick(imageId, position);
                }
            }
        }

        /**
         * The one-argument constructor serves delete mode and leaves imageUrl null and ratio 0;
         * the three-argument form carries what a post needs.
         */
        private class ActionHandler extends ClickWatcher {
            private final String imageId;
            private String imageUrl;
            private float ratio;

            private ActionHandler(final String imageId) {
                this.imageId = imageId;
            }

            private ActionHandler(final String imageId, String imageUrl, float ratio) {
                this(imageId);
                this.imageUrl = imageUrl;
                this.ratio = ratio;
            }

            @Override
            public void onWatchedClick(View v) {
                // Routes by the holder's stored mode; in any other mode a tap does nothing.
                switch (state) {
                    case STATE_POSTING:
                        actionListener.onPostRequest(imageId, imageUrl, ratio);
                        break;
                    case STATE_DELETING:
                        actionListener.onDeleteRequest(imageId);
                        break;
                }
            }
        }

        void bind(GalleryImage image, int position, @ViewState int state) {
            this.state = state;

            // Layout uses getTrueRatio, while post requests pass getRatio.
            imageView.setAspectRatio(image.getTrueRatio());
            imageView.setImageURI(Utils.appendWidthToImageUrl(image.getUrl()));
            // The premium label shows only when the photo is not free and the current user is an
            // artist or manager.
            premiumLabel.setVisibility(image.isPhotoFree() || !UserDetails.getInstance().isArtistOrManager() ?
                    View.GONE : View.VISIBLE);

            showViewByState(image, state, position);
        }

        private void showViewByState(GalleryImage image, @ViewState int state, int position) {
            switch (state) {
                case STATE_NORMAL:
                case STATE_NO_NETWORK:
                case STATE_NO_CONTENT:
                    displayNormalState(image.getImageId(), position);
                    break;
                case STATE_DELETING:
                    displayDeleteState(image.getImageId());
                    break;
                case STATE_POSTING:
                    displayPostState(image);
                    break;
            }
        }

        /**
         * Hides the action label and makes a tap on the image open it.
         */
        private void displayNormalState(final String imageId, int position) {
            imageView.setVisibility(View.VISIBLE);
            imageActionText.setVisibility(View.GONE);
            imageView.setOnClickListener(new ImageClickHandler(imageId, position));
        }

        private void displayDeleteState(final String imageId) {
            imageView.setVisibility(View.VISIBLE);
            imageActionText.setVisibility(View.VISIBLE);
            imageActionText.setText(R.string.delete_picture);
            // A fresh handler per bind, so the id always matches the image now in this cell.
            imageActionText.setOnClickListener(new ActionHandler(imageId));
        }

        private void displayPostState(GalleryImage image) {
            imageView.setVisibility(View.VISIBLE);
            imageActionText.setVisibility(View.VISIBLE);
            imageActionText.setText(R.string.post_picture);
            // URL and ratio are taken from the image at bind time and passed on with the post
            // request.
            imageActionText.setOnClickListener(new ActionHandler(image.getImageId(), image.getUrl(), image.getRatio()));
        }

        private ArtistViewHolder(View itemView, PhotoActionListener callback) {
            super(itemView);

            ButterKnife.bind(this, itemView);
            actionListener = callback;
        }
    }

    interface PhotoActionListener {
        void onDeleteRequest(final String imageId);

        void onPostRequest(final String imageId, String imageUrl, float ratio);

        void onImageClick(final String imageId, int position);
    }
}
