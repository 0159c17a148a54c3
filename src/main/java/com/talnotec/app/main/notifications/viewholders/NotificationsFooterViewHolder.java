/*
 * Holds a notifications list footer row for a RecyclerView; ButterKnife binds its single progress
 * bar, id progress_bar, from the item view in the constructor.
 */
package com.talnotec.app.main.notifications.viewholders;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnotec.app.R;

public class NotificationsFooterViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    public NotificationsFooterViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
