/*
 * Connects the notifications screen to NotificationsProviderImpl. Request methods go straight to
 * the provider, and the provider calls back into the on* methods, which pass results to the view.
 * The view is attached after construction through setNotificationsView, and until then the
 * null-safe calls drop every callback. Only getVideoById shows loading, but the error, auth-error
 * and no-network callbacks hide it whichever request they came from.
 */
package com.talnotec.app.main.notifications

import com.talnotec.app.data.models.response.live.LiveVideo
import com.talnotec.app.data.models.response.main.NotificationsResponse
import javax.inject.Inject

class NotificationsPresenterImpl @Inject constructor() : NotificationsPresenter {

    private var notificationsView: NotificationsView? = null

    /**
     * The provider receives this presenter at construction and calls back into it on the main
     * thread.
     */
    private val notificationsProvider: NotificationsProvider = NotificationsProviderImpl(this)

    fun setNotificationsView(view: NotificationsView) {
        notificationsView = view
    }

    override fun getNotifications(id: String, direction: String) {
        notificationsProvider.getNotifications(id, direction)
    }

    override fun viewNotification(notificationId: Int) {
        notificationsProvider.viewNotification(notificationId)
    }

    override fun getVideoById(id: String) {
        notificationsView?.showLoading()
        notificationsProvider.getVideoById(id)
    }

    override fun onDataReceived(notificationsResponse: NotificationsResponse, direction: String) {
        notificationsView?.onDataReceived(notificationsResponse, direction)
    }

    override fun onNotificationViewed(notificationId: Int) {
        notificationsView?.onNotificationViewed(notificationId)
    }

    override fun onVideoReceived(liveVideo: LiveVideo) {
        // Hides loading before handing over the video, ending the state that getVideoById showed.
        notificationsView?.hideLoading()
        notificationsView?.onVideoReceived(liveVideo)
    }

    override fun onError(error: String) {
        notificationsView?.hideLoading()
        notificationsView?.onError(error)
    }

    override fun onAuthenticationError(error: String) {
        notificationsView?.hideLoading()
        notificationsView?.onAuthenticationError(error)
    }

    override fun onNoNetworkConnection() {
        notificationsView?.hideLoading()
        notificationsView?.onNoNetworkConnection()
    }
}
