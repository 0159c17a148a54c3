/*
 * Asks its own NavigationDrawerProviderImpl for the notifications count and passes the outcome to
 * the view: the count on success, and only the message on failure. unSubscribe cancels pending
 * provider requests, after which their results no longer reach the view.
 */
package com.talnotec.app.main.navigation

class NavigationDrawerPresenter(private val view: NavigationDrawerView) : NavigationDrawerPresenterContract {

    private val provider: NavigationDrawerProvider = NavigationDrawerProviderImpl()

    override fun getNotificationsCount() {
        provider.getNotificationsCount(object : NavigationDrawerProvider.NotificationsCountResult {
            override fun onSuccess(notificationsCount: Int) {
                view.updateNotificationsCounts(notificationsCount)
            }

            override fun onError(throwable: Throwable, message: String) {
                view.onErrorNotificationsCount(message)
            }
        })
    }

    override fun unSubscribe() {
        provider.unSubscribe()
    }
}
