/*
 * Contract between the settings view and its network provider. The request methods start calls,
 * and the on-methods are the provider's callbacks back into the presenter. A null id is accepted
 * for update and delete.
 */
package com.talnotec.app.main.settings

import com.talnotec.app.data.models.response.homefeed.DeleteUserResponse
import com.talnotec.app.data.models.response.settings.ModifyUserResponse
import com.talnotec.app.data.models.response.settings.UserValidationResponse
import java.io.File

interface UserSettingsPresenter {

    fun unSubscribe()

    fun updateUser(id: String?, firstName: String, lastName: String, username: String, avatar: File?, about: String)

    fun deleteUser(id: String?)

    fun isUsernameValid(username: String)

    fun onUserModified(response: ModifyUserResponse)

    fun onUserDeleted(response: DeleteUserResponse?)

    fun onValidateUserName(response: UserValidationResponse)

    fun onError(throwable: Throwable?)

    fun onNoNetwork()
}
