/*
 * Splits the notifications presenter into the requests the screen makes (list, mark viewed, video)
 * and the on* callbacks through which the provider returns their outcomes.
 */
package com.talnotec.app.main.notifications

import com.talnotec.app.data.models.response.live.LiveVideo
import com.talnotec.app.data.models.response.main.NotificationsResponse

interface NotificationsPresenter {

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
