package com.talnotec.app.music

import com.talnotec.app.TalnoTecApp
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Fetches albums from the backend. The callbacks run on the main thread.
 */
class GigMusicProvider {

    private val apiService = TalnoTecApp.apiServiceInstance

    fun getAlbums(onSuccess: (List<Album>) -> Unit, onError: (Throwable) -> Unit): Subscription =
        apiService.getAlbums()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it.data ?: emptyList()) }, { onError(it) })

    /**
     * One album with its tracks.
     */
    fun getAlbum(albumId: String, onSuccess: (Album) -> Unit, onError: (Throwable) -> Unit): Subscription =
        apiService.getAlbum(albumId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ onSuccess(it) }, { onError(it) })
}
