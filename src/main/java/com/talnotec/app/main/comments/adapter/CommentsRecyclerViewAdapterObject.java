/*
 * Pairs the Activity with the comment list handed to CommentsRecyclerViewAdapter. The list is kept
 * by reference, so the adapter and whoever built this object work on the same LinkedList.
 */
package com.talnotec.app.main.comments.adapter;

import android.app.Activity;

import com.talnotec.app.data.models.response.homefeed.CommentItemObject;

import java.util.LinkedList;

public class CommentsRecyclerViewAdapterObject {

    private final Activity activity;
    private final LinkedList<CommentItemObject> commentItems;

    public CommentsRecyclerViewAdapterObject(Activity activity, LinkedList<CommentItemObject> commentItems) {
        this.activity = activity;
        this.commentItems = commentItems;
    }

    public Activity getActivity() {
        return activity;
    }

    public LinkedList<CommentItemObject> getCommentItems() {
        return commentItems;
    }
}
