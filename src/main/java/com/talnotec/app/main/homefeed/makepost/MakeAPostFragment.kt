package com.talnotec.app.main.homefeed.makepost

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.PostItemResponse
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.main.livearchive.LiveArchivesActivity
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.photos.PhotosActivity
import com.talnotec.app.main.videos.VideosActivity
import com.talnotec.app.main.wallbase.WallBaseFragment
import com.talnotec.app.network.CustomObserver
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import java.util.UUID
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

/**
 * Writes a new post, or edits the post passed under Utils.EXTRA_EDIT_POST. Artists and managers
 * may add a photo, a video or a live archive: the picker screens, opened with "pickMode", put the
 * chosen media in NewPost and close. A new post goes to the home wall, an edit made from a fan
 * wall ("is_fan_extra") stays there. On success a new post is marked in NewPost for the wall to
 * fetch, and an edit is broadcast with the edited post as JSON.
 */
class MakeAPostFragment : Fragment() {

    private var editedPost: Post? = null
    private var isFanPost = false

    private var mediaType = 0
    private var mediaId: String? = null
    private var mediaUrl: String? = null
    private var thumb: String? = null
    private var ratio = 0f

    private lateinit var postText: EditText
    private lateinit var mediaLabel: TextView
    private lateinit var mediaPreview: ImageView
    private lateinit var removeMediaButton: View
    private lateinit var postButton: Button
    private lateinit var progressBar: ProgressBar
    private var snackbarHelper: SnackbarHelper? = null

    private val compositeSubscription = CompositeSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments ?: Bundle()
        isFanPost = args.getBoolean(EXTRA_IS_FAN, false)
        editedPost = args.getParcelable(Utils.EXTRA_EDIT_POST)
        val post = editedPost
        if (post != null) {
            takeMediaOf(post)
        } else {
            mediaType = args.getInt(PostBundleBuilder.MEDIA_TYPE, 0)
            mediaId = args.getString(PostBundleBuilder.MEDIA_ID)
            mediaUrl = args.getString(PostBundleBuilder.MEDIA_URL)
            thumb = args.getString(PostBundleBuilder.THUMB)
            ratio = args.getFloat(PostBundleBuilder.RATIO, 0f)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_make_a_post, container, false)
        snackbarHelper = SnackbarHelper(activity)
        postText = view.findViewById(R.id.post_text)
        mediaLabel = view.findViewById(R.id.post_media_label)
        mediaPreview = view.findViewById(R.id.post_media_preview)
        removeMediaButton = view.findViewById(R.id.remove_media_button)
        postButton = view.findViewById(R.id.post_button)
        progressBar = view.findViewById(R.id.post_progress)

