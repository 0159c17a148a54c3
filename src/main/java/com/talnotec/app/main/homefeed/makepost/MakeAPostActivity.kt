package com.talnotec.app.main.homefeed.makepost

import android.os.Bundle
import com.talnotec.app.main.mainActivity.BaseActivity

/**
 * The make-a-post screen. Its intent's extras (PostBundleBuilder's, or Utils.configurePostBundle's
 * post to edit, and "is_fan_extra") become the arguments of MakeAPostFragment.
 */
class MakeAPostActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostFragment(savedInstanceState, TAG) {
            MakeAPostFragment().apply { arguments = intent.extras }
        }
    }

    companion object {
        private const val TAG = "MakeAPostFragment"
    }
}
