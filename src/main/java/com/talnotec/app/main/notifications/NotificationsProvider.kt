/*
 * Declares the notifications screen's three API requests; their results come back through the
 * presenter.
 */
package com.talnotec.app.main.notifications

interface NotificationsProvider {

    fun getNotifications(id: String, direction: String)

    fun viewNotification(notificationId: Int)

    fun getVideoById(id: String)
}
