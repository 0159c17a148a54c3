package com.talnotec.app.main.notifications

import com.talnotec.app.data.models.response.live.LiveVideo
import com.talnotec.app.data.models.response.main.NotificationsResponse

/**
 * Requests of the notifications screen, and the provider's results on their way back to it.
 */
interface NotificationsPresenter {

    /**
     * id "" with direction "" asks for the newest page; a last id with "prev" for older items,
     * a first id with "next" for newer ones.
     */
    fun getNotifications(id: String, direction: String)

    fun viewNotification(notificationId: Int)

    fun getVideoById(id: String)

    fun onDataReceived(notificationsResponse: NotificationsResponse, direction: String)

    fun onNotificationViewed(notificationId: Int)

    fun onVideoReceived(liveVideo: LiveVideo)

    fun onError(error: String)

    fun onAuthenticationError(error: String)

    fun onNoNetworkConnection()
}
