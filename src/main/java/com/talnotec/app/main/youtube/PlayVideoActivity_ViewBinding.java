/*
 * Puts PlayVideoActivity's progress bar and video view into its fields by looking them up by id,
 * and clears those fields in unbind. The one-argument constructor searches the activity's decor
 * view. A view that is missing or of the wrong type makes the lookup fail. unbind works once; a
 * second call throws IllegalStateException because target is already null.
 */
package com.talnotec.app.main.youtube;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnotec.app.R;

public class PlayVideoActivity_ViewBinding implements Unbinder {
  private PlayVideoActivity target;

  @UiThread
  public PlayVideoActivity_ViewBinding(PlayVideoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PlayVideoActivity_ViewBinding(PlayVideoActivity target, View source) {
    this.target = target;

    target.progressBar = Utils.findRequiredViewAsType(source, R.id.video_player_progress_bar, "field 'progressBar'", ProgressBar.class);
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.video_player_view, "field 'videoPlayer'", VideoView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PlayVideoActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.videoPlayer = null;
  }
}
