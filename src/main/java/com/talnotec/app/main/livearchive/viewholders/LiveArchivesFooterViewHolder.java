/*
 * Holds a RecyclerView footer row whose one bound view, the progress bar with id progress_bar, is
 * looked up by ButterKnife in the constructor.
 */
package com.talnotec.app.main.livearchive.viewholders;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnotec.app.R;

public class LiveArchivesFooterViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    public LiveArchivesFooterViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
