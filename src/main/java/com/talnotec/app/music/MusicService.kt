/*
 * A media browser service that lists albums and tracks from the API and plays one track at a time
 * through a MediaPlayer, reporting through a MediaSessionCompat. Browsing the root yields albums
 * as browsable items. Browsing an album fetches it, caches it in albums and yields its tracks as
 * playable items. Play requests find tracks by id in that cache, so a track only plays once its
 * album has been browsed. Each playback transition publishes a new state. The companion keeps the
 * live session token so pause can reach the session without a connection.
 */
package com.talnotec.app.music

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import android.util.Log
import androidx.media.MediaBrowserServiceCompat

class MusicService : MediaBrowserServiceCompat() {

    private lateinit var session: MediaSessionCompat
    private val musicProvider = GigMusicProvider()

    /**
     * Keyed by the browsed parent id, which is the album id. A refetch replaces the entry.
     * onPlayFromMediaId searches only these albums.
     */
    private val albums = HashMap<String, Album>()

    private var player: MediaPlayer? = null
    /**
     * Set only by the prepared listener and cleared by releasePlayer. start, pause and seek on the
     * player happen only while it is true.
     */
    private var isPrepared = false
    /**
     * A seek in milliseconds asked for before the player was prepared, or -1 for none. It is
     * applied once, right before start.
     */
    private var pendingSeek = -1L
    /**
     * Kept after completion or an error releases the player, so onPlay can start the same track
     * again from the beginning.
     */
    private var currentTrack: Track? = null

    override fun onCreate() {
        super.onCreate()
        session = MediaSessionCompat(this, TAG)
        session.setCallback(SessionCallback())
        // Clients see STATE_NONE until the first track is requested.
        session.setPlaybackState(playbackState(PlaybackStateCompat.STATE_NONE, 0))
        session.isActive = true
        // Publishing the token is what lets browser clients connect and build controllers for this
        // session.
        sessionToken = session.sessionToken
        activeToken = session.sessionToken
    }

    override fun onDestroy() {
        releasePlayer()
        // Cleared before the session is released, so the companion's pause stops targeting a dead
        // session.
        activeToken = null
        session.release()
        super.onDestroy()
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot =
        BrowserRoot(ROOT_ID, null)

    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaItem>>) {
        // detach is required when returning without a result; the result is sent later from the
        // network callback on the main thread.
        result.detach()
        if (parentId == ROOT_ID) {
            musicProvider.getAlbums(
                { list -> result.sendResult(list.map { albumItem(it) }.toMutableList()) },
                { e -> Log.e(TAG, "getAlbums", e); result.sendResult(null) }
            )
        } else {
            musicProvider.getAlbum(
                parentId,
                { album ->
                    albums[parentId] = album
                    // An album with no track list, or an empty one, sends null, just as a failed
                    // fetch does.
                    result.sendResult(album.tracks?.takeIf { it.isNotEmpty() }?.map { trackItem(album, it) }?.toMutableList())
                },
                { e -> Log.e(TAG, "getAlbum", e); result.sendResult(null) }
            )
        }
    }

    /**
     * The album id becomes the media id, which a client then passes back as parentId to browse the
     * album's tracks.
     */
    private fun albumItem(album: Album): MediaItem {
        val description = MediaDescriptionCompat.Builder()
            .setMediaId(album.id)
            .setTitle(album.title)
            .setIconUri(album.cover?.let { Uri.parse(it) })
            .build()
        return MediaItem(description, MediaItem.FLAG_BROWSABLE)
    }

