/*
 * Binds the footer holder's progress bar from the inflated view and clears it again on unbind. The
 * constructor must run first, and unbind works only once, because a second call finds no target
 * and throws.
 */
package com.talnotec.app.main.livearchive.viewholders;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnotec.app.R;

public class LiveArchivesFooterViewHolder_ViewBinding implements Unbinder {
  private LiveArchivesFooterViewHolder target;

  @UiThread
  public LiveArchivesFooterViewHolder_ViewBinding(LiveArchivesFooterViewHolder target, View source) {
    this.target = target;

    // Throws if the view has no R.id.progress_bar or it is not a ProgressBar, naming the field in
    // the message.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveArchivesFooterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
  }
}
