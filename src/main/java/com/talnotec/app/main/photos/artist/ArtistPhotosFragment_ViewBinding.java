/*
 * Connects ArtistPhotosFragment's annotated fields to views in its layout and routes taps on the
 * two toggle labels to the fragment's click methods through debouncing listeners. The two view
 * fields keep those labels so unbind can detach their listeners. unbind nulls every bound field
 * and the target, and a second call throws IllegalStateException.
 */
package com.talnotec.app.main.photos.artist;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talnotec.app.R;

public class ArtistPhotosFragment_ViewBinding implements Unbinder {
  private ArtistPhotosFragment target;

  /**
   * The delete_photo_text view, kept so unbind can remove its click listener.
   */
  private View view2131362025;

  /**
   * The post_to_wall_text view, kept for the same reason.
   */
  private View view2131362453;

  public ArtistPhotosFragment_ViewBinding(final ArtistPhotosFragment target, View source) {
    this.target = target;

    View view;
    // The same view serves as the field and as the click target, so a single lookup covers both.
    view = Utils.findRequiredView(source, R.id.delete_photo_text, "field 'deletePhotoText' and method 'onDeletePhotoTextClick'");
    target.deletePhotoText = Utils.castView(view, R.id.delete_photo_text, "field 'deletePhotoText'", TextView.class);
    view2131362025 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeletePhotoTextClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.post_to_wall_text, "field 'postToWallText' and method 'onPostToWallTextClick'");
    target.postToWallText = Utils.castView(view, R.id.post_to_wall_text, "field 'postToWallText'", TextView.class);
    view2131362453 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPostToWallTextClick();
      }
    });
    target.noPhotosMessage = Utils.findRequiredViewAsType(source, R.id.no_photos_message, "field 'noPhotosMessage'", TextView.class);
    target.photosRecycler = Utils.findRequiredViewAsType(source, R.id.photos_recycler, "field 'photosRecycler'", RecyclerView.class);
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ArtistPhotosFragment target = this.target;
    // A null target means unbind already ran.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.deletePhotoText = null;
    target.postToWallText = null;
    target.noPhotosMessage = null;
    target.photosRecycler = null;
    target.swipeRefreshLayout = null;
    target.progressBar = null;

    // Removing the listeners stops later taps from reaching a fragment whose fields are now null.
    view2131362025.setOnClickListener(null);
    view2131362025 = null;
    view2131362453.setOnClickListener(null);
    view2131362453 = null;
  }
}
