/*
 * Base fragment that holds a player and manages audio focus through the legacy AudioManager API.
 * It routes focus gain and loss, whether permanent or transient, to abstract hooks for subclasses,
 * and it gives focus up when the fragment is destroyed.
 */
package com.talnotec.exoplayer.ui

import android.content.Context
import android.media.AudioManager
import androidx.fragment.app.Fragment
import com.talnotec.exoplayer.player.TalnoTecExoPlayer

abstract class BasePlayerFragment : Fragment(), AudioManager.OnAudioFocusChangeListener {

    var player: TalnoTecExoPlayer? = null

    /**
     * Looked up on each access, so it is null while the fragment has no activity.
     */
    private val audioManager: AudioManager?
        get() = activity?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

    abstract fun onAudioFocusGained()

    abstract fun onAudioFocusLost()

    @Suppress("DEPRECATION")
    fun requestAudioFocus(): Boolean {
        // Returns false when there is no activity, because the null manager makes the comparison
        // fail.
        return audioManager?.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) ==
                AudioManager.AUDIOFOCUS_REQUEST_GRANTED
    }

    @Suppress("DEPRECATION")
    fun releaseAudioFocus() {
        audioManager?.abandonAudioFocus(this)
    }

    override fun onAudioFocusChange(focusChange: Int) {
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN -> onAudioFocusGained()
            // AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK matches no branch and is ignored.
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> onAudioFocusLost()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Abandoning focus on destroy stops the fragment from receiving focus changes after it is
        // gone.
        releaseAudioFocus()
    }
}
