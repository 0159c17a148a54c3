package com.talnotec.app.main.videos;

import android.view.View;

/**
 * Told when a control of a list row is tapped; id is the tapped view's id.
 */
public interface ItemClickListener {
    void recyclerViewOnItemClicked(View view, int position, int id);
}
