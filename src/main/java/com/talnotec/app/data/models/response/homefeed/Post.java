/*
 * Models one feed post: its author, time, text, photo and video lists, counters, flags and a rate
 * string. It can be filled by Gson, rebuilt from a Parcel, or copied from a PostItemFromComments.
 * The media helpers pick items in different ways. Previews use the last item of a list. Deleted
 * and premium checks use the first item. isMediaDeleted looks at videos before photos, while
 * getPostPreview and isPremiumOrContainsPremiumMedia look at photos first.
 * isBlockedContentExpanded is view state that travels through the Parcel and the comments copy but
 * is left out of toString.
 */
package com.talnotec.app.data.models.response.homefeed;

import android.os.Parcel;
import android.os.Parcelable;

import com.talnotec.app.main.comments.data.PostItemFromComments;
import com.talnotec.app.main.photos.PhotoUtils;
import com.talnotec.app.utility.CollectionUtils;
import com.talnotec.app.utility.VideoUtils;

import java.util.ArrayList;
import java.util.List;

public class Post implements Parcelable {

    /**
     * The value matches the name of the integerId field, just as getPrimaryKey returns the name of
     * the id field.
     */
    public final static String COLUMN_INTEGER_ID = "integerId";
    public String id;
    public User owner;
    public long ts;
    public String msg;
    public ArrayList<Photo> photos;
    public ArrayList<Video> videos;
    public long likes;
    public long views;
    public long lastCommentTs;
    public long comments;
    public boolean liked;
    public boolean pinned;
    public boolean fanPost;
    /**
     * Compared as text: isFree tests for "0" and calls equals on this field, so rate must be
     * non-null there. The premium fallback tests for "1" in a null-tolerant way.
     */
    public String rate;
    public int integerId;
    /**
     * shouldShowOffensiveLabel turns true only from 11 reports up, so exactly 10 still shows no
     * label.
     */
    public int reports;

    /**
     * This field is private and can only be changed through setBlockedContentExpanded, the Parcel,
     * or the comments copy constructor.
     */
    private boolean isBlockedContentExpanded;

    public Post() {
        // Default constructor
    }

    public User getOwner() {
        return owner;
    }