    /**
     * Each track item carries its album's metadata plus rate, duration and the three store links.
     * A link is added only when present, and a missing rate becomes an empty string.
     */
    private fun trackItem(album: Album, track: Track): MediaItem {
        val extras = albumMeta(album)
        extras.putString(EXTRA_RATE, track.rate ?: "")
        extras.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, track.duration)
        track.appleMusic?.let { extras.putString("Apple Music", it) }
        track.googleMusic?.let { extras.putString("Google Music", it) }
        track.spotify?.let { extras.putString("Spotify", it) }
        val description = MediaDescriptionCompat.Builder()
            .setMediaId(track.id)
            .setTitle(track.title)
            .setExtras(extras)
            .build()
        return MediaItem(description, MediaItem.FLAG_PLAYABLE)
    }

    /**
     * Also the payload of the fetch_album_meta reply. The ratio travels as text, for example 1.5f
     * becomes "1.5".
     */
    private fun albumMeta(album: Album): Bundle = Bundle().apply {
        putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, album.cover)
        putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album.title)
        putString(MediaMetadataCompat.METADATA_KEY_DATE, album.date)
        putString(EXTRA_COVER_ASPECT_RATIO, album.ratio.toString())
    }

    /**
     * Speed is 1 only while playing, so a client that extrapolates progress from this state stands
     * still in every other state.
     */
    private fun playbackState(state: Int, position: Long): PlaybackStateCompat =
        PlaybackStateCompat.Builder()
            .setState(state, position, if (state == PlaybackStateCompat.STATE_PLAYING) 1f else 0f)
            .build()

    private fun publishState(state: Int) {
        // With no player, or one still preparing, the position is reported as 0.
        val position = if (isPrepared) player?.currentPosition?.toLong() ?: 0L else 0L
        session.setPlaybackState(playbackState(state, position))
    }

    private fun publishMetadata(track: Track, duration: Long) {
        session.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, track.title)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .build()
        )
    }

    /**
     * Releases any current player first, then publishes the listed duration and BUFFERING.
     * startService keeps the service running even after clients unbind.
     */
    private fun playTrack(track: Track) {
        releasePlayer()
        currentTrack = track
        publishMetadata(track, track.duration)
        publishState(PlaybackStateCompat.STATE_BUFFERING)
        startService(Intent(this, MusicService::class.java))

        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        // A pending seek is applied before start. The metadata is then republished with the
        // player's own duration, which replaces the listed one.
        mediaPlayer.setOnPreparedListener {
            isPrepared = true
            if (pendingSeek >= 0) {
                it.seekTo(pendingSeek.toInt())
                pendingSeek = -1
            }
            it.start()
            publishMetadata(track, it.duration.toLong())
            publishState(PlaybackStateCompat.STATE_PLAYING)
        }
        // After a seek, the new position is republished with the player's current play or pause
        // state.
        mediaPlayer.setOnSeekCompleteListener {
            publishState(if (it.isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED)
        }
        // The player is released at the end but currentTrack stays, so a later onPlay restarts the
        // track.
        mediaPlayer.setOnCompletionListener {
            releasePlayer()
            session.setPlaybackState(playbackState(PlaybackStateCompat.STATE_STOPPED, 0))
        }
        mediaPlayer.setOnErrorListener { _, what, _ ->
            Log.e(TAG, "MediaPlayer error $what")
            releasePlayer()
            session.setPlaybackState(playbackState(PlaybackStateCompat.STATE_ERROR, 0))
            // Returning true marks the error as handled, so the completion listener is not called
            // as well.
            true
        }
        // setDataSource and prepareAsync can throw here; failures after that arrive through the
        // error listener.
        try {
            mediaPlayer.setDataSource(track.url)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            Log.e(TAG, "Could not play ${track.url}", e)
            releasePlayer()
            session.setPlaybackState(playbackState(PlaybackStateCompat.STATE_ERROR, 0))
        }
    }

    /**
     * Marking the player unprepared also stops play, pause and seek from touching it.
     */
    private fun releasePlayer() {
        player?.release()
        player = null
        isPrepared = false
    }

    private inner class SessionCallback : MediaSessionCompat.Callback() {

        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            // Every cached album is searched for the id. An unknown id, or one whose album was
            // never browsed, is ignored. A seek left over from an earlier track is then discarded.
            val track = albums.values.firstNotNullOfOrNull { a -> a.tracks?.firstOrNull { it.id == mediaId } } ?: return
            pendingSeek = -1
            playTrack(track)
        }

        override fun onPlay() {
            val mediaPlayer = player
            // A prepared player resumes. One still preparing is left alone, since the prepared
            // listener starts it anyway. With no player, the last track is played again.
            if (mediaPlayer != null && isPrepared) {
                mediaPlayer.start()
                publishState(PlaybackStateCompat.STATE_PLAYING)
            } else if (mediaPlayer == null) {
                currentTrack?.let { playTrack(it) }
            }
        }

        override fun onPause() {
            val mediaPlayer = player
            // A pause during preparation is ignored, so the track still starts once it is
            // prepared.
            if (mediaPlayer != null && isPrepared && mediaPlayer.isPlaying) {
                mediaPlayer.pause()
                publishState(PlaybackStateCompat.STATE_PAUSED)
            }
        }

        override fun onSeekTo(pos: Long) {
            val mediaPlayer = player
            // With no player, or one still preparing, the position is stored as pendingSeek and
            // applied at the next preparation. pos is in milliseconds and is narrowed to Int.
            if (mediaPlayer != null && isPrepared) {
                mediaPlayer.seekTo(pos.toInt())
            } else {
                pendingSeek = pos
            }
        }

        override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?) {
            when (command) {
                "command-refresh_album_list" -> notifyChildrenChanged(ROOT_ID)
                "command-refresh_album" -> {
                    // The album id is read as an Int stored under the command name itself. A
                    // missing key gives 0, not null, so only a missing bundle returns early.
                    val albumId = extras?.getInt(command) ?: return
                    notifyChildrenChanged(albumId.toString())
                }
                "fetch_album_meta" -> {
                    // Replies through cb with code 0 and the album metadata bundle, or with code 1
                    // and no data on failure. Without a cb the answer is dropped.
                    val albumId = extras?.getInt("album_id") ?: return
                    musicProvider.getAlbum(
                        albumId.toString(),
                        { album -> cb?.send(0, albumMeta(album)) },
                        { e -> Log.e(TAG, "fetch_album_meta", e); cb?.send(1, null) }
                    )
                }
            }
        }
    }

    companion object {
        private const val TAG = "MusicService"
        const val ROOT_ID = "root"
        const val EXTRA_COVER_ASPECT_RATIO = "album_cover_aspect_ratio"
        const val EXTRA_RATE = "rate"

        /**
         * Set in onCreate and cleared in onDestroy, so it is null whenever no service instance is
         * alive.
         */
        private var activeToken: MediaSessionCompat.Token? = null

        fun pause(context: Context) {
            val token = activeToken ?: return
            // Builds a new controller from the token on each call, and does nothing when there is
            // no active session.
            MediaControllerCompat(context, token).transportControls.pause()
        }
    }
}