        postText.setText(editedPost?.msg)
        postButton.setText(if (editedPost == null) R.string.make_a_post_publish else R.string.make_a_post_save)
        view.findViewById<View>(R.id.post_media_buttons).visibility =
            if (UserDetails.getInstance().isArtistOrManager()) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.add_photo_button).setOnClickListener { pick(PhotosActivity::class.java) }
        view.findViewById<View>(R.id.add_video_button).setOnClickListener { pick(VideosActivity::class.java) }
        view.findViewById<View>(R.id.add_live_archive_button).setOnClickListener { pick(LiveArchivesActivity::class.java) }
        removeMediaButton.setOnClickListener {
            mediaType = 0
            mediaId = null
            mediaUrl = null
            thumb = null
            ratio = 0f
            showMedia()
        }
        postButton.setOnClickListener { send() }
        showMedia()
        return view
    }

    override fun onDestroy() {
        compositeSubscription.clear()
        super.onDestroy()
    }

    /**
     * The pickers close without a result: the chosen media, if any, is in NewPost.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode != REQUEST_PICK_MEDIA) return
        val picked = NewPost.getInstance()
        picked.mediaUrl?.let { url ->
            mediaType = picked.source
            mediaId = picked.mediaID
            mediaUrl = url
            thumb = picked.thumbUrl
            // The live archive picker keeps its ratio in the preferences, not in NewPost.
            ratio = if (picked.source == 2) {
                PersistedPreferences.getInstance().getFloatValue(requireContext(), MEDIA_RATIO, 0f)
            } else {
                picked.ratio
            }
            forgetPickedMedia()
            showMedia()
        }
    }

    /**
     * The post's first photo, else its first video, as the media to keep.
     */
    private fun takeMediaOf(post: Post) {
        val photo = post.photos?.firstOrNull()
        val video = post.videos?.firstOrNull()
        if (photo != null) {
            mediaType = 1
            mediaId = photo.stringId
            mediaUrl = photo.url
            ratio = photo.ratio
        } else if (video != null) {
            mediaType = when {
                !video.youtubeUrl.isNullOrEmpty() -> 3
                !video.viemoUrl.isNullOrEmpty() -> 6
                else -> 7
            }
            mediaId = video.stringId
            mediaUrl = video.youtubeUrl ?: video.viemoUrl ?: video.hlsUrl ?: video.staticUrl
            thumb = video.thumb
            ratio = video.ratio
        }
    }

    private fun pick(picker: Class<*>) {
        forgetPickedMedia()
        @Suppress("DEPRECATION")
        startActivityForResult(Intent(requireContext(), picker).putExtra(EXTRA_PICK_MODE, true), REQUEST_PICK_MEDIA)
    }

    private fun forgetPickedMedia() {
        val newPost = NewPost.getInstance()
        newPost.mediaUrl = null
        newPost.mediaID = null
        newPost.thumbUrl = null
        newPost.source = 0
        newPost.ratio = 0f
    }

    private fun showMedia() {
        if (mediaType == 0) {
            mediaLabel.visibility = View.GONE
            mediaPreview.visibility = View.GONE
            removeMediaButton.visibility = View.GONE
            return
        }
        mediaLabel.visibility = View.VISIBLE
        mediaLabel.setText(when (mediaType) {
            1 -> R.string.make_a_post_photo_added
            2 -> R.string.make_a_post_live_archive_added
            else -> R.string.make_a_post_video_added
        })
        val image = if (mediaType == 1) mediaUrl else thumb
        if (image.isNullOrEmpty()) {
            mediaPreview.visibility = View.GONE
        } else {
            mediaPreview.visibility = View.VISIBLE
            Glide.with(this).load(image).into(mediaPreview)
        }
        removeMediaButton.visibility = View.VISIBLE
    }

    private fun send() {
        val text = postText.text.toString().trim()
        if (text.isEmpty() && mediaType == 0) {
            snackbarHelper?.showSnackBarWithText(getString(R.string.make_a_post_empty))
            return
        }
        if (!Utils.isConnectedToInternet()) {
            snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
            return
        }
        setSending(true)
        val apiService = TalnoTecApp.apiServiceInstance
        val post = editedPost
        val request = if (post == null) {
            apiService.createPost(wall(), text, mediaType, mediaId, mediaUrl, thumb, ratio)
        } else {
            apiService.editPost(post.id, text, mediaType, mediaId, mediaUrl, thumb, ratio)
        }
        val subscription = request
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : CustomObserver<PostItemResponse>() {
                override fun onCompleted() {
                }

                override fun onNext(response: PostItemResponse) {
                    onPostSent(response.data)
                }

                override fun onCustomError(e: Throwable) {
                    setSending(false)
                    val uuid = UUID.randomUUID().toString()
                    ErrorDialog.newInstance(activity)
                        .displayError(Utils.errorMessageWithUuid(e, uuid, "default_message_error_uuid"))
                    Utils.sendExceptionDetailsToFirebase(e, uuid, "sendPost-MakeAPostFragment")
                }

                override fun onNoNetworkConnection() {
                    setSending(false)
                    snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
                }
            })
        compositeSubscription.add(subscription)
    }

    /**
     * A new post goes to the home wall; only an edit made from a fan wall names a fan wall.
     */
    private fun wall(): String = when {
        !isFanPost -> "home"
        NavigationDrawerFragment.isPremiumWall() -> "premium"
        else -> "fan"
    }

    private fun onPostSent(savedPost: Post) {
        if (editedPost == null) {
            NewPost.getInstance().isNewPost = true
        } else {
            val intent = Intent(if (isFanPost || savedPost.fanPost) ACTION_FAN_POST_EDITED else ACTION_HOME_POST_EDITED)
            intent.putExtra(WallBaseFragment.POST_EDITED, Gson().toJson(savedPost))
            intent.putExtra(WallBaseFragment.TYPE_OF_FAN_WALL, NavigationDrawerFragment.isPremiumWall())
            requireActivity().sendBroadcast(intent)
        }
        activity?.finish()
    }

    private fun setSending(sending: Boolean) {
        progressBar.visibility = if (sending) View.VISIBLE else View.GONE
        postButton.isEnabled = !sending
    }

    companion object {
        const val EXTRA_IS_FAN = "is_fan_extra"
        const val EXTRA_PICK_MODE = "pickMode"
        const val ACTION_HOME_POST_EDITED = "home_post_edited_successfully"
        const val ACTION_FAN_POST_EDITED = "fan_post_edited_successfully"
        private const val REQUEST_PICK_MEDIA = 7
        private const val MEDIA_RATIO = "MEDIA_RATIO"
    }
}
