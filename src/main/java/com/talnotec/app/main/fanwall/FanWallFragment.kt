/*
 * Shows the fan wall: WallBaseFragment hosts the list, which this fragment fills with a
 * FanWallAdapter and drives through a FanWallPresenter. The adapter reports taps back here through
 * ActionListener. Each handler does one of three things: routes to another screen through
 * NavigationRouter, sends a request through wallPresenter, or edits the adapter's current list in
 * place and redraws it. Comment-related taps also post the post id to
 * CommentsActivity.fanCommentsPostId before navigating. Block and unblock results arrive through
 * UserBlockingPresenter and are sent out as broadcast intents.
 */
package com.talnotec.app.main.fanwall

import android.content.Intent
import android.util.Log
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.talnotec.app.R
import com.talnotec.app.getBaseActivity
import com.talnotec.app.data.models.response.homefeed.Photo
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.Video
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.main.comments.CommentsActivity
import com.talnotec.app.main.fanwall.adapter.FanWallAdapter
import com.talnotec.app.main.homefeed.WallPresenter
import com.talnotec.app.main.navigation.NavigationDrawerFragment
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.userblocking.UserBlockingPresenter
import com.talnotec.app.main.userblocking.UserBlockingProviderImpl
import com.talnotec.app.main.wallbase.WallBaseFragment
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import com.talnotec.app.utility.presentChrome
import com.talnotec.app.utility.sharing.ShareManager
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class FanWallFragment : WallBaseFragment(), FanWallAdapter.ActionListener, UserBlockingPresenter {

    /**
     * Creates the blocking provider with this fragment as its presenter, which is the role the
     * UserBlockingPresenter overrides below fill.
     */
    init {
        userBlockingProvider = UserBlockingProviderImpl(this)
    }

    /**
     * Publishes the id even when it is null, but only navigates when both the activity and the id
     * are present; the third argument is the same fan-wall flag that onMessageClick passes by
     * name.
     */
    override fun onItemClick(postId: String?, position: Int) {
        CommentsActivity.fanCommentsPostId.postValue(postId)
        activity?.let {
            postId?.let { id ->
                NavigationRouter.goToCommentsActivity(
                    postId = id,
                    activity = it,
                    true
                )
            }
        }
    }

    /**
     * Behaves the same as onItemClick, so tapping the row and tapping the comment button open the
     * same comments screen.
     */
    override fun onCommentButtonClick(postId: String?, position: Int) {
        CommentsActivity.fanCommentsPostId.postValue(postId)
        activity?.let {
            postId?.let { id ->
                NavigationRouter.goToCommentsActivity(
                    postId = id,
                    activity = it,
                    true
                )
            }
        }
    }

    /**
     * Picks like or unlike from the post's liked flag, then flips the local entry at position
     * straight away instead of waiting for the reply; offline, neither happens and only the
     * snackbar is shown.
     */
    override fun onLikeButtonClick(post: Post?, position: Int) {
        if (Utils.isConnectedToInternet()) {
            val id = post?.id

            if (post?.liked == true) {
                wallPresenter?.unlikePost(id, position)
            } else {
                wallPresenter?.likePost(id, position)
            }

            // The local toggle reads the adapter's entry rather than post, e.g. an entry with
            // liked true and 10 likes becomes liked false with 9. Resubmitting the same list
            // instance gives ListAdapter nothing to diff, so notifyDataSetChanged forces the rows
            // to rebind.
            if((adapter as FanWallAdapter).currentList[position].liked) {
                (adapter as FanWallAdapter).currentList[position].liked = false
                (adapter as FanWallAdapter).currentList[position].likes = (adapter as FanWallAdapter).currentList[position].likes.plus(-1)
                (adapter as FanWallAdapter).submitList((adapter as FanWallAdapter).currentList)
                (adapter as FanWallAdapter).notifyDataSetChanged()
            }
            else {
                (adapter as FanWallAdapter).currentList[position].liked = true
                (adapter as FanWallAdapter).currentList[position].likes = (adapter as FanWallAdapter).currentList[position].likes.plus(1)
                (adapter as FanWallAdapter).submitList((adapter as FanWallAdapter).currentList)
                (adapter as FanWallAdapter).notifyDataSetChanged()
            }
        } else {
            snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
        }
    }

    override fun onEditButtonClick(post: Post?) {
        // If user is trying to edit someone else's post, don't allow access and inform them.
        if (Utils.isConnectedToInternet()) {
            // contentChangeDenied decides from the post owner; when access is denied, the dialog
            // message is built from that owner and the "post" content type.
            if (UserDetails.getInstance().contentChangeDenied(post?.owner)) {
                // Any exception from building or showing the dialog is only logged, and nothing
                // else is shown to the user.
                try {
                    ErrorDialog.newInstance(activity)
                        .displayError(resources.getString(R.string.error_insufficient_rights),
                            Utils.getNotOwnerMessage(post?.owner, "post", activity))
                } catch (e: Exception) {
                    e.message?.let { Log.e("Error dialog", it) }
                }
            } else {
                // The post's fields are packed into a bundle that the edit screen opens with.
                val bundle = Utils.configurePostBundle(post)

                activity?.let { NavigationRouter.goToMakeAPostActivity(bundle, it) }
            }
        } else {
            snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
        }
    }

    override fun onShareButtonClick(postId: String?) {
        activity?.let { ShareManager.sharePost(it, postId) }
    }

    override fun onPremiumButtonClick() {
        goToSubscription()
    }

    override fun onMessageClick(postId: String?) {
        activity?.let { activity ->
            postId?.let { id ->
                NavigationRouter.goToCommentsActivity(id, activity, isFromFanWall = true)
            }
        }
    }

    /**
     * Publishes the id the way the comment handlers do, even when post is null, then opens the
     * actions dialog only for a non-null post.
     */
    override fun onOverflowButtonClick(post: Post?, position: Int) {
        CommentsActivity.fanCommentsPostId.postValue(post?.id)
        post?.let { showActionsDialog(it, false) }
    }

    override fun onUrlClick(url: String) {
        activity?.let { presentChrome(this, "", url) }
    }

    override fun onPhotoClick(photo: Photo?) {
        photo ?: return
        activity?.let {
            // The photo URL is requested for width, a value inherited from WallBaseFragment.
            NavigationRouter.openDismissibleSinglePhotoActivity(
                it,
                photo.getUrl(width)
            )
        }
    }

    override fun onVideoClick(video: Video?) {
        video ?: return
        activity?.let { NavigationRouter.openVideoPlaybackActivity(it, video) }
    }

    /**
     * Marks every post whose id matches as expanded in a copy of the list and submits that copy.
     * The copy still holds the same post objects, so the diff may find no change. The full refresh
     * 100 ms later, launched in the fragment's lifecycle scope, redraws the rows after the
     * asynchronous submit.
     */
    override fun onSetPostExpanded(postId: String) {
        val postsList = (adapter as FanWallAdapter).currentList.toMutableList()

        for(i in 0 until (adapter as FanWallAdapter).currentList.size) {
            if((adapter as FanWallAdapter).currentList[i]?.id == postId) {
                postsList[i].setBlockedContentExpanded(true)
            }
        }

        (adapter as FanWallAdapter).submitList(postsList)

        lifecycleScope.launch {
            delay(100)
            (adapter as FanWallAdapter).notifyDataSetChanged()
        }
    }

    override fun onAvatarAndDetailsClicked(post: Post) {
        getBaseActivity()?.openBottomSheet(post)
    }

    /**
     * Supplies the wall's adapter, with this fragment as its ActionListener, and the matching
     * fan-wall presenter.
     */
    override fun buildAdapter(): ListAdapter<Post, RecyclerView.ViewHolder> {
        return FanWallAdapter(this)
    }

    override fun createWallPresenter(): WallPresenter {
        return FanWallPresenter(this)
    }
    /**
     * Broadcasts the blocked user id under POST_ID_BLOCK, together with whether the premium wall
     * is selected; requireActivity throws if the fragment is detached when this runs.
     */
    override fun onUserSuccessfullyBlocked(userId: String) {
        val intent = Intent()
        intent.action = "fan_wall_block_user"
        intent.putExtra(WallBaseFragment.POST_ID_BLOCK, userId)
        intent.putExtra(WallBaseFragment.TYPE_OF_FAN_WALL, NavigationDrawerFragment.isPremiumWall())
        requireActivity().sendBroadcast(intent)
    }

    /**
     * The message comes from Utils.getErrorMessageOrDefault with the failed-to-block string as its
     * default; dialog exceptions are only logged.
     */
    override fun onFailedToBlockUser(userId: String, message: String?) {
        try {
            ErrorDialog.newInstance(activity)
                .displayError(Utils.getErrorMessageOrDefault(message, R.string.error_failed_to_block, activity))
        } catch (e: Exception) {
            e.message?.let { Log.e("Error dialog", it) }
        }
    }

    /**
     * Mirrors the block broadcast with a different action, so receivers tell block from unblock by
     * the action alone.
     */
    override fun onUserSuccessfullyUnblocked(userId: String) {
        val intent = Intent()
        intent.action = "fan_wall_unblock_user"
        intent.putExtra(WallBaseFragment.POST_ID_BLOCK, userId)
        intent.putExtra(WallBaseFragment.TYPE_OF_FAN_WALL, NavigationDrawerFragment.isPremiumWall())
        requireActivity().sendBroadcast(intent)

    }

    /**
     * Same handling as onFailedToBlockUser, but with the failed-to-unblock default message.
     */
    override fun onFailedToUnblockUser(userId: String, message: String?) {
        try {
            ErrorDialog.newInstance(activity)
                .displayError(Utils.getErrorMessageOrDefault(message, R.string.error_failed_to_unblock, activity))
        } catch (e: Exception) {
            e.message?.let { Log.e("Error dialog", it) }
        }
    }
}
