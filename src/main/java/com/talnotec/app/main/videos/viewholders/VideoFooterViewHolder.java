/*
 * Holds a loading-footer row and binds its ProgressBar with ButterKnife, so the view passed in
 * must contain one with id progress_bar.
 */
package com.talnotec.app.main.videos.viewholders;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnotec.app.R;

public class VideoFooterViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    public VideoFooterViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
