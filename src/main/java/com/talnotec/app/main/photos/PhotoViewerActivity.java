/*
 * Shows gallery photos full-screen in a horizontal, page-snapping list and loads more pages
 * through a FanPhotosPresenterImpl as the user nears the end. The presenter answers through the
 * FanPhotosView callbacks below, which append to a list that skips duplicates and then refresh the
 * adapter. isLoading blocks overlapping requests, and isEdge stops paging once the server reports
 * no more photos. After the first page arrives, the list scrolls to the photo whose id came in the
 * intent. Pages locked for the current user show a premium label that opens the subscription
 * screen instead of the image.
 */
package com.talnotec.app.main.photos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.talnotec.app.R;
import com.talnotec.app.dialogs.ErrorDialog;
import com.talnotec.app.main.homefeed.data.GalleryImage;
import com.talnotec.app.main.navigation.NavigationRouter;
import com.talnotec.app.main.photos.fan.FanPhotosPresenter;
import com.talnotec.app.main.photos.fan.FanPhotosPresenterImpl;
import com.talnotec.app.main.photos.fan.FanPhotosView;
import com.talnotec.app.utility.SnackbarHelper;
import com.talnotec.app.utility.UserDetails;
import com.talnotec.app.utility.Utils;

import java.util.List;

public class PhotoViewerActivity extends AppCompatActivity implements FanPhotosView {

    /**
     * Elements already present by equals are skipped on addAll, so overlapping pages do not repeat
     * photos; the adapter reads this list directly for count and binding.
     */
    private final List<GalleryImage> photos = new UniqueArrayList<>();
    private FanPhotosPresenter presenter;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new PhotosPagerAdapter();
    private LinearLayoutManager layoutManager;
    private View progressBar;
    private String imageId;
    /**
     * Set before each request and cleared by every result or failure callback, so the scroll
     * listener cannot start a second request while one is pending.
     */
    private boolean isLoading;
    /**
     * Set when the server reports the last page; nothing in this class resets it, so paging stops
     * for the life of the activity.
     */
    private boolean isEdge;

