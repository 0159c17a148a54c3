/*
 * Feed list adapter that shows the current list of posts and, while loading is on, one extra
 * footer row after them. Row type is chosen by position alone, so feed rows are bound from
 * currentList and the footer only toggles its progress bar. Each feed row wraps a PostItemView,
 * registers itself as that view's callback and forwards its events to the ActionListener given to
 * the adapter. Some events are renamed on the way: more-click and description taps become
 * onMessageClick, and premium container taps become onCommentButtonClick. The diff treats posts
 * with equal ts as the same item with the same contents.
 */
package com.talnotec.app.main.homefeed.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.TextView

import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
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

import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder

@Suppress("TooManyFunctions")
class HomeWallAdapter(
        private val actionListener: ActionListener
) : ListAdapter<Post, RecyclerView.ViewHolder>(HomeFeedDiffCallback()) {

    /**
     * Created from the first parent's context and reused for every later view holder.
     */
    private var inflater: LayoutInflater? = null
    /**
     * When true, getItemCount reports one row beyond the posts, for the footer.
     */
    private var showLoader = false

    override fun getItemCount(): Int {
        // e.g. 10 posts with the loader on give 11 rows, and position 10 is the footer.
        return currentList.size + if (showLoader) 1 else 0
    }

    override fun getItemViewType(position: Int): Int {
        // Only position currentList.size can reach the footer branch, and only while showLoader is
        // true.
        return if (position < currentList.size) {
            TYPE_FEED_ITEM
        } else {
            TYPE_FEED_FOOTER
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        if (inflater == null) {
            inflater = LayoutInflater.from(viewGroup.context)
        }

        // Any view type other than the two constants leaves holder null, so the !! below throws.
        val holder: RecyclerView.ViewHolder? = when (viewType) {
            TYPE_FEED_ITEM -> {
                val view = inflater!!.inflate(R.layout.item_feed, viewGroup, false)
                ViewHolderFeedItem(view, actionListener)
            }
            TYPE_FEED_FOOTER -> {
                val view = inflater!!.inflate(R.layout.item_feed_footer, viewGroup, false)
                ViewHolderFooter(view)
            }
            else -> null
        }
        return holder!!
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        when (viewHolder.itemViewType) {
            // getItem is in range because the feed type is given only to positions below
            // currentList.size.
            TYPE_FEED_ITEM -> {
                (viewHolder as ViewHolderFeedItem).bind(getItem(position), position)
            }
            TYPE_FEED_FOOTER -> {
                val footer = viewHolder as ViewHolderFooter
                if (showLoader) {
                    footer.showProgressBar()
                } else {
                    footer.hideProgressBar()
                }
            }
        }
    }

    fun showLoading(status: Boolean) {
        showLoader = status
        // A full refresh is needed because the footer row is added or removed outside
        // ListAdapter's list diff.
        notifyDataSetChanged()
    }

    /**
     * Implemented by HomeWallFragment. ViewHolderFeedItem calls it for each user action on a row.
     */
    interface ActionListener {

        fun onItemClick(postId: String?, position: Int)

        fun onCommentButtonClick(postId: String?, position: Int)

        fun onLikeButtonClick(post: Post?, position: Int)

        fun onEditButtonClick(post: Post?)

        fun onShareButtonClick(postId: String?)

        fun onOverflowButtonClick(post: Post?, position: Int)

        fun onUrlClick(url: String)

        fun onMessageClick(postId: String?)

        fun onPremiumButtonClick()

        fun onVideoClick(video: Video?)

        fun onPhotoClick(photo: Photo?)
    }

    /**
     * Both checks compare only ts. A post whose liked or likes change keeps the same ts and is not
     * redrawn by a diff, which is why HomeWallFragment calls notifyDataSetChanged after a like.
     */
    private class HomeFeedDiffCallback : DiffUtil.ItemCallback<Post>() {
        override fun areItemsTheSame(oldItem: Post, newItem: Post): Boolean {
            return oldItem.ts == newItem.ts
        }

        override fun areContentsTheSame(oldItem: Post, newItem: Post): Boolean {
            return oldItem.ts == newItem.ts
        }
    }

    /**
     * Holder for one post row. It is the PostItemView callback, and each override passes its event
     * on to actionListener, doing nothing when that listener is null.
     */
    class ViewHolderFeedItem(
            itemView: View,
            private val actionListener: ActionListener?
    ) : AnimateViewHolder(itemView), PostItemView.Callback {
        /**
         * Looked up once per holder. The same view is rebound for every post the holder shows.
         */
        private val postItemView: PostItemView = itemView.findViewById(R.id.post_item_view)

        /**
         * Avatar and details taps are ignored.
         */
        override fun onAvatarAndDetailsClicked(post: Post) {}

        fun bind(post: Post?, position: Int) {
            // A null post leaves the row showing its previous content and callback.
            post ?: return
            // The post is shown as available when it has no premium content, when the user is an
            // artist or manager, or when the user is subscribed.
            val isAvailable = !post.isPremiumOrContainsPremiumMedia() ||
                    UserDetails.getInstance().isArtistOrManager() ||
                    UserDetails.getInstance().isSubscribed()
            val postItem = PostItemView.PostItem(post, position, 3, false, true, false, isAvailable)
            postItemView.applyItem(postItem, false, true,true)
            // Set on every bind so that events from the view reach this holder's forwarding
            // methods.
            postItemView.callback = this
        }

        /**
         * Counterpart of preAnimateAddImpl. The row slides from one row-height below back into
         * place and fades in over 200 ms, slowing toward the end.
         */
        override fun animateAddImpl(listener: ViewPropertyAnimatorListener) {
            ViewCompat.animate(itemView)
                    .translationY(0f)
                    .alpha(1f)
                    .setInterpolator(DecelerateInterpolator(3f))
                    .setDuration(200L)
                    .setListener(listener)
                    .start()
        }

        /**
         * Start state for an added row: shifted down by its own height and fully transparent.
         */
        override fun preAnimateAddImpl() {
            itemView.translationY = itemView.height.toFloat()
            itemView.alpha = 0f
        }

        /**
         * Reverse of the add animation: the row slides down by its height and fades out over 200
         * ms.
         */
        override fun animateRemoveImpl(listener: ViewPropertyAnimatorListener) {
            ViewCompat.animate(itemView)
                    .translationY(itemView.height.toFloat())
                    .alpha(0f)
                    .setInterpolator(DecelerateInterpolator(3f))
                    .setDuration(200L)
                    .setListener(listener)
                    .start()
        }

        override fun onLikeClick(view: View, post: Post, position: Int) {
            actionListener?.onLikeButtonClick(post, position)
        }

        override fun onCommentsClick(view: View, postId: String, position: Int) {
            actionListener?.onCommentButtonClick(postId, position)
        }

        override fun onEditClick(view: View, post: Post) {
            actionListener?.onEditButtonClick(post)
        }

        override fun onShareClick(view: View, postId: String) {
            actionListener?.onShareButtonClick(postId)
        }

        override fun onOverflowClick(view: View, post: Post, position: Int) {
            actionListener?.onOverflowButtonClick(post, position)
        }

        override fun onDescriptionUrlClick(url: String) {
            actionListener?.onUrlClick(url)
        }

        override fun onPlayClick(video: Video?) {
            actionListener?.onVideoClick(video)
        }

        /**
         * Taps on the blocked label are ignored.
         */
        override fun onBlockedLabelClick(postId: String, post: Post) {}

        override fun onMoreClick(postId: String) {
            actionListener?.onMessageClick(postId)
        }

        override fun onPhotoClick(photo: Photo?) {
            actionListener?.onPhotoClick(photo)
        }

        /**
         * The view must be a TextView, or the cast throws. Both selection ends are -1 when no text
         * is selected, so a plain tap is forwarded as onMessageClick but a text selection is not.
         */
        override fun onDescriptionClick(view: View, postId: String) {
            val postDescription = view as TextView
            if (postDescription.selectionStart == -1 && postDescription.selectionEnd == -1) {
                actionListener?.onMessageClick(postId)
            }
        }

        override fun onItemClick(postId: String, position: Int) {
            actionListener?.onItemClick(postId, position)
        }

        /**
         * A tap on the premium container is handled as a comment tap.
         */
        override fun onPremiumContainerClick(postId: String, position: Int) {
            actionListener?.onCommentButtonClick(postId, position)
        }

        override fun onSubscribeButtonClick() {
            actionListener?.onPremiumButtonClick()
        }
    }

    companion object {
        /**
         * Distinct values returned by getItemViewType and matched in onCreateViewHolder and
         * onBindViewHolder.
         */
        private const val TYPE_FEED_ITEM = 2
        private const val TYPE_FEED_FOOTER = 3
        private const val LIKES = 4
    }
}
