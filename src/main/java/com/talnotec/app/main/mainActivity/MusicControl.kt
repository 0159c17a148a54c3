/*
 * Lets callers pause playback. MusicHostActivity forwards the pause to its transport controls.
 */
package com.talnotec.app.main.mainActivity

interface MusicControl {
    fun pauseMedia()
}