    public long getTs() {
        return ts;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the field itself, so changes made by a caller alter this post's list.
     */
    public List<Photo> getPhotos() {
        return photos;
    }

    public long getLikes() {
        return likes;
    }

    public long getViews() {
        return views;
    }

    public long getLastCommentTs() {
        return lastCommentTs;
    }

    public long getComments() {
        return comments;
    }

    public boolean getLiked() {
        return liked;
    }

    public boolean getPinned() {
        return pinned;
    }

    public String getRate() {
        return rate;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public void setLikes(long likes) {
        this.likes = likes;
    }

    public void setViews(long views) {
        this.views = views;
    }

    public void setLastCommentTs(long lastCommentTs) {
        this.lastCommentTs = lastCommentTs;
    }

    public List<Video> getVideos() {
        return videos;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getIntegerId() {
        return integerId;
    }

    public void setIntegerId(int integerId) {
        this.integerId = integerId;
    }

    public void setOwner(User owner) {
        this.owner = owner;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setComments(long comments) {
        this.comments = comments;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    /**
     * For photos [a, b, c] this returns c, and it returns null when CollectionUtils.isEmpty
     * reports the list empty. getLastVideo works the same way on videos.
     */
    public Photo getLastPhoto() {
        List<Photo> photos = getPhotos();
        if (CollectionUtils.isEmpty(photos)) {
            return null;
        } else {
            return photos.get(photos.size() - 1);
        }
    }

    public Video getLastVideo() {
        List<Video> videos = getVideos();
        if (CollectionUtils.isEmpty(videos)) {
            return null;
        } else {
            return videos.get(videos.size() - 1);
        }
    }

    /**
     * True only for a non-null, non-empty list. A post holding both photos and videos answers true
     * here and in mediaIsVideo.
     */
    public boolean mediaIsPhoto() {
        List<Photo> photos = getPhotos();
        return photos != null && !photos.isEmpty();
    }

    public boolean mediaIsVideo() {
        List<Video> videos = getVideos();
        return videos != null && !videos.isEmpty();
    }

    /**
     * Only the first item is checked, and videos win. A post whose first video is unavailable
     * reports deleted even if its photos are fine. With no media at all, the answer is false.
     */
    public boolean isMediaDeleted() {
        if (videos != null && !videos.isEmpty()) {
            return videos.get(0).unavailable;
        } else if (photos != null && !photos.isEmpty()) {
            return photos.get(0).unavailable;
        }
        return false;
    }

    /**
     * Photos take precedence over videos, and the last item is used. A photo width passes through
     * Photo.getUrl's 300 to 1920 clamp, but a video width reaches Video.getThumb unchanged. The
     * result is null when the post has no media.
     */
    public String getPostPreview(int width) {
        if (mediaIsPhoto()) {
            return getLastPhoto().getUrl(width);
        } else if (mediaIsVideo()) {
            return getLastVideo().getThumb(width);
        }
        return null;
    }

    public boolean isFree() {
        return rate.equals("0");
    }

    /**
     * The checks run in order: first photo, then first video, then the post's own rate. Photo.rate
     * is an int compared with 1, while Video.rate and Post.rate are strings compared with "1". A
     * null first photo falls through to the video check.
     */
    public boolean isPremiumOrContainsPremiumMedia() {
        if (!CollectionUtils.isEmpty(photos) && photos.get(0) != null) {
            return photos.get(0).rate == 1;
        }else if (!CollectionUtils.isEmpty(videos) && videos.get(0) != null) {
            return "1".equals(videos.get(0).rate);
        } else {
            return "1".equals(rate);
        }
    }

    public boolean isVideoFree() {
        return VideoUtils.isVideoFree(videos);
    }

    public boolean isPhotoFree() {
        return PhotoUtils.isPhotoFree(photos);
    }

    public int getReports() {
        return reports;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.integerId);
        dest.writeParcelable(this.owner, flags);
        dest.writeLong(this.ts);
        dest.writeString(this.msg);
        dest.writeList(this.photos);
        dest.writeList(this.videos);
        dest.writeLong(this.likes);
        dest.writeLong(this.views);
        dest.writeLong(this.lastCommentTs);
        dest.writeLong(this.comments);
        dest.writeByte(this.liked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.pinned ? (byte) 1 : (byte) 0);
        dest.writeString(this.rate);
        dest.writeByte(this.fanPost ? (byte) 1 : (byte) 0);
        dest.writeInt(this.reports);
        dest.writeByte(this.isBlockedContentExpanded ? (byte) 1 : (byte) 0);
    }

    protected Post(Parcel in) {
        this.id = in.readString();
        this.integerId = in.readInt();
        // The owner and both lists are read with their own classes' class loaders, so their
        // Creators can be found. The lists are read into new ArrayLists.
        this.owner = in.readParcelable(User.class.getClassLoader());
        this.ts = in.readLong();
        this.msg = in.readString();
        this.photos = new ArrayList<Photo>();
        in.readList(this.photos, Photo.class.getClassLoader());
        this.videos = new ArrayList<Video>();
        in.readList(this.videos, Video.class.getClassLoader());
        this.likes = in.readLong();
        this.views = in.readLong();
        this.lastCommentTs = in.readLong();
        this.comments = in.readLong();
        this.liked = in.readByte() != 0;
        this.pinned = in.readByte() != 0;
        this.rate = in.readString();
        this.fanPost = in.readByte() != 0;
        this.reports = in.readInt();
        this.isBlockedContentExpanded = in.readByte() != 0;
    }

    /**
     * integerId and fanPost are not copied, so they keep their defaults of 0 and false. The media
     * lists are new ArrayLists filled by addAll, so they are separate from the source's lists,
     * though they hold the same Photo and Video objects.
     */
    public Post(PostItemFromComments post) {
        this.id = post.getId();
        this.owner = post.getOwner();
        this.ts = post.getTimeStamp();
        this.msg = post.getMessage();
        this.photos = new ArrayList<>();
        this.videos = new ArrayList<>();
        this.likes = post.getLikesNumber();
        this.views = post.getViewsNumber();
        this.lastCommentTs = post.getLastCommentTs();
        this.comments = post.getCommentsNumber();
        this.liked = post.getUserLiked();
        this.pinned = post.getPinned();
        this.rate = post.getRate();
        this.reports = post.getReports();
        this.isBlockedContentExpanded = post.isBlockedContentExpanded();
        this.photos.addAll(post.getPhotosArray());
        this.videos.addAll(post.getVideosArray());
    }

    public static final Parcelable.Creator<Post> CREATOR = new Parcelable.Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel source) {
            return new Post(source);
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };

    /**
     * fanPost, reports and isBlockedContentExpanded do not appear in this text.
     */
    @Override
    public String toString() {
        return "Post{" +
                "id='" + id + '\'' +
                ", integerId=" + integerId +
                ", owner=" + owner +
                ", ts=" + ts +
                ", msg='" + msg + '\'' +
                ", photos=" + photos +
                ", videos=" + videos +
                ", likes=" + likes +
                ", views=" + views +
                ", lastCommentTs=" + lastCommentTs +
                ", comments=" + comments +
                ", liked=" + liked +
                ", pinned=" + pinned +
                ", rate='" + rate + '\'' +
                '}';
    }

    public static String getPrimaryKey() {
        return "id";
    }

    public boolean shouldShowOffensiveLabel() {
        return reports > 10;
    }

    public boolean isBlockedContentExpanded() {
        return isBlockedContentExpanded;
    }

    public void setBlockedContentExpanded(boolean blockedContentExpanded) {
        isBlockedContentExpanded = blockedContentExpanded;
    }
}
