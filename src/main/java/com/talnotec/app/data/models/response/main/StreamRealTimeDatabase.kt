package com.talnotec.app.data.models.response.main

/**
 * stream entry with its id, start timestamp and viewer count
 */
data class StreamRealTimeDatabase(val id: Int? = null, val startTs: Any? = null, val viewers: Int? = null)
