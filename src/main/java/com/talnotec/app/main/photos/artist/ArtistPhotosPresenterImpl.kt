package com.talnotec.app.main.photos.artist

import com.google.gson.JsonObject
import com.talnotec.app.main.photos.fan.FanPhotosPresenterImpl
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * The artist's gallery: the same pages as the fans', plus deleting a photo.
 */
class ArtistPhotosPresenterImpl(private val artistView: ArtistPhotosView) :
    FanPhotosPresenterImpl(artistView), ArtistPhotosPresenter {

    override fun deletePhoto(photoId: String) {
        val subscription = TalnoTecApp.apiServiceInstance.deletePhoto(photoId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<JsonObject>() {
                override fun onNext(response: JsonObject) {
                    artistView.onPhotoDeleted(photoId)
                }

                override fun onCompleted() {
                }

                override fun onCustomError(e: Throwable) {
                    val uuid = UUID.randomUUID().toString()
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "deletePhoto")
                    artistView.onPhotoDeleteError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                }

                override fun onNoNetworkConnection() {
                    artistView.onNoNetworkConnection()
                }
            })
        add(subscription)
    }

    override fun showError(message: String) {
        artistView.onError(message)
    }
}
