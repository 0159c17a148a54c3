/*
 * Hosts a CommentsFragment for one post, built from the post id and fan-wall flag read from the
 * launching intent, and can open the soft keyboard on entry. While alive, it listens for two
 * post-edited broadcast actions and forwards the edited payload string to the fragment. Its
 * companion holds the intent extra keys and two sets of process-wide LiveData values, one for home
 * posts and one for fan posts, shared by any code that reads or writes them.
 */
package com.talnotec.app.main.comments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.MutableLiveData
import com.talnotec.app.main.mainActivity.BaseActivity
import com.talnotec.app.main.wallbase.WallBaseFragment

class CommentsActivity : BaseActivity() {

    private lateinit var commentsFragment: CommentsFragment

    /**
     * Registered in onCreate only after commentsFragment is assigned, so the lateinit field is set
     * whenever a broadcast arrives. Broadcasts without the POST_EDITED extra are ignored.
     */
    private val postEditedReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            intent?.getStringExtra(WallBaseFragment.POST_EDITED)?.let { commentsFragment.updateEditedPost(it) }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing post id becomes an empty string, so the fragment is always built with a
        // non-null id.
        val postId = intent.getStringExtra(EXTRA_POST_ID) ?: ""
        val isFromFanWall = intent.getBooleanExtra(EXTRA_IS_FROM_FAN_WALL, false)
        // hostFragment receives the saved state and TAG, and the lambda builds a fresh fragment
        // when needed. The cast assumes whatever comes back is a CommentsFragment.
        commentsFragment = hostFragment(savedInstanceState, TAG) {
            CommentsFragment.newInstance(postId, isFromFanWall)
        } as CommentsFragment

        if (intent.getBooleanExtra(EXTRA_AUTO_FOCUS, false)) {
            // Requests the soft keyboard as the window gains focus, so the comment input can be
            // typed into at once.
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        }

        val intentFilter = IntentFilter()
        intentFilter.addAction("home_post_edited_successfully")
        intentFilter.addAction("fan_post_edited_successfully")
        registerReceiver(postEditedReceiver, intentFilter)
    }

    override fun onDestroy() {
        // Pairs with the registration in onCreate; unregistering a receiver that is not registered
        // throws IllegalArgumentException.
        unregisterReceiver(postEditedReceiver)
        super.onDestroy()
    }

    companion object {
        const val TAG = "CommentsActivity"
        const val EXTRA_POST_ID = "postId"
        const val EXTRA_IS_FROM_FAN_WALL = "isFromFanWall"
        const val EXTRA_AUTO_FOCUS = "autoFocus"

        /**
         * Lives in the companion, so every instance shares it and values set here outlive the
         * activity.
         */
        val homeCommentsPostId = MutableLiveData<String>()
        val homeCommentsLikedHeart = MutableLiveData<Boolean>()
        val homeCommentsLikesNumber = MutableLiveData<Long>()
        val homeCommentsNumber = MutableLiveData<Long>()
        val homeLastCommentTimestamp = MutableLiveData<Long>()
        val homeNumberOfViews = MutableLiveData<Long>()

        val fanCommentsPostId = MutableLiveData<String>()
        val fanCommentsLikedHeart = MutableLiveData<Boolean>()
        val fanCommentsLikesNumber = MutableLiveData<Long>()
        val fanCommentsNumber = MutableLiveData<Long>()
        val fanLastCommentTimestamp = MutableLiveData<Long>()
        val fanNumberOfViews = MutableLiveData<Long>()
    }
}
