/*
 * Binds the notification footer holder's progress bar from its item view and clears it again on
 * unbind. The constructor assigns the field once, and unbind nulls both the field and the target,
 * so a second unbind throws.
 */
package com.talnotec.app.main.notifications.viewholders;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnotec.app.R;

public class NotificationsFooterViewHolder_ViewBinding implements Unbinder {
  private NotificationsFooterViewHolder target;

  @UiThread
  public NotificationsFooterViewHolder_ViewBinding(NotificationsFooterViewHolder target, View source) {
    this.target = target;

    // The lookup fails with the field name in its message if the layout has no progress_bar or it
    // is not a ProgressBar.
    target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationsFooterViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mProgressBar = null;
  }
}
