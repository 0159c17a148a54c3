/*
 * One notification. Every parameter has a default, so Kotlin also generates a no-argument
 * constructor, and viewed is the only property that can change after creation.
 */
package com.talnotec.app.data.models.response.main

class NotificationItemData(
    val id: Int = 0,
    val message: String? = null,
    val avatarUrl: String? = null,
    val ts: String? = null,
    val uri: String = "",
    val uriId: Int = 0,
    val assetType: String? = null,
    val relatedToFanWall: Boolean = false,
    val relatedToPremiumWall: Boolean = false,
    var viewed: Boolean = false
)
