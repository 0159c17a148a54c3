/*
 * Shows the user's videos as a paged list with pull-to-refresh, infinite scroll and per-item
 * actions (delete, free or premium rate, show or hide, post to wall, play). onCreate creates the
 * presenter and dialogs, and onCreateView then binds the views, wires the adapter and scroll
 * listener, and asks for the first page. Each page request goes through VideosPresenter with the
 * cursor lastId. Results come back through the VideosView callbacks, which stop the loading
 * indicators and append the page. The cursor is shared between loadVideos, processResponse and
 * cleanLoad, and the item a delete click chose is kept in fields until the warning dialog
 * confirms.
 */
package com.talnotec.app.main.videos;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnotec.app.R;
import com.talnotec.app.common.BaseFragment;
import com.talnotec.app.data.models.response.videos.VideoItem;
import com.talnotec.app.data.models.response.videos.VideosResponse;
import com.talnotec.app.dialogs.ErrorDialog;
import com.talnotec.app.dialogs.WarningDialog;
import com.talnotec.app.logs.TalnoTecLogger;
import com.talnotec.app.main.IOnFocusListenable;
import com.talnotec.app.main.homefeed.makepost.NewPost;
import com.talnotec.app.main.homefeed.makepost.PostBundleBuilder;
import com.talnotec.app.main.mainActivity.MusicControl;
import com.talnotec.app.main.navigation.NavigationRouter;
import com.talnotec.app.main.photos.InfiniteScrollListener;
import com.talnotec.app.main.videos.adapter.VideosRecyclerViewAdapter;
import com.talnotec.app.utility.SnackbarHelper;
import com.talnotec.app.utility.UserDetails;
import com.talnotec.app.utility.Utils;

import java.util.ArrayList;
import java.util.List;

