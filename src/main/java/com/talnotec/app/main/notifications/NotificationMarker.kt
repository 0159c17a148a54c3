package com.talnotec.app.main.notifications

/**
 * Marks a notification as viewed on the server, e.g. when its push message was tapped.
 */
interface NotificationMarker {
    fun markNotificationAsViewed(id: Int)
}
