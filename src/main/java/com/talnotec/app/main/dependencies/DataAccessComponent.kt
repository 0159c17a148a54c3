/*
 * Dagger component that uses DataAccessModule to inject a SettingsFragment's dependencies.
 */
package com.talnotec.app.main.dependencies

import com.talnotec.app.main.settings.SettingsFragment
import dagger.Component

@Component(modules = [DataAccessModule::class])
interface DataAccessComponent {
    fun inject(fragment: SettingsFragment)
}
