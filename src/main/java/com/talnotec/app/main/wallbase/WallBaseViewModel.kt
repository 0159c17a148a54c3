package com.talnotec.app.main.wallbase

import androidx.lifecycle.ViewModel
import com.talnotec.app.main.homefeed.WallPresenter

/**
 * Activity-scoped holder of the wall's presenter, so the wall fragment asks it for the newest
 * posts. The presenter of the last fragment created in the activity is the one kept.
 */
class WallBaseViewModel : ViewModel() {

    private var wallPresenter: WallPresenter? = null

    fun createWallPresenter(presenter: WallPresenter) {
        wallPresenter = presenter
    }

    fun fetchPosts() {
        wallPresenter?.getLatestPosts()
    }
}
