package com.talnotec.app.main.dependencies

import com.talnotec.app.main.settings.SettingsFragment
import dagger.Component

/**
 * Gives screens the providers that reach the backend.
 */
@Component(modules = [DataAccessModule::class])
interface DataAccessComponent {
    fun inject(fragment: SettingsFragment)
}
