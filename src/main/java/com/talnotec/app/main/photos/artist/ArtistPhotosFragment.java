/*
 * Screen that lists an artist's photos in a two-column staggered grid, with pull-to-refresh,
 * paging on scroll, and two toggle labels that put the grid into delete or post mode. Results come
 * back through overrides such as addPhotos, onNoPhotosAvailable, onPhotoDeleted and onError; most
 * of them end by choosing a mode, which updateState pushes to both the toggles and the adapter.
 * The presenter is created at attach time, but the adapter and scroll listener exist only after
 * onViewCreated, which is why the first load runs from there. When opened with fromPost set, the
 * screen stays in posting mode with its toggles hidden, and picking a photo fills the shared
 * NewPost and finishes the activity instead of opening a new post screen.
 */
package com.talnotec.app.main.photos.artist;

import static com.talnotec.app.main.photos.artist.ArtistPhotosAdapter.STATE_DELETING;
import static com.talnotec.app.main.photos.artist.ArtistPhotosAdapter.STATE_NORMAL;
import static com.talnotec.app.main.photos.artist.ArtistPhotosAdapter.STATE_NO_CONTENT;
import static com.talnotec.app.main.photos.artist.ArtistPhotosAdapter.STATE_NO_NETWORK;
import static com.talnotec.app.main.photos.artist.ArtistPhotosAdapter.STATE_POSTING;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnotec.app.R;
import com.talnotec.app.dialogs.WarningDialog;
import com.talnotec.app.main.homefeed.data.GalleryImage;
import com.talnotec.app.main.homefeed.makepost.NewPost;
import com.talnotec.app.main.homefeed.makepost.PostBundleBuilder;
import com.talnotec.app.main.navigation.NavigationRouter;
import com.talnotec.app.main.photos.BasePhotosFragment;
import com.talnotec.app.main.photos.InfiniteScrollListener;
import com.talnotec.app.main.photos.PhotoViewerActivity;
import com.talnotec.app.utility.SnackbarHelper;
import com.talnotec.app.utility.Utils;

import java.util.List;

public class ArtistPhotosFragment extends BasePhotosFragment implements ArtistPhotosView {
    /**
     * "fromPost" is read back by initComponents when the fragment attaches.
     */
    public static ArtistPhotosFragment newInstance(boolean fromPostFragment, String assetId) {
        Bundle args = new Bundle();
        args.putBoolean("fromPost", fromPostFragment);
        args.putString("assetId", assetId);

        ArtistPhotosFragment photosFragment = new ArtistPhotosFragment();
        photosFragment.setArguments(args);
        return photosFragment;
    }

    private static final int NR_OF_GRID_COLUMNS = 2;

    @BindView(R.id.delete_photo_text)
    TextView deletePhotoText;
    @BindView(R.id.post_to_wall_text)
    TextView postToWallText;
    @BindView(R.id.no_photos_message)
    TextView noPhotosMessage;
    @BindView(R.id.photos_recycler)
    RecyclerView photosRecycler;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;


    private InfiniteScrollListener scrollListener;
    private ArtistPhotosAdapter photosAdapter;
    private boolean isFragmentOpenFromPostFragment;
    private SnackbarHelper snackbarHelper;

