/*
 * Holds a single valid flag read from the valid key, false by default.
 */
package com.talnotec.app.data.models.response.settings

import com.google.gson.annotations.SerializedName

class UserValidationResponse(
    @SerializedName("valid")
    val valid: Boolean = false
)
