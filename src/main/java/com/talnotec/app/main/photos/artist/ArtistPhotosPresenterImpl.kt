/*
 * Reuses the fan paging presenter and adds deletion. The delete request goes through the shared
 * send helper and, on success, reports back the id that was requested. Request errors are routed
 * to onError instead of onPhotosError.
 */
package com.talnotec.app.main.photos.artist

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.main.photos.fan.FanPhotosPresenterImpl
import com.talnotec.app.main.photos.fan.send

class ArtistPhotosPresenterImpl(private val artistView: ArtistPhotosView) :
    FanPhotosPresenterImpl(artistView), ArtistPhotosPresenter {

    override fun deletePhoto(photoId: String) {
        subscriptions.send(TalnoTecApp.apiServiceInstance.deletePhoto(photoId), "deletePhoto",
            { _, message -> artistView.onPhotoDeleteError(message) }, artistView::onNoNetworkConnection) {
            artistView.onPhotoDeleted(photoId)
        }
    }

    override fun showError(message: String) = artistView.onError(message)
}
