/*
 * Puts YoutubeActivity's player view into its field by looking it up by id, and clears that field
 * in unbind. The one-argument constructor searches the activity's decor view, and the lookup fails
 * if the view is missing or of the wrong type. A second unbind throws IllegalStateException
 * because target is already null.
 */
package com.talnotec.app.main.youtube;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView;
import com.talnotec.app.R;

public class YoutubeActivity_ViewBinding implements Unbinder {
  private YoutubeActivity target;

  @UiThread
  public YoutubeActivity_ViewBinding(YoutubeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public YoutubeActivity_ViewBinding(YoutubeActivity target, View source) {
    this.target = target;

    target.youTubePlayerView = Utils.findRequiredViewAsType(source, R.id.youtube_player_view, "field 'youTubePlayerView'", YouTubePlayerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    YoutubeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.youTubePlayerView = null;
  }
}
