/*
 * Callbacks the settings presenter uses to update the screen: loading state, user data, request
 * results and failures. The delete response and the error Throwable may both be null.
 */
package com.talnotec.app.main.settings

import com.talnotec.app.data.models.response.homefeed.DeleteUserResponse
import com.talnotec.app.data.models.response.settings.ModifyUserResponse
import com.talnotec.app.data.models.response.settings.UserResponse
import com.talnotec.app.data.models.response.settings.UserValidationResponse

interface UserSettingsView {

    fun onUserReceived(userResponse: UserResponse)

    fun onNoNetwork()

    fun onUserModified(response: ModifyUserResponse)

    fun onUserDeleted(response: DeleteUserResponse?)

    fun onValidateUserName(validationResponse: UserValidationResponse)

    fun onError(throwable: Throwable?)

    fun showLoading()

    fun hideLoading()
}
