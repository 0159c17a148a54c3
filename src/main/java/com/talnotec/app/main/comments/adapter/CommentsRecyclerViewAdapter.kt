/*
 * Shows a post and its comments in one RecyclerView list: an optional header item at index 0,
 * rendered through PostItemView, followed by comment rows. The backing LinkedList is the one
 * passed in through CommentsRecyclerViewAdapterObject, so changes made here and by the list's
 * other holder are seen by both. The caller adds pages of comments, swaps the header, and applies
 * local like and pin changes. Clicks go out through the Callback interface; a comment like click
 * also flips that row's like state at once. View type is decided by each item's class, not by its
 * index.
 */
package com.talnotec.app.main.comments.adapter

import android.app.Activity
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.CommentContentItem
import com.talnotec.app.data.models.response.homefeed.CommentItemObject
import com.talnotec.app.data.models.response.homefeed.Photo
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.data.models.response.homefeed.Video
import com.talnotec.app.main.comments.data.PostItemFromComments
import com.talnotec.app.main.widget.PostItemView
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import java.util.LinkedList

class CommentsRecyclerViewAdapter(
    adapterObject: CommentsRecyclerViewAdapterObject,
    private val callback: Callback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val activity: Activity = adapterObject.activity
    /**
     * Index 0 holds the header when one is present, and every other item is cast to
     * CommentContentItem when bound.
     */
    private val items: LinkedList<CommentItemObject> = adapterObject.commentItems

    @JvmField
    var isFan = false

    override fun getItemCount(): Int {
        return items.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any PostItemFromComments gets the header layout wherever it sits; everything else is
        // bound as a comment.
        return if (items[position] is PostItemFromComments) TYPE_HEADER else TYPE_COMMENT
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_HEADER) {
            HeaderViewHolder(inflater.inflate(R.layout.item_comments_header, parent, false))
        } else {
            CommentViewHolder(inflater.inflate(R.layout.item_comment, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is HeaderViewHolder -> holder.bind(items[position] as PostItemFromComments, position)
            is CommentViewHolder -> holder.bind(items[position] as CommentContentItem)
        }
    }

    fun clear() {
        items.clear()
        notifyDataSetChanged()
    }

    fun addAll(comments: LinkedList<CommentItemObject>) {
        // Each page is reversed before it is appended: a page [c3, c2, c1] shows as c1, c2, c3
        // after the existing items.
        items.addAll(comments.reversed())
        notifyDataSetChanged()
    }

    fun addPreviousComments(comments: LinkedList<CommentItemObject>) {
        // Inserted at index 0, ahead of every current item including any header, while the header
        // lookups below only check index 0.
        items.addAll(0, comments.reversed())
        notifyDataSetChanged()
    }

    fun addHeader(header: PostItemFromComments?) {
        // A null header is ignored.
        header ?: return
        items.add(0, header)
        notifyItemInserted(0)
    }

    fun removeHeader() {
        // Removes only when index 0 really is a header, so a repeat call or a headerless list does
        // nothing.
        if (items.isNotEmpty() && items[0] is PostItemFromComments) {
            items.removeAt(0)
            notifyItemRemoved(0)
        }
    }

    fun replaceHeader(header: PostItemFromComments) {
        // An existing header is replaced in place and its row rebound; otherwise the header is
        // inserted at 0.
        if (items.isNotEmpty() && items[0] is PostItemFromComments) {
            items[0] = header
            notifyItemChanged(0)
        } else {
            addHeader(header)
        }
    }

    fun addCommentItem(comment: CommentContentItem) {
        items.add(comment)
        // New comments are appended, so they appear after every loaded page.
        notifyItemInserted(items.size - 1)
    }

    fun removeLastComment() {
        if (items.lastOrNull() is CommentContentItem) {
            items.removeAt(items.size - 1)
            // After removal the size equals the old last index: with 5 items, index 4 is removed
            // and notifyItemRemoved(4) is sent.
            notifyItemRemoved(items.size)
        }
    }

    fun updateLikes() {
        val header = items.firstOrNull() as? PostItemFromComments ?: return
        // Local toggle: likes go from 10 to 11 on liking and back to 10 on unliking. Does nothing
        // when index 0 holds no header.
        header.userLiked = !header.userLiked
        header.likesNumber = header.likesNumber + if (header.userLiked) 1 else -1
        notifyItemChanged(0)
    }

    fun updateCommentLikes(position: Int) {
        // getOrNull and the safe cast make out-of-range positions and the header no-ops.
        val comment = items.getOrNull(position) as? CommentContentItem ?: return
        comment.liked = !comment.liked
        comment.likes = comment.likes + if (comment.liked) 1 else -1
        notifyItemChanged(position)
    }

    fun updatePinned(pinned: Boolean) {
        val header = items.firstOrNull() as? PostItemFromComments ?: return
        header.pinned = pinned
        notifyItemChanged(0)
    }

    /**
     * Events the hosting screen handles. Positions are adapter positions taken at click time.
     */
    interface Callback {
        fun dotsMenuClicked(position: Int)

        fun commentLikeButtonClicked(heart: TextView, position: Int, isLiked: Boolean)

        fun postLikeButtonClicked(post: Post, position: Int)

        fun shareButtonClicked(postId: String)

        fun showMoreCommentsClicked()

        fun editButtonClicked(post: Post)

        fun onOverflowClick(post: Post)

        fun onVideoPlay(video: Video)

        fun onReportClick(postId: String)

        fun onPhotoClick(photo: Photo)

        fun onExternalUrl(url: String)

        fun onSubscriptionClick()

        fun onAvatarAndDetailsClicked(post: Post)

        fun onAvatarAndDetailsCommentsClicked(commentContentItem: CommentContentItem)
    }

    /**
     * Binds the post header and also serves as PostItemView's callback. It relays the events the
     * comments screen handles and ignores comment, more, description and item clicks.
     */
    private inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), PostItemView.Callback {
        private val postItemView: PostItemView = itemView.findViewById(R.id.post_item_view)
        private val showMoreComments: TextView = itemView.findViewById(R.id.show_more_comments)

        fun bind(header: PostItemFromComments, position: Int) {
            // A Post is built from the stored header on every bind and given the adapter's isFan
            // flag.
            val post = Post(header)
            post.fanPost = isFan
            // Content is available when it has no premium media, or the user is an artist or
            // manager, or the user is subscribed.
            val isAvailable = !post.isPremiumOrContainsPremiumMedia() ||
                    UserDetails.getInstance().isArtistOrManager() ||
                    UserDetails.getInstance().isSubscribed()
            val postItem = PostItemView.PostItem(post, position, 3, true, false, false, isAvailable)
            postItemView.applyItem(postItem, false, true, true)
            postItemView.callback = this

            showMoreComments.visibility =
                if (!Utils.COMMENTS_EDGE && items.size > 1) View.VISIBLE else View.GONE
            showMoreComments.setOnClickListener { callback.showMoreCommentsClicked() }
        }

        override fun onAvatarAndDetailsClicked(post: Post) {
            callback.onAvatarAndDetailsClicked(post)
        }

        override fun onLikeClick(view: View, post: Post, position: Int) {
            callback.postLikeButtonClicked(post, position)
        }

        override fun onCommentsClick(view: View, postId: String, position: Int) {}

        override fun onEditClick(view: View, post: Post) {
            callback.editButtonClicked(post)
        }

        override fun onShareClick(view: View, postId: String) {
            callback.shareButtonClicked(postId)
        }

        override fun onOverflowClick(view: View, post: Post, position: Int) {
            callback.onOverflowClick(post)
        }

        override fun onDescriptionUrlClick(url: String) {
            callback.onExternalUrl(url)
        }

        override fun onPlayClick(video: Video?) {
            video?.let { callback.onVideoPlay(it) }
        }

        override fun onBlockedLabelClick(postId: String, post: Post) {
            (items.firstOrNull() as? PostItemFromComments)?.isBlockedContentExpanded = true
            notifyItemChanged(0)
        }

        override fun onMoreClick(postId: String) {}

        override fun onPhotoClick(photo: Photo?) {
            photo?.let { callback.onPhotoClick(it) }
        }

        override fun onDescriptionClick(view: View, postId: String) {}

        override fun onItemClick(postId: String, position: Int) {}

        override fun onPremiumContainerClick(postId: String, position: Int) {
            callback.onSubscriptionClick()
        }

        override fun onSubscribeButtonClick() {
            callback.onSubscriptionClick()
        }
    }

    private inner class CommentViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val avatar: ImageView = itemView.findViewById(R.id.comment_avatar)
        private val name: TextView = itemView.findViewById(R.id.comment_user_name)
        private val message: TextView = itemView.findViewById(R.id.comment_message)
        private val time: TextView = itemView.findViewById(R.id.comment_time)
        private val likes: TextView = itemView.findViewById(R.id.comment_likes)
        private val dots: View = itemView.findViewById(R.id.comment_dots_menu)

        fun bind(comment: CommentContentItem) {
            val user: User? = comment.user
            // Joins the name parts that are present: a first name alone gives "Ann", both give
            // "Ann Lee", and a null user gives an empty name.
            name.text = listOfNotNull(user?.firstName, user?.lastName).joinToString(" ")
            name.setTextColor(User.userTypeColor(user?.roleId, activity, false))
            Glide.with(activity)
                .load(user?.avatarUrl)
                .into(avatar)
            message.text = comment.msg
            // ts is in seconds and DateUtils expects milliseconds, so a ts of 90 becomes 90000.
            time.text = DateUtils.getRelativeTimeSpanString(comment.ts * 1000)
            likes.text = activity.getString(R.string.comment_likes, comment.likes)
            // Red when the current user liked the comment, gray otherwise.
            likes.setTextColor(ContextCompat.getColor(activity, if (comment.liked) R.color.redColor else R.color.grayColor))

            avatar.setOnClickListener { callback.onAvatarAndDetailsCommentsClicked(comment) }
            name.setOnClickListener { callback.onAvatarAndDetailsCommentsClicked(comment) }
            likes.setOnClickListener {
                // Read at click time rather than bind time, so the right row is used after items
                // are inserted above it. NO_POSITION means the row is being removed or is not laid
                // out yet.
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) {
                    // The callback receives the like state before the toggle; updateCommentLikes
                    // then flips it and adjusts the count locally.
                    callback.commentLikeButtonClicked(likes, position, comment.liked)
                    updateCommentLikes(position)
                }
            }
            dots.setOnClickListener {
                val position = adapterPosition
                if (position != RecyclerView.NO_POSITION) callback.dotsMenuClicked(position)
            }
        }
    }

    companion object {
        /**
         * View types returned by getItemViewType for the header and for comments.
         */
        private const val TYPE_HEADER = 0
        private const val TYPE_COMMENT = 1
    }
}
