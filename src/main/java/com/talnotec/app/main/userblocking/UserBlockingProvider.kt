package com.talnotec.app.main.userblocking

/**
 * Blocks and unblocks a user for the signed-in user: a blocked user's posts come marked.
 */
interface UserBlockingProvider {
    fun blockUser(userId: String)

    fun unblockUser(userId: String)
}