    // basic lifecycle methods
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        initComponents();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initComponents();
    }

    @Override
    public void onDetach() {
        // Stops presenter work before the fragment loses its host.
        photosPresenter.unSubscribe();
        super.onDetach();
    }

    @OnClick(R.id.delete_photo_text)
    void onDeletePhotoTextClick() {
        // Toggles delete mode: a selected label returns to normal, otherwise delete mode starts.
        int state = !deletePhotoText.isSelected() ? STATE_DELETING : STATE_NORMAL;
        updateState(state);
    }

    @OnClick(R.id.post_to_wall_text)
    void onPostToWallTextClick() {
        int state = postToWallText.isSelected() ? STATE_NORMAL : STATE_POSTING;
        updateState(state);
    }

    /**
     * Sets at most one toggle as selected and enables both toggles in every mode except
     * STATE_NO_CONTENT, then forwards the mode to the adapter.
     */
    private void updateState(@ArtistPhotosAdapter.ViewState int state) {
        switch (state) {
            case STATE_POSTING:
                postToWallText.setSelected(true);
                deletePhotoText.setSelected(false);
                setTopActionControls(true);
                break;
            case STATE_DELETING:
                postToWallText.setSelected(false);
                deletePhotoText.setSelected(true);
                setTopActionControls(true);
                break;
            case STATE_NO_CONTENT:
                postToWallText.setSelected(false);
                deletePhotoText.setSelected(false);
                setTopActionControls(false);
                break;
            case STATE_NO_NETWORK:
                setTopActionControls(true);
                postToWallText.setSelected(false);
                deletePhotoText.setSelected(false);
                break;
            case STATE_NORMAL:
                postToWallText.setSelected(false);
                deletePhotoText.setSelected(false);
                setTopActionControls(true);
        }

        // Needs photosAdapter, so this runs only after setupRecycler.
        photosAdapter.updateState(state);
    }

    // android callbacks and view controlling
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photos_artist, container, false);
        ButterKnife.bind(this, view);
        snackbarHelper = new SnackbarHelper(getActivity());
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecycler();
        setupSwipeToRefreshLayout();
        cleanPhotoLoad();
    }

    @Override
    public void onResume() {
        super.onResume();
        checkState();
    }

    /**
     * Chooses the mode in this order: post entry, empty list, selected delete toggle, selected
     * post toggle, then connectivity. Online, an empty list still counts 1 for the footer, so only
     * an offline empty list reaches STATE_NO_CONTENT here.
     */
    private void checkState() {
        if (isFragmentOpenFromPostFragment) {
            updateState(STATE_POSTING);
            hideControlsNotEnabledForPostEntry();
            return;
        }

        if (photosAdapter.getItemCount() == 0) {
            updateState(STATE_NO_CONTENT);
        } else if (deletePhotoText.isSelected()) {
            updateState(STATE_DELETING);
        } else if (postToWallText.isSelected()) {
            updateState(STATE_POSTING);
        } else {
            updateState(Utils.isConnectedToInternet() ? STATE_NORMAL : STATE_NO_NETWORK);
        }
    }

    private void hideControlsNotEnabledForPostEntry() {
        postToWallText.setVisibility(View.GONE);
        deletePhotoText.setVisibility(View.GONE);
    }

    /**
     * Pull-to-refresh path: clear re-reads connectivity, the pager restarts, and the first page is
     * requested with reset set.
     */
    private void refreshCleanPhotoLoad() {
        if (!Utils.isConnectedToInternet()) {
            progressBar.setVisibility(View.GONE);
        }

        photosAdapter.clear();
        scrollListener.reset();
        loadPhotos(true);
    }

    @Override
    protected void cleanPhotoLoad() {
        if (Utils.isConnectedToInternet()) {
            if (photosAdapter.getItemCount() < 2) {
                // The grid stays hidden behind the progress bar until addPhotos shows it.
                photosRecycler.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
                scrollListener.reset();
                loadPhotos(true);
            }
        } else {
            snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
        }
    }

    @Override
    protected boolean hasPhotosLoaded() {
        return photosAdapter.getItemCount() > 0;
    }

    @Override
    protected void addPhotos(List<GalleryImage> images) {
        // Hides the paging footer before adding the page; addAll then re-reads connectivity and
        // rebinds every row.
        photosAdapter.setFooterVisibility(false);
        photosAdapter.addAll(images);
        progressBar.setVisibility(View.GONE);
        photosRecycler.setVisibility(View.VISIBLE);
        // New content can move the screen out of STATE_NO_CONTENT.
        checkState();
    }

    @Override
    protected void loadPhotos(boolean reset) {
        photosPresenter.getPhotos("prev", reset);
        noPhotosMessage.setVisibility(View.GONE);
    }

    @Override
    public void unSubscribe() {
        photosPresenter.unSubscribe();
    }

    @Override
    protected void setLoadingState(boolean isLoading) {
        // Passes true only when loading and the spinner is not already showing; every other case
        // passes false.
        swipeRefreshLayout.setRefreshing(isLoading && !swipeRefreshLayout.isRefreshing());
    }

    // fragment setup methods
    private void initComponents() {
        // The presenter reports back to this fragment as its view.
        photosPresenter = new ArtistPhotosPresenterImpl(this);

        // Without arguments the fragment stays out of post entry mode.
        if (getArguments() != null) {
            isFragmentOpenFromPostFragment = getArguments().getBoolean("fromPost");
        }
    }

    private void setupSwipeToRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(this::refreshCleanPhotoLoad);
    }

    private void setupRecycler() {
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(NR_OF_GRID_COLUMNS,
                StaggeredGridLayoutManager.VERTICAL);

        // The scroll listener and adapter are made here, and later calls such as updateState and
        // cleanPhotoLoad rely on them.
        scrollListener = new InfiniteScrollHandler(gridLayoutManager);
        photosAdapter = new ArtistPhotosAdapter(new PhotoActionListener());
        photosRecycler.setAdapter(photosAdapter);
        photosRecycler.setLayoutManager(gridLayoutManager);
        photosRecycler.addOnScrollListener(scrollListener);

        if (!Utils.isConnectedToInternet()) {
            progressBar.setVisibility(View.GONE);
            snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
        }
    }

    /**
     * Connectivity is checked again on confirm, because the dialog may stay open while the network
     * changes; the cast reaches deletePhoto, which the base presenter type does not expose.
     */
    private void showDeletePhotoWarningDialog(final String photoId) {
        WarningDialog deleteDialog = new WarningDialog(getActivity(), new WarningDialog.ActionCallback() {
            @Override
            public void onConfirm() {
                if (Utils.isConnectedToInternet()) {
                    ((ArtistPhotosPresenter) photosPresenter).deletePhoto(photoId);
                } else {
                    snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
                }
            }

            @Override
            public void onCancel() {

            }
        });

        deleteDialog.show();
    }

    // callbacks to the fragment
    @Override
    public void onPhotoDeleted(String deletedImageId) {
        photosAdapter.removeImage(deletedImageId);

        // Online, deleting the last image leaves the footer alone, so the count is 1 and the empty
        // message shows.
        if (photosAdapter.getItemCount() < 2) {
            noPhotosMessage.setVisibility(View.VISIBLE);
            updateState(STATE_NO_CONTENT);
        }
    }

    @Override
    public void onError(String message) {
        // Stops both loading indicators before the error dialog.
        photosAdapter.setFooterVisibility(false);
        progressBar.setVisibility(View.GONE);
        showErrorDialog(message);
        // Post entry stays in posting mode, as its toggles are hidden.
        updateState(isFragmentOpenFromPostFragment ? STATE_POSTING : STATE_NORMAL);
    }

    @Override
    public void onPhotoDeleteError(String message) {
        showErrorDialog(message);
    }

    @Override
    public void onNoPhotosAvailable() {
        progressBar.setVisibility(View.GONE);
        photosAdapter.setFooterVisibility(false);

        // A count above 1 means images are already listed, so only the loading indicators are
        // hidden.
        if (photosAdapter.getItemCount() > 1) {
            return;
        }

        noPhotosMessage.setVisibility(View.VISIBLE);
        updateState(STATE_NO_CONTENT);
    }

    @Override
    public void onNetworkDown() {
        super.onNetworkDown();
        updateState(STATE_NO_NETWORK);
    }

    @Override
    public void onNetworkAlive() {
        super.onNetworkAlive();
        if (isFragmentOpenFromPostFragment) {
            updateState(STATE_POSTING);
        } else {
            updateState(STATE_NORMAL);
        }
    }

    /**
     * Changes whether the toggles are enabled; their visibility is untouched.
     */
    private void setTopActionControls(boolean visible) {
        postToWallText.setEnabled(visible);
        deletePhotoText.setEnabled(visible);
    }

    /**
     * Post entry path: stores the chosen image, with its URL sized to the screen width, in the
     * shared NewPost and then finishes the host activity.
     */
    private void updateCurrentPost(final String imageId, final String imageUrl, float ratio) {
        String url = Utils.getImageUrlByWidth(imageUrl, Utils.getScreenWidth(getActivity()));

        NewPost.getInstance().setMediaUrl(url);
        NewPost.getInstance().setMediaID(imageId);
        NewPost.getInstance().setSource(1);
        NewPost.getInstance().setFileType(4);
        NewPost.getInstance().setRatio(ratio);

        getActivity().finish();
    }

    /**
     * Normal path: passes the image, sized to the screen width, to the make-a-post screen in a
     * bundle.
     */
    private void openNewPostFragment(final String imageId, final String imageUrl, float ratio) {
        String url = Utils.getImageUrlByWidth(imageUrl, Utils.getScreenWidth(getActivity()));
        Bundle newPostBundle = new PostBundleBuilder().mediaType(1)
                .mediaId(imageId)
                .mediaUrl(url)
                .ratio(ratio)
                .build();

        NavigationRouter.Companion.goToMakeAPostActivity(newPostBundle, getActivity());
    }

    /**
     * Passes the tapped id and position, plus the id the adapter picks three places earlier.
     */
    private void openImageViewerGallery(final String imageId, int position) {
        String firstPhotoIdShown = photosAdapter.getFirstImageIdToBeLoaded(position);
        PhotoViewerActivity.openActivityForResult(getActivity(), imageId, position, firstPhotoIdShown);
    }

    private class PhotoActionListener implements ArtistPhotosAdapter.PhotoActionListener {
        @Override
        public void onDeleteRequest(final String imageId) {
            showDeletePhotoWarningDialog(imageId);
        }

        @Override
        public void onPostRequest(final String imageId, final String imageUrl, float ratio) {
            // Post entry updates the post that is already open; otherwise a new post screen
            // starts.
            if (isFragmentOpenFromPostFragment) {
                updateCurrentPost(imageId, imageUrl, ratio);
            } else {
                openNewPostFragment(imageId, imageUrl, ratio);
            }
        }

        @Override
        public void onImageClick(final String imageId, int position) {
            // The viewer is opened only while online.
            if (Utils.isConnectedToInternet()) {
                openImageViewerGallery(imageId, position);
            } else {
                snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
            }
        }
    }

    private class InfiniteScrollHandler extends InfiniteScrollListener {
        InfiniteScrollHandler(StaggeredGridLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadNext(RecyclerView view, int page, int totalItemCount) {
            photosAdapter.setFooterVisibility(true);
            loadPhotos(false);
        }
    }
}
