package com.talnotec.app.main.wallbase

/**
 * Shows the loader row below the home wall's posts before an older page is requested.
 */
fun loadMoreHome(fragment: WallBaseFragment) {
    fragment.showFooter()
}

/**
 * Shows the loader row below the fan wall's posts before an older page is requested.
 */
fun loadMoreFan(fragment: WallBaseFragment) {
    fragment.showFooter()
}
