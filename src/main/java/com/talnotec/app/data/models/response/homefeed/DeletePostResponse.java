package com.talnotec.app.data.models.response.homefeed;

/**
 * Answer to a post deletion. Nothing of it is read: its arrival means the post is gone.
 */
public class DeletePostResponse {
}
