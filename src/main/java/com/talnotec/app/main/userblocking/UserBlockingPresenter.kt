package com.talnotec.app.main.userblocking

/**
 * Answers to blocking and unblocking a user. userId is the blocked (or unblocked) user's id.
 */
interface UserBlockingPresenter {
    fun onUserSuccessfullyBlocked(userId: String)

    fun onFailedToBlockUser(userId: String, message: String?)

    fun onUserSuccessfullyUnblocked(userId: String)

    fun onFailedToUnblockUser(userId: String, message: String?)
}
