/*
 * Carries the notifications count read from the API response.
 */
package com.talnotec.app.main.navigation

class NotificationsCountResponse(val count: Int)
