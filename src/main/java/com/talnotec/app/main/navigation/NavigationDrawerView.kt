/*
 * Declares how the drawer presenter hands back a notifications count or an error message.
 */
package com.talnotec.app.main.navigation

interface NavigationDrawerView {
    fun updateNotificationsCounts(notificationsCount: Int)
    fun onErrorNotificationsCount(errorMessage: String)
}
