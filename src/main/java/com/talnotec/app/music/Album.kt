package com.talnotec.app.music

/**
 * A music album as the backend sends it. ratio is the cover's width over its height; tracks come
 * only with a single album.
 */
class Album {
    var id: String? = null
    var title: String? = null
    var cover: String? = null
    var ratio: Float = 1f
    var date: String? = null
    var tracks: List<Track>? = null
}

/**
 * One track. url is the audio stream; rate "0" = free, "1" = premium; duration in milliseconds.
 * The store links are optional.
 */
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
