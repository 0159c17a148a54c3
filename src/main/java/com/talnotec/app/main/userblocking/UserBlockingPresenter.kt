/*
 * Receives the result of block and unblock requests for each user id. A failure message may be
 * null.
 */
package com.talnotec.app.main.userblocking

interface UserBlockingPresenter {
    fun onUserSuccessfullyBlocked(userId: String)

    fun onFailedToBlockUser(userId: String, message: String?)

    fun onUserSuccessfullyUnblocked(userId: String)

    fun onFailedToUnblockUser(userId: String, message: String?)
}
