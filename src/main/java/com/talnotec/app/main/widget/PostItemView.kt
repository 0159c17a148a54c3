/*
 * Shows one wall post as a reusable row. applyItem fills the views from a PostItem and remembers
 * it, and taps on each part report to the callback using that item. The layout is inflated in the
 * first init block before the view lookups, and listeners are attached once in the second, so
 * rebinding only swaps the item. A blocked owner's post stays collapsed until expanded, and an
 * unavailable post shows a premium container in place of its content. Description links go through
 * the callback, and a flag keeps a link tap from also counting as a description tap.
 */
package com.talnotec.app.main.widget

import android.content.Context
import android.text.Selection
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.format.DateUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.Photo
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.data.models.response.homefeed.Video

class PostItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    /**
     * Binding input: the post and its position at binding, the collapsed line limit, and display
     * flags for full text, row clicks, counters and availability.
     */
    class PostItem(
        val post: Post,
        val position: Int,
        val maxLines: Int,
        val showFullDescription: Boolean,
        val isClickable: Boolean,
        val hideCounters: Boolean,
        val isAvailable: Boolean
    )

    interface Callback {
        fun onAvatarAndDetailsClicked(post: Post)

        fun onLikeClick(view: View, post: Post, position: Int)

        fun onCommentsClick(view: View, postId: String, position: Int)

        fun onEditClick(view: View, post: Post)

        fun onShareClick(view: View, postId: String)

        fun onOverflowClick(view: View, post: Post, position: Int)

        fun onDescriptionUrlClick(url: String)

        fun onPlayClick(video: Video?)

        fun onBlockedLabelClick(postId: String, post: Post)

        fun onMoreClick(postId: String)

        fun onPhotoClick(photo: Photo?)

        fun onDescriptionClick(view: View, postId: String)

        fun onItemClick(postId: String, position: Int)

        fun onPremiumContainerClick(postId: String, position: Int)

        fun onSubscribeButtonClick()
    }

    /**
     * While this is null, taps do nothing.
     */
    var callback: Callback? = null

    /**
     * Must come before the view properties below, because they look up views in this inflated
     * layout. Kotlin runs init blocks and initializers in declaration order.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_post_item, this, true)
    }

    private val ownerContainer: View = findViewById(R.id.post_owner_container)
    private val ownerName: TextView = findViewById(R.id.post_owner_name)
    private val blockedLabel: View = findViewById(R.id.post_blocked_label)
    private val description: TextView = findViewById(R.id.post_description)
    private val more: View = findViewById(R.id.post_more)
    private val photoView: ImageView = findViewById(R.id.post_photo)
    private val videoContainer: View = findViewById(R.id.post_video_container)
    private val premiumContainer: View = findViewById(R.id.post_premium_container)
    private val likeButton: TextView = findViewById(R.id.post_like_button)
    private val commentsButton: TextView = findViewById(R.id.post_comments_button)

    /**
     * Null until the first applyItem, and listeners ignore taps until then.
     */
    private var item: PostItem? = null

    /**
     * Set by a link tap so the description's click listener skips the next click instead of
     * reporting it.
     */
    private var linkClicked = false

    init {
        // Makes the link spans in the description respond to taps.
        description.movementMethod = LinkMovementMethod.getInstance()
        attachListeners()
    }

    fun applyItem(item: PostItem, hideActions: Boolean, showMedia: Boolean, showOwner: Boolean) {
        this.item = item
        val post = item.post
        val owner: User? = post.owner
        // A blocked owner's post is hidden unless it was expanded. A post with no owner is never
        // hidden.
        val isHidden = owner != null && owner.isBlocked && !post.isBlockedContentExpanded

        ownerContainer.visibility = visible(showOwner)
        ownerName.text = owner?.username
        if (owner != null) ownerName.setTextColor(User.userTypeColor(owner.roleId, context, true))
        // ts is multiplied by 1000 to give the milliseconds the relative time string expects.
        findViewById<TextView>(R.id.post_time).text = DateUtils.getRelativeTimeSpanString(post.ts * 1000)
        findViewById<View>(R.id.post_pinned).visibility = visible(post.pinned)
        Glide.with(this).load(owner?.avatarUrl).placeholder(R.drawable.new_user_image_gray).error(R.drawable.new_user_image_gray)
            .into(findViewById(R.id.post_avatar))
        findViewById<View>(R.id.post_offensive_label).visibility = visible(post.shouldShowOffensiveLabel())
        blockedLabel.visibility = visible(isHidden)

        // Content appears only for an available post that is not hidden. A hidden post shows
        // neither its content nor the premium container, only the blocked label.
        val showContent = item.isAvailable && !isHidden
        val msg = post.msg
        description.visibility = visible(showContent && !msg.isNullOrEmpty())
        // Reset on every bind so a reused row does not keep a more link from an earlier post.
        more.visibility = View.GONE
        if (showContent && !msg.isNullOrEmpty()) {
            description.text = withLinks(msg)
            description.maxLines = if (item.showFullDescription) Int.MAX_VALUE else item.maxLines
            // A message is long if it has more lines than the limit or more than 50 characters for
            // each allowed line. With maxLines 3, four short lines or a single line of 151
            // characters is long.
            val isLong = msg.lines().size > item.maxLines || msg.length > item.maxLines * CHARS_PER_LINE
            more.visibility = visible(!item.showFullDescription && isLong)
        }
        val photo = post.photos?.firstOrNull()
        val video = post.videos?.firstOrNull()
        photoView.visibility = visible(showContent && showMedia && photo != null)
        // Visibility is set only when photo is not null, so the !! here cannot throw.
        if (photoView.visibility == View.VISIBLE) Glide.with(this).load(photo!!.url).into(photoView)
        // A photo takes precedence, and the video container shows only when the post has no photo.
        videoContainer.visibility = visible(showContent && showMedia && photo == null && video != null)
        if (videoContainer.visibility == View.VISIBLE) Glide.with(this).load(video!!.thumb).into(findViewById<ImageView>(R.id.post_video_thumb))
        // An unavailable post that is not hidden shows the premium container instead of its
        // content.
        premiumContainer.visibility = visible(!item.isAvailable && !isHidden)

        findViewById<View>(R.id.post_actions).visibility = visible(!hideActions)
        val heart = context.getString(if (post.liked) R.string.post_liked_heart else R.string.post_not_liked_heart)
        likeButton.isSelected = post.liked
        // With hidden counters, the like button shows only the heart, comments shows a plain
        // label, and the views text is blank.
        likeButton.text = if (item.hideCounters) heart else context.getString(R.string.post_likes, heart, post.likes)
        commentsButton.text = if (item.hideCounters) context.getString(R.string.post_comment) else context.getString(R.string.post_comments, post.comments)
        findViewById<TextView>(R.id.post_views).text = if (item.hideCounters) "" else context.getString(R.string.post_views, post.views)
    }

    /** The row's position in its list at the tap: rows move (a new post, a pin) without being bound again. */
    private val PostItem.listPosition: Int
        get() = (parent as? RecyclerView)?.getChildAdapterPosition(this@PostItemView)?.takeIf { it != RecyclerView.NO_POSITION } ?: position

    /**
     * GONE rather than INVISIBLE, so hidden parts take no space in the row.
     */
    private fun visible(shown: Boolean) = if (shown) View.VISIBLE else View.GONE

    /**
     * Replaces the URL spans that Linkify finds with clickable spans over the same range. The
     * spans pass the URL to the callback instead of opening it themselves.
     */
    private fun withLinks(msg: String): SpannableString {
        val text = SpannableString(msg)
        Linkify.addLinks(text, Linkify.WEB_URLS)
        for (span in text.getSpans(0, text.length, URLSpan::class.java)) {
            val start = text.getSpanStart(span)
            val end = text.getSpanEnd(span)
            text.removeSpan(span)
            text.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    // Marks the tap for the description listener, and removing the selection drops
                    // the highlight the tap leaves behind.
                    linkClicked = true
                    ((widget as TextView).text as? Spannable)?.let { Selection.removeSelection(it) }
                    callback?.onDescriptionUrlClick(span.url)
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    private fun attachListeners() {
        // Callbacks that carry a position use listPosition, read at tap time. A row click is sent
        // only for a clickable item.
        setOnClickListener { item?.let { if (it.isClickable) callback?.onItemClick(it.post.id, it.listPosition) } }
        ownerContainer.setOnClickListener { item?.let { callback?.onAvatarAndDetailsClicked(it.post) } }
        findViewById<View>(R.id.post_overflow_button).setOnClickListener { v -> item?.let { callback?.onOverflowClick(v, it.post, it.listPosition) } }
        blockedLabel.setOnClickListener { item?.let { callback?.onBlockedLabelClick(it.post.id, it.post) } }
        // The link flag is used once: after a link tap, the next description click resets it
        // instead of calling onDescriptionClick.
        description.setOnClickListener { v ->
            if (linkClicked) linkClicked = false else item?.let { callback?.onDescriptionClick(v, it.post.id) }
        }
        more.setOnClickListener { item?.let { callback?.onMoreClick(it.post.id) } }
        // Media taps read the first photo or video of the current post, which may be null.
        photoView.setOnClickListener { item?.let { callback?.onPhotoClick(it.post.photos?.firstOrNull()) } }
        videoContainer.setOnClickListener { item?.let { callback?.onPlayClick(it.post.videos?.firstOrNull()) } }
        premiumContainer.setOnClickListener { item?.let { callback?.onPremiumContainerClick(it.post.id, it.listPosition) } }
        // The only listener that does not need a bound item, so it fires even before applyItem.
        findViewById<View>(R.id.post_subscribe_button).setOnClickListener { callback?.onSubscribeButtonClick() }
        likeButton.setOnClickListener { v -> item?.let { callback?.onLikeClick(v, it.post, it.listPosition) } }
        commentsButton.setOnClickListener { v -> item?.let { callback?.onCommentsClick(v, it.post.id, it.listPosition) } }
        findViewById<View>(R.id.post_edit_button).setOnClickListener { v -> item?.let { callback?.onEditClick(v, it.post) } }
        findViewById<View>(R.id.post_share_button).setOnClickListener { v -> item?.let { callback?.onShareClick(v, it.post.id) } }
    }

    private companion object {
        /**
         * An estimated number of characters per line, used to decide whether a short-lined message
         * still overflows the limit.
         */
        const val CHARS_PER_LINE = 50
    }
}
