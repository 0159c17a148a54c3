/*
 * Shows one album's header and track list, fed by a media browser subscription, together with a
 * playback bar that mirrors the shared player. The host activity supplies both the playback
 * provider and the media connection at attach time. Once connected, the fragment subscribes with
 * the album id as the parent id, and loaded children fill the adapter and the header. Controller
 * callbacks drive the playback view, and the view's buttons call back into the provider. onStop
 * unsubscribes, and a flag set by playWithSeek changes how the next paused state is handled.
 */
package com.talnotec.app.main.music.singlealbum

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.facebook.drawee.backends.pipeline.Fresco
import com.talnotec.app.R
import com.talnotec.app.common.BaseFragment
import com.talnotec.app.databinding.FragmentSelectedAlbumBinding
import com.talnotec.app.main.billing.SubscriptionViewManager
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.music.MediaBrowserConnection
import com.talnotec.app.music.MediaConnectionProvider
import com.talnotec.app.music.MediaPlaybackProvider
import com.talnotec.app.music.OnServiceConnection
import com.talnotec.app.music.MusicService
import com.talnotec.app.music.widget.MusicPlaybackView
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils

/**
 * Each implemented interface maps to one entry point: updatePremiumViews, onItemClick,
 * onConnected/onDisconnected and playInApp.
 */
