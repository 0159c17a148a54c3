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
import com.bumptech.glide.Glide
import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.Photo
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.User
import com.talnotec.app.data.models.response.homefeed.Video

/**
 * Draws one wall post: its owner, time and pinned mark, its text with links, its first photo or
 * video, the premium lock with a subscribe button, the offensive and blocked labels, the like,
 * comment and view counts, and the edit, share and overflow buttons. Taps go to callback, read
 * at the time of the tap.
 */
class PostItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * What to draw. maxLines limits the text unless showFullDescription; isClickable lets a tap on
     * the post open it; hideCounters leaves the numbers out of the buttons; isAvailable is false
     * for premium content the user may not see.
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

        /**
         * view is the description's TextView.
         */
        fun onDescriptionClick(view: View, postId: String)

        fun onItemClick(postId: String, position: Int)

        fun onPremiumContainerClick(postId: String, position: Int)

        fun onSubscribeButtonClick()
    }

    var callback: Callback? = null

    private val ownerContainer: View
    private val avatar: ImageView
    private val ownerName: TextView
    private val time: TextView
    private val pinned: View
    private val overflowButton: View
    private val offensiveLabel: View
    private val blockedLabel: View
    private val description: TextView
    private val more: View
    private val photoView: ImageView
    private val videoContainer: View
    private val videoThumb: ImageView
    private val premiumContainer: View
    private val subscribeButton: View
    private val actions: View
    private val likeButton: TextView
    private val commentsButton: TextView
    private val views: TextView
    private val editButton: View
    private val shareButton: View

    private var item: PostItem? = null

    /**
     * Set by a link tap, whose click also reaches the description's own click listener.
     */
    private var linkClicked = false

    init {
        LayoutInflater.from(context).inflate(R.layout.view_post_item, this, true)
        ownerContainer = findViewById(R.id.post_owner_container)
        avatar = findViewById(R.id.post_avatar)
        ownerName = findViewById(R.id.post_owner_name)
        time = findViewById(R.id.post_time)
        pinned = findViewById(R.id.post_pinned)
        overflowButton = findViewById(R.id.post_overflow_button)
        offensiveLabel = findViewById(R.id.post_offensive_label)
        blockedLabel = findViewById(R.id.post_blocked_label)
        description = findViewById(R.id.post_description)
        more = findViewById(R.id.post_more)
        photoView = findViewById(R.id.post_photo)
        videoContainer = findViewById(R.id.post_video_container)
        videoThumb = findViewById(R.id.post_video_thumb)
        premiumContainer = findViewById(R.id.post_premium_container)
        subscribeButton = findViewById(R.id.post_subscribe_button)
        actions = findViewById(R.id.post_actions)
        likeButton = findViewById(R.id.post_like_button)
        commentsButton = findViewById(R.id.post_comments_button)
        views = findViewById(R.id.post_views)
        editButton = findViewById(R.id.post_edit_button)
        shareButton = findViewById(R.id.post_share_button)
        description.movementMethod = LinkMovementMethod.getInstance()
        attachListeners()
    }

    /**
     * hideActions hides the row of buttons, showMedia the photo or video, showOwner the owner row.
     */
    fun applyItem(item: PostItem, hideActions: Boolean, showMedia: Boolean, showOwner: Boolean) {
        this.item = item
        val post = item.post
        val owner: User? = post.owner
        val isHidden = owner != null && owner.isBlocked && !post.isBlockedContentExpanded

        ownerContainer.visibility = if (showOwner) View.VISIBLE else View.GONE
        ownerName.text = owner?.username
        if (owner != null) ownerName.setTextColor(User.userTypeColor(owner.roleId, context, true))
        time.text = DateUtils.getRelativeTimeSpanString(post.ts * 1000)
        pinned.visibility = if (post.pinned) View.VISIBLE else View.GONE
        Glide.with(this)
            .load(owner?.avatarUrl)
            .placeholder(R.drawable.new_user_image_gray)
            .error(R.drawable.new_user_image_gray)
            .into(avatar)

        offensiveLabel.visibility = if (post.shouldShowOffensiveLabel()) View.VISIBLE else View.GONE
        blockedLabel.visibility = if (isHidden) View.VISIBLE else View.GONE

        val showContent = item.isAvailable && !isHidden
        bindDescription(item, showContent)
        bindMedia(post, showContent && showMedia)
        premiumContainer.visibility = if (!item.isAvailable && !isHidden) View.VISIBLE else View.GONE

        actions.visibility = if (hideActions) View.GONE else View.VISIBLE
        val heart = context.getString(if (post.liked) R.string.post_liked_heart else R.string.post_not_liked_heart)
        likeButton.isSelected = post.liked
        likeButton.text = if (item.hideCounters) heart else context.getString(R.string.post_likes, heart, post.likes)
        commentsButton.text = if (item.hideCounters) context.getString(R.string.post_comment)
        else context.getString(R.string.post_comments, post.comments)
        views.text = if (item.hideCounters) "" else context.getString(R.string.post_views, post.views)
    }

    private fun bindDescription(item: PostItem, showContent: Boolean) {
        val msg = item.post.msg
        if (!showContent || msg.isNullOrEmpty()) {
            description.visibility = View.GONE
            more.visibility = View.GONE
            return
        }
        description.visibility = View.VISIBLE
        description.text = withLinks(msg)
        description.maxLines = if (item.showFullDescription) Int.MAX_VALUE else item.maxLines
        val isLong = msg.lines().size > item.maxLines || msg.length > item.maxLines * CHARS_PER_LINE
        more.visibility = if (!item.showFullDescription && isLong) View.VISIBLE else View.GONE
    }

    /**
     * The text with its web addresses as links that go to the callback.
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
                    linkClicked = true
                    // The tap selected the link; a selection would keep later taps from opening
                    // the post.
                    ((widget as TextView).text as? Spannable)?.let { Selection.removeSelection(it) }
                    callback?.onDescriptionUrlClick(span.url)
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        return text
    }

    private fun bindMedia(post: Post, show: Boolean) {
        val photo = post.photos?.firstOrNull()
        val video = post.videos?.firstOrNull()
        if (show && photo != null) {
            photoView.visibility = View.VISIBLE
            Glide.with(this).load(photo.url).into(photoView)
        } else {
            photoView.visibility = View.GONE
        }
        if (show && photo == null && video != null) {
            videoContainer.visibility = View.VISIBLE
            Glide.with(this).load(video.thumb).into(videoThumb)
        } else {
            videoContainer.visibility = View.GONE
        }
    }

    private fun attachListeners() {
        setOnClickListener {
            val item = item ?: return@setOnClickListener
            if (item.isClickable) callback?.onItemClick(item.post.id, item.position)
        }
        ownerContainer.setOnClickListener { item?.let { callback?.onAvatarAndDetailsClicked(it.post) } }
        overflowButton.setOnClickListener { view -> item?.let { callback?.onOverflowClick(view, it.post, it.position) } }
        blockedLabel.setOnClickListener { item?.let { callback?.onBlockedLabelClick(it.post.id, it.post) } }
        description.setOnClickListener { view ->
            if (linkClicked) {
                linkClicked = false
            } else {
                item?.let { callback?.onDescriptionClick(view, it.post.id) }
            }
        }
        more.setOnClickListener { item?.let { callback?.onMoreClick(it.post.id) } }
        photoView.setOnClickListener { item?.let { callback?.onPhotoClick(it.post.photos?.firstOrNull()) } }
        videoContainer.setOnClickListener { item?.let { callback?.onPlayClick(it.post.videos?.firstOrNull()) } }
        premiumContainer.setOnClickListener { item?.let { callback?.onPremiumContainerClick(it.post.id, it.position) } }
        subscribeButton.setOnClickListener { callback?.onSubscribeButtonClick() }
        likeButton.setOnClickListener { view -> item?.let { callback?.onLikeClick(view, it.post, it.position) } }
        commentsButton.setOnClickListener { view -> item?.let { callback?.onCommentsClick(view, it.post.id, it.position) } }
        editButton.setOnClickListener { view -> item?.let { callback?.onEditClick(view, it.post) } }
        shareButton.setOnClickListener { view -> item?.let { callback?.onShareClick(view, it.post.id) } }
    }

    private companion object {
        /**
         * Roughly the characters of one line, to tell a text longer than maxLines.
         */
        const val CHARS_PER_LINE = 50
    }
}
