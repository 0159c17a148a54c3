/*
 * Lets whatever implements it hand out its shared MediaBrowserConnection.
 */
package com.talnotec.app.music

interface MediaConnectionProvider {
    val mediaConnection: MediaBrowserConnection
}
