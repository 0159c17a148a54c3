package com.talnotec.app.music

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

/**
 * The client side of MusicService: a media browser for the album lists and a media controller for
 * playback. The host activity connects it in onStart and disconnects it in onStop; the listener
 * hears when it connects.
 */
class MediaBrowserConnection(
    private val context: Context,
    private val listener: OnServiceConnection
) {
    private var mediaBrowser: MediaBrowserCompat? = null
    private var mediaController: MediaControllerCompat? = null

    val isConnected: Boolean
        get() = mediaBrowser?.isConnected == true && mediaController != null

    /**
     * The service's root id, the parent of the albums.
     */
    val root: String?
        get() = if (isConnected) mediaBrowser?.root else null

    val playbackState: PlaybackStateCompat?
        get() = mediaController?.playbackState

    val metaData: MediaMetadataCompat?
        get() = mediaController?.metadata

    val transportControls: MediaControllerCompat.TransportControls?
        get() = mediaController?.transportControls

    fun connect() {
        if (mediaBrowser != null) {
            return
        }
        val browser = MediaBrowserCompat(
            context,
            ComponentName(context, MusicService::class.java),
            ConnectionCallback(),
            null
        )
        mediaBrowser = browser
        browser.connect()
    }

    fun disconnect() {
        mediaBrowser?.disconnect()
        mediaBrowser = null
        mediaController = null
    }

    /**
     * Subscribes without options, so the children arrive in the two-argument onChildrenLoaded.
     */
    fun subscribe(
        parentId: String,
        callback: MediaBrowserCompat.SubscriptionCallback,
        controllerCallback: MediaControllerCompat.Callback
    ) {
        val browser = mediaBrowser
        if (browser == null || !isConnected) {
            return
        }
        browser.subscribe(parentId, callback)
        mediaController?.registerCallback(controllerCallback)
    }

    /**
     * A null or empty id, or a browser that is not connected, unsubscribes nothing.
     */
    fun unSubscribe(parentId: String?, controllerCallback: MediaControllerCompat.Callback) {
        val browser = mediaBrowser
        if (!parentId.isNullOrEmpty() && browser != null && browser.isConnected) {
            browser.unsubscribe(parentId)
        }
        mediaController?.unregisterCallback(controllerCallback)
    }

    fun sendCommand(command: String) {
        sendCommand(command, null, null)
    }

    /**
     * Does nothing while not connected.
     */
    fun sendCommand(command: String, params: Bundle?, callback: ResultReceiver?) {
        mediaController?.sendCommand(command, params, callback)
    }

    private inner class ConnectionCallback : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            val browser = mediaBrowser ?: return
            mediaController = MediaControllerCompat(context, browser.sessionToken)
            listener.onConnected()
        }

        override fun onConnectionSuspended() {
            mediaController = null
            listener.onDisconnected()
        }

        override fun onConnectionFailed() {
            mediaController = null
            listener.onDisconnected()
        }
    }
}
