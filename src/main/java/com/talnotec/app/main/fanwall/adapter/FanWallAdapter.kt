package com.talnotec.app.main.fanwall.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.Photo
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.Video
import com.talnotec.app.main.homefeed.viewholders.ViewHolderFooter
import com.talnotec.app.main.widget.PostItemView
import com.talnotec.app.utility.UserDetails

/**
 * The fan (or premium) wall's posts, with a loader row below them while showLoading is set. Unlike
 * the home wall, a tap on a blocked post's label expands it and a tap on its owner opens the
 * owner's details.
 */
class FanWallAdapter(
    private val actionListener: ActionListener
) : ListAdapter<Post, RecyclerView.ViewHolder>(FanWallDU()) {

    private var showLoader = false

    override fun getItemCount(): Int {
        return currentList.size + if (showLoader) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < currentList.size) TYPE_FEED_ITEM else TYPE_FEED_FOOTER
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(viewGroup.context)
        return if (viewType == TYPE_FEED_ITEM) {
            ViewHolderFeedItem(inflater.inflate(R.layout.item_feed, viewGroup, false), actionListener)
        } else {
            ViewHolderFooter(inflater.inflate(R.layout.item_feed_footer, viewGroup, false))
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is ViewHolderFeedItem) {
            viewHolder.bind(getItem(position), position)
        } else if (viewHolder is ViewHolderFooter) {
            if (showLoader) viewHolder.showProgressBar() else viewHolder.hideProgressBar()
        }
    }

    /**
     * The row count changes by one, so every row is bound again.
     */
    fun showLoading(status: Boolean) {
        showLoader = status
        notifyDataSetChanged()
    }

    interface ActionListener {
        fun onItemClick(postId: String?, position: Int)

        fun onCommentButtonClick(postId: String?, position: Int)

        fun onLikeButtonClick(post: Post?, position: Int)

        fun onEditButtonClick(post: Post?)

        fun onShareButtonClick(postId: String?)

        fun onPremiumButtonClick()

        fun onMessageClick(postId: String?)

        fun onOverflowButtonClick(post: Post?, position: Int)

        fun onUrlClick(url: String)

        fun onPhotoClick(photo: Photo?)

        fun onVideoClick(video: Video?)

        fun onSetPostExpanded(postId: String)

        fun onAvatarAndDetailsClicked(post: Post)
    }

    /**
     * Like the home wall's, changes made in place to a post (likes, blocked owner) need a full
     * refresh to show, as only ts is compared.
     */
    private class FanWallDU : DiffUtil.ItemCallback<Post>() {
        override fun areItemsTheSame(oldItem: Post, newItem: Post): Boolean {
            return oldItem.ts == newItem.ts
        }

        override fun areContentsTheSame(oldItem: Post, newItem: Post): Boolean {
            return oldItem.ts == newItem.ts
        }
    }

    class ViewHolderFeedItem(
        itemView: View,
        private val actionListener: ActionListener
    ) : RecyclerView.ViewHolder(itemView), PostItemView.Callback {
        private val postItemView: PostItemView = itemView.findViewById(R.id.post_item_view)

        fun bind(post: Post?, position: Int) {
            post ?: return
            val isAvailable = !post.isPremiumOrContainsPremiumMedia() ||
                    UserDetails.getInstance().isArtistOrManager() ||
                    UserDetails.getInstance().isSubscribed()
            val postItem = PostItemView.PostItem(post, position, 3, false, true, false, isAvailable)
            postItemView.applyItem(postItem, false, true, true)
            postItemView.callback = this
        }

        override fun onAvatarAndDetailsClicked(post: Post) {
            actionListener.onAvatarAndDetailsClicked(post)
        }

        override fun onLikeClick(view: View, post: Post, position: Int) {
            actionListener.onLikeButtonClick(post, position)
        }

        override fun onCommentsClick(view: View, postId: String, position: Int) {
            actionListener.onCommentButtonClick(postId, position)
        }

        override fun onEditClick(view: View, post: Post) {
            actionListener.onEditButtonClick(post)
        }

        override fun onShareClick(view: View, postId: String) {
            actionListener.onShareButtonClick(postId)
        }

        override fun onOverflowClick(view: View, post: Post, position: Int) {
            actionListener.onOverflowButtonClick(post, position)
        }

        override fun onDescriptionUrlClick(url: String) {
            actionListener.onUrlClick(url)
        }

        override fun onPlayClick(video: Video?) {
            actionListener.onVideoClick(video)
        }

        override fun onBlockedLabelClick(postId: String, post: Post) {
            actionListener.onSetPostExpanded(postId)
        }

        override fun onMoreClick(postId: String) {
            actionListener.onMessageClick(postId)
        }

        override fun onPhotoClick(photo: Photo?) {
            actionListener.onPhotoClick(photo)
        }

        /**
         * A tap that selected text does not open the post.
         */
        override fun onDescriptionClick(view: View, postId: String) {
            val postDescription = view as TextView
            if (postDescription.selectionStart == -1 && postDescription.selectionEnd == -1) {
                actionListener.onMessageClick(postId)
            }
        }

        override fun onItemClick(postId: String, position: Int) {
            actionListener.onItemClick(postId, position)
        }

        override fun onPremiumContainerClick(postId: String, position: Int) {
            actionListener.onCommentButtonClick(postId, position)
        }

        override fun onSubscribeButtonClick() {
            actionListener.onPremiumButtonClick()
        }
    }

    private companion object {
        const val TYPE_FEED_ITEM = 2
        const val TYPE_FEED_FOOTER = 3
    }
}
