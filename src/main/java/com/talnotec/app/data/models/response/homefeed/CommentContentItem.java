/*
 * Mutable model of one comment: its text, like count and liked flag, report count, timestamp,
 * mentioned users and author. It implements the CommentItemObject marker, and every field has a
 * setter, so an item can be changed in place.
 */
package com.talnotec.app.data.models.response.homefeed;

import java.util.List;

public class CommentContentItem implements CommentItemObject {

    private String id;
    private String msg;
    private long likes;
    private boolean liked;
    private int reports;
    private long ts;
    private List<User> mentions;
    private User user;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public long getLikes() {
        return likes;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public boolean getLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setReports(int reports) {
        this.reports = reports;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setMentions(List<User> mentions) {
        this.mentions = mentions;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
