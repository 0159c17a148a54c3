/*
 * Connects the four view fields of AlbumsGridFragment to the views with matching ids in the given
 * layout and clears them on unbind. Each lookup throws if the id is missing or the view has
 * another type, so the layout must contain all four. unbind may run once; a second call throws
 * IllegalStateException, and after it the fragment's fields are null, so code that touches them
 * must not run.
 */
package com.talnotec.app.main.music.albums;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnotec.app.R;

public class AlbumsGridFragment_ViewBinding implements Unbinder {
  private AlbumsGridFragment target;

  @UiThread
  public AlbumsGridFragment_ViewBinding(AlbumsGridFragment target, View source) {
    this.target = target;

    target.gridRecycler = Utils.findRequiredViewAsType(source, R.id.music_grid_view, "field 'gridRecycler'", RecyclerView.class);
    target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
    target.noAlbumsMessage = Utils.findRequiredViewAsType(source, R.id.no_albums_message, "field 'noAlbumsMessage'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AlbumsGridFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridRecycler = null;
    target.mSwipeRefreshLayout = null;
    target.noAlbumsMessage = null;
    target.progressBar = null;
  }
}
