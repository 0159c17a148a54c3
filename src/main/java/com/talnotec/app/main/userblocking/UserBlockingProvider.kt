/*
 * Starts a block or unblock request for one user, by id.
 */
package com.talnotec.app.main.userblocking

interface UserBlockingProvider {
    fun blockUser(userId: String)

    fun unblockUser(userId: String)
}
