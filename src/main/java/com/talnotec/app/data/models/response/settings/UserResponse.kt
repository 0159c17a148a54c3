package com.talnotec.app.data.models.response.settings

import com.talnotec.app.data.models.response.homefeed.User

/**
 * A user as the server returns it.
 */
class UserResponse(
    val data: User? = null
)
