/*
 * Binds the comment screen's views into fields of a CommentsFragment and releases them again,
 * following the Butter Knife Unbinder pattern. The constructor looks up each view by id inside the
 * given root and assigns it to the matching target field. unbind nulls those same fields and drops
 * the target reference. Each binding can be unbound once: a second unbind call throws.
 */
package com.talnotec.app.main.comments;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talnotec.app.R;
import com.talnotec.app.utility.customviews.EditTextOutputControllerWidget;

public class CommentsFragment_ViewBinding implements Unbinder {
    /**
     * Non-null only between construction and unbind, so it doubles as the already-unbound marker.
     */
    private CommentsFragment target;

    public CommentsFragment_ViewBinding(CommentsFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails when the id is absent from source or the view is not of the
        // given class. The quoted field description is used in that failure's message.
        target.newCommentInputTextView = Utils.findRequiredViewAsType(source, R.id.create_comment_edit_Text, "field 'newCommentInputTextView'", EditTextOutputControllerWidget.class);
        target.createCommentButton = Utils.findRequiredViewAsType(source, R.id.create_comment_button, "field 'createCommentButton'", TextView.class);
        target.mProgressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressBar'", ProgressBar.class);
        target.commentsRecyclerView = Utils.findRequiredViewAsType(source, R.id.comments_recycler_view, "field 'commentsRecyclerView'", RecyclerView.class);
        target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.comments_swipe_to_refresh, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
        target.inputFieldCharsLeftText = Utils.findRequiredViewAsType(source, R.id.input_text_chars_left, "field 'inputFieldCharsLeftText'", TextView.class);
        target.mentionsRecycleView = Utils.findRequiredViewAsType(source, R.id.mentions_recycler_view, "field 'mentionsRecycleView'", RecyclerView.class);
        target.mentionTextView = Utils.findRequiredViewAsType(source, R.id.mentions_text, "field 'mentionTextView'", TextView.class);
        target.mSendProgressBar = Utils.findRequiredViewAsType(source, R.id.send_progress, "field 'mSendProgressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        CommentsFragment target = this.target;
        // A second call finds target already null and stops here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields, so any later call hits the guard above.
        this.target = null;

        // Nulling each field lets the fragment drop its references to the old view hierarchy.
        target.newCommentInputTextView = null;
        target.createCommentButton = null;
        target.mProgressBar = null;
        target.commentsRecyclerView = null;
        target.swipeRefreshLayout = null;
        target.inputFieldCharsLeftText = null;
        target.mentionsRecycleView = null;
        target.mentionTextView = null;
        target.mSendProgressBar = null;
    }
}
