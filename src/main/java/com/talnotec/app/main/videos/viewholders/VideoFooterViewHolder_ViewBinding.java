/*
 * Binds the footer holder's progress bar from the item view and clears it on unbind. Construction
 * fails if the view has no progress_bar. unbind may run only once, and a second call throws
 * because the target is already null.
 */
package com.talnotec.app.main.videos.viewholders;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnotec.app.R;

public class VideoFooterViewHolder_ViewBinding implements Unbinder {
  private VideoFooterViewHolder target;

  @UiThread
  public VideoFooterViewHolder_ViewBinding(VideoFooterViewHolder target, View source) {
    this.target = target;

    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VideoFooterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
  }
}
