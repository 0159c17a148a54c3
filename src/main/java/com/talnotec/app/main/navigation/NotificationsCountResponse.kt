package com.talnotec.app.main.navigation

/**
 * The unread-notifications count of the signed-in user.
 */
class NotificationsCountResponse(val count: Int)
