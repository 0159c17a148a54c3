package com.talnotec.app.data.models.response.homefeed;

/**
 * A row of the comments list: the post shown on top (PostItemFromComments) or a comment
 * (CommentContentItem).
 */
public interface CommentItemObject {
}
