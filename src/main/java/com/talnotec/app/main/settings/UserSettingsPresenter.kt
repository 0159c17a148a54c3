package com.talnotec.app.main.settings

import com.talnotec.app.data.models.response.homefeed.DeleteUserResponse
import com.talnotec.app.data.models.response.settings.ModifyUserResponse
import com.talnotec.app.data.models.response.settings.UserValidationResponse
import java.io.File

/**
 * Requests of the profile screen, and the provider's results on their way back to it.
 */
interface UserSettingsPresenter {

    fun unSubscribe()

    /**
     * avatar is null when the picture is unchanged.
     */
    fun updateUser(id: String?, firstName: String, lastName: String, username: String, avatar: File?, about: String)

    /**
     * Asks for the account's deletion, or keeps the account when its deletion is already pending.
     */
    fun deleteUser(id: String?)

    fun isUsernameValid(username: String)

    fun onUserModified(response: ModifyUserResponse)

    fun onUserDeleted(response: DeleteUserResponse?)

    fun onValidateUserName(response: UserValidationResponse)

    fun onError(throwable: Throwable?)

    fun onNoNetwork()
}
