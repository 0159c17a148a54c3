/*
 * Turns each choice made in a post actions dialog into a call on the wall fragment it was built
 * with, through the fragment's presenter, user blocking provider, snackbar helper or activity.
 * Block, unblock, pin or unpin, report and delete need a connection, and offline they only show
 * the no-internet snackbar, while edit and share skip that check. Every helper is reached with ?.,
 * so a helper the fragment has not set makes the action do nothing.
 */
package com.talnotec.app.main.wallbase

import com.talnotec.app.R
import com.talnotec.app.data.models.response.homefeed.Post
import com.talnotec.app.main.navigation.NavigationRouter
import com.talnotec.app.utility.Utils
import com.talnotec.app.utility.sharing.ShareManager

class ActionsDialogCallback(
    private val fragment: WallBaseFragment
) : PostActionsDialog.Callback {

    override fun onBlockUserClick(post: Post) {
        if (Utils.isConnectedToInternet()) {
            fragment.userBlockingProvider?.blockUser(post.owner.id)
        } else {
            fragment.snackbarHelper?.showSnackBarWithText(
                fragment.getString(R.string.snackbar_no_internet)
            )
        }
    }

    override fun onUnblockUserClick(post: Post) {
        if (Utils.isConnectedToInternet()) {
            fragment.userBlockingProvider?.unblockUser(post.owner.id)
        } else {
            fragment.snackbarHelper?.showSnackBarWithText(
                fragment.getString(R.string.snackbar_no_internet)
            )
        }
    }

    override fun onPinUnpinPost(post: Post?) {
        if (Utils.isConnectedToInternet()) {
            // The parameter is nullable, but a null post throws here once the device is online.
            if (post!!.pinned) {
                fragment.wallPresenter?.onUnPinPost(post.id)
                // Only unpinning reports the new state to the fragment straight away, with false;
                // pinning makes no such call here.
                fragment.pinUnPinActionOrError(false)
            } else {
                fragment.wallPresenter?.onPinPost(post.id)
            }
        } else {
            fragment.snackbarHelper?.showSnackBarWithText(
                fragment.getString(R.string.snackbar_no_internet)
            )
        }
    }

    override fun onInappropriateClick(postId: String) {
        if (Utils.isConnectedToInternet()) {
            fragment.wallPresenter?.reportPost(postId)
        } else {
            fragment.snackbarHelper?.showSnackBarWithText(
                fragment.getString(R.string.snackbar_no_internet)
            )
        }
    }

    override fun onDeleteClick(post: Post) {
        if (Utils.isConnectedToInternet()) {
            // The id is kept on the fragment before the delete request, so the fragment still
            // knows which post is being deleted when the result comes back.
            fragment.postId = post.id
            fragment.wallPresenter?.deletePost(fragment.postId)
        } else {
            fragment.snackbarHelper?.showSnackBarWithText(
                fragment.getString(R.string.snackbar_no_internet)
            )
        }
    }

    override fun onEditClick(post: Post) {
        val bundle = Utils.configurePostBundle(post)
        // Edits from a wall that is not the home wall open the editor as a fan post, and the Post
        // object passed in is changed in place too.
        if (!fragment.isHomeAdapter) {
            bundle.putBoolean("is_fan_extra", true)
            post.fanPost = true
        }
        fragment.activity?.let {
            NavigationRouter.goToMakeAPostActivity(bundle, post, it)
        }
    }

    override fun onShareClick(post: Post) {
        fragment.activity?.let { ShareManager.sharePost(it, post.id) }
    }
}
