/*
 * Hosts NotificationsFragment and forwards window focus changes to it. The fragment comes from
 * BaseActivity's hostFragment under TAG, with a lambda that builds a new NotificationsFragment.
 */
package com.talnotec.app.main.notifications

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.talnotec.app.main.IOnFocusListenable
import com.talnotec.app.main.mainActivity.BaseActivity

class NotificationsActivity : BaseActivity() {

    private var notificationsFragment: Fragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        notificationsFragment = hostFragment(savedInstanceState, TAG) { NotificationsFragment() }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        (notificationsFragment as? IOnFocusListenable)?.onWindowFocusChanged(hasFocus)
    }

    companion object {
        private const val TAG = "NotificationsFragment"
    }
}
