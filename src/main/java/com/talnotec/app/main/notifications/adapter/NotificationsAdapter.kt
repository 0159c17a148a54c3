/*
 * Shows notifications in a RecyclerView, optionally followed by one footer row. Items enter
 * through addAll, which drops entries whose id is already listed, inserts the rest at the given
 * index, and shows the footer unless isEdge is true. Binding a row draws it bold while unviewed,
 * then sets its viewed flag and tells the callback once. A click reports the item's fields and its
 * current adapter position.
 */
package com.talnotec.app.main.notifications.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnotec.app.R
import com.talnotec.app.data.models.response.main.NotificationItemData
import com.talnotec.app.main.notifications.viewholders.NotificationsFooterViewHolder

class NotificationsAdapter(
    private val context: Context?,
    private val callback: NotificationItemCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val notifications = mutableListOf<NotificationItemData>()
    /**
     * The last addAll sets this to the opposite of isEdge, and clear resets it.
     */
    private var showFooter = false

    override fun getItemCount(): Int {
        // The footer adds one row: five notifications with the footer shown give six.
        return notifications.size + if (showFooter) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // Every position past the list is the footer row.
        return if (position < notifications.size) TYPE_NOTIFICATION else TYPE_FOOTER
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_NOTIFICATION) {
            NotificationViewHolder(inflater.inflate(R.layout.item_notification, parent, false))
        } else {
            NotificationsFooterViewHolder(inflater.inflate(R.layout.item_notifications_footer, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer holders need no data, so only notification rows are bound.
        if (holder is NotificationViewHolder) {
            holder.bind(notifications[position], position)
        }
    }

    fun addAll(items: List<NotificationItemData>, isEdge: Boolean) {
        addAll(items, isEdge, notifications.size)
    }

    fun addAll(items: List<NotificationItemData>, isEdge: Boolean, index: Int) {
        // Only ids already in the list are filtered: with ids 1 and 2 present, adding 2 and 3
        // inserts just 3. Repeats within items itself are all kept.
        val newItems = items.filter { item -> notifications.none { it.id == item.id } }
        // index must lie in 0..size; passing 0 puts the new page at the top.
        notifications.addAll(index, newItems)
        showFooter = !isEdge
        notifyDataSetChanged()
    }

    fun clear() {
        notifications.clear()
        showFooter = false
        notifyDataSetChanged()
    }

    fun removeAt(position: Int) {
        // Positions outside the list, the footer included, are ignored.
        if (position in notifications.indices) {
            notifications.removeAt(position)
            notifyItemRemoved(position)
        }
    }

    private inner class NotificationViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val avatar: ImageView = view.findViewById(R.id.notification_avatar)
        private val message: TextView = view.findViewById(R.id.notification_message)
        private val time: TextView = view.findViewById(R.id.notification_time)

        fun bind(item: NotificationItemData, position: Int) {
            message.text = item.message
            message.setTypeface(null, if (item.viewed) Typeface.NORMAL else Typeface.BOLD)
            // ts holds seconds as text and is multiplied by 1000 to get milliseconds; a missing or
            // non-numeric value leaves the time blank.
            time.text = item.ts?.toLongOrNull()?.let { DateUtils.getRelativeTimeSpanString(it * 1000) }
            // Without a context, the avatar load is skipped.
            context?.let {
                Glide.with(it)
                    .load(item.avatarUrl)
                    .error(R.drawable.new_user_image_gray)
                    .into(avatar)
            }

            // adapterPosition is read at click time, so it follows removals made after this row
            // was bound.
            itemView.setOnClickListener {
                callback.notificationItemClicked(
                    item.id,
                    item.uriId,
                    item.uri,
                    item.assetType,
                    adapterPosition,
                    item.relatedToFanWall,
                    item.relatedToPremiumWall
                )
            }

            // The style above is set before the flag flips, so the first display is bold and later
            // rebinds are normal. The flag also stops the callback from repeating, and the
            // reported position is the one given at bind time.
            if (!item.viewed) {
                item.viewed = true
                callback.notificationItemViewed(item.id, position)
            }
        }
    }

    /**
     * Lets the host react to taps and to rows becoming viewed.
     */
    interface NotificationItemCallback {
        fun notificationItemClicked(
            notificationId: Int,
            uriId: Int,
            uri: String,
            assetType: String?,
            position: Int,
            relatedToFanWall: Boolean,
            relatedToPremiumWall: Boolean
        )

        fun notificationItemViewed(notificationId: Int, position: Int)
    }

    companion object {
        private const val TYPE_NOTIFICATION = 0
        private const val TYPE_FOOTER = 1
    }
}
