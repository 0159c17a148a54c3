/*
 * After a 70 ms delay on the fragment's lifecycle scope, shows the no-content header only when
 * online, then always hides the comments list and the footer.
 */
package com.talnotec.app.main.wallbase

import android.view.View
import androidx.lifecycle.lifecycleScope
import com.talnotec.app.utility.Utils
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

fun WallBaseFragment.processResponseDelayed() {
    lifecycleScope.launch {
        delay(70)
        val isConnected = Utils.isConnectedToInternet()
        if (isConnected) {
            binding.noContentHeader.noContentContainer.visibility = View.VISIBLE
        }

        binding.commentsRecyclerView.visibility = View.GONE
        hideFooter()
    }
}
