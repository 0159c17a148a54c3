/*
 * Dialog that offers to play a track in the app or to open it in an external music service.
 * Callers set the item, position and listener before the play-in-app button is tapped, because the
 * click reads them at that moment. setServicesUri shows one button for each service link found in
 * the item's extras. Every button dismisses the dialog after acting.
 */
package com.talnotec.app.main.music.singlealbum

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.view.View
import android.widget.TextView
import com.talnotec.app.R

class ServicesPickerDialog(activity: Activity) : Dialog(activity) {

    private var mediaItem: MediaItem? = null
    /**
     * Stays 0 when setPosition is never called.
     */
    private var position = 0
    private var playInAppCallback: PlayInAppCallback? = null

    init {
        setContentView(R.layout.dialog_services_picker)
        findViewById<View>(R.id.play_in_app_button).setOnClickListener {
            // Does nothing except dismiss the dialog when no listener was set.
            playInAppCallback?.playInApp(mediaItem, position)
            dismiss()
        }
    }

    fun setServicesUri(item: MediaItem) {
        val extras = item.description.extras
        setServiceButton(R.id.apple_music_button, extras?.getString("Apple Music"))
        setServiceButton(R.id.google_music_button, extras?.getString("Google Music"))
        setServiceButton(R.id.spotify_button, extras?.getString("Spotify"))
    }

    private fun setServiceButton(id: Int, url: String?) {
        val button = findViewById<TextView>(id)
        // A missing extra hides the button. Any present value, even an empty string, shows it and
        // opens the value with ACTION_VIEW.
        button.visibility = if (url == null) View.GONE else View.VISIBLE
        button.setOnClickListener {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            dismiss()
        }
    }

    fun setMediaItem(item: MediaItem) {
        mediaItem = item
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    fun setPlayInAppButtonListener(callback: PlayInAppCallback) {
        playInAppCallback = callback
    }
}
