/*
 * Process-wide holder of live stream state. It caches the stream URL fetched from the API and
 * relays changes under the realtime database's live node to registered listeners. Each listener
 * gets its own ValueEventListener, stored in watchers so that removal detaches exactly that one
 * and repeated adds are ignored. getStreamURL stays null until getInitStreamState sees a live,
 * non-blank URL, and liveStreamEnded clears it again.
 */
package com.talnotec.app.main.managers

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.main.StreamRealTimeDatabase
import com.talnotec.app.data.models.response.videos.LiveStreamResponse
import com.talnotec.app.fcm.LiveStreamTimestampListener
import com.talnotec.app.network.CustomObserver
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

object LiveStreamManager {

    private const val LIVE_STREAM_NODE = "live"

    private var streamURL: String? = null

    /**
     * Plain map with no locking. The shown callers change it only from activity lifecycle
     * callbacks.
     */
    private val watchers = mutableMapOf<LiveStreamTimestampListener, ValueEventListener>()

    /**
     * Created on first use, so the database for the app's base URL is looked up only when the
     * first listener is added.
     */
    private val reference: DatabaseReference by lazy {
        FirebaseDatabase.getInstance(TalnoTecApp.getInstance().baseUrl).getReference(LIVE_STREAM_NODE)
    }

    fun addLiveStreamTimestampListener(listener: LiveStreamTimestampListener) {
        if (watchers.containsKey(listener)) return
        val watcher = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // A numeric startTs reports the timestamp, and a missing node reports the end. An
                // existing node without a numeric startTs reports nothing. For example, a startTs
                // read as 1500.0 is passed on as 1500.
                val stream = if (snapshot.exists()) snapshot.getValue(StreamRealTimeDatabase::class.java) else null
                val startTs = stream?.startTs
                if (startTs is Number) {
                    listener.onLiveStreamTimestampChanged(startTs.toLong())
                } else if (stream == null) {
                    listener.onLiveStreamEnded()
                }
            }

            override fun onCancelled(error: DatabaseError) {
                // A cancelled read goes to onReadError as an exception.
                listener.onReadError(error.toException())
            }
        }
        watchers[listener] = watcher
        reference.addValueEventListener(watcher)
    }

    fun removeLiveStreamTimestampListener(listener: LiveStreamTimestampListener) {
        // Detaches only when this listener was added; unknown listeners are ignored.
        watchers.remove(listener)?.let { reference.removeEventListener(it) }
    }

    fun getStreamURL(): String? = streamURL

    /**
     * Fetches on an IO thread and calls back on the main thread. Only a live response with a
     * non-blank url stores the URL and calls onSuccess. Anything else clears the cache and calls
     * onFailure. Errors and a missing connection both reach onError and leave the cached URL
     * unchanged.
     */
    fun getInitStreamState(onSuccess: () -> Unit, onFailure: () -> Unit, onError: (Throwable) -> Unit) {
        TalnoTecApp.apiServiceInstance.getLiveStream()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<LiveStreamResponse>() {
                override fun onNext(response: LiveStreamResponse) {
                    if (response.isLive && !response.url.isNullOrBlank()) {
                        streamURL = response.url
                        onSuccess()
                    } else {
                        streamURL = null
                        onFailure()
                    }
                }

                override fun onCustomError(e: Throwable) {
                    onError(e)
                }

                override fun onNoNetworkConnection() {
                    onError(IllegalStateException("No network connection"))
                }

                override fun onCompleted() {
                }
            })
    }

    /**
     * Only clears the cached URL. Registered listeners are not notified here.
     */
    fun liveStreamEnded() {
        streamURL = null
    }
}
