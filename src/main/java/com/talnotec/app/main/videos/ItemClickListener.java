/*
 * Receives the tapped view, its adapter position and that view's id.
 */
package com.talnotec.app.main.videos;

import android.view.View;

public interface ItemClickListener {
    void recyclerViewOnItemClicked(View view, int position, int id);
}
