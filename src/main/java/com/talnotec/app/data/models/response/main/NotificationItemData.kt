package com.talnotec.app.data.models.response.main

/**
 * One notification of the signed-in user. assetType is one of the notification_* strings; uriId is
 * the id of the post or video it is about, and uri the route used for any other type. ts is in
 * seconds. viewed is false until the row was shown and reported to the server.
 */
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
