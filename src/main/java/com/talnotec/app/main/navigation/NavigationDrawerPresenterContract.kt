/*
 * Declares the drawer presenter's two calls: fetch the notifications count, and cancel pending
 * requests.
 */
package com.talnotec.app.main.navigation

interface NavigationDrawerPresenterContract {
    fun getNotificationsCount()
    fun unSubscribe()
}
