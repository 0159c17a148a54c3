package com.talnotec.app.data.models.response.settings

/**
 * The server's answer to a profile update.
 */
class ModifyUserResponse(
    val message: String? = null
)
