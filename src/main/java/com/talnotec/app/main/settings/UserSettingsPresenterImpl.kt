/*
 * Sits between the settings view and UserSettingsProviderImpl, which it creates with itself as the
 * callback target. Update and delete show the loader, and their callbacks hide it. Username
 * validation neither shows nor hides it.
 */
package com.talnotec.app.main.settings

import com.talnotec.app.data.models.response.homefeed.DeleteUserResponse
import com.talnotec.app.data.models.response.settings.ModifyUserResponse
import com.talnotec.app.data.models.response.settings.UserValidationResponse
import com.talnotec.app.utility.UserDetails
import java.io.File

class UserSettingsPresenterImpl(private val view: UserSettingsView) : UserSettingsPresenter {

    private val provider: UserSettingsProvider = UserSettingsProviderImpl(this)

    override fun unSubscribe() {
        provider.unSubscribe()
    }

    override fun updateUser(id: String?, firstName: String, lastName: String, username: String, avatar: File?, about: String) {
        view.showLoading()
        provider.updateUser(id, firstName, lastName, username, avatar, about)
    }

    override fun deleteUser(id: String?) {
        view.showLoading()
        // With no deletion date set, the action sends deleteUser; with a date already set, the
        // same action sends keepUser. Both answers arrive through onUserDeleted.
        if (UserDetails.getInstance().user.deletionDate == null) {
            provider.deleteUser(id)
        } else {
            provider.keepUser(id)
        }
    }

    override fun isUsernameValid(username: String) {
        provider.validateUsername(username)
    }

    override fun onUserModified(response: ModifyUserResponse) {
        view.hideLoading()
        view.onUserModified(response)
    }

    override fun onUserDeleted(response: DeleteUserResponse?) {
        view.hideLoading()
        view.onUserDeleted(response)
    }

    override fun onValidateUserName(response: UserValidationResponse) {
        view.onValidateUserName(response)
    }

    /**
     * Errors and no-network also hide the loader, even after a validation call that never showed
     * it.
     */
    override fun onError(throwable: Throwable?) {
        view.hideLoading()
        view.onError(throwable)
    }

    override fun onNoNetwork() {
        view.hideLoading()
        view.onNoNetwork()
    }
}
