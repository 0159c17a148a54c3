/*
 * Connects LiveArchivesFragment's recycler view, swipe-refresh layout, empty-list message and
 * progress bar to views found by id in the given root view. Each view is required to exist with
 * the given type, or the lookup fails. unbind sets all four fields back to null and forgets the
 * target, so a second call throws IllegalStateException.
 */
package com.talnotec.app.main.livearchive;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnotec.app.R;

public class LiveArchivesFragment_ViewBinding implements Unbinder {
  private LiveArchivesFragment target;

  public LiveArchivesFragment_ViewBinding(LiveArchivesFragment target, View source) {
    this.target = target;

    target.videosRecyclerView = Utils.findRequiredViewAsType(source, R.id.live_video_recycler_view, "field 'videosRecyclerView'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.noVideosMessage = Utils.findRequiredViewAsType(source, R.id.no_live_videos_message, "field 'noVideosMessage'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    LiveArchivesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is dropped before the fields are cleared, so any later unbind call fails at the
    // check above.
    this.target = null;

    target.videosRecyclerView = null;
    target.mSwipeRefreshLayout = null;
    target.noVideosMessage = null;
    target.progressBar = null;
  }
}
