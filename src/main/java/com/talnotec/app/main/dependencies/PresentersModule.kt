/*
 * Dagger module that binds the NotificationsPresenter interface to NotificationsPresenterImpl, so
 * anything injecting the interface receives the injected implementation.
 */
package com.talnotec.app.main.dependencies

import com.talnotec.app.main.notifications.NotificationsPresenter
import com.talnotec.app.main.notifications.NotificationsPresenterImpl
import dagger.Module
import dagger.Provides

@Module
class PresentersModule {
    @Provides
    fun provideNotificationsPresenter(presenter: NotificationsPresenterImpl): NotificationsPresenter = presenter
}
