/*
 * Assigns the four bound view fields of FanPhotosFragment from a root view and clears them again.
 * The constructor finds each view by id as a required view of the given type, and unbind sets all
 * four fields to null. unbind can run only once, because a second call finds no target and throws
 * IllegalStateException.
 */
package com.talnotec.app.main.photos.fan;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnotec.app.R;

public class FanPhotosFragment_ViewBinding implements Unbinder {
  private FanPhotosFragment target;

  public FanPhotosFragment_ViewBinding(FanPhotosFragment target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing from source, and the quoted text names the field in
    // that failure message.
    target.photosRecycler = Utils.findRequiredViewAsType(source, R.id.photos_recycler, "field 'photosRecycler'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.noPhotosMessage = Utils.findRequiredViewAsType(source, R.id.no_photos_message, "field 'noPhotosMessage'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    FanPhotosFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photosRecycler = null;
    target.swipeRefreshLayout = null;
    target.noPhotosMessage = null;
    target.progressBar = null;
  }
}
