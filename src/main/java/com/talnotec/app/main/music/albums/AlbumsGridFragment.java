/*
 * Shows a two-column grid of albums fetched through a media browser connection taken from the host
 * activity. When the connection is up at start, or reports connecting later, the fragment
 * subscribes to the connection's root id. Loaded children replace the adapter contents and hide
 * both loading indicators, while errors only stop the swipe spinner. Stopping the fragment
 * unsubscribes the same id, so currentMediaId ties those two calls together. Pull-to-refresh and
 * network recovery send a refresh command instead of resubscribing, and tapping or deep-linking an
 * album opens the album screen by its numeric id.
 */
package com.talnotec.app.main.music.albums;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnotec.app.R;
import com.talnotec.app.common.BaseFragment;
import com.talnotec.app.dialogs.ErrorDialog;
import com.talnotec.app.main.IOnFocusListenable;
import com.talnotec.app.main.navigation.NavigationRouter;
import com.talnotec.app.main.widget.GridItemDecoration;
import com.talnotec.app.music.GigMusicProvider;
import com.talnotec.app.music.MediaBrowserConnection;
import com.talnotec.app.music.MediaConnectionProvider;
import com.talnotec.app.music.OnServiceConnection;
import com.talnotec.app.utility.SnackbarHelper;
import com.talnotec.app.utility.Utils;

import java.util.List;
import java.util.UUID;

import kotlin.Unit;

