/*
 * Fetches the album list or one album through the shared ApiService. The request runs on the IO
 * scheduler, and the result or error is delivered on the main thread. An album list without data
 * reaches onSuccess as an empty list.
 */
package com.talnotec.app.music

import com.talnotec.app.TalnoTecApp
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

class GigMusicProvider {

    private val apiService = TalnoTecApp.apiServiceInstance

    fun getAlbums(onSuccess: (List<Album>) -> Unit, onError: (Throwable) -> Unit) =
        apiService.getAlbums().onMain({ onSuccess(it.data ?: emptyList()) }, onError)

    fun getAlbum(albumId: String, onSuccess: (Album) -> Unit, onError: (Throwable) -> Unit) =
        apiService.getAlbum(albumId).onMain(onSuccess, onError)

    /**
     * Subscribing here starts the request at once; the returned Subscription lets the caller
     * cancel it.
     */
    private fun <T> Observable<T>.onMain(onSuccess: (T) -> Unit, onError: (Throwable) -> Unit) =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ onSuccess(it) }, { onError(it) })
}
