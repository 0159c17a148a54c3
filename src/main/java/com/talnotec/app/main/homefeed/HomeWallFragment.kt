/*
 * Home feed screen built on WallBaseFragment. It supplies an ArtistWallPresenterImpl as the
 * presenter and a HomeWallAdapter as the list adapter, and then acts as that adapter's
 * ActionListener. Each tap forwarded from a feed row lands in one of the methods here. Each method
 * either navigates through NavigationRouter, hands the post to the presenter, opens a dialog, or
 * shows a snackbar when there is no connection. Item, comment and overflow taps first publish the
 * post id on CommentsActivity.homeCommentsPostId, before the navigation or dialog that follows.
 */
package com.talnotec.app.main.homefeed

import android.util.Log

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.Photo
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.data.models.response.homefeed.Video
import com.talnotec.app.dialogs.ErrorDialog
import com.talnotec.app.main.comments.CommentsActivity
import com.talnotec.app.main.homefeed.adapter.HomeWallAdapter
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.main.wallbase.WallBaseFragment
import com.talnotec.app.utility.presentChrome
import com.talnotec.app.utility.UserDetails
import com.talnotec.app.utility.Utils
import com.talnotec.app.utility.sharing.ShareManager

class HomeWallFragment : WallBaseFragment(), HomeWallAdapter.ActionListener {

    override fun createWallPresenter(): WallPresenter {
        return ArtistWallPresenterImpl(this)
    }

    override fun buildAdapter(): ListAdapter<Post, RecyclerView.ViewHolder> {
        return HomeWallAdapter(this)
    }

    /**
     * The id is published even when it is null or the fragment has no activity. Navigation happens
     * only when both are non-null.
     */
    override fun onItemClick(postId: String?, position: Int) {
        CommentsActivity.homeCommentsPostId.postValue(postId)
        activity?.let { activity ->
            postId?.let {
                NavigationRouter.goToCommentsActivity(it, activity, autoFocus = false)
            }
        }
    }

    /**
     * Same steps as onItemClick, so a comment tap and a row tap open comments in the same way,
     * with autoFocus = false.
     */
    override fun onCommentButtonClick(postId: String?, position: Int) {
        CommentsActivity.homeCommentsPostId.postValue(postId)
        activity?.let { activity ->
            postId?.let {
                NavigationRouter.goToCommentsActivity(it, activity, autoFocus = false)
            }
        }
    }

    /**
     * A connection is required. Offline, neither the presenter nor the list is touched and only
     * the snackbar shows.
     */
    override fun onLikeButtonClick(post: Post?, position: Int) {
        if (Utils.isConnectedToInternet()) {
            val postId = post?.id
            // Unlike or like is chosen from the flag of the post passed in. A null post counts as
            // not liked and is sent to likePost with a null id.
            if (post?.liked == true) {
                wallPresenter?.unlikePost(postId, position)
            } else {
                wallPresenter?.likePost(postId, position)
            }
            // The adapter's own entry at position is then toggled without waiting for the
            // presenter, e.g. liked = false and likes = 5 become true and 6. position must index
            // currentList. The same list instance is resubmitted and the diff compares only ts, so
            // submitList alone redraws nothing and notifyDataSetChanged forces the rebind.
            if ((adapter as HomeWallAdapter).currentList[position].liked) {
                (adapter as HomeWallAdapter).currentList[position].liked = false
                (adapter as HomeWallAdapter).currentList[position].likes = ((adapter as HomeWallAdapter).currentList[position].likes - 1)
                (adapter as HomeWallAdapter).submitList((adapter as HomeWallAdapter).currentList)
                (adapter as HomeWallAdapter).notifyDataSetChanged()
            } else {
                (adapter as HomeWallAdapter).currentList[position].liked = true
                (adapter as HomeWallAdapter).currentList[position].likes = ((adapter as HomeWallAdapter).currentList[position].likes + 1)
                (adapter as HomeWallAdapter).submitList((adapter as HomeWallAdapter).currentList)
                (adapter as HomeWallAdapter).notifyDataSetChanged()
            }
        } else {
            snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
        }
    }

    override fun onEditButtonClick(post: Post?) {
        if (Utils.isConnectedToInternet()) {
            activity?.let { activity ->
                when (UserDetails.getInstance().contentChangeDenied(post?.owner)) {
                    true -> try {
                        ErrorDialog.newInstance(activity)
                                .displayError(
                                        resources.getString(R.string.error_insufficient_rights),
                                        Utils.getNotOwnerMessage(post?.owner, "post", activity)
                                )
                    } catch (e: java.lang.Exception) {
                        // Failures while showing the dialog are logged only when they carry a
                        // message, and are otherwise swallowed.
                        e.message?.let { Log.e("Error dialog", it) }
                    }
                    else -> {
                        val bundle = Utils.configurePostBundle(post)
                        NavigationRouter.goToMakeAPostActivity(bundle, activity)
                    }
                }
            }
        } else {
            snackbarHelper?.showSnackBarWithText(getString(R.string.snackbar_no_internet))
        }
    }

    /**
     * Unlike like and edit, sharing does not check for a connection.
     */
    override fun onShareButtonClick(postId: String?) {
        activity?.let { activity ->
            ShareManager.sharePost(activity, postId)
        }
    }

    override fun onPremiumButtonClick() {
        goToSubscription()
    }

    /**
     * Unlike onItemClick, this does not publish the id on homeCommentsPostId before opening
     * comments.
     */
    override fun onMessageClick(postId: String?) {
        activity?.let { activity ->
            postId?.let {
                NavigationRouter.goToCommentsActivity(it, activity, autoFocus = false)
            }
        }
    }

    override fun onOverflowButtonClick(post: Post?, position: Int) {
        // The id is published even when post is null. The actions dialog opens only for a non-null
        // post.
        CommentsActivity.homeCommentsPostId.postValue(post?.id)
        post?.let {
            showActionsDialog(it, true)
        }
    }

    override fun onUrlClick(url: String) {
        presentChrome(this, "", url)
    }

    override fun onPhotoClick(photo: Photo?) {
        // A null photo is ignored.
        photo ?: return
        activity?.let {
            NavigationRouter.openDismissibleSinglePhotoActivity(it, photo.getUrl(width))
        }
    }

    override fun onVideoClick(video: Video?) {
        // Same null guard as onPhotoClick. The Video object itself, not a URL, goes to the
        // playback screen.
        video ?: return
        activity?.let { activity ->
            NavigationRouter.openVideoPlaybackActivity(activity, video)
        }
    }
}