    /**
     * Starts the viewer for a result and does nothing when activity is null; imageId chooses the
     * page to scroll to, and firstImageIdToBeLoaded seeds the presenter's paging cursor.
     */
    public static void openActivityForResult(Activity activity, String imageId, int position,
                                             String firstImageIdToBeLoaded) {
        if (activity != null) {
            // 4101 is the request code the caller receives back in onActivityResult.
            activity.startActivityForResult(new Intent(activity, PhotoViewerActivity.class)
                    .putExtra("imageId", imageId)
                    .putExtra("position", position)
                    .putExtra("firstImageIdToBeLoaded", firstImageIdToBeLoaded), 4101);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);
        // Only used after the first page arrives, to find the page to scroll to.
        imageId = getIntent().getStringExtra("imageId");
        String firstImageId = getIntent().getStringExtra("firstImageIdToBeLoaded");

        progressBar = findViewById(R.id.photo_viewer_progress_bar);
        findViewById(R.id.photo_viewer_close_button).setOnClickListener(v -> finish());

        RecyclerView pager = findViewById(R.id.photo_viewer_pager);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        pager.setAdapter(adapter);
        new PagerSnapHelper().attachToRecyclerView(pager);
        // Asks for the next page once the last visible position reaches the second-to-last item;
        // with 10 photos that is position 8 or later. The two flags keep this from firing again
        // until the pending request has answered or paging has ended.
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!isLoading && !isEdge && layoutManager.findLastVisibleItemPosition() >= photos.size() - 2) {
                    loadPhotos(false);
                }
            }
        });

        // A missing extra becomes an empty cursor, which the presenter sends as lastId on the
        // first request.
        presenter = new FanPhotosPresenterImpl(this, firstImageId == null ? "" : firstImageId);
        loadPhotos(true);
    }

    @Override
    protected void onDestroy() {
        presenter.unSubscribe();
        super.onDestroy();
    }

    /**
     * Every request asks for the "prev" direction; isRefreshed true makes the presenter rewind its
     * cursor to the starting id first.
     */
    private void loadPhotos(boolean isRefreshed) {
        isLoading = true;
        presenter.getPhotos("prev", isRefreshed);
    }

    /**
     * Clears the pending flag, appends only new photos and redraws the list. The search for
     * imageId runs only when the list was empty before this call, so later pages never move the
     * user; with no match it does not scroll.
     */
    private void addPhotos(List<GalleryImage> images) {
        isLoading = false;
        boolean firstPage = photos.isEmpty();
        photos.addAll(images);
        // A full refresh is used because fewer than images.size() items may have been inserted
        // once duplicates are skipped.
        adapter.notifyDataSetChanged();
        for (int i = 0; firstPage && i < photos.size(); i++) {
            if (photos.get(i).getImageId().equals(imageId)) {
                layoutManager.scrollToPosition(i);
            }
        }
    }

    @Override
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Clearing the flag lets a later scroll retry the same page.
     */
    @Override
    public void onNoNetworkConnection() {
        isLoading = false;
        hideLoading();
        new SnackbarHelper(this).showSnackBarWithText(getString(R.string.snackbar_no_internet));
    }

    /**
     * The presenter has already hidden the progress bar before calling this; a failure to show the
     * dialog is only logged so the activity keeps running.
     */
    @Override
    public void onPhotosError(String error) {
        isLoading = false;
        try {
            ErrorDialog.newInstance(this).displayError(getString(R.string.something_went_wrong), error);
        } catch (Exception e) {
            Log.e("Error dialog", e.getMessage());
        }
    }

    @Override
    public void onPhotosReceived(List<GalleryImage> images) {
        addPhotos(images);
    }

    /**
     * The edge flag is raised before the photos are added, so the scroll that follows cannot
     * request another page.
     */
    @Override
    public void onReachedEdge(List<GalleryImage> images) {
        isEdge = true;
        addPhotos(images);
    }

    @Override
    public void onPhotoReceived(GalleryImage photo) {
    }

    /**
     * The presenter calls this right after onReachedEdge, and also on its own when the last page
     * comes back empty.
     */
    @Override
    public void onNoPhotosAvailable() {
        isLoading = false;
        isEdge = true;
    }

    @Override
    public void unSubscribe() {
        presenter.unSubscribe();
    }

    /**
     * Binds each page straight from photos, so every change to that list must be followed by a
     * notify call.
     */
    private class PhotosPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // FIT_CENTER keeps the whole photo visible inside the page, with empty bands where the
            // aspect ratios differ.
            View page = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_viewer, parent, false);
            ((SimpleDraweeView) page.findViewById(R.id.photo_viewer_image)).getHierarchy()
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            // An anonymous holder is enough because the image and label are looked up by id on
            // every bind.
            return new RecyclerView.ViewHolder(page) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            GalleryImage image = photos.get(position);
            SimpleDraweeView photo = holder.itemView.findViewById(R.id.photo_viewer_image);
            TextView lockedLabel = holder.itemView.findViewById(R.id.photo_viewer_locked_label);
            // A page is locked only when the photo is not free and the user is neither subscribed
            // nor an artist or manager.
            boolean locked = !image.isPhotoFree() && !UserDetails.getInstance().isSubscribed()
                    && !UserDetails.getInstance().isArtistOrManager();
            // Both visibilities are set on every bind because holders are reused between locked
            // and unlocked photos; a locked page never loads its URL.
            photo.setVisibility(locked ? View.INVISIBLE : View.VISIBLE);
            lockedLabel.setVisibility(locked ? View.VISIBLE : View.GONE);
            if (locked) {
                lockedLabel.setText(getString(R.string.fa_icon_locked_lock) + " " + getString(R.string.premium_content));
                lockedLabel.setOnClickListener(v -> NavigationRouter.Companion.goToSubscriptionActivity(PhotoViewerActivity.this));
            } else {
                photo.setImageURI(Utils.appendWidthToImageUrl(image.getUrl()));
            }
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }
}