class MusicAlbumFragment : BaseFragment(), SubscriptionViewManager,
    TracksListViewAdapter.ActionCallback,
    OnServiceConnection, PlayInAppCallback {
    private lateinit var binding: FragmentSelectedAlbumBinding

    /**
     * Cast from the host activity in init; a null activity gives null, and a host that does not
     * implement the interface makes the cast throw.
     */
    private var playbackProvider: MediaPlaybackProvider? = null
    private var tracksListViewAdapter: TracksListViewAdapter? = null
    /**
     * Shared connection owned by the host; it is used for subscribing, reading current state and
     * metadata, and sending commands.
     */
    private var mediaConnection: MediaBrowserConnection? = null
    private var mediaControllerCallback: MediaControllerCallback? = null

    private var snackbarHelper: SnackbarHelper? = null

    /**
     * Screen width set in onCreate. The header thumbnail is requested at a quarter of it and the
     * click-through photo at the full width, so a width of 1080 requests 270 and 1080.
     */
    private var width = 0
    /**
     * Read from the "album_id" argument, default 0; it is the subscription parent id as a string
     * and the payload of the refresh command.
     */
    private var albumId = 0

    /**
     * Set by playWithSeek and cleared by the next STATE_PAUSED, so that one paused event does not
     * freeze the playback view.
     */
    private var isPlayerStartedWithSeek = false

    /**
     * Both attach overloads run init; running it again just reassigns the three fields from the
     * same host.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        init()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        init()
    }

    /**
     * A spinner is shown only when no rows are loaded yet; a list that already has rows stays
     * visible while it reloads.
     */
    override fun onNetworkAlive() {
        val tracksListAdapter = tracksListViewAdapter
        if (tracksListAdapter != null && tracksListAdapter.itemCount == 0) {
            binding.progressBar.visibility = View.VISIBLE
            binding.emptyTrackListText.visibility = View.GONE
        }
        refresh()
    }

    /**
     * The connection may already be up before this fragment starts, so subscribing here covers the
     * case where no connect notification will arrive.
     */
    override fun onStart() {
        super.onStart()
        if (mediaConnection != null && mediaConnection!!.isConnected) {
            onConnected()
        }
    }

    /**
     * Unsubscribes before the base stop so the callbacks stop touching views that may go away.
     */
    override fun onStop() {
        onDisconnected()
        super.onStop()
    }

    private fun init() {
        playbackProvider = activity as MediaPlaybackProvider?
        mediaConnection = (activity as MediaConnectionProvider?)?.mediaConnection
        // A fresh callback each time; subscribe and unSubscribe must receive this same instance.
        mediaControllerCallback = MediaControllerCallback()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        width = Utils.getScreenWidth(requireActivity())

        // Throws if the fragment has no arguments; a missing key yields album 0.
        albumId = arguments!!.getInt("album_id", 0)
    }

    override fun onConnected() {
        // A detached or removed fragment has no views to update, so the subscription is skipped
        // too.
        if (!isAdded) {
            return
        }
        if (mediaControllerCallback != null) {
            // The album id string is the parent id; the same string is used again in
            // onDisconnected.
            mediaConnection?.subscribe(
                albumId.toString(),
                SubscriptionCallback(),
                mediaControllerCallback!!
            )
        }

        // Restores the playback bar from whatever the player is already doing.
        showPlaybackView()

        if (!Utils.isConnectedToInternet()) {
            binding.progressBar.visibility = View.GONE
            snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
        }
    }

    /**
     * Returns without touching the view unless both playback state and metadata exist; the maximum
     * duration is set before the position so the bar has its range first.
     */
    private fun showPlaybackView() {
        val playbackState = mediaConnection?.playbackState
        val metaData = mediaConnection?.metaData
        if (playbackState == null || metaData == null) {
            return
        }
        setMaxDuration(metaData)
        showPlaybackView(metaData, playbackState.position, isPlaying(playbackState))
    }

    private fun pausePlaybackView() {
        val playbackState = mediaConnection?.playbackState
        if (playbackState != null) {
            stopPlaybackView(playbackState.position)
        }
    }

    /**
     * Mirrors the subscribe call in onConnected with the same id and callback instance.
     */
    override fun onDisconnected() {
        if (mediaControllerCallback != null) {
            mediaConnection?.unSubscribe(albumId.toString(), mediaControllerCallback!!)
        }
        pausePlaybackView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // The binding must exist before the helpers below, as each of them reads views from it.
        binding = FragmentSelectedAlbumBinding.inflate(inflater, container, false)
        snackbarHelper = SnackbarHelper(activity)
        initPlaybackView()
        setTracksListViewAdapter()
        initSwipeRefreshLayout()
        return binding.root
    }

    private fun initPlaybackView() {
        binding.musicView.setCallback(PlaybackViewCallback())
        // The view calls this back to pull fresh progress, handled by onSeekBarProgress.
        binding.musicView.setUpdateCallback { onSeekBarProgress() }
    }

    private fun initSwipeRefreshLayout() {
        // The pull gesture has its own indicator, so the central progress bar is hidden, and the
        // indicator is cleared as soon as the command is sent.
        binding.swipeRefreshLayout.setOnRefreshListener {
            binding.progressBar.visibility = View.GONE
            refresh()
            setLoadingEnabled(false)
        }
    }

    private fun setLoadingEnabled(isEnabled: Boolean) {
        binding.swipeRefreshLayout.isRefreshing = isEnabled
    }

    /**
     * A null bundle is ignored and keeps the current header.
     */
    internal fun setAlbumData(albumMetaData: Bundle?) {
        if (albumMetaData == null) {
            return
        }

        val albumCoverUri = albumMetaData.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)
        val title = albumMetaData.getString(MediaMetadataCompat.METADATA_KEY_ALBUM)
        val releaseDate = albumMetaData.getString(MediaMetadataCompat.METADATA_KEY_DATE)
        val ratio = albumMetaData.getString(MusicService.EXTRA_COVER_ASPECT_RATIO)

        setMusicAlbumViewContent(albumCoverUri, title, releaseDate, ratio)

        // The full-width image is opened only when the cover is tapped.
        val uri = Utils.getImageUrlByWidth(albumCoverUri, width)
        setAlbumCoverImageViewAction(uri)
    }

    private fun setMusicAlbumViewContent(
        albumCoverUri: String?,
        title: String?,
        releaseDate: String?,
        ratio: String?,
    ) {
        val uri = Utils.getImageUrlByWidth(albumCoverUri, width / 4)
        val controller = Fresco.newDraweeControllerBuilder()
            .setUri(uri)
            .build()
        // album_cover_aspect_ratio is a numeric string. Without one the image keeps its ratio.
        ratio?.toFloatOrNull()?.let { binding.selectedAlbumImageView.aspectRatio = it }
        binding.selectedAlbumImageView.controller = controller

        binding.selectedAlbumTitle.text = title
        binding.selectedAlbumDate.text = releaseDate
    }

    private fun setTracksListViewAdapter() {
        tracksListViewAdapter = TracksListViewAdapter(this)
        val layoutManager = LinearLayoutManager(requireActivity())
        binding.tracksListView.layoutManager = layoutManager
        binding.tracksListView.adapter = tracksListViewAdapter
        binding.tracksListView.addItemDecoration(
            DividerItemDecoration(
                requireActivity(),
                layoutManager.orientation
            )
        )
    }


    /**
     * The listener captures the URI, so each call replaces the previous target.
     */
    private fun setAlbumCoverImageViewAction(uri: String) {
        binding.selectedAlbumImageView.setOnClickListener {
            NavigationRouter.openDismissibleSinglePhotoActivity(requireActivity(), uri)
        }
    }

    /**
     * When getSlugWebHas3 is true, a verification URL built from the user's slug and hash opens
     * outside the app; otherwise the in-app subscription screen opens.
     */
    private fun goToSubscriptionScreen() {
        val slugWebHas3 = Utils.getSlugWebHas3(context)
        if (slugWebHas3) {
            val uri =
                Uri.parse(Utils.getUserSlug(context) + "/web/nft-verify?userHash="
                        + Utils.getUserHash(context))
            Utils.openURL(context, uri)
        } else {
            NavigationRouter.goToSubscriptionActivity(requireActivity())
        }
    }

    /**
     * A rate of exactly "0" plays for anyone; any other value, null included, needs a subscribed
     * user or an artist or manager role.
     */
    private fun canPlaySong(user: UserDetails, trackRate: String?): Boolean {
        return "0" == trackRate || user.isSubscribed || user.isArtistOrManager
    }

    private fun onLoadFromChildren(children: List<MediaItem>) {
        setLoadingEnabled(false)
        if (children.isEmpty()) {
            binding.progressBar.visibility = View.GONE
            return
        }

        // Album header fields are read from the first track's extras. An empty list leaves the
        // header unchanged.
        setAlbumData(children[0].description.extras)

        binding.progressBar.visibility = View.GONE
        tracksListViewAdapter?.refresh(children)
    }

    /**
     * The command name also serves as the bundle key for the album id. The receiver does not
     * override onReceiveResult, so any reply is dropped.
     */
    private fun refresh() {
        val bundle = Bundle()
        bundle.putInt("command-refresh_album", albumId)
        mediaConnection?.sendCommand(
            "command-refresh_album",
            bundle,
            ResultReceiver(null)
        )
        if (!Utils.isConnectedToInternet()) {
            binding.progressBar.visibility = View.GONE
            snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
        }
    }

    /**
     * Rebinds every row so that rate-dependent row state matches the user's current status.
     */
    override fun updatePremiumViews() {
        tracksListViewAdapter?.notifyDataSetChanged()
    }

    /**
     * Offline taps only show a snackbar. A permitted track with any of the three external service
     * keys opens a picker, which may call playInApp; otherwise it plays at once from position 0.
     */
    override fun onItemClick(mediaItem: MediaItem, position: Int, rate: String) {
        if (!Utils.isConnectedToInternet()) {
            snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
            return
        }
        val instance = UserDetails.getInstance()
        if (canPlaySong(instance, rate)) {
            if (mediaItem.description.extras?.getString("Apple Music") != null
                || mediaItem.description.extras?.getString("Google Music") != null
                || mediaItem.description.extras?.getString("Spotify") != null
            ) {
                val dialog = ServicesPickerDialog(requireActivity())
                dialog.setServicesUri(mediaItem)
                dialog.setMediaItem(mediaItem)
                dialog.setPosition(position)
                dialog.show()
                // The listener is attached after show; the dialog reports the chosen in-app play
                // back through playInApp.
                dialog.setPlayInAppButtonListener(this)
            } else {
                playbackProvider?.playForItem(mediaItem)
                showPlaybackView(mediaItem, POSITION_START)
            }
        } else {
            goToSubscriptionScreen()
        }
    }

    /**
     * Takes the title from the display-title metadata key.
     */
    private fun showPlaybackView(
        metadataCompat: MediaMetadataCompat,
        position: Long,
        shouldStartSeek: Boolean,
    ) {
        showPlaybackView(
            metadataCompat.getString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE),
            position,
            shouldStartSeek
        )
    }

    /**
     * Always starts progress, because the item has just been sent to the player.
     */
    private fun showPlaybackView(mediaItem: MediaItem, position: Long) {
        showPlaybackView(mediaItem.description.title, position, true)
    }

    /**
     * Makes the bar visible and either runs or freezes its progress at the given position.
     */
    private fun showPlaybackView(
        title: CharSequence?,
        currentPosition: Long,
        shouldStartSeek: Boolean,
    ) {
        binding.musicView.visibility = View.VISIBLE
        binding.musicView.setSongTitle(title)
        if (shouldStartSeek) {
            startPlaybackView(currentPosition)
        } else {
            stopPlaybackView(currentPosition)
        }
    }

    private fun startPlaybackView(currentPosition: Long) {
        binding.musicView.play(currentPosition)
    }

    private fun stopPlaybackView(currentPosition: Long) {
        binding.musicView.pause(currentPosition)
    }

    /**
     * Updates run only while playing. The position is valid as of lastPositionUpdateTime, so with
     * the speed the view can work out the current position.
     */
    private fun onSeekBarProgress() {
        val playbackState = mediaConnection?.playbackState
        if (isPlaying(playbackState) && playbackState != null) {
            binding.musicView.updateProgress(
                playbackState.position,
                playbackState.lastPositionUpdateTime,
                playbackState.playbackSpeed
            )
        }
    }

    /**
     * A null state counts as not playing.
     */
    private fun isPlaying(state: PlaybackStateCompat?): Boolean {
        return state?.state == PlaybackStateCompat.STATE_PLAYING
    }

    /**
     * States not listed, such as errors or skipping, leave the view as it is.
     */
    private fun updateMediaViewByState(state: PlaybackStateCompat?) {
        if (state == null) {
            return
        }
        when (state.state) {
            PlaybackStateCompat.STATE_STOPPED,
            PlaybackStateCompat.STATE_NONE,
            PlaybackStateCompat.STATE_BUFFERING,
            -> stopPlaybackView(state.position)

            // Re-reads the state and metadata from the connection rather than using the state
            // passed in.
            PlaybackStateCompat.STATE_PLAYING -> showPlaybackView()

            PlaybackStateCompat.STATE_PAUSED -> {
                // The first pause after playWithSeek only clears the flag; later pauses freeze the
                // bar at state.position.
                if (isPlayerStartedWithSeek) {
                    isPlayerStartedWithSeek = false
                } else {
                    stopPlaybackView(state.position)
                }
            }
        }
    }

    /**
     * A duration of -1 is skipped; another value, such as 215000 ms, becomes the bar's maximum.
     */
    private fun setMaxDuration(metaData: MediaMetadataCompat?) {
        if (metaData == null) {
            return
        }
        val duration =
            metaData.getLong(MediaMetadataCompat.METADATA_KEY_DURATION)
        if (duration != -1L) {
            binding.musicView.setMaxDuration(duration.toInt())
        }
    }

    private fun play() {
        playbackProvider?.play()
    }

    /**
     * The flag is set before play so it is in place for the state events that follow. With a null
     * state, playback starts without a seek but the flag stays set.
     */
    private fun playWithSeek(state: PlaybackStateCompat?) {
        isPlayerStartedWithSeek = true
        play()
        if (state == null) {
            return
        }
        playbackProvider?.seekTo(state.position)
    }

    /**
     * True only for STATE_STOPPED with bar progress above 0, such as a track stopped at 30000 ms
     * that should resume there rather than restart.
     */
    private fun isPlayerStopped(state: PlaybackStateCompat?): Boolean {
        return if (state?.state == PlaybackStateCompat.STATE_STOPPED) {
            binding.musicView.progress > 0
        } else {
            false
        }
    }

    /**
     * A null item does nothing; otherwise it plays and the bar starts at position 0, as in a
     * direct tap.
     */
    override fun playInApp(mediaItem: MediaItem?, position: Int) {
        if (mediaItem != null) {
            playbackProvider?.playForItem(mediaItem)
        }
        if (mediaItem != null) {
            showPlaybackView(mediaItem, POSITION_START)
        }
    }

    private inner class SubscriptionCallback : MediaBrowserCompat.SubscriptionCallback() {

        /**
         * The empty-list text appears only when the album has no tracks.
         */
        override fun onChildrenLoaded(parentId: String, children: List<MediaItem>) {
            onLoadFromChildren(children)
            binding.emptyTrackListText.visibility = if (children.isEmpty()) View.VISIBLE else View.GONE
        }

        /**
         * Passes to the base implementation without loading rows, then hides the empty-list text.
         */
        override fun onChildrenLoaded(
            parentId: String,
            children: List<MediaItem>,
            options: Bundle,
        ) {
            super.onChildrenLoaded(parentId, children, options)
            binding.emptyTrackListText.visibility = View.GONE
        }

        /**
         * The error options bundle is used as album header data; a null bundle leaves the header
         * unchanged.
         */
        override fun onError(parentId: String, options: Bundle) {
            super.onError(parentId, options)
            setLoadingEnabled(false)
            setAlbumData(options)
        }

        /**
         * The empty-list text is shown only when online, since offline state is reported by
         * snackbar elsewhere.
         */
        override fun onError(parentId: String) {
            super.onError(parentId)
            setLoadingEnabled(false)
            if (Utils.isConnectedToInternet()) binding.emptyTrackListText.visibility = View.VISIBLE
            binding.progressBar.visibility = View.GONE

            // The parent id is albumId.toString(), so it converts back to the same Int.
            val bundle = Bundle().apply { putInt("album_id", parentId.toInt()) }
            // Loads the album header data even when the track list failed
            mediaConnection?.sendCommand(
                "fetch_album_meta",
                bundle,
                object : ResultReceiver(Handler(Looper.getMainLooper())) {
                    override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
                        setAlbumData(resultData)
                    }
                }
            )
        }
    }

    /**
     * Registered through the subscription; metadata sets the bar's range and state changes drive
     * play or pause.
     */
    private inner class MediaControllerCallback : MediaControllerCompat.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadataCompat) {
            setMaxDuration(metadata)
        }

        override fun onPlaybackStateChanged(state: PlaybackStateCompat) {
            updateMediaViewByState(state)
        }
    }

    /**
     * Forwards the bar's seek, pause and play controls to the host's playback provider.
     */
    private inner class PlaybackViewCallback : MusicPlaybackView.Callback {

        override fun onSeekTo(position: Long) {
            playbackProvider?.seekTo(position)
        }

        override fun onPause() {
            playbackProvider?.pause()
        }

        /**
         * A stopped track with saved progress resumes through playWithSeek at the saved position;
         * any other state plays directly.
         */
        override fun onPlay() {
            val state = mediaConnection?.playbackState
            if (isPlayerStopped(state)) {
                playWithSeek(state)
            } else {
                play()
            }
        }
    }

    companion object {
        private const val POSITION_START = 0L
    }
}
