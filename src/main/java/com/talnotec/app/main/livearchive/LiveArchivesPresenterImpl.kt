package com.talnotec.app.main.livearchive

import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.live.DeleteLiveVideoResponse
import com.talnotec.app.data.models.response.live.LiveVideo
import com.talnotec.app.data.models.response.live.LiveVideoResponse
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Sends the live archive requests and reports each result to the view on the main thread.
 */
class LiveArchivesPresenterImpl(private val view: LiveArchivesView) : LiveArchivesPresenter {

    private val apiService = TalnoTecApp.apiServiceInstance
    private val compositeSubscription = CompositeSubscription()

    override fun getVideos(direction: String, lastId: String) {
        view.showLoading()
        val subscription = apiService.getLiveVideos(direction, lastId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<LiveVideoResponse>() {
                override fun onNext(response: LiveVideoResponse) {
                    view.hideLoading()
                    view.onVideosReceived(response)
                }

                override fun onCompleted() {
                }

                override fun onCustomError(e: Throwable) {
                    view.hideLoading()
                    view.onError(errorMessage(e, "getLiveVideos"))
                }

                override fun onNoNetworkConnection() {
                    view.onNoNetworkConnection()
                }
            })
        compositeSubscription.add(subscription)
    }

    override fun getVideo(assetId: String) {
        val subscription = apiService.getLiveVideo(assetId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<LiveVideo>() {
                override fun onNext(video: LiveVideo) {
                    view.onVideoReceived(video)
                }

                override fun onCompleted() {
                }

                override fun onCustomError(e: Throwable) {
                    view.onError(errorMessage(e, "getLiveVideo"))
                }

                override fun onNoNetworkConnection() {
                    view.onNoNetworkConnection()
                }
            })
        compositeSubscription.add(subscription)
    }

    override fun changeVideoVisibility(id: String, title: String?, rate: String?, publicParameter: Boolean, position: Int) {
        val subscription = apiService.modifyLiveVideo(id, title, rate, publicParameter)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<DeleteLiveVideoResponse>() {
                override fun onNext(response: DeleteLiveVideoResponse) {
                    view.onVideoVisibilityChanged(response, position, rate, publicParameter)
                }

                override fun onCompleted() {
                }

                override fun onCustomError(e: Throwable) {
                    view.onVideoVisibilityError(errorMessage(e, "modifyLiveVideo"), position, rate, publicParameter)
                }

                // The change was already shown, so it is undone like any other failure.
                override fun onNoNetworkConnection() {
                    view.onVideoVisibilityError(
                        TalnoTecApp.instance.getString(R.string.snackbar_no_internet), position, rate, publicParameter
                    )
                }
            })
        compositeSubscription.add(subscription)
    }

    override fun deleteVideo(id: String, position: Int) {
        val subscription = apiService.deleteLiveVideo(id)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<DeleteLiveVideoResponse>() {
                override fun onNext(response: DeleteLiveVideoResponse) {
                    view.onVideoDeleted(response, position)
                }

                override fun onCompleted() {
                }

                override fun onCustomError(e: Throwable) {
                    view.onError(errorMessage(e, "deleteLiveVideo"))
                }

                override fun onNoNetworkConnection() {
                    view.onNoNetworkConnection()
                }
            })
        compositeSubscription.add(subscription)
    }

    private fun errorMessage(e: Throwable, where: String): String {
        val uuid = UUID.randomUUID().toString()
        Utils.sendExceptionDetailsToFirebase(e, uuid, where)
        return Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid")
    }

    override fun unSubscribe() {
        compositeSubscription.clear()
    }
}