public class AlbumsGridFragment extends BaseFragment implements IOnFocusListenable,
        MusicGridViewAdapter.ActionCallback, OnServiceConnection {

    private static final String TAG = "AlbumsGridFragment";

    /**
     * Shared by the grid layout manager and the spacing decoration, so both stay in step when it
     * changes.
     */
    private final static int NUMBER_OF_COLUMNS = 2;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.music_grid_view)
    RecyclerView gridRecycler;
    @BindView(R.id.no_albums_message)
    TextView noAlbumsMessage;

    private MusicGridViewAdapter musicGridAdapter;
    private MediaBrowserConnection mediaConnection;
    private MediaControllerCallback mediaControllerCallback;
    /**
     * Root id of the current subscription; null until onConnected runs, and onDisconnected
     * unsubscribes whatever it holds.
     */
    private String currentMediaId = null;

    private SnackbarHelper snackbarHelper;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        onAttach();
    }

    /**
     * Both attach overloads lead to the same setup, so it runs whichever one the platform calls.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        onAttach();
    }

    /**
     * The cast throws ClassCastException unless the host activity implements
     * MediaConnectionProvider.
     */
    private void onAttach() {
        mediaConnection = ((MediaConnectionProvider) getActivity()).getMediaConnection();
        mediaControllerCallback = new MediaControllerCallback();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unsubscribing on every stop keeps the subscription limited to the started period.
        onDisconnected();
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the connection is already up, no connect callback will follow, so the subscription
        // is made here directly.
        if (mediaConnection != null && mediaConnection.isConnected()) {
            onConnected();
        }
    }

    @Override
    public void onDisconnected() {
        if (mediaConnection != null) {
            mediaConnection.unSubscribe(currentMediaId, mediaControllerCallback);
        }
    }

    @Override
    public void onConnected() {
        // Stops a late connection callback from subscribing or touching views after detach or
        // removal.
        if (!isAdded()) {
            return;
        }
        if (mediaConnection != null) {
            currentMediaId = mediaConnection.getRoot();
            mediaConnection.subscribe(currentMediaId, new SubscriptionCallback(), mediaControllerCallback);

            // Offline, the subscription is still made, but the centre spinner is hidden and a
            // snackbar explains why.
            if (!Utils.isConnectedToInternet()) {
                progressBar.setVisibility(View.GONE);
                snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_albums_grid, container, false);
        ButterKnife.bind(this, v);
        // Created before setSwipeRefreshLayoutAction, whose listener uses it on the no-network
        // path.
        snackbarHelper = new SnackbarHelper(getActivity());

        initGridRecycler();
        setSwipeRefreshLayoutAction();
        return v;
    }

    /**
     * Initialize album grid
     */
    private void initGridRecycler() {
        int screenWidth = Utils.getScreenWidth(getActivity());
        musicGridAdapter = new MusicGridViewAdapter(screenWidth, this);

        gridRecycler.addItemDecoration(new GridItemDecoration(getResources().getDimensionPixelSize(R.dimen.grid_spacing_size),
                NUMBER_OF_COLUMNS));
        gridRecycler.setLayoutManager(new GridLayoutManager(getActivity(), NUMBER_OF_COLUMNS));
        gridRecycler.setAdapter(musicGridAdapter);
    }

    /**
     * Enable refresh
     */
    private void setSwipeRefreshLayoutAction() {
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // Offline, the spinner stops at once, yet the refresh command below is still sent.
            if (!Utils.isConnectedToInternet()) {
                setLoadingEnabled(false);
                snackbarHelper.showSnackBarWithText(getString(R.string.snackbar_no_internet));
            }

            refresh();
        });
    }

    private void setLoadingEnabled(boolean enabled) {
        mSwipeRefreshLayout.setRefreshing(enabled);
    }

    private void refresh() {
        if (mediaConnection != null) {
            // Nothing is resubscribed here; the grid changes only when SubscriptionCallback
            // delivers children.
            mediaConnection.sendCommand("command-refresh_album_list");
        }
    }

    private void onLoadFromChildren(List<MediaBrowserCompat.MediaItem> albumsList) {
        setLoadingEnabled(false);
        progressBar.setVisibility(View.GONE);

        // replaceAll swaps in the whole list and is handed the empty-message view.
        musicGridAdapter.replaceAll(albumsList, noAlbumsMessage);
    }

    private void onLoadFromChildrenError() {
        // Only the swipe spinner stops; the centre progress bar keeps its current state.
        setLoadingEnabled(false);
    }

    @Override
    public void onItemClick(String assetId) {
        // The id must be a decimal integer string, e.g. "42" opens album 42; any other text throws
        // NumberFormatException.
        NavigationRouter.Companion.goToMusicAlbumActivity(Integer.parseInt(assetId), getActivity());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // do nothing
    }

    @Override
    public void onNetworkAlive() {
        // The centre spinner comes back only for an empty grid, so albums already shown stay
        // visible during the refresh.
        if (musicGridAdapter.getItemCount() == 0) {
            progressBar.setVisibility(View.VISIBLE);
        }
        refresh();
    }

    @Override
    public void handleAssetId(String assetId) {
        GigMusicProvider gigMusicProvider = new GigMusicProvider();
        // The fetched album is not used; success only confirms the id before navigating with the
        // original assetId.
        gigMusicProvider.getAlbum(
                assetId,
                album -> {
                    onItemClick(assetId);
                    return Unit.INSTANCE;
                },
                error -> {
                    // One UUID goes to both the Firebase report and the dialog text, so the two
                    // can be matched.
                    String uuid = UUID.randomUUID().toString();
                    Utils.sendExceptionDetailsToFirebase(error, uuid, "AlbumGridFragment/getAlbum");
                    // If the dialog cannot be shown, e.g. getString throws once the fragment is
                    // detached, the failure is only logged.
                    try {
                        ErrorDialog.newInstance(getContext()).displayError(getString(R.string.something_went_wrong),
                                Utils.errorMessageWithUuid(error, uuid, "default_message_error_uuid"));
                    } catch (Exception e) {
                        Log.e("Error dialog", e.getMessage());
                    }
                    return Unit.INSTANCE;
                }
        );
        // Runs right after the album request starts, not after it completes.
        super.handleAssetId(assetId);
    }

    /**
     * Only defers to the superclass; its instance is the one passed to subscribe and unSubscribe.
     */
    private class MediaControllerCallback extends MediaControllerCompat.Callback {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            super.onMetadataChanged(metadata);
        }
    }

    private class SubscriptionCallback extends MediaBrowserCompat.SubscriptionCallback {
        @Override
        public void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            AlbumsGridFragment.this.onLoadFromChildren(children);
        }

        @Override
        public void onError(@NonNull String id) {
            AlbumsGridFragment.this.onLoadFromChildrenError();
        }
    }
}
