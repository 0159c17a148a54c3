package com.talnotec.app.main.notifications

/**
 * The notifications requests; results go to the presenter the provider was made with.
 */
interface NotificationsProvider {

    fun getNotifications(id: String, direction: String)

    fun viewNotification(notificationId: Int)

    fun getVideoById(id: String)
}
