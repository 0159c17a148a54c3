/*
 * Screen for composing a new wall post or editing an existing one, with at most one attached
 * photo, video or live archive. The starting media comes from the edited post or from
 * PostBundleBuilder arguments. Picker activities started with pickMode return their choice through
 * the shared NewPost singleton, which onActivityResult reads and then resets. On success, send
 * either flags NewPost as a new post or broadcasts the saved post as JSON, then finishes the
 * activity.
 */
package com.talnotec.app.main.homefeed.makepost

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.talnotec.app.R
import com.talnotec.app.TalnoTecApp
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.main.livearchive.LiveArchivesActivity
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.photos.PhotosActivity
import com.talnotec.app.main.photos.fan.send
import com.talnotec.app.main.videos.VideosActivity
import com.talnotec.app.main.wallbase.WallBaseFragment
import com.talnotec.app.sharedpreferences.PersistedPreferences
import com.talnotec.app.utility.SnackbarHelper
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import rx.subscriptions.CompositeSubscription

class MakeAPostFragment : Fragment() {

    /**
     * Non-null when editing; it decides the button text, whether createPost or editPost is called,
     * and whether success sends a broadcast.
     */
    private var editedPost: Post? = null
    private var isFanPost = false
    /**
     * 0 means no media; showMedia labels 1 as a photo, 2 as a live archive and any other non-zero
     * value as a video.
     */
    private var mediaType = 0
    private var mediaId: String? = null
    private var mediaUrl: String? = null
    private var thumb: String? = null
    private var ratio = 0f

