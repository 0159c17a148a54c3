/*
 * Finds the fan photo cell's image, premium overlay, premium label and content layout in the item
 * view and assigns them to the holder; unbind nulls them all.
 */
package com.talnotec.app.main.photos.fan;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talnotec.app.R;

public class FanPhotosAdapter$FanViewHolder_ViewBinding implements Unbinder {
  private FanPhotosAdapter.FanViewHolder target;

  @UiThread
  public FanPhotosAdapter$FanViewHolder_ViewBinding(FanPhotosAdapter.FanViewHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", SimpleDraweeView.class);
    // premiumContent and content are bound as plain Views, so no type check is made for them.
    target.premiumContent = Utils.findRequiredView(source, R.id.premium_content, "field 'premiumContent'");
    target.premiumTextLabel = Utils.findRequiredViewAsType(source, R.id.premium_content_label, "field 'premiumTextLabel'", TextView.class);
    target.content = Utils.findRequiredView(source, R.id.content_layout, "field 'content'");
  }

  @Override
  @CallSuper
  public void unbind() {
    FanPhotosAdapter.FanViewHolder target = this.target;
    // Unbinding twice throws because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.premiumContent = null;
    target.premiumTextLabel = null;
    target.content = null;
  }
}
