/*
 * Orders posts by pinned, descending: the arguments are swapped so larger values come first.
 */
package com.talnotec.app.main.wallbase

import com.talnotec.app.data.models.response.homefeed.Post

class NewPostPinnedComparator : Comparator<Post> {
    override fun compare(o1: Post, o2: Post): Int {
        return compareValues(o2.pinned, o1.pinned)
    }
}
