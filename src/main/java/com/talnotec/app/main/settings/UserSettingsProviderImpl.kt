/*
 * Sends user settings requests on the io scheduler and delivers each result to the presenter on
 * the main thread. Every subscription is tracked in one CompositeSubscription, so unSubscribe can
 * cancel them all. Profile updates are sent as multipart, with each text field as a text/plain
 * part and the avatar, if given, as a file part. Every failure is logged, reported with a new UUID
 * and passed to presenter.onError.
 */
package com.talnotec.app.main.settings

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.homefeed.DeleteUserResponse
import com.talnotec.app.data.models.response.settings.ModifyUserResponse
import com.talnotec.app.data.models.response.settings.UserValidationResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.io.File
import java.util.UUID
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class UserSettingsProviderImpl(
    private val presenter: UserSettingsPresenter
) : UserSettingsProvider {

    private val mApiService: ApiService = TalnoTecApp.apiServiceInstance
    private val mCompositeSubscription = CompositeSubscription()

    override fun updateUser(id: String?, firstName: String, lastName: String, username: String, avatar: File?, about: String) {
        val avatarPart = avatar?.let {
            MultipartBody.Part.createFormData("avatar", it.name, it.asRequestBody("image/*".toMediaTypeOrNull()))
        }
        request(
            mApiService.updateUser(id, textPart(firstName), textPart(lastName), textPart(username), textPart(about), avatarPart),
            "updateUser"
        ) { presenter.onUserModified(it) }
    }

    override fun deleteUser(id: String?) {
        request(mApiService.deleteUser(id), "deleteUser") { presenter.onUserDeleted(it) }
    }

    /**
     * keepUser reports through onUserDeleted too, so the presenter cannot tell the two apart by
     * callback.
     */
    override fun keepUser(id: String?) {
        request(mApiService.keepUser(id), "keepUser") { presenter.onUserDeleted(it) }
    }

    override fun validateUsername(username: String) {
        request(mApiService.validateUsername(username), "validateUsername") { presenter.onValidateUserName(it) }
    }

    override fun unSubscribe() {
        mCompositeSubscription.clear()
    }

    private fun textPart(text: String) = text.toRequestBody("text/plain".toMediaTypeOrNull())

    /**
     * Shared pipeline for every call: where names the call in the debug log, and, with this class
     * name appended, in the exception report.
     */
    private fun <T> request(observable: Observable<T>, where: String, onResult: (T) -> Unit) {
        val subscription = observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<T>() {
                override fun onNext(result: T) {
                    onResult(result)
                }

                override fun onCompleted() {
                }

                // No user-facing message is built here; presenter.onError receives the raw
                // Throwable.
                override fun onCustomError(e: Throwable) {
                    TalnoTecLogger.d(TAG, "$where failed", e)
                    Utils.sendExceptionDetailsToFirebase(e, UUID.randomUUID().toString(), "$where-UserSettingsProviderImpl")
                    presenter.onError(e)
                }

                override fun onNoNetworkConnection() {
                    presenter.onNoNetwork()
                }
            })
        // Tracked only after subscribing, so unSubscribe cancels it if the screen goes away before
        // the answer arrives.
        mCompositeSubscription.add(subscription)
    }

    companion object {
        private const val TAG = "UserSettingsProvider"
    }
}