public class VideosListFragment extends BaseFragment
        implements View.OnTouchListener, VideosView, ItemClickListener, IOnFocusListenable, VideosRecyclerViewAdapter.OnItemAction {

    private static final String TAG = "VideosListFragment";
    @BindView(R.id.youtube_video_player_recycler_view)
    RecyclerView videosRecyclerView;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.no_videos_message)
    TextView noVideosMessage;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    private VideosRecyclerViewAdapter videosRecyclerViewAdapter;
    /**
     * List handed to the adapter in onCreateView; loadVideos reads its last element to build the
     * paging cursor, and cleanLoad empties it.
     */
    private List<VideoItem> videoItems = new ArrayList<>();
    private VideosPresenter mVideosPresenter;
    private InfiniteScrollListener scrollListener;
    private LinearLayoutManager linearLayoutManager;
    private ErrorDialog mErrorDialog;
    /**
     * Item chosen by the latest delete click, held with mPosition until the warning dialog
     * confirms and delete() sends both.
     */
    private VideoItem videoItem;
    private WarningDialog mWarningDialog;
    /**
     * Paging cursor: the string id of the last received item, or empty for the first page;
     * processResponse also reads the empty value as "nothing received yet".
     */
    private String lastId = "";
    private SnackbarHelper snackbarHelper;
    private MusicControl musicControl;
    private int mPosition;

    /**
     * fromPost is read back by retrieveArguments and decides, in goToMakeAPost, between opening a
     * new post and filling the post being edited.
     */
    public static VideosListFragment newInstance(boolean fromPost, String assetId) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromPost", fromPost);
        bundle.putString("assetId", assetId);
        VideosListFragment fragment = new VideosListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private boolean isFromEditPost;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttach();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAttach();
    }

    /**
     * Casts the host to MusicControl, so a host that does not implement it throws
     * ClassCastException here; onVideoPlay relies on this field being set.
     */
    private void onAttach() {
        musicControl = (MusicControl) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter reports back through this fragment's VideosView methods, so it must exist
        // before onCreateView triggers the first load.
        mVideosPresenter = new VideosPresenterImpl(this);
        if (getActivity() != null) mErrorDialog = ErrorDialog.newInstance(getActivity());
        // onConfirm can only run after the dialog is shown from an item click, by which time
        // onCreateView has created snackbarHelper.
        mWarningDialog = new WarningDialog(getActivity(), new WarningDialog.ActionCallback() {

            @Override
            public void onConfirm() {
                if (Utils.isConnectedToInternet())
                    delete();
                else
                    snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
            }

            @Override
            public void onCancel() {
                //Not in use
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_videos_list, container, false);
        ButterKnife.bind(this, view);
        snackbarHelper = new SnackbarHelper(getActivity());
        // The adapter takes this fragment as its click, item and action listener, and videoItems
        // as its data.
        videosRecyclerViewAdapter = new VideosRecyclerViewAdapter(videoItems, this, this, this);
        videosRecyclerView.setAdapter(videosRecyclerViewAdapter);
        linearLayoutManager = new LinearLayoutManager(getActivity());
        videosRecyclerView.setLayoutManager(linearLayoutManager);
        // Must follow the layout manager setup, because the scroll listener is built on
        // linearLayoutManager.
        setVideosScrollListener();
        isFromEditPost = false;
        // isFromEditPost is reset first so that a fragment without arguments stays in new-post
        // mode.
        retrieveArguments();
        setSwipeRefreshLayoutAction();
        Utils.setupUI(view, getActivity());
        // First page request; the cursor is empty unless videoItems still holds items from an
        // earlier view of this fragment.
        loadVideos();
        return view;
    }

    private void retrieveArguments() {
        if (getArguments() != null) {
            isFromEditPost = getArguments().getBoolean("fromPost");
        }
    }

    private void setVideosScrollListener() {
        // When scrolling nears the end, shows the footer loader and requests the page after the
        // current last item; the page and count arguments are not used.
        scrollListener = new InfiniteScrollListener(linearLayoutManager) {
            @Override
            public void onLoadNext(RecyclerView view, int page, int totalItemCount) {
                videosRecyclerViewAdapter.setFooterVisibility(true);
                loadVideos();
            }
        };
        videosRecyclerView.addOnScrollListener(scrollListener);
    }

    private void processResponse(VideosResponse response) {
        // Appends the received page. response.getData() must not be null, since it is read
        // unguarded below.
        videosRecyclerViewAdapter.addAll(response.getData());
        videosRecyclerView.setVisibility(View.VISIBLE);
        // An empty page leaves both the cursor and the empty-state message as they were.
        if (!response.getData().isEmpty()) {
            getLastVideoItemId(response);
            noVideosMessage.setVisibility(View.GONE);
        }
        // An edge response while the cursor is still empty means the server has no videos at all.
        // For example, a first request answered with zero items and isEdge true keeps lastId at
        // "", so the list is cleared and the message shown. Once any item has set lastId, reaching
        // the edge leaves the list as it is.
        if (response.isEdge() && "".equals(lastId)) {
            videosRecyclerViewAdapter.clearVideos();
            noVideosMessage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the id of the page's last item as the next cursor; the page must not be empty, or
     * get(size - 1) throws.
     */
    private void getLastVideoItemId(VideosResponse response) {
        if (response != null) {
            lastId = response.getData().get(response.getData().size() - 1).getStringId();
        }
    }

    /**
     * Does nothing without a video URL or an attached activity. Outside edit mode it builds a
     * bundle and opens the post screen. In edit mode it writes the media into the shared NewPost
     * instance and finishes the host activity.
     */
    private void goToMakeAPost(VideoItem videoItem) {
        String mediaId = String.valueOf(videoItem.getId());
        String mediaUrl = videoItem.getVideoUrl();
        String thumbUrl = videoItem.getThumb();
        int source = getPostMediaSource(videoItem.getType());
        if (null != mediaUrl && getActivity() != null) {
            if (!isFromEditPost) {
                Bundle bundle = new PostBundleBuilder()
                        .mediaType(source)
                        .thumb(thumbUrl)
                        .mediaUrl(mediaUrl)
                        .mediaId(mediaId)
                        .ratio(0.0F)
                        .build();
                NavigationRouter.Companion.goToMakeAPostActivity(bundle, getActivity());
            } else {
                NewPost.getInstance().setMediaUrl(mediaUrl);
                NewPost.getInstance().setMediaID(mediaId);
                NewPost.getInstance().setThumbUrl(thumbUrl);
                NewPost.getInstance().setSource(source);
                NewPost.getInstance().setFileType(4);
                getActivity().finish();
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof EditText) && getActivity() != null) {
            Utils.hideSoftInput(getActivity());
        }
        return false;
    }

    private void setSwipeRefreshLayoutAction() {
        mSwipeRefreshLayout.setOnRefreshListener(this::cleanLoad);
    }

    /**
     * Restarts paging from the first page: the list is hidden and emptied, the scroll listener is
     * reset so its page count starts over, and the cursor is cleared, so loadVideos asks with an
     * empty id. Offline, no request is made, so the refresh spinner and progress bar are stopped
     * here directly.
     */
    private void cleanLoad() {
        if (Utils.isConnectedToInternet()) {
            videosRecyclerView.setVisibility(View.GONE);
            videoItems.clear();
            videosRecyclerViewAdapter.clearVideos();
            scrollListener.reset();
            lastId = "";
            loadVideos();
        } else {
            onVideoLoadingCompleted();
            progressBar.setVisibility(View.GONE);
            snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mVideosPresenter.unSubscribe();
    }

    /**
     * The cursor comes from the last item of the list. With no item yet it is empty, which asks
     * for the first page.
     */
    private void loadVideos() {
        if (videoItems.size() == 0) {
            lastId = "";
        } else {
            lastId = videoItems.get(videoItems.size() - 1).getStringId();
        }
        // Every page request in this class passes "prev" as the direction.
        mVideosPresenter.getVideos(lastId, "prev");
    }

    private void onVideoLoadingCompleted() {
        mSwipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onVideosReceived(VideosResponse response) {
        videosRecyclerViewAdapter.setFooterVisibility(false);
        progressBar.setVisibility(View.GONE);
        onVideoLoadingCompleted();
        processResponse(response);
    }

    @Override
    public void onVideoReceived(VideoItem item) {
        // Answer to a single-asset request from handleAssetId. A free user opening a non-free
        // video is sent to the subscription screen, an item without a URL shows an error, and any
        // other item starts playback through the adapter.
        if (UserDetails.getInstance().isFree() && !item.videoIsFree()) {
            NavigationRouter.Companion.goToSubscriptionActivity(getActivity());
        } else if (TextUtils.isEmpty(item.getVideoUrl())) {
            try {
                ErrorDialog.newInstance(getContext())
                        .displayError(getString(R.string.something_went_wrong),
                                getString(R.string.invalid_video_error_message));
            } catch (Exception exception) {
                Log.e("Error dialog", exception.getMessage());
            }
        } else {
            videosRecyclerViewAdapter.startPlaybackActivity(item.getVideoUrl(), item.getType());
        }
    }

    @Override
    public void onVideoDeleted(int position) {
        videosRecyclerViewAdapter.removeItemFromRecyclerView(position);
    }

    @Override
    public void onVideoEdited(int position, String publicValue) {
        VideoItem videoItem = videosRecyclerViewAdapter.getVideoItem(position);
        // The value "1" marks the video public; any other string clears the flag.
        videoItem.setPublicParameter(publicValue.equals("1"));
        videosRecyclerViewAdapter.notifyItemChanged(position, videoItem);
    }

    @Override
    public void onVideosError(String errorMessage) {
        progressBar.setVisibility(View.GONE);
        onVideoLoadingCompleted();
        videosRecyclerViewAdapter.setFooterVisibility(false);
        try {
            mErrorDialog.displayError(Utils.getErrorMessageOrDefault(errorMessage, R.string.something_went_wrong, getActivity()));
        } catch (Exception exception) {
            Log.e("Error dialog", exception.getMessage());
        }
    }

    @Override
    public void onError(String message) {
        // Unlike onVideosError, this leaves the refresh spinner and the footer loader untouched.
        progressBar.setVisibility(View.GONE);
        TalnoTecLogger.d(TAG, message);
        try {
            mErrorDialog.displayError(Utils.getErrorMessageOrDefault(message, R.string.something_went_wrong, getActivity()));
        } catch (Exception exception) {
            Log.e("Error dialog", exception.getMessage());
        }
    }

    @Override
    public void onNoNetworkConnection() {
        onVideoLoadingCompleted();
        videosRecyclerViewAdapter.setFooterVisibility(false);
        progressBar.setVisibility(View.GONE);
        snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
    }

    @Override
    public void recyclerViewOnItemClicked(View view, int position, int id) {
        VideoItem videoItem = videosRecyclerViewAdapter.getVideoItem(position);
        // Rate string sent with visibility changes: "0" for a free video, "1" otherwise.
        String rate = videoItem.videoIsFree() ? "0" : "1";
        if (getActivity() != null) {
            switch (id) {
                case R.id.delete_video_list:
                    if (UserDetails.getInstance().contentChangeDeniedVideosLiveArchives(videoItem.getOwner())) {
                        try {
                            ErrorDialog.newInstance(getActivity())
                                    .displayError(getActivity().getResources().getString(R.string.error_insufficient_rights), "Only " + videoItem.getOwner().getUsername() + " or an admin, can edit this asset\n");
                        } catch (Exception exception) {
                            Log.e("Error dialog", exception.getMessage());
                        }
                    } else {
                        // Kept for delete(), which runs when the warning dialog is confirmed.
                        this.videoItem = videoItem;
                        this.mPosition = position;
                        mWarningDialog.show();
                    }
                    break;
                case R.id.free_premium_video_button:
                    if (UserDetails.getInstance().contentChangeDeniedVideosLiveArchives(videoItem.getOwner())) {
                        try {
                            ErrorDialog.newInstance(getActivity())
                                    .displayError(getActivity().getResources().getString(R.string.error_insufficient_rights), "Only " + videoItem.getOwner().getUsername() + " or an admin, can edit this asset\n");
                        } catch (Exception exception) {
                            Log.e("Error dialog", exception.getMessage());
                        }
                    } else {
                        if (Utils.isConnectedToInternet())
                            changeVideoRate(position, videoItem);
                        else
                            snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
                    }
                    break;
                case R.id.show_hide_video_button:
                    if (UserDetails.getInstance().contentChangeDeniedVideosLiveArchives(videoItem.getOwner())) {
                        try {
                            ErrorDialog.newInstance(getActivity())
                                    .displayError(getActivity().getResources().getString(R.string.error_insufficient_rights), "Only " + videoItem.getOwner().getUsername() + " or an admin, can edit this asset\n");
                        } catch (Exception exception) {
                            Log.e("Error dialog", exception.getMessage());
                        }
                    } else {
                        if (Utils.isConnectedToInternet()) {
                            // Sends the opposite visibility and flips the local flag at once,
                            // without waiting for onVideoEdited.
                            if (videoItem.isPublic()) {
                                mVideosPresenter.modVideo(videoItem.getStringId(), "0", rate, position);
                                videoItem.setPublicParameter(false);
                            } else {
                                mVideosPresenter.modVideo(videoItem.getStringId(), "1", rate, position);
                                videoItem.setPublicParameter(true);
                            }
                        } else {
                            snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
                        }
                    }
                    break;
                case R.id.video_item_post_to_wall_button:
                    // Only public videos can be shared to the wall; private ones get an
                    // explanatory error.
                    if (videoItem.isPublic()) {
                        goToMakeAPost(videoItem);
                    } else {
                        Activity activity = getActivity();
                        if (activity != null) {
                            try {
                                ErrorDialog.newInstance(activity)
                                        .displayError(activity.getString(R.string.content_not_public_message));
                            } catch (Exception exception) {
                                Log.e("Error dialog", exception.getMessage());
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Sends "1" for a free video and "0" for a non-free one, then stores the same value on the
     * item and redraws the row before the server answers.
     */
    private void changeVideoRate(int position, VideoItem videoItem) {
        String id = String.valueOf(videoItem.getId());
        String publicParam = videoItem.isPublicAsString();
        String rate = videoItem.videoIsFree() ? "1" : "0";
        mVideosPresenter.modVideo(id, publicParam, rate, position);
        videoItem.setRate(Integer.valueOf(rate));
        videosRecyclerViewAdapter.notifyItemChanged(position, videoItem);
    }

    /**
     * Uses the item and position saved by the last delete click; the row itself is removed later
     * in onVideoDeleted.
     */
    public void delete() {
        mWarningDialog.dismiss();
        mVideosPresenter.deleteVideo(videoItem.getStringId(), mPosition);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocused) {
        //Not in Use
    }

    @Override
    public void showLoading() {
        //Not in use
    }

    @Override
    public void hideLoading() {
        //Not in use
    }

    @Override
    public void onVideoPlay() {
        // Pauses the host's music whenever a video starts playing.
        musicControl.pauseMedia();
    }

    @Override
    public void onNetworkAlive() {
        // Refetches the first page only when nothing is loaded, so a restored connection does not
        // duplicate rows already shown.
        if (videoItems.size() == 0) {
            progressBar.setVisibility(View.VISIBLE);
            mVideosPresenter.getVideos("", "prev");
        }
    }

    @Override
    public void handleAssetId(String assetId) {
        super.handleAssetId(assetId);
        // The requested video arrives in onVideoReceived.
        mVideosPresenter.getVideo(assetId);
    }

    // Maps the video item type to the post media source
    private int getPostMediaSource(int videoType) {
        // Types 0, 1 and 2 map to 3, 6 and 7; any other type gives 0.
        switch (videoType) {
            case 0:
                return 3;
            case 1:
                return 6;
            case 2:
                return 7;
            default:
                return 0;
        }
    }
}
