package com.talnotec.app.main.mainActivity

/**
 * Implemented by the screens that play videos while music may be playing: pauses the music.
 */
interface MusicControl {
    fun pauseMedia()
}
