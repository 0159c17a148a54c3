package com.talnotec.app.main.settings

import java.io.File

/**
 * The profile requests; results go to the presenter the provider was made with.
 */
interface UserSettingsProvider {

    fun updateUser(id: String?, firstName: String, lastName: String, username: String, avatar: File?, about: String)

    fun deleteUser(id: String?)

    fun keepUser(id: String?)

    fun validateUsername(username: String)

    fun unSubscribe()
}
