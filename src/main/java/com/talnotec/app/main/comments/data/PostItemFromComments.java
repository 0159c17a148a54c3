/*
 * Header item placed at the start of the comments list, holding a post's content and counters.
 * Most fields are fixed at construction. The like count, comment count, liked and pinned flags,
 * and the blocked-content expansion flag have setters, because the adapter changes them locally
 * after user actions. Null photo or video lists become empty lists, so readers can iterate without
 * null checks.
 */
package com.talnotec.app.main.comments.data;

import com.talnotec.app.data.models.response.homefeed.CommentItemObject;
import com.talnotec.app.data.models.response.homefeed.Photo;
import com.talnotec.app.data.models.response.homefeed.User;
import com.talnotec.app.data.models.response.homefeed.Video;

import java.util.ArrayList;
import java.util.List;

public class PostItemFromComments implements CommentItemObject {

    private final String id;
    private final User owner;
    private long likesNumber;
    private final long viewsNumber;
    private final long lastCommentTs;
    private final String message;
    private final List<Photo> photosArray;
    private final List<Video> videosArray;
    private final long timeStamp;
    private long commentsNumber;
    private boolean userLiked;
    private boolean pinned;
    private final String rate;
    private final int reports;
    /**
     * Not a constructor argument: starts false and is set true when the blocked label is clicked.
     */
    private boolean blockedContentExpanded;

    public PostItemFromComments(String id, User owner, long likesNumber, long viewsNumber, long lastCommentTs,
                                String message, List<Photo> photosArray, List<Video> videosArray, long timeStamp,
                                long commentsNumber, boolean userLiked, boolean pinned, String rate, int reports) {
        this.id = id;
        this.owner = owner;
        this.likesNumber = likesNumber;
        this.viewsNumber = viewsNumber;
        this.lastCommentTs = lastCommentTs;
        this.message = message;
        // A null list becomes a new empty ArrayList; a non-null list is kept by reference.
        this.photosArray = photosArray != null ? photosArray : new ArrayList<>();
        this.videosArray = videosArray != null ? videosArray : new ArrayList<>();
        this.timeStamp = timeStamp;
        this.commentsNumber = commentsNumber;
        this.userLiked = userLiked;
        this.pinned = pinned;
        this.rate = rate;
        this.reports = reports;
    }

    public String getId() {
        return id;
    }

    public User getOwner() {
        return owner;
    }

    public long getLikesNumber() {
        return likesNumber;
    }

    /**
     * The adapter adds or subtracts one here each time it toggles userLiked.
     */
    public void setLikesNumber(long likesNumber) {
        this.likesNumber = likesNumber;
    }

    public long getViewsNumber() {
        return viewsNumber;
    }

    public long getLastCommentTs() {
        return lastCommentTs;
    }

    public String getMessage() {
        return message;
    }

    public List<Photo> getPhotosArray() {
        return photosArray;
    }

    public List<Video> getVideosArray() {
        return videosArray;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public long getCommentsNumber() {
        return commentsNumber;
    }

    /**
     * Mutable so the comment count can change after construction.
     */
    public void setCommentsNumber(long commentsNumber) {
        this.commentsNumber = commentsNumber;
    }

    /**
     * Together with setUserLiked, Kotlin code sees this as the property userLiked.
     */
    public boolean getUserLiked() {
        return userLiked;
    }

    public void setUserLiked(boolean userLiked) {
        this.userLiked = userLiked;
    }

    /**
     * With setPinned, Kotlin code reads and writes this as pinned, as updatePinned does.
     */
    public boolean getPinned() {
        return pinned;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getRate() {
        return rate;
    }

    public int getReports() {
        return reports;
    }

    /**
     * The is-prefixed getter shows up in Kotlin as the property isBlockedContentExpanded.
     */
    public boolean isBlockedContentExpanded() {
        return blockedContentExpanded;
    }

    public void setBlockedContentExpanded(boolean blockedContentExpanded) {
        this.blockedContentExpanded = blockedContentExpanded;
    }
}
