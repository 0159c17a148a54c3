/*
 * Declares one call that marks a single notification, by id, as viewed.
 */
package com.talnotec.app.main.notifications

interface NotificationMarker {
    fun markNotificationAsViewed(id: Int)
}
