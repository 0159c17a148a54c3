package com.talnotec.app.main.photos;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen photos, swiped sideways. The pages come from the gallery list, starting after
 * firstImageIdToBeLoaded ("" = the newest photo), and the viewer opens at the photo that was
 * tapped. Swiping near the end loads the next page.
 */
public class PhotoViewerActivity extends AppCompatActivity implements FanPhotosView {

    public static final int REQUEST_CODE = 4101;

    private static final String EXTRA_IMAGE_ID = "imageId";
    private static final String EXTRA_POSITION = "position";
    private static final String EXTRA_FIRST_IMAGE_ID = "firstImageIdToBeLoaded";

    private final List<GalleryImage> photos = new UniqueArrayList<>();
    private FanPhotosPresenter presenter;
    private PhotosPagerAdapter adapter;
    private RecyclerView pager;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private String imageId;
    private boolean isShownAtImage;
    private boolean isLoading;
    private boolean isEdge;

    public static void openActivityForResult(Activity activity, String imageId, int position,
                                             String firstImageIdToBeLoaded) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, PhotoViewerActivity.class);
        intent.putExtra(EXTRA_IMAGE_ID, imageId);
        intent.putExtra(EXTRA_POSITION, position);
        intent.putExtra(EXTRA_FIRST_IMAGE_ID, firstImageIdToBeLoaded);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_viewer);

        imageId = getIntent().getStringExtra(EXTRA_IMAGE_ID);
        String firstImageId = getIntent().getStringExtra(EXTRA_FIRST_IMAGE_ID);

        progressBar = findViewById(R.id.photo_viewer_progress_bar);
        findViewById(R.id.photo_viewer_close_button).setOnClickListener(v -> finish());

        pager = findViewById(R.id.photo_viewer_pager);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        pager.setLayoutManager(layoutManager);
        adapter = new PhotosPagerAdapter();
        pager.setAdapter(adapter);
        new PagerSnapHelper().attachToRecyclerView(pager);
        pager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                if (!isLoading && !isEdge && layoutManager.findLastVisibleItemPosition() >= photos.size() - 2) {
                    loadPhotos(false);
                }
            }
        });

        presenter = new FanPhotosPresenterImpl(this, firstImageId == null ? "" : firstImageId);
        loadPhotos(true);
    }

    @Override
    protected void onDestroy() {
        presenter.unSubscribe();
        super.onDestroy();
    }

    private void loadPhotos(boolean isRefreshed) {
        isLoading = true;
        presenter.getPhotos("prev", isRefreshed);
    }

    private void addPhotos(List<GalleryImage> images) {
        isLoading = false;
        photos.addAll(images);
        adapter.notifyDataSetChanged();
        showTappedPhoto();
    }

    /**
     * Once, after the first page: scrolls to the tapped photo when the page holds it.
     */
    private void showTappedPhoto() {
        if (isShownAtImage) {
            return;
        }
        isShownAtImage = true;
        for (int i = 0; i < photos.size(); i++) {
            if (photos.get(i).getImageId().equals(imageId)) {
                layoutManager.scrollToPosition(i);
                return;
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

    @Override
    public void onNoNetworkConnection() {
        isLoading = false;
        hideLoading();
        new SnackbarHelper(this).showSnackBarWithText(getString(R.string.snackbar_no_internet));
    }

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

    @Override
    public void onReachedEdge(List<GalleryImage> images) {
        isEdge = true;
        addPhotos(images);
    }

    @Override
    public void onPhotoReceived(GalleryImage photo) {
        // The viewer loads pages only.
    }

    @Override
    public void onNoPhotosAvailable() {
        isLoading = false;
        isEdge = true;
    }

    @Override
    public void unSubscribe() {
        presenter.unSubscribe();
    }

    private class PhotosPagerAdapter extends RecyclerView.Adapter<PhotoPageHolder> {

        @NonNull
        @Override
        public PhotoPageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new PhotoPageHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_photo_viewer, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull PhotoPageHolder holder, int position) {
            GalleryImage image = photos.get(position);
            // Premium photos stay locked for users who may not see them.
            boolean locked = !image.isPhotoFree() && !UserDetails.getInstance().isSubscribed()
                    && !UserDetails.getInstance().isArtistOrManager();
            if (locked) {
                holder.photo.setVisibility(View.INVISIBLE);
                holder.lockedLabel.setVisibility(View.VISIBLE);
                holder.lockedLabel.setText(getString(R.string.fa_icon_locked_lock) + " " + getString(R.string.premium_content));
                holder.lockedLabel.setOnClickListener(v ->
                        NavigationRouter.Companion.goToSubscriptionActivity(PhotoViewerActivity.this));
            } else {
                holder.lockedLabel.setVisibility(View.GONE);
                holder.photo.setVisibility(View.VISIBLE);
                holder.photo.setImageURI(Utils.appendWidthToImageUrl(image.getUrl()));
            }
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }
    }

    private static class PhotoPageHolder extends RecyclerView.ViewHolder {
        final SimpleDraweeView photo;
        final TextView lockedLabel;

        PhotoPageHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo_viewer_image);
            photo.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
            lockedLabel = itemView.findViewById(R.id.photo_viewer_locked_label);
        }
    }
}
