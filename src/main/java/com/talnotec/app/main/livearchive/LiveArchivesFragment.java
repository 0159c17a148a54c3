/*
 * Lists archived live videos page by page in a swipe-to-refresh list. Each row lets an allowed
 * user switch free/premium or shown/hidden, delete after a warning, or pick the video for a post.
 * A presenter does the requests and answers through the LiveArchivesView callbacks. lastId and
 * liveVideoList act as the paging cursor. Visibility changes are shown on the row before the
 * server answers and undone in onVideoVisibilityError. A delete click stores the video and
 * position, and delete() uses them once the warning is confirmed.
 */
package com.talnotec.app.main.livearchive;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnotec.app.R;
import com.talnotec.app.common.BaseFragment;
import com.talnotec.app.data.models.response.live.DeleteLiveVideoResponse;
import com.talnotec.app.data.models.response.live.LiveVideo;
import com.talnotec.app.data.models.response.live.LiveVideoResponse;
import com.talnotec.app.dialogs.ErrorDialog;
import com.talnotec.app.dialogs.WarningDialog;
import com.talnotec.app.main.IOnFocusListenable;
import com.talnotec.app.main.billing.SubscriptionViewManager;
import com.talnotec.app.main.homefeed.makepost.NewPost;
import com.talnotec.app.main.homefeed.makepost.PostBundleBuilder;
import com.talnotec.app.main.livearchive.adapter.LiveArchivesAdapter;
import com.talnotec.app.main.mainActivity.MusicControl;
import com.talnotec.app.main.navigation.NavigationRouter;
import com.talnotec.app.main.photos.InfiniteScrollListener;
import com.talnotec.app.main.videos.ItemClickListener;
import com.talnotec.app.sharedpreferences.PersistedPreferences;
import com.talnotec.app.utility.SnackbarHelper;
import com.talnotec.app.utility.UserDetails;
import com.talnotec.app.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class LiveArchivesFragment extends BaseFragment implements SubscriptionViewManager, LiveArchivesView,
        ItemClickListener, IOnFocusListenable, LiveArchivesAdapter.ActionListener {


    @BindView(R.id.live_video_recycler_view)
    RecyclerView videosRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.no_live_videos_message)
    TextView noVideosMessage;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    private boolean isFromEditPost;
    private WarningDialog mWarningDialog;

    private LiveArchivesAdapter archiveAdapter;
    private List<LiveVideo> liveVideoList = new ArrayList<>();
    private SnackbarHelper snackbarHelper;
    private LinearLayoutManager linearLayoutManager;
    private InfiniteScrollListener scrollListener;
    private LiveArchivesPresenter mLiveArchivesPresenter;
    private MusicControl musicControl;
    private String lastId = "";
    private ErrorDialog mErrorDialog;
    private LiveVideo mLiveVideo;
    private int mPosition;

    public static LiveArchivesFragment newInstance(boolean fromPost, String assetId) {
        Bundle arguments = new Bundle();
        arguments.putBoolean("fromPost", fromPost);
        arguments.putString("assetId", assetId);
        LiveArchivesFragment fragment = new LiveArchivesFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Both attach overloads run the same idempotent assignment, so a call through either one
     * leaves musicControl set. The cast throws ClassCastException if the host activity does not
     * implement MusicControl.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachMusicControl();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachMusicControl();
    }

    private void attachMusicControl() {
        musicControl = (MusicControl) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLiveArchivesPresenter = new LiveArchivesPresenterImpl(this);
        if (getActivity() != null) {
            mErrorDialog = ErrorDialog.newInstance(getActivity());
        }
        // Confirming the warning deletes the stored video only when a connection is available, and
        // otherwise shows the no-internet snackbar. Cancelling does nothing.
        mWarningDialog = new WarningDialog(getActivity(), new WarningDialog.ActionCallback() {
            @Override
            public void onConfirm() {
                if (Utils.isConnectedToInternet()) {
                    delete();
                } else {
                    snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_live_archives, container, false);
        ButterKnife.bind(this, view);

        snackbarHelper = new SnackbarHelper(getActivity());
        // liveVideoList is the list handed to the adapter, and loadVideos reads its paging cursor
        // from that same list.
        archiveAdapter = new LiveArchivesAdapter(this, liveVideoList, this, LiveArchivesFragment.this);
        videosRecyclerView.setAdapter(archiveAdapter);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        videosRecyclerView.setLayoutManager(linearLayoutManager);
        setVideoArchiveScrollListener();

        // Reset before reading arguments, so a fragment created without arguments behaves as if it
        // was not opened from post editing.
        isFromEditPost = false;
        retrieveArguments();
        setSwipeRefreshLayoutAction();
        cleanLoad();

        return view;
    }

    private void retrieveArguments() {
        if (getArguments() != null) {
            isFromEditPost = getArguments().getBoolean("fromPost");
        }
    }

    //pagination
    private void setVideoArchiveScrollListener() {
        // The page number and item count are ignored; loadVideos works out where to continue from
        // the list itself.
        scrollListener = new InfiniteScrollListener(linearLayoutManager) {
            @Override
            public void onLoadNext(RecyclerView view, int page, int totalItemsCount) {
                loadVideos();
            }
        };

        videosRecyclerView.addOnScrollListener(scrollListener);

        // When offline at setup, the spinner is hidden and the no-internet snackbar is shown.
        if (!Utils.isConnectedToInternet()) {
            progressBar.setVisibility(View.GONE);
            snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
        }
    }

    private void processResponse(LiveVideoResponse response) {
        progressBar.setVisibility(View.GONE);
        archiveAdapter.addAll(response.getData(), response.isEdge());
        videosRecyclerView.setVisibility(View.VISIBLE);

        // getLastVideoItemId reads the last element, so it is called only for a non-empty page.
        // For a page of three videos, lastId becomes the third one's id.
        if (!response.getData().isEmpty()) {
            getLastVideoItemId(response);
            noVideosMessage.setVisibility(View.GONE);
        }

        // The list is cleared and the empty message shown only when the server reports the end and
        // no page since the last reset delivered any item.
        if (response.isEdge() && "".equals(lastId)) {
            archiveAdapter.clearVideos();
            noVideosMessage.setVisibility(View.VISIBLE);
        }
    }

    public void goToMakeAPost(String url, String assetId, float aspectRatio) {
        if (getActivity() != null) {
            // The normal path opens the make-a-post screen with a bundle. When opened from post
            // editing, the URL, id, source and file type go into the shared NewPost instance, the
            // ratio is saved in preferences, and the host activity is closed.
            if (!isFromEditPost) {
                Bundle bundle = new PostBundleBuilder()
                        .mediaType(2)
                        .mediaId(assetId)
                        .mediaUrl(url)
                        .ratio(aspectRatio)
                        .build();
                NavigationRouter.Companion.goToMakeAPostActivity(bundle, getActivity());
            } else {
                NewPost.getInstance().setMediaUrl(url);
                NewPost.getInstance().setMediaID(assetId);
                NewPost.getInstance().setSource(2);
                NewPost.getInstance().setFileType(4);
                PersistedPreferences.getInstance().persistFloat(getActivity(), "MEDIA_RATIO", aspectRatio);
                getActivity().finish();
            }
        }
    }

    private void getLastVideoItemId(LiveVideoResponse response) {
        if (response != null)
            lastId = response.getData().get(response.getData().size() - 1).getId();
    }

    @Override
    public void updatePremiumViews() {
        // Redraws the rows when subscription status changes.
        archiveAdapter.notifyItemRangeChanged();
    }

    private void setSwipeRefreshLayoutAction() {
        mSwipeRefreshLayout.setOnRefreshListener(this::cleanLoad);
    }

    /**
     * The list, adapter rows, scroll listener state and cursor are all reset before the first page
     * is requested. Otherwise a refresh would request the next page instead of the top. When
     * offline, only the refresh indicator is stopped.
     */
    private void cleanLoad() {
        if (Utils.isConnectedToInternet()) {
            liveVideoList.clear();
            archiveAdapter.clearVideos();
            scrollListener.reset();
            lastId = "";
            loadVideos();
        } else {
            onVideoLoadingCompleted();
            snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
        }
    }

    private void loadVideos() {
        // An empty list means a request from the top. Otherwise the id of the last item is the
        // cursor for the next "prev" page.
        if (liveVideoList.size() == 0) {
            lastId = "";
        } else {
            lastId = liveVideoList.get(liveVideoList.size() - 1).getId();
        }
        mLiveArchivesPresenter.getVideos("prev", lastId);
    }

    private void onVideoLoadingCompleted() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onVideosReceived(LiveVideoResponse response) {
        // The pull-to-refresh indicator is stopped before the rows are updated.
        onVideoLoadingCompleted();
        processResponse(response);
    }

    @Override
    public void onVideoReceived(LiveVideo video) {
        // A free user picking a non-free video is sent to the subscription screen instead of
        // playback.
        if (UserDetails.getInstance().isFree() && !video.isFree()) {
            NavigationRouter.Companion.goToSubscriptionActivity(getActivity());
        } else {
            archiveAdapter.playVideo(video.getHls());
        }
    }

    @Override
    public void onVideoDeleted(DeleteLiveVideoResponse response, int position) {
        // position is the one passed to deleteVideo from delete(), taken from the row clicked
        // before the warning.
        archiveAdapter.removeVideo(position);
    }

    @Override
    public void onVideoVisibilityChanged(DeleteLiveVideoResponse response, int position, String rate, boolean isHidden) {

    }

    @Override
    public void onVideoVisibilityError(String message, int position, String rate, boolean isHidden) {
        LiveVideo video = archiveAdapter.getItemAtPosition(position);
        // A non-null rate means a free/premium change failed. "0" is turned back into "1" and any
        // other value into "0". A null rate means a shown/hidden change failed, so the public flag
        // set at the click is reversed.
        if (rate != null) {
            video.setRate(rate.equals("0") ? "1" : "0");
        } else {
            video.setPublicParameter(!isHidden);
        }
        archiveAdapter.notifyItemChanged(position, video);
        //show error dialog
        try {
            mErrorDialog.displayError(message);
        } catch (Exception e) {
            Log.e("Error dialog", e.getMessage());
        }
    }

    @Override
    public void onError(String message) {
        // Hides every loading indicator, including the list footer, so a failed load leaves no
        // spinner running.
        progressBar.setVisibility(View.GONE);
        onVideoLoadingCompleted();
        archiveAdapter.setFooterVisibility(false);
        try {
            mErrorDialog.displayError(message);
        } catch (Exception e) {
            Log.e("Error dialog", e.getMessage());
        }
    }

    @Override
    public void onNoNetworkConnection() {
        progressBar.setVisibility(View.GONE);
        archiveAdapter.setFooterVisibility(false);
        onVideoLoadingCompleted();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLiveArchivesPresenter.unSubscribe();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void recyclerViewOnItemClicked(View view, int position, int which) {
        LiveVideo currentItem = archiveAdapter.getItemAtPosition(position);
        // All three buttons first check whether the current user may change this owner's video. If
        // not, an error dialog names the owner.
        switch (view.getId()) {
            case R.id.free_premium_video_button:
                if (UserDetails.getInstance().contentChangeDeniedVideosLiveArchives(currentItem.getOwner())) {
                    try {
                        ErrorDialog.newInstance(getActivity()).displayError("Only " + currentItem.getOwner().getUsername() + " or an admin, can edit this asset\n");
                    } catch (Exception e) {
                        Log.e("Error dialog", e.getMessage());
                    }
                } else {
                    if (Utils.isConnectedToInternet()) {
                        // The request is sent with the current values, and then the row is changed
                        // locally at once. If the request fails, onVideoVisibilityError reverts
                        // it.
                        mLiveArchivesPresenter.changeVideoVisibility(currentItem.getId(), currentItem.getTitle(), currentItem.isFree() ? "1" : "0", currentItem.isPublicParameter(), position);
                        currentItem.setRate(currentItem.isFree() ? "1" : "0");
                        archiveAdapter.notifyItemChanged(position, currentItem);
                    } else {
                        snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
                    }
                }
                break;
            case R.id.show_hide_video_button:
                if (UserDetails.getInstance().contentChangeDeniedVideosLiveArchives(currentItem.getOwner())) {
                    try {
                        ErrorDialog.newInstance(getActivity()).displayError("Only " + currentItem.getOwner().getUsername() + " or an admin, can edit this asset\n");
                    } catch (Exception e) {
                        Log.e("Error dialog", e.getMessage());
                    }
                } else {
                    if (Utils.isConnectedToInternet()) {
                        // A null rate marks this as a shown/hidden change. The local public flag
                        // is set to the same isHidden value that was sent.
                        mLiveArchivesPresenter.changeVideoVisibility(currentItem.getId(), currentItem.getTitle(), null, currentItem.isHidden(), position);
                        currentItem.setPublicParameter(currentItem.isHidden());
                        archiveAdapter.notifyItemChanged(position, currentItem);
                    } else {
                        snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
                    }
                }
                break;
            case R.id.delete_item_button:
                if (UserDetails.getInstance().contentChangeDeniedVideosLiveArchives(currentItem.getOwner())) {
                    try {
                        ErrorDialog.newInstance(getActivity()).displayError("Only " + currentItem.getOwner().getUsername() + " or an admin, can edit this asset\n");
                    } catch (Exception e) {
                        Log.e("Error dialog", e.getMessage());
                    }
                } else {
                    // Kept for delete(), which runs only after the warning dialog is confirmed.
                    mLiveVideo = currentItem;
                    mPosition = position;
                    mWarningDialog.show();
                }
        }
    }

    @Override
    public void handleAssetId(String assetId) {
        super.handleAssetId(assetId);
        // Loads a single video by asset id, and the result arrives in onVideoReceived.
        mLiveArchivesPresenter.getVideo(assetId);
    }

    @Override
    public void onPlayVideo() {
        // Pauses the app's music player when a video starts playing.
        musicControl.pauseMedia();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    public void delete() {
        // Uses the video and position stored by the last permitted delete click.
        mLiveArchivesPresenter.deleteVideo(mLiveVideo.getId(), mPosition);
        mWarningDialog.dismiss();
    }

    @Override
    public void onNetworkAlive() {
        // Reloads from the top, with the spinner shown, only when the list is still empty after
        // the connection returns.
        if (liveVideoList.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            cleanLoad();
        }
    }
}
