/*
 * Hosts MakeAPostFragment and hands it the launching intent's extras as arguments, so edit and
 * media details reach the fragment.
 */
package com.talnotec.app.main.homefeed.makepost

import android.os.Bundle
import com.talnotec.app.main.mainActivity.BaseActivity

class MakeAPostActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hostFragment(savedInstanceState, "MakeAPostFragment") {
            MakeAPostFragment().apply { arguments = intent.extras }
        }
    }
}
