/*
 * Network operations for user settings; their results come back through the presenter given to the
 * implementation, not through return values.
 */
package com.talnotec.app.main.settings

import java.io.File

interface UserSettingsProvider {

    fun updateUser(id: String?, firstName: String, lastName: String, username: String, avatar: File?, about: String)

    fun deleteUser(id: String?)

    fun keepUser(id: String?)

    fun validateUsername(username: String)

    fun unSubscribe()
}
