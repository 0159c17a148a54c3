/*
 * Gives photo fragments shared handling of FanPhotosView callbacks, leaving the storage and
 * loading of photos to subclasses. Received batches and edge-reached batches both go to addPhotos,
 * loading ends through setLoadingState(false), and network recovery calls cleanPhotoLoad. A
 * deep-linked asset id is sent to photosPresenter.getPhoto. onPhotoReceived then sends free users
 * to the subscription screen for paid photos and otherwise opens the photo viewer.
 */
package com.talnotec.app.main.photos;

import android.util.Log;

import com.talnotec.app.TalnoTecApp;
import com.talnotec.app.R;
import com.talnotec.app.common.BaseFragment;
import com.talnotec.app.dialogs.ErrorDialog;
import com.talnotec.app.main.homefeed.data.GalleryImage;
import com.talnotec.app.main.navigation.NavigationRouter;
import com.talnotec.app.main.photos.fan.FanPhotosPresenter;
import com.talnotec.app.main.photos.fan.FanPhotosView;
import com.talnotec.app.utility.SnackbarHelper;
import com.talnotec.app.utility.UserDetails;

import java.util.List;

public abstract class BasePhotosFragment extends BaseFragment implements FanPhotosView {

    private static final String TYPE_PHOTO = "photo";

    /**
     * Must be set by a subclass before handleAssetId runs, since that method calls it directly.
     */
    protected FanPhotosPresenter photosPresenter;

    protected void showErrorDialog(String error) {
        try {
            ErrorDialog.newInstance(getActivity()).displayError(
                    getResources().getString(R.string.something_went_wrong), error);
        } catch (Exception e) {
            Log.e("Error dialog", e.getMessage());
        }
    }

    protected abstract void cleanPhotoLoad();

    protected void loadPhotos() {
        loadPhotos(false);
    }

    protected abstract void loadPhotos(final boolean isRefreshed);

    protected abstract boolean hasPhotosLoaded();

    protected abstract void addPhotos(final List<GalleryImage> photos);

    protected void setLoadingState(boolean isLoading) {
        // no-op by default
    }

    @Override
    public void showLoading() {
        // no-op by default
    }

    @Override
    public void hideLoading() {
        setLoadingState(false);
    }

    @Override
    public void onNoNetworkConnection() {
        setLoadingState(false);
        // The snackbar uses the app-wide TalnoTecApp.CurrentContext rather than this fragment's
        // activity.
        SnackbarHelper snackbarHelper = new SnackbarHelper(TalnoTecApp.CurrentContext);
        snackbarHelper.showSnackBarWithText(TalnoTecApp.CurrentContext.getString(R.string.snackbar_no_internet));
    }

    @Override
    public void onPhotosError(String error) {
        showErrorDialog(error);
    }

    @Override
    public void onPhotosReceived(List<GalleryImage> images) {
        addPhotos(images);
    }

    @Override
    public void onReachedEdge(List<GalleryImage> images) {
        // Edge-reached batches are added the same way as first results.
        addPhotos(images);
    }

    @Override
    public void onPhotoReceived(GalleryImage photo) {

        // Only a free user opening a non-free photo is sent to subscribe; everyone else opens the
        // viewer.
        if (UserDetails.getInstance().isFree() && !photo.isPhotoFree()) {
            NavigationRouter.Companion.goToSubscriptionActivity(getActivity());
        } else {
            // The image id must parse as an integer; the label shown is one higher, e.g. id "4"
            // gives "5".
            int photoNumber = Integer.parseInt(photo.getImageId()) + 1;
            PhotoViewerActivity.openActivityForResult(getActivity(), photo.getImageId(), 0,
                    String.valueOf(photoNumber));
        }
    }

    @Override
    public void onNetworkAlive() {
        cleanPhotoLoad();
    }

    @Override
    public void handleAssetId(String assetId) {
        super.handleAssetId(assetId);
        photosPresenter.getPhoto(assetId);
    }
}
