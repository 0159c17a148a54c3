package com.talnotec.app.main.navigation

/**
 * Fetches the unread-notifications count for the drawer and the toolbar badge.
 */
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
