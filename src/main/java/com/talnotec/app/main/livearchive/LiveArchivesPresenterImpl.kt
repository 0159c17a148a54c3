/*
 * Runs live archive API calls through the shared send helper and keeps every subscription in one
 * composite, which unSubscribe clears. Each result or failure becomes a LiveArchivesView callback.
 */
package com.talnotec.app.main.livearchive

import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.main.photos.fan.send
import rx.subscriptions.CompositeSubscription

class LiveArchivesPresenterImpl(private val view: LiveArchivesView) : LiveArchivesPresenter {

    private val apiService = TalnoTecApp.apiServiceInstance
    private val subscriptions = CompositeSubscription()

    override fun getVideos(direction: String, lastId: String) {
        // Only the list fetch drives the loading indicator; the single-video, visibility and
        // delete calls never show it.
        view.showLoading()
        subscriptions.send(apiService.getLiveVideos(direction, lastId), "getLiveVideos", { _, message ->
            view.hideLoading()
            view.onError(message)
        }, view::onNoNetworkConnection) {
            view.hideLoading()
            view.onVideosReceived(it)
        }
    }

    override fun getVideo(assetId: String) {
        subscriptions.send(apiService.getLiveVideo(assetId), "getLiveVideo", ::onError, view::onNoNetworkConnection, view::onVideoReceived)
    }

    override fun changeVideoVisibility(id: String, title: String?, rate: String?, publicParameter: Boolean, position: Int) {
        // Both failure paths report through onVideoVisibilityError with the position, rate and
        // flag that were requested; the no-network path uses the no-internet string as its
        // message.
        val undo = { message: String -> view.onVideoVisibilityError(message, position, rate, publicParameter) }
        subscriptions.send(apiService.modifyLiveVideo(id, title, rate, publicParameter), "modifyLiveVideo", { _, message -> undo(message) },
            { undo(TalnoTecApp.instance.getString(R.string.snackbar_no_internet)) }) {
            view.onVideoVisibilityChanged(it, position, rate, publicParameter)
        }
    }

    override fun deleteVideo(id: String, position: Int) {
        subscriptions.send(apiService.deleteLiveVideo(id), "deleteLiveVideo", ::onError, view::onNoNetworkConnection) {
            view.onVideoDeleted(it, position)
        }
    }

    /**
     * The Throwable is dropped; only the message reaches the view.
     */
    private fun onError(e: Throwable, message: String) = view.onError(message)

    override fun unSubscribe() = subscriptions.clear()
}
