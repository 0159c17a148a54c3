package com.talnotec.app.main.photos.fan

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.main.homefeed.data.GalleryImage
import com.talnotec.app.main.photos.PhotosResponse
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Pages through the gallery. Each page continues after the last photo received; a refresh starts
 * again at firstIdToLoad ("" = the newest photo).
 */
open class FanPhotosPresenterImpl @JvmOverloads constructor(
    private val photosView: FanPhotosView,
    private val firstIdToLoad: String = ""
) : FanPhotosPresenter {

    private val apiService = TalnoTecApp.apiServiceInstance
    private val compositeSubscription = CompositeSubscription()
    private var lastId = firstIdToLoad

    override fun getPhotos(direction: String, isRefreshed: Boolean) {
        if (isRefreshed) {
            lastId = firstIdToLoad
        }
        photosView.showLoading()
        val subscription = apiService.getPhotos(lastId, direction)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<PhotosResponse>() {
                override fun onNext(response: PhotosResponse) {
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

                override fun onCompleted() {
                }

                override fun onCustomError(e: Throwable) {
                    onRequestError(e, "getPhotos")
                }

                override fun onNoNetworkConnection() {
                    photosView.onNoNetworkConnection()
                }
            })
        compositeSubscription.add(subscription)
    }

    override fun getPhoto(photoId: String) {
        val subscription = apiService.getPhoto(photoId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<GalleryImage>() {
                override fun onNext(photo: GalleryImage) {
                    photosView.onPhotoReceived(photo)
                }

                override fun onCompleted() {
                }

                override fun onCustomError(e: Throwable) {
                    onRequestError(e, "getPhoto")
                }

                override fun onNoNetworkConnection() {
                    photosView.onNoNetworkConnection()
                }
            })
        compositeSubscription.add(subscription)
    }

    /**
     * Loading is hidden before the error is shown, so no spinner stays over the error.
     */
    protected fun onRequestError(e: Throwable, where: String) {
        photosView.hideLoading()
        val uuid = UUID.randomUUID().toString()
        Utils.sendExceptionDetailsToFirebase(e, uuid, where)
        if (Utils.isUnauthorizedRequest(e)) {
            photosView.onAuthenticationError(e.message)
        } else {
            showError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
        }
    }

    protected open fun showError(message: String) {
        photosView.onPhotosError(message)
    }

    protected fun add(subscription: rx.Subscription) {
        compositeSubscription.add(subscription)
    }

    override fun unSubscribe() {
        compositeSubscription.clear()
    }
}
