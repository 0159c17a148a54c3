package com.talnotec.app.main.homefeed.viewholders;

import android.view.View;
import android.widget.ProgressBar;

import androidx.core.view.ViewPropertyAnimatorListener;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talnotec.app.R;

import jp.wasabeef.recyclerview.animators.holder.AnimateViewHolder;

/**
 * List footer holding a load-more progress bar. Its add and remove animation hooks report the
 * animation as ended at once, so no animation runs for this row.
 */
public class ViewHolderFooter extends AnimateViewHolder {

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    public ViewHolderFooter(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void hideProgressBar() {
        if (mProgressBar != null) mProgressBar.setVisibility(View.GONE);
    }

    public void showProgressBar() {
        if (mProgressBar != null) mProgressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The footer is not animated on removal: the removal ends at once.
     */
    @Override
    public void animateRemoveImpl(ViewPropertyAnimatorListener listener) {
        listener.onAnimationStart(itemView);
        listener.onAnimationEnd(itemView);
    }

    /**
     * The footer is not animated on insertion: the insertion ends at once.
     */
    @Override
    public void animateAddImpl(ViewPropertyAnimatorListener listener) {
        listener.onAnimationStart(itemView);
        listener.onAnimationEnd(itemView);
    }
}