    /**
     * lateinit because setMedia can run from onCreate before the view exists; setMedia checks
     * isInitialized before touching it.
     */
    private lateinit var root: View
    /**
     * Holds the send requests; cleared in onDestroy.
     */
    private val subscriptions = CompositeSubscription()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requireArguments throws when no Bundle was set, for example when the hosting activity
        // was started without extras.
        val args = requireArguments()
        isFanPost = args.getBoolean("is_fan_extra")
        editedPost = args.getParcelable(Utils.EXTRA_EDIT_POST)
        val post = editedPost
        val photo = post?.photos?.firstOrNull()
        val video = post?.videos?.firstOrNull()
        // A new post takes its media from PostBundleBuilder keys. An edited post ignores those
        // keys and uses its first photo, or else its first video. An edited post with neither
        // keeps mediaType 0.
        if (post == null) {
            mediaType = args.getInt(PostBundleBuilder.MEDIA_TYPE)
            mediaId = args.getString(PostBundleBuilder.MEDIA_ID)
            mediaUrl = args.getString(PostBundleBuilder.MEDIA_URL)
            thumb = args.getString(PostBundleBuilder.THUMB)
            ratio = args.getFloat(PostBundleBuilder.RATIO)
        } else if (photo != null) {
            setMedia(1, photo.stringId, photo.url, null, photo.ratio)
        } else if (video != null) {
            // Type is 3 when youtubeUrl is non-empty, else 6 when vimeoUrl is non-empty, else 7;
            // the URL is the first non-null of youtubeUrl, vimeoUrl, hlsUrl and staticUrl.
            val type = if (!video.youtubeUrl.isNullOrEmpty()) 3 else if (!video.vimeoUrl.isNullOrEmpty()) 6 else 7
            setMedia(type, video.stringId, video.youtubeUrl ?: video.vimeoUrl ?: video.hlsUrl ?: video.staticUrl, video.thumb, video.ratio)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        root = inflater.inflate(R.layout.fragment_make_a_post, container, false)
        // In edit mode the text is pre-filled; for a new post msg is null and the field stays
        // empty.
        root.findViewById<EditText>(R.id.post_text).setText(editedPost?.msg)
        root.findViewById<Button>(R.id.post_button).setText(if (editedPost == null) R.string.make_a_post_publish else R.string.make_a_post_save)
        // Only artists and managers get the add-media buttons; everyone else can post text only.
        root.findViewById<View>(R.id.post_media_buttons).visibility =
            if (UserDetails.getInstance().isArtistOrManager()) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.add_photo_button).setOnClickListener { pick(PhotosActivity::class.java) }
        root.findViewById<View>(R.id.add_video_button).setOnClickListener { pick(VideosActivity::class.java) }
        root.findViewById<View>(R.id.add_live_archive_button).setOnClickListener { pick(LiveArchivesActivity::class.java) }
        // Removing media resets all five fields, so send treats the post as text-only.
        root.findViewById<View>(R.id.remove_media_button).setOnClickListener { setMedia(0, null, null, null, 0f) }
        root.findViewById<View>(R.id.post_button).setOnClickListener { send() }
        // Applies media set in onCreate, which ran before root existed.
        showMedia()
        return root
    }

    override fun onDestroy() {
        // Clearing unsubscribes every request held by the composite, so no send callback runs
        // after destruction.
        subscriptions.clear()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val picked = NewPost.getInstance()
        // resultCode is not consulted; a pick counts only if the picker left a mediaUrl in
        // NewPost.
        if (requestCode != REQUEST_PICK_MEDIA || picked.mediaUrl == null) return
        // For source 2 the ratio comes from the MEDIA_RATIO preference, defaulting to 0, instead
        // of from NewPost.
        val ratio = if (picked.source == 2) PersistedPreferences.getInstance().getFloatValue(requireContext(), "MEDIA_RATIO", 0f) else picked.ratio
        setMedia(picked.source, picked.mediaID, picked.mediaUrl, picked.thumbUrl, ratio)
        // Reset so that a later return to this screen does not apply the same choice again.
        forgetPickedMedia()
    }

    /**
     * The only writer of the media fields after onCreate; the label is refreshed only once the
     * view exists.
     */
    private fun setMedia(type: Int, id: String?, url: String?, thumb: String?, ratio: Float) {
        mediaType = type
        mediaId = id
        mediaUrl = url
        this.thumb = thumb
        this.ratio = ratio
        if (::root.isInitialized) showMedia()
    }

    private fun pick(picker: Class<*>) {
        // Cleared first so that a value left from an earlier pick cannot be taken as this picker's
        // result.
        forgetPickedMedia()
        @Suppress("DEPRECATION")
        startActivityForResult(Intent(requireContext(), picker).putExtra("pickMode", true), REQUEST_PICK_MEDIA)
    }

    /**
     * Resets only the media fields; unlike NewPost.clear, it leaves isNewPost and fileType as they
     * are.
     */
    private fun forgetPickedMedia() = NewPost.getInstance().run { mediaUrl = null; mediaID = null; thumbUrl = null; source = 0; ratio = 0f }

    /**
     * The label text is set even when hidden; with mediaType 0 the else branch picks the video
     * string, but the label is GONE.
     */
    private fun showMedia() {
        val label = root.findViewById<TextView>(R.id.post_media_label)
        label.text = getString(when (mediaType) {
            1 -> R.string.make_a_post_photo_added
            2 -> R.string.make_a_post_live_archive_added
            else -> R.string.make_a_post_video_added
        })
        val visibility = if (mediaType == 0) View.GONE else View.VISIBLE
        label.visibility = visibility
        root.findViewById<View>(R.id.remove_media_button).visibility = visibility
    }

    private fun send() {
        val snackbar = SnackbarHelper(activity)
        val text = root.findViewById<EditText>(R.id.post_text).text.toString().trim()
        // Empty text is allowed only with media attached; whitespace-only text counts as empty
        // after trim.
        if (text.isEmpty() && mediaType == 0) return snackbar.showSnackBarWithText(getString(R.string.make_a_post_empty))
        if (!Utils.isConnectedToInternet()) return snackbar.showSnackBarWithText(getString(R.string.snackbar_no_internet))
        // Disables the button and shows progress until a failure callback re-enables it or success
        // finishes the activity.
        setSending(true)
        val post = editedPost
        // The wall is home for non-fan posts, else premium or fan from the shared drawer flag;
        // only createPost uses it, since an edit addresses the post by id.
        val wall = if (!isFanPost) "home" else if (NavigationDrawerFragment.isPremiumWall()) "premium" else "fan"
        val api = TalnoTecApp.apiServiceInstance
        // As used here, send takes the request, a tag, a handler for errors with a message, a
        // handler for no connection, and a success handler.
        subscriptions.send(if (post == null) api.createPost(wall, text, mediaType, mediaId, mediaUrl, thumb, ratio)
                           else api.editPost(post.id, text, mediaType, mediaId, mediaUrl, thumb, ratio),
                           "sendPost-MakeAPostFragment", { _, message ->
            setSending(false)
            ErrorDialog.newInstance(activity).displayError(message)
        }, {
            setSending(false)
            snackbar.showSnackBarWithText(getString(R.string.snackbar_no_internet))
        }) { response ->
            if (post == null) {
                // A new post is signalled only through NewPost.isNewPost; no broadcast is sent.
                NewPost.getInstance().isNewPost = true
            } else {
                val saved = response.data
                // Uses the fan action when this screen was opened for a fan post or when the saved
                // post is marked as one, and the home action otherwise; the current premium flag
                // is sent along with the JSON.
                requireActivity().sendBroadcast(Intent(if (isFanPost || saved.fanPost) "fan_post_edited_successfully" else "home_post_edited_successfully")
                    .putExtra(WallBaseFragment.POST_EDITED, Gson().toJson(saved))
                    .putExtra(WallBaseFragment.TYPE_OF_FAN_WALL, NavigationDrawerFragment.isPremiumWall()))
            }
            // Runs in both branches; activity may already be null if the fragment is detached.
            activity?.finish()
        }
    }

    private fun setSending(sending: Boolean) {
        // Called from request callbacks, so it relies on root having been set in onCreateView.
        root.findViewById<View>(R.id.post_progress).visibility = if (sending) View.VISIBLE else View.GONE
        root.findViewById<View>(R.id.post_button).isEnabled = !sending
    }

    private companion object {
        const val REQUEST_PICK_MEDIA = 7
    }
}
