/*
 * Dagger component, built from PresentersModule, that injects a NotificationsFragment's
 * dependencies.
 */
package com.talnotec.app.main.dependencies

import com.talnotec.app.main.notifications.NotificationsFragment
import dagger.Component

@Component(modules = [PresentersModule::class])
interface PresentersComponent {
    fun inject(fragment: NotificationsFragment)
}
