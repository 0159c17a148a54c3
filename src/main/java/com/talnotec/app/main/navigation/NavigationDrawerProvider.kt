/*
 * Defines the drawer's data source. Environment and notifications-count requests report their
 * outcomes through the nested callback interfaces, and unSubscribe cancels requests that are still
 * pending.
 */
package com.talnotec.app.main.navigation

import com.talnotec.app.data.models.response.main.EnvironmentResponse

interface NavigationDrawerProvider {

    fun getEnvironment(callback: EnvironmentFetchResult)

    fun getNotificationsCount(callback: NotificationsCountResult)

    fun unSubscribe()

    interface EnvironmentFetchResult {
        fun onSuccess(environmentResponse: EnvironmentResponse)
        fun onError(throwable: Throwable, message: String)
    }

    interface NotificationsCountResult {
        fun onSuccess(notificationsCount: Int)
        fun onError(throwable: Throwable, message: String)
    }
}
