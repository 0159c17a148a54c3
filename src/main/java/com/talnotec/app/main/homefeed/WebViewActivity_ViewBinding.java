/*
 * Connects WebViewActivity's view fields to views found by id, each required to exist with the
 * given type. Close-button clicks go to the activity's close method through a listener that drops
 * rapid repeat clicks. The one-argument constructor searches the window's decor view. unbind
 * clears the fields and the listener and forgets the target, so a second call throws
 * IllegalStateException.
 */
package com.talnotec.app.main.homefeed;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnotec.app.R;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  private View mCloseButtonView;

  public WebViewActivity_ViewBinding(WebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    target.mWebview = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebview'", WebView.class);
    view = Utils.findRequiredView(source, R.id.close_button, "field 'mCloseButton' and method 'close'");
    target.mCloseButton = Utils.castView(view, R.id.close_button, "field 'mCloseButton'", ImageView.class);
    // The button view is kept so unbind can remove its click listener after the target's field has
    // been cleared.
    mCloseButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
    target.titleView = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'titleView'", TextView.class);
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mWebview = null;
    target.mCloseButton = null;
    target.titleView = null;

    mCloseButtonView.setOnClickListener(null);
    mCloseButtonView = null;
  }
}
