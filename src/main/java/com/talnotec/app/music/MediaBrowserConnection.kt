/*
 * Client side of MusicService. It binds a MediaBrowserCompat to that service and, once connected,
 * builds a MediaControllerCompat from the service's session token to read playback state and send
 * controls. The listener hears when that controller appears or is lost. Call connect first: root,
 * subscribe and the controller-backed getters give nothing until onConnected has run. disconnect
 * drops both objects, so a later connect starts afresh.
 */
package com.talnotec.app.music

import android.content.ComponentName
import android.content.Context
import android.os.Bundle
import android.os.ResultReceiver
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat

class MediaBrowserConnection(
    private val context: Context,
    private val listener: OnServiceConnection
) {
    private var mediaBrowser: MediaBrowserCompat? = null
    private var mediaController: MediaControllerCompat? = null

    /**
     * True only after onConnected has built the controller and while the browser still reports a
     * connection. A suspension clears the controller and so makes this false.
     */
    val isConnected: Boolean
        get() = mediaBrowser?.isConnected == true && mediaController != null

    val root: String?
        get() = if (isConnected) mediaBrowser?.root else null

    val playbackState: PlaybackStateCompat?
        get() = mediaController?.playbackState

    val metaData: MediaMetadataCompat?
        get() = mediaController?.metadata

    val transportControls: MediaControllerCompat.TransportControls?
        get() = mediaController?.transportControls

    fun connect() {
        // While a browser exists, further calls do nothing, even if that browser failed to
        // connect; call disconnect first to retry.
        if (mediaBrowser == null) {
            mediaBrowser = MediaBrowserCompat(context, ComponentName(context, MusicService::class.java), ConnectionCallback(), null)
                .apply { connect() }
        }
    }

    fun disconnect() {
        mediaBrowser?.disconnect()
        mediaBrowser = null
        mediaController = null
    }

    fun subscribe(
        parentId: String,
        callback: MediaBrowserCompat.SubscriptionCallback,
        controllerCallback: MediaControllerCompat.Callback
    ) {
        // Before the connection is up the call is dropped without effect, so subscribing only
        // works from onConnected onwards.
        if (isConnected) {
            mediaBrowser!!.subscribe(parentId, callback)
            mediaController!!.registerCallback(controllerCallback)
        }
    }

    fun unSubscribe(parentId: String?, controllerCallback: MediaControllerCompat.Callback) {
        val browser = mediaBrowser
        // The browser subscription is only removed on a live connection, but the controller
        // callback is removed whenever a controller exists.
        if (!parentId.isNullOrEmpty() && browser != null && browser.isConnected) {
            browser.unsubscribe(parentId)
        }
        mediaController?.unregisterCallback(controllerCallback)
    }

    @JvmOverloads
    fun sendCommand(command: String, params: Bundle? = null, callback: ResultReceiver? = null) {
        mediaController?.sendCommand(command, params, callback)
    }

    private inner class ConnectionCallback : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // A late callback from a browser that disconnect has already dropped finds null and is
            // ignored.
            val browser = mediaBrowser ?: return
            mediaController = MediaControllerCompat(context, browser.sessionToken)
            listener.onConnected()
        }

        override fun onConnectionSuspended() {
            mediaController = null
            listener.onDisconnected()
        }

        /**
         * A failed connection is handled like a suspension: the controller is cleared and the
         * listener hears onDisconnected.
         */
        override fun onConnectionFailed() = onConnectionSuspended()
    }
}
