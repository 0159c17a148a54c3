package com.talnotec.app.music

/**
 * Told when the media service connects and disconnects.
 */
interface OnServiceConnection {
    fun onConnected()

    fun onDisconnected()
}
