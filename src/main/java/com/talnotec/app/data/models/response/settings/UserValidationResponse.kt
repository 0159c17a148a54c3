package com.talnotec.app.data.models.response.settings

import com.google.gson.annotations.SerializedName

/**
 * Whether a username is well formed and not taken by another account.
 */
class UserValidationResponse(
    @SerializedName("valid")
    val userValidationResponse: Boolean = false
)
