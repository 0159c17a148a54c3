package com.talnotec.app.main.wallbase

/**
 * Redraws the fan wall after its posts' owners were marked blocked. The list holds the same post
 * objects, changed in place, so the diff sees no change and every row is bound again.
 */
fun WallBaseFragment.reloadAfterBlock() {
    adapter?.notifyDataSetChanged()
    processResponse()
}

/**
 * Redraws the fan wall after its posts' owners were unmarked.
 */
fun WallBaseFragment.reloadAfterUnblock() {
    adapter?.notifyDataSetChanged()
    processResponse()
}
