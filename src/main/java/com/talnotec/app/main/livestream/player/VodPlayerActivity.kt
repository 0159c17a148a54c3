/*
 * Plays a single video whose URL arrives in the launching intent, by hosting a player fragment and
 * reacting to its playback callbacks. On a fresh start it builds the fragment from the
 * "url_to_play" extra and adds it to the content container with a fade. The screen closes when
 * playback completes. An error shows a dialog that closes the screen once dismissed. Other
 * playback events are ignored.
 */
package com.talnotec.app.main.livestream.player

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import com.talnotec.app.R
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.exoplayer.interfaces.PlayerCallback
import com.talnotec.exoplayer.ui.PlayerFragment

class VodPlayerActivity : FragmentActivity(), PlayerCallback {

    private lateinit var playerFragment: PlayerFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_player)

        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // fragment it already holds. playerFragment is then never assigned, and it also stays
        // unassigned when the extra is missing.
        if (savedInstanceState == null) intent.getStringExtra("url_to_play")?.let {
            playerFragment = PlayerFragment.newInstance(it)
            supportFragmentManager.beginTransaction()
                    .let { transaction ->
                        transaction.add(R.id.content_container, playerFragment, "player_fragment_tag")
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                        transaction.commit()
                    }
        }
    }

    override fun onVideoIdle() {
    }

    override fun onVideoPlay() {
    }

    override fun onVideoPause() {
    }

    override fun onVideoResume() {
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
    }

    override fun onVideoCompleted() {
        finish()
    }

    override fun onVideoError(exception: Exception?) {
        try {
            val errorDialog = ErrorDialog.newInstance(this)
            errorDialog.show()
            errorDialog.setErrorMessage("Can't play this video\n")

            // Dismissing the error dialog closes the player screen.
            errorDialog.setOnDismissListener { finish() }
        } catch (ex: Exception) {
            ex.message?.let { msg ->
                Log.e("Error dialog", msg)
            }
        }
    }
}
