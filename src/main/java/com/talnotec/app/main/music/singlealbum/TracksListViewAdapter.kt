/*
 * Lists tracks with title, duration and premium label, and reports taps with the item, its current
 * position and its rate. refresh replaces all items and redraws the whole list.
 */
package com.talnotec.app.main.music.singlealbum

import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaMetadataCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.music.MusicService

class TracksListViewAdapter(private val callback: ActionCallback) :
    RecyclerView.Adapter<TracksListViewAdapter.TrackViewHolder>() {

    interface ActionCallback {
        fun onItemClick(mediaItem: MediaItem, position: Int, rate: String)
    }

    private val tracks = ArrayList<MediaItem>()

    fun refresh(children: List<MediaItem>) {
        tracks.clear()
        tracks.addAll(children)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder =
        TrackViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_track, parent, false))

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        val item = tracks[position]
        val extras = item.description.extras
        // A missing rate becomes the empty string, which is not "0", so the premium label shows.
        // Only a rate of exactly "0" hides it.
        val rate = extras?.getString(MusicService.EXTRA_RATE) ?: ""
        // The duration extra is in milliseconds, and a missing value gives 0. For example, 185000
        // ms is 185 s, shown as 3:05.
        val seconds = (extras?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L) / 1000

        holder.title.text = item.description.title
        holder.duration.text = String.format("%d:%02d", seconds / 60, seconds % 60)
        holder.premium.visibility = if ("0" == rate) View.GONE else View.VISIBLE
        // adapterPosition is read at click time, so it follows moves since the bind. It is -1 when
        // the row has been removed.
        holder.itemView.setOnClickListener { callback.onItemClick(item, holder.adapterPosition, rate) }
    }

    override fun getItemCount(): Int = tracks.size

    class TrackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.track_title)
        val duration: TextView = view.findViewById(R.id.track_duration)
        val premium: TextView = view.findViewById(R.id.track_premium_label)
    }
}
