/*
 * Assigns and releases the four views that VideosListFragment marks with BindView. The constructor
 * looks each one up by id in the inflated layout and assigns it to the fragment's field, and
 * unbind sets those fields back to null. ButterKnife.bind in onCreateView creates this binding.
 */
package com.talnotec.app.main.videos;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnotec.app.R;

public class VideosListFragment_ViewBinding implements Unbinder {
    private VideosListFragment target;

    public VideosListFragment_ViewBinding(VideosListFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the id is missing from the layout or the view has
        // another type, so a layout mismatch fails at bind time.
        target.videosRecyclerView = Utils.findRequiredViewAsType(source, R.id.youtube_video_player_recycler_view, "field 'videosRecyclerView'", RecyclerView.class);
        target.mSwipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'mSwipeRefreshLayout'", SwipeRefreshLayout.class);
        target.noVideosMessage = Utils.findRequiredViewAsType(source, R.id.no_videos_message, "field 'noVideosMessage'", TextView.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        VideosListFragment target = this.target;
        // A second call fails here, because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.videosRecyclerView = null;
        target.mSwipeRefreshLayout = null;
        target.noVideosMessage = null;
        target.progressBar = null;
    }
}
