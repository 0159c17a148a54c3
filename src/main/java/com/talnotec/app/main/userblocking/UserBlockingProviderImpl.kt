package com.talnotec.app.main.userblocking

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.authentication.MessageResponse
import com.talnotec.app.logs.TalnoTecLogger
import com.talnotec.app.network.ApiService
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

/**
 * Sends block and unblock requests and tells the presenter the outcome on the main thread. It needs
 * no Context, so it can be made before its presenter is attached. An error while offline is told
 * as a failure without a message.
 */
class UserBlockingProviderImpl(private val presenter: UserBlockingPresenter) : UserBlockingProvider {

    private val TAG = "UserBlockingProviderImpl"

    private val mApiService: ApiService by lazy { TalnoTecApp.apiServiceInstance }

    override fun blockUser(userId: String) {
        request(mApiService.blockUser(userId), "blockUser", { presenter.onUserSuccessfullyBlocked(userId) },
                { presenter.onFailedToBlockUser(userId, it) })
    }

    override fun unblockUser(userId: String) {
        request(mApiService.unblockUser(userId), "unblockUser", { presenter.onUserSuccessfullyUnblocked(userId) },
                { presenter.onFailedToUnblockUser(userId, it) })
    }

    private fun request(observable: Observable<MessageResponse>, where: String, onResult: () -> Unit,
                        onError: (String?) -> Unit) {
        observable
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<MessageResponse>() {
                override fun onCompleted() {
                    TalnoTecLogger.d(TAG, "$where onCompleted")
                }

                override fun onNext(response: MessageResponse) {
                    onResult()
                }

                override fun onCustomError(e: Throwable) {
                    val uuid = UUID.randomUUID().toString()
                    onError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "$where-UserBlockingProviderImpl")
                }

                override fun onNoNetworkConnection() {
                    onError(null)
                }
            })
    }
}
