/*
 * Loads photo pages through the API using a cursor, lastId, which moves to the last returned
 * photo's id after each non-empty page, and reports to a FanPhotosView on the main thread. All
 * requests go through the send extension. It subscribes on the io scheduler, tracks the
 * subscription in one CompositeSubscription, and turns failures into a reported error or a
 * no-network callback. unSubscribe cancels everything still pending.
 */
package com.talnotec.app.main.photos.fan

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

open class FanPhotosPresenterImpl @JvmOverloads constructor(
    private val photosView: FanPhotosView,
    private val firstIdToLoad: String = ""
) : FanPhotosPresenter {

    private val apiService = TalnoTecApp.apiServiceInstance
    protected val subscriptions = CompositeSubscription()
    /**
     * Starts at firstIdToLoad and is rewound to it whenever a refresh is requested.
     */
    private var lastId = firstIdToLoad

    override fun getPhotos(direction: String, isRefreshed: Boolean) {
        if (isRefreshed) {
            lastId = firstIdToLoad
        }
        photosView.showLoading()
        // Example: a page of 20 photos that is not the edge moves lastId to the 20th photo's id
        // and calls onPhotosReceived. An edge page calls onReachedEdge only if it has photos, then
        // always calls onNoPhotosAvailable.
        subscriptions.send(apiService.getPhotos(lastId, direction), "getPhotos", ::onRequestError, photosView::onNoNetworkConnection) { response ->
            photosView.hideLoading()
            val photos = response.data
            if (photos.isNotEmpty()) {
                lastId = photos[photos.size - 1].imageId
            }
            if (response.isEdge) {
                if (photos.isNotEmpty()) {
                    photosView.onReachedEdge(photos)
                }
                photosView.onNoPhotosAvailable()
            } else {
                photosView.onPhotosReceived(photos)
            }
        }
    }

    override fun getPhoto(photoId: String) {
        subscriptions.send(apiService.getPhoto(photoId), "getPhoto", ::onRequestError, photosView::onNoNetworkConnection, photosView::onPhotoReceived)
    }

    /**
     * Hides the loader in every case. Unauthorized failures go to onAuthenticationError, which
     * does nothing unless the view overrides it, and all others go to the overridable showError.
     */
    private fun onRequestError(e: Throwable, message: String) {
        photosView.hideLoading()
        if (Utils.isUnauthorizedRequest(e)) {
            photosView.onAuthenticationError(e.message)
        } else {
            showError(message)
        }
    }

    protected open fun showError(message: String) = photosView.onPhotosError(message)

    /**
     * clear() cancels all tracked requests but leaves the CompositeSubscription usable for later
     * calls.
     */
    override fun unSubscribe() = subscriptions.clear()
}

internal fun <T> CompositeSubscription.send(
    request: Observable<T>, where: String, onError: (Throwable, String) -> Unit, onNoNetwork: () -> Unit, next: (T) -> Unit
) {
    add(request.subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(object : CustomObserver<T>() {
            override fun onNext(response: T) = next(response)

            override fun onCompleted() {
            }

            // The same fresh UUID goes into the exception report and the message shown to the
            // user, so the two can be matched; where labels the call in the report.
            override fun onCustomError(e: Throwable) {
                val uuid = UUID.randomUUID().toString()
                Utils.sendExceptionDetailsToFirebase(e, uuid, where)
                onError(e, Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
            }

            override fun onNoNetworkConnection() = onNoNetwork()
        }))
}
