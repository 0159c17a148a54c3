/*
 * Finds the artist photo cell's image, action text, progress circle and premium label in the item
 * view and assigns them to the holder's fields; unbind nulls them all.
 */
package com.talnotec.app.main.photos.artist;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talnotec.app.R;
import com.talnotec.app.main.widget.ProgressTextView;

public class ArtistPhotosAdapter$ArtistViewHolder_ViewBinding implements Unbinder {
  private ArtistPhotosAdapter.ArtistViewHolder target;

  @UiThread
  public ArtistPhotosAdapter$ArtistViewHolder_ViewBinding(ArtistPhotosAdapter.ArtistViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing from the layout or the view has
    // another type, so a layout change shows up as soon as a cell is bound.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image_view, "field 'imageView'", SimpleDraweeView.class);
    target.imageActionText = Utils.findRequiredViewAsType(source, R.id.image_action_text, "field 'imageActionText'", TextView.class);
    target.progressTextView = Utils.findRequiredViewAsType(source, R.id.progress_circle, "field 'progressTextView'", ProgressTextView.class);
    target.premiumLabel = Utils.findRequiredViewAsType(source, R.id.premium_label_text_view, "field 'premiumLabel'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArtistPhotosAdapter.ArtistViewHolder target = this.target;
    // A second unbind throws because the first one already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.imageActionText = null;
    target.progressTextView = null;
    target.premiumLabel = null;
  }
}
