/*
 * Notification page; the edge key maps to isEdge, and data defaults to an empty list.
 */
package com.talnotec.app.data.models.response.main

import com.google.gson.annotations.SerializedName

class NotificationsResponse(
    val data: List<NotificationItemData> = emptyList(),
    @SerializedName("edge")
    val isEdge: Boolean = false
)
