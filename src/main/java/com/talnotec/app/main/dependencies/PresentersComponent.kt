package com.talnotec.app.main.dependencies

import com.talnotec.app.main.notifications.NotificationsFragment
import dagger.Component

/**
 * Gives screens their presenters; built once by TalnoTecApp.
 */
@Component(modules = [PresentersModule::class])
interface PresentersComponent {
    fun inject(fragment: NotificationsFragment)
}
