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

/**
 * The music service. Its root's children are the albums, and an album id's children are that
 * album's tracks, both fetched from the backend on each load. It plays one track at a time with
 * MediaPlayer and publishes the track's metadata and the playback state on its media session.
 *
 * Commands: COMMAND_REFRESH_ALBUM_LIST reloads the albums, COMMAND_REFRESH_ALBUM (int extra of the
 * same name) reloads an album's tracks, COMMAND_FETCH_ALBUM_META (int extra "album_id") answers
 * the album's header data (cover, title, date, cover ratio).
 */
class MusicService : MediaBrowserServiceCompat() {

    private lateinit var session: MediaSessionCompat
    private val musicProvider = GigMusicProvider()

    /** The albums last loaded with their tracks, by album id: the tracks that can be played. */
    private val albums = HashMap<String, Album>()

    private var player: MediaPlayer? = null
    private var isPrepared = false
    private var pendingSeek = -1L
    private var currentAlbum: Album? = null
    private var currentTrack: Track? = null

    override fun onCreate() {
        super.onCreate()
        session = MediaSessionCompat(this, TAG)
        session.setCallback(SessionCallback())
        session.setPlaybackState(playbackState(PlaybackStateCompat.STATE_NONE, 0))
        session.isActive = true
        sessionToken = session.sessionToken
        activeToken = session.sessionToken
    }

    override fun onDestroy() {
        releasePlayer()
        activeToken = null
        session.isActive = false
        session.release()
        super.onDestroy()
    }

    override fun onGetRoot(clientPackageName: String, clientUid: Int, rootHints: Bundle?): BrowserRoot =
        BrowserRoot(ROOT_ID, null)

