/*
 * List adapter for fan wall posts that adds a loading footer row after the posts while showLoader
 * is set. Post rows reuse HomeWallAdapter's feed item holder. Each bind installs a PostItemView
 * callback that delegates to that holder, except for blocked-label and avatar clicks, which go to
 * this adapter's ActionListener. Diffing compares posts only by their ts field.
 */
package com.talnotec.app.main.fanwall.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.main.homefeed.adapter.HomeWallAdapter
import com.talnotec.app.main.homefeed.viewholders.ViewHolderFooter
import com.talnotec.app.main.widget.PostItemView

class FanWallAdapter(private val actionListener: ActionListener) : ListAdapter<Post, RecyclerView.ViewHolder>(FanWallDiffCallback()) {

    private var showLoader = false

    /**
     * The footer adds one row only while showLoader is true; with 5 posts and the loader on, the
     * count is 6 and position 5 is the footer.
     */
    override fun getItemCount() = currentList.size + if (showLoader) 1 else 0

    override fun getItemViewType(position: Int) = if (position < currentList.size) TYPE_FEED_ITEM else TYPE_FEED_FOOTER

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        return if (viewType == TYPE_FEED_ITEM) {
            HomeWallAdapter.ViewHolderFeedItem(inflater.inflate(R.layout.item_feed, viewGroup, false), actionListener)
        } else {
            ViewHolderFooter(inflater.inflate(R.layout.item_feed_footer, viewGroup, false))
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is HomeWallAdapter.ViewHolderFeedItem) {
            viewHolder.bind(getItem(position), position)
            // Replaced on every bind because holders are recycled; every Callback method not
            // overridden here is delegated to the holder itself.
            viewHolder.itemView.findViewById<PostItemView>(R.id.post_item_view).callback = object : PostItemView.Callback by viewHolder {
                override fun onBlockedLabelClick(postId: String, post: Post) = actionListener.onSetPostExpanded(postId)

                override fun onAvatarAndDetailsClicked(post: Post) = actionListener.onAvatarAndDetailsClicked(post)
            }
        } else if (viewHolder is ViewHolderFooter) {
            if (showLoader) viewHolder.showProgressBar() else viewHolder.hideProgressBar()
        }
    }

    fun showLoading(status: Boolean) {
        showLoader = status
        // A full refresh is needed because the footer row is outside the list that ListAdapter
        // diffs.
        notifyDataSetChanged()
    }

    interface ActionListener : HomeWallAdapter.ActionListener {
        fun onSetPostExpanded(postId: String)

        fun onAvatarAndDetailsClicked(post: Post)
    }

    private class FanWallDiffCallback : DiffUtil.ItemCallback<Post>() {
        /**
         * Both checks compare only ts, so two posts with equal ts count as the same item with the
         * same content.
         */
        override fun areItemsTheSame(oldItem: Post, newItem: Post) = oldItem.ts == newItem.ts

        override fun areContentsTheSame(oldItem: Post, newItem: Post) = oldItem.ts == newItem.ts
    }

    private companion object {
        const val TYPE_FEED_ITEM = 2
        const val TYPE_FEED_FOOTER = 3
    }
}
