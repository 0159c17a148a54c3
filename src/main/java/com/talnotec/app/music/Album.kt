/*
 * Mutable holders for the album and track data the music endpoints return. Every field may be null
 * except ratio, which defaults to 1, and duration, which defaults to 0.
 */
package com.talnotec.app.music

class Album {
    var id: String? = null
    var title: String? = null
    var cover: String? = null
    var ratio: Float = 1f
    var date: String? = null
    var tracks: List<Track>? = null
}

class Track {
    var id: String? = null
    var title: String? = null
    var url: String? = null
    var duration: Long = 0
    var rate: String? = null
    var appleMusic: String? = null
    var googleMusic: String? = null
    var spotify: String? = null
}

class AlbumsResponse {
    var data: List<Album>? = null
}
