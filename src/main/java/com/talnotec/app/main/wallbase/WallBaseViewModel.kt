/*
 * Keeps a wall presenter across configuration changes. fetchPosts does nothing and returns null
 * until a presenter is attached.
 */
package com.talnotec.app.main.wallbase

import androidx.lifecycle.ViewModel
import com.talnotec.app.main.homefeed.WallPresenter

class WallBaseViewModel : ViewModel() {

    private var wallPresenter: WallPresenter? = null

    fun attachWallPresenter(presenter: WallPresenter) {
        wallPresenter = presenter
    }

    fun fetchPosts() = wallPresenter?.getLatestPosts()
}
