package com.talnotec.app.main.notifications

import android.content.Intent
import com.talnotec.app.data.models.response.live.LiveVideo
import com.talnotec.app.data.models.response.main.NotificationsResponse

/**
 * The notifications screen as its presenter sees it.
 */
interface NotificationsView {

    fun showLoading()

    fun hideLoading()

    /**
     * direction is the one the page was requested with: "" (first page), "prev" or "next".
     */
    fun onDataReceived(notificationsResponse: NotificationsResponse, direction: String)

    fun onNotificationViewed(notificationId: Int)

    fun onVideoReceived(liveVideo: LiveVideo)

    fun onError(error: String)

    fun onAuthenticationError(error: String)

    fun onNoNetworkConnection()

    fun onBroadcastReceived(intent: Intent)
}