    /**
     * A failed load, or an album without tracks, answers null, which the client gets as onError.
     */
    override fun onLoadChildren(parentId: String, result: Result<MutableList<MediaItem>>) {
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
                    val tracks = album.tracks
                    if (tracks.isNullOrEmpty()) {
                        result.sendResult(null)
                    } else {
                        result.sendResult(tracks.map { trackItem(album, it) }.toMutableList())
                    }
                },
                { e -> Log.e(TAG, "getAlbum", e); result.sendResult(null) }
            )
        }
    }

    private fun albumItem(album: Album): MediaItem {
        val description = MediaDescriptionCompat.Builder()
            .setMediaId(album.id)
            .setTitle(album.title)
            .setSubtitle(album.date)
            .setIconUri(album.cover?.let { Uri.parse(it) })
            .setExtras(albumMeta(album))
            .build()
        return MediaItem(description, MediaItem.FLAG_BROWSABLE)
    }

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
            .setSubtitle(album.title)
            .setMediaUri(track.url?.let { Uri.parse(it) })
            .setExtras(extras)
            .build()
        return MediaItem(description, MediaItem.FLAG_PLAYABLE)
    }

    /**
     * The album header data: cover, title, release date and the cover's aspect ratio as text.
     */
    private fun albumMeta(album: Album): Bundle = Bundle().apply {
        putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, album.cover)
        putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album.title)
        putString(MediaMetadataCompat.METADATA_KEY_DATE, album.date)
        putString(EXTRA_COVER_ASPECT_RATIO, album.ratio.toString())
    }

    private fun playbackState(state: Int, position: Long): PlaybackStateCompat =
        PlaybackStateCompat.Builder()
            .setActions(
                PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PAUSE or
                        PlaybackStateCompat.ACTION_PLAY_PAUSE or PlaybackStateCompat.ACTION_SEEK_TO or
                        PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID
            )
            .setState(state, position, if (state == PlaybackStateCompat.STATE_PLAYING) 1f else 0f)
            .build()

    private fun publishState(state: Int) {
        val position = if (isPrepared) player?.currentPosition?.toLong() ?: 0L else 0L
        session.setPlaybackState(playbackState(state, position))
    }

    private fun publishMetadata(album: Album, track: Track, duration: Long) {
        session.setMetadata(
            MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, track.id)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.title)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, track.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album.title)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, album.cover)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .build()
        )
    }

    private fun playTrack(album: Album, track: Track) {
        releasePlayer()
        currentAlbum = album
        currentTrack = track
        publishMetadata(album, track, track.duration)
        publishState(PlaybackStateCompat.STATE_BUFFERING)
        // Started, so the music goes on when the music screens are left.
        startService(Intent(this, MusicService::class.java))

        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        mediaPlayer.setOnPreparedListener {
            isPrepared = true
            if (pendingSeek >= 0) {
                it.seekTo(pendingSeek.toInt())
                pendingSeek = -1
            }
            it.start()
            publishMetadata(album, track, it.duration.toLong())
            publishState(PlaybackStateCompat.STATE_PLAYING)
        }
        mediaPlayer.setOnCompletionListener {
            releasePlayer()
            session.setPlaybackState(playbackState(PlaybackStateCompat.STATE_STOPPED, 0))
        }
        mediaPlayer.setOnErrorListener { _, what, extra ->
            Log.e(TAG, "MediaPlayer error $what/$extra")
            releasePlayer()
            session.setPlaybackState(playbackState(PlaybackStateCompat.STATE_ERROR, 0))
            true
        }
        try {
            mediaPlayer.setDataSource(track.url)
            mediaPlayer.prepareAsync()
        } catch (e: Exception) {
            Log.e(TAG, "Could not play ${track.url}", e)
            releasePlayer()
            session.setPlaybackState(playbackState(PlaybackStateCompat.STATE_ERROR, 0))
        }
    }

    private fun releasePlayer() {
        player?.release()
        player = null
        isPrepared = false
    }

    private fun findTrack(mediaId: String): Pair<Album, Track>? {
        for (album in albums.values) {
            val track = album.tracks?.firstOrNull { it.id == mediaId }
            if (track != null) {
                return Pair(album, track)
            }
        }
        return null
    }

    private inner class SessionCallback : MediaSessionCompat.Callback() {

        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            val found = mediaId?.let { findTrack(it) } ?: return
            pendingSeek = -1
            playTrack(found.first, found.second)
        }

        /**
         * Resumes a paused track; a stopped one starts again from the beginning.
         */
        override fun onPlay() {
            val mediaPlayer = player
            if (mediaPlayer != null && isPrepared) {
                mediaPlayer.start()
                publishState(PlaybackStateCompat.STATE_PLAYING)
            } else if (mediaPlayer == null) {
                val album = currentAlbum
                val track = currentTrack
                if (album != null && track != null) {
                    playTrack(album, track)
                }
            }
        }

        override fun onPause() {
            val mediaPlayer = player
            if (mediaPlayer != null && isPrepared && mediaPlayer.isPlaying) {
                mediaPlayer.pause()
                publishState(PlaybackStateCompat.STATE_PAUSED)
            }
        }

        /**
         * Before the track is ready, the position is kept and applied when it is.
         */
        override fun onSeekTo(pos: Long) {
            val mediaPlayer = player
            if (mediaPlayer != null && isPrepared) {
                mediaPlayer.seekTo(pos.toInt())
                publishState(
                    if (mediaPlayer.isPlaying) PlaybackStateCompat.STATE_PLAYING else PlaybackStateCompat.STATE_PAUSED
                )
            } else {
                pendingSeek = pos
            }
        }

        override fun onStop() {
            releasePlayer()
            session.setPlaybackState(playbackState(PlaybackStateCompat.STATE_STOPPED, 0))
            stopSelf()
        }

        override fun onCommand(command: String?, extras: Bundle?, cb: ResultReceiver?) {
            when (command) {
                COMMAND_REFRESH_ALBUM_LIST -> notifyChildrenChanged(ROOT_ID)
                COMMAND_REFRESH_ALBUM -> {
                    val albumId = extras?.getInt(COMMAND_REFRESH_ALBUM) ?: return
                    notifyChildrenChanged(albumId.toString())
                }
                COMMAND_FETCH_ALBUM_META -> {
                    val albumId = extras?.getInt("album_id") ?: return
                    musicProvider.getAlbum(
                        albumId.toString(),
                        { album -> cb?.send(RESULT_OK, albumMeta(album)) },
                        { e -> Log.e(TAG, "fetch_album_meta", e); cb?.send(RESULT_ERROR, null) }
                    )
                }
            }
        }
    }

    companion object {
        private const val TAG = "MusicService"
        const val ROOT_ID = "root"
        const val COMMAND_REFRESH_ALBUM_LIST = "command-refresh_album_list"
        const val COMMAND_REFRESH_ALBUM = "command-refresh_album"
        const val COMMAND_FETCH_ALBUM_META = "fetch_album_meta"
        const val EXTRA_COVER_ASPECT_RATIO = "album_cover_aspect_ratio"

        /** The track's rate in a track item's extras: "0" free, "1" premium. */
        const val EXTRA_RATE = "rate"
        private const val RESULT_OK = 0
        private const val RESULT_ERROR = 1

        private var activeToken: MediaSessionCompat.Token? = null

        /**
         * Pauses the music if the service runs, e.g. when a video starts (MusicControl.pauseMedia).
         */
        @JvmStatic
        fun pause(context: Context) {
            val token = activeToken ?: return
            MediaControllerCompat(context, token).transportControls.pause()
        }
    }
}
