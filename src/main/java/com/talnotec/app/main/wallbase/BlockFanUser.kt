package com.talnotec.app.main.wallbase

/**
 * Marks the posts of the blocked user on the fan wall. userId is the user's id (the broadcast's
 * "postIdToBlock" extra); null does nothing.
 */
suspend fun blockFanUser(fragment: WallBaseFragment, userId: String?) {
    userId?.let { fragment.blockOwnerPosts(it) }
}

/**
 * Unmarks the posts of the unblocked user on the fan wall; null does nothing.
 */
suspend fun unblockFanUser(fragment: WallBaseFragment, userId: String?) {
    userId?.let { fragment.unblockOwnerPosts(it) }
}
