package com.talnotec.app.music

/**
 * Implemented by the activities that host music fragments. The connection exists from the
 * activity's construction, so a fragment reads it when it attaches.
 */
interface MediaConnectionProvider {
    val mediaConnection: MediaBrowserConnection
}
