/*
 * Runs a two-column staggered grid of fan photos that loads pages through a FanPhotosPresenterImpl
 * and shows progress, empty and offline states. onViewCreated builds the adapter and scroll
 * listener, wires swipe-to-refresh, then starts a first load. The presenter reports back through
 * addPhotos, onNoPhotosAvailable, setLoadingState and onAuthenticationError. Scrolling near the
 * end shows the adapter footer and asks for the next page, while a swipe clears the adapter and
 * reloads. Photo taps go to the photo viewer or, for locked photos, to a web page or the
 * subscription screen.
 */
package com.talnotec.app.main.photos.fan;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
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

import com.talnotec.app.R;
import com.talnotec.app.main.homefeed.data.GalleryImage;
import com.talnotec.app.main.navigation.NavigationRouter;
import com.talnotec.app.main.photos.BasePhotosFragment;
import com.talnotec.app.main.photos.InfiniteScrollListener;
import com.talnotec.app.main.photos.PhotoViewerActivity;
import com.talnotec.app.utility.SnackbarHelper;
import com.talnotec.app.utility.Utils;

import java.util.List;

public class FanPhotosFragment extends BasePhotosFragment implements FanPhotosView {

    private final static int NR_OF_GRID_COLUMNS = 2;
    @BindView(R.id.photos_recycler)
    RecyclerView photosRecycler;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.no_photos_message)
    TextView noPhotosMessage;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;


    private FanPhotosAdapter photosAdapter;
    private InfiniteScrollListener scrollListener;
    private SnackbarHelper snackbarHelper;


    /**
     * Stores the asset id in the arguments bundle so it survives fragment re-creation.
     */
    public static FanPhotosFragment newInstance(String assetId) {
        Bundle args = new Bundle();
        args.putString("assetId", assetId);
        FanPhotosFragment fragment = new FanPhotosFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Both attach overloads call init, so each attach creates a fresh presenter bound to this
     * view.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        init();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        init();
    }

    private void init() {
        photosPresenter = new FanPhotosPresenterImpl(this);
    }

    @Override
    public void onDetach() {
        photosPresenter.unSubscribe();
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_photos_fan, container, false);
        ButterKnife.bind(this, layout);
        // The snackbar helper must exist before onViewCreated, since setupRecycler may show the
        // offline message.
        snackbarHelper = new SnackbarHelper(getActivity());
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecycler();
        setupSwipeToRefreshLayout();
        // Runs after the recycler and refresh layout are set up, because it reads the adapter
        // count and resets the scroll listener.
        cleanPhotoLoad();
    }

    private void setupRecycler() {
        // The scroll listener reads positions from this same manager.
        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(NR_OF_GRID_COLUMNS, StaggeredGridLayoutManager.VERTICAL);
        scrollListener = new InfiniteScrollHandler(gridLayoutManager);

        photosAdapter = new FanPhotosAdapter(new PhotoActionListener());
        photosRecycler.setAdapter(photosAdapter);
        photosRecycler.setLayoutManager(gridLayoutManager);
        photosRecycler.addOnScrollListener(scrollListener);
        // When starting offline, the spinner is hidden and a snackbar is shown instead of waiting
        // on a load.
        if (!Utils.isConnectedToInternet()) {
            progressBar.setVisibility(View.GONE);
            snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
        }
    }

    private void setupSwipeToRefreshLayout() {
        swipeRefreshLayout.setOnRefreshListener(this::refreshCleanPhotoLoad);
    }

    private void refreshCleanPhotoLoad() {
        if (!Utils.isConnectedToInternet()) {
            progressBar.setVisibility(View.GONE);
        }
        // Clearing first drops the old photos and reads connectivity again for the footer;
        // resetting the listener then clears its paging state before the reload.
        photosAdapter.clear();
        scrollListener.reset();
        loadPhotos(true);
    }

    @Override
    protected void cleanPhotoLoad() {
        if (Utils.isConnectedToInternet()) {
            // Loads only when the adapter has fewer than two rows, such as an empty list or a lone
            // footer row while online (count 1); a list that already shows photos is left as it
            // is.
            if (photosAdapter.getItemCount() < 2) {
                // The grid stays hidden behind the progress bar until addPhotos makes it visible.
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
    public void onNoPhotosAvailable() {
        progressBar.setVisibility(View.GONE);
        // Hides the paging footer and keeps any existing photos; the empty message appears only
        // when at most one row is present, for example just the footer.
        photosAdapter.setFooterVisibility(false);
        if (photosAdapter.getItemCount() > 1)
            return;
        noPhotosMessage.setVisibility(View.VISIBLE);
    }

    @Override
    protected void setLoadingState(boolean loadingState) {
        if (!loadingState)
            progressBar.setVisibility(View.GONE);
        // Traced: true while not refreshing turns the spinner on, true while already refreshing
        // turns it off, and false always turns it off.
        swipeRefreshLayout.setRefreshing(loadingState && !swipeRefreshLayout.isRefreshing());
    }

    @Override
    protected boolean hasPhotosLoaded() {
        return photosAdapter.getItemCount() > 0;
    }

    @Override
    protected void addPhotos(List<GalleryImage> photos) {
        // The footer is hidden before addAll so the loading indicator shown by onLoadNext goes
        // away once the page arrives.
        photosAdapter.setFooterVisibility(false);
        progressBar.setVisibility(View.GONE);
        photosAdapter.addAll(photos);
        photosRecycler.setVisibility(View.VISIBLE);
    }

    @Override
    protected void loadPhotos(boolean silentLoading) {
        // First pages and next pages pass the same "prev" argument; silentLoading is true for
        // first loads and refreshes and false for pages triggered by scrolling.
        photosPresenter.getPhotos("prev", silentLoading);
        noPhotosMessage.setVisibility(View.GONE);
    }

    @Override
    public void unSubscribe() {
        photosPresenter.unSubscribe();
    }

    private class InfiniteScrollHandler extends InfiniteScrollListener {


        InfiniteScrollHandler(StaggeredGridLayoutManager layoutManager) {
            super(layoutManager);
        }

        @Override
        public void onLoadNext(RecyclerView view, int page, int totalItemsCount) {
            // The footer serves as a loading indicator while the next page is fetched.
            photosAdapter.setFooterVisibility(true);
            loadPhotos(false);
        }
    }

    private void openImageViewerGallery(String assetId, int position) {
        // The viewer gets the tapped position plus the id of the photo three places earlier, as
        // computed by the adapter.
        String firstImageIdToBeLoaded = photosAdapter.getFirstImageIdToBeLoaded(position);
        PhotoViewerActivity.openActivityForResult(getActivity(), assetId, position, firstImageIdToBeLoaded);
    }

    @Override
    public void onAuthenticationError(String errorMessage) {
        // Any authentication error logs out, and the message is not used.
        logout();
    }

    private class PhotoActionListener implements FanPhotosAdapter.PhotoActionCallback {

        @Override
        public void onPremiumImageClick(String photoId) {
            // When this flag is set, the tap opens an external URL built from the user's slug,
            // with the user hash as a query parameter; otherwise it opens the subscription screen.
            if (Utils.getSlugWebHas3(requireContext())) {
                Uri mandatoryUpdateUri = Uri.parse(Utils.getUserSlug(requireContext()) +
                        "/web/nft-verify?userHash=" + Utils.getUserHash(requireActivity()));
                Utils.openURL(requireContext(), mandatoryUpdateUri);
            } else {
                NavigationRouter.Companion.goToSubscriptionActivity(getActivity());
            }
        }

        @Override
        public void onImageClick(String assetId, int position) {
            // Connectivity is checked at tap time, not at bind time.
            if (Utils.isConnectedToInternet()) {
                openImageViewerGallery(assetId, position);
            } else {
                snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
            }
        }
    }
}
