/*
 * Binds NavigationDrawerFragment's navigationDrawerList field under Butter Knife's Unbinder
 * contract. The constructor finds the ListView with id right_drawer_list_home_feed inside source
 * and stores it on the fragment, failing when that view is absent. unbind nulls the field and the
 * target, so a second unbind throws IllegalStateException.
 */
package com.talnotec.app.main.navigation;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnotec.app.R;

public class NavigationDrawerFragment_ViewBinding implements Unbinder {
  private NavigationDrawerFragment target;

  @UiThread
  public NavigationDrawerFragment_ViewBinding(NavigationDrawerFragment target, View source) {
    this.target = target;

    target.navigationDrawerList = Utils.findRequiredViewAsType(source, R.id.right_drawer_list_home_feed, "field 'navigationDrawerList'", ListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NavigationDrawerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.navigationDrawerList = null;
  }
}
