/*
 * Orders posts by ts, descending: the arguments are swapped so the larger ts sorts first.
 */
package com.talnotec.app.main.wallbase

import com.talnotec.app.data.models.response.homefeed.Post

class PinUnPinTsComparator : Comparator<Post> {
    override fun compare(o1: Post, o2: Post): Int {
        return compareValues(o2.ts, o1.ts)
    }
}
