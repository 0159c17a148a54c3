/*
 * Sends block and unblock calls through the app's shared API service and reports each result to
 * the presenter given at construction. Both requests go into one subscription set. Each request
 * has a tag naming the call site. The first failure handler forwards the message it receives, and
 * the second reports the failure with a null message.
 */
package com.talnotec.app.main.userblocking

import com.talnotec.app.TalnoTecApp
import com.talnotec.app.main.photos.fan.send
import rx.subscriptions.CompositeSubscription

class UserBlockingProviderImpl(private val presenter: UserBlockingPresenter) : UserBlockingProvider {

    private val subscriptions = CompositeSubscription()

    /**
     * userId is captured in every callback, so each result names the user it was sent for, even
     * when several requests overlap.
     */
    override fun blockUser(userId: String) = subscriptions.send(TalnoTecApp.apiServiceInstance.blockUser(userId), "blockUser-UserBlockingProviderImpl",
        { _, message -> presenter.onFailedToBlockUser(userId, message) }, { presenter.onFailedToBlockUser(userId, null) }) {
        presenter.onUserSuccessfullyBlocked(userId)
    }

    override fun unblockUser(userId: String) = subscriptions.send(TalnoTecApp.apiServiceInstance.unblockUser(userId), "unblockUser-UserBlockingProviderImpl",
        { _, message -> presenter.onFailedToUnblockUser(userId, message) }, { presenter.onFailedToUnblockUser(userId, null) }) {
        presenter.onUserSuccessfullyUnblocked(userId)
    }
}
