/*
 * Declares what the notifications screen must handle: toggling loading, showing fetched pages,
 * marking rows viewed, opening a received video, showing errors and reacting to a broadcast
 * intent.
 */
package com.talnotec.app.main.notifications

import android.content.Intent
import com.talnotec.app.data.models.response.live.LiveVideo
import com.talnotec.app.data.models.response.main.NotificationsResponse

interface NotificationsView {

    fun showLoading()

    fun hideLoading()

    fun onDataReceived(notificationsResponse: NotificationsResponse, direction: String)

    fun onNotificationViewed(notificationId: Int)

    fun onVideoReceived(liveVideo: LiveVideo)

    fun onError(error: String)

    fun onAuthenticationError(error: String)

    fun onNoNetworkConnection()

    fun onBroadcastReceived(intent: Intent)
}
