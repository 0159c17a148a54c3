/*
 * Told by MediaBrowserConnection when its media controller becomes available or is lost.
 */
package com.talnotec.app.music

interface OnServiceConnection {
    fun onConnected()

    fun onDisconnected()
}
