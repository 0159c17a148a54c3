package com.talnotec.app.data.models.response.main

import com.google.gson.annotations.SerializedName

/**
 * One page of notifications. isEdge is true when nothing more lies in the requested direction.
 */
class NotificationsResponse(
    val data: List<NotificationItemData> = emptyList(),
    @SerializedName("edge")
    val isEdge: Boolean = false
)
