/*
 * Process-wide singleton that carries a media choice from a picker activity back to
 * MakeAPostFragment, along with a new-post flag set after publishing. Pickers write the fields,
 * and the fragment reads them in onActivityResult and resets them. clear resets everything,
 * including isNewPost and fileType.
 */
package com.talnotec.app.main.homefeed.makepost;

public class NewPost {

    private static NewPost instance;

    private boolean isNewPost;
    private String mediaUrl;
    private String mediaID;
    private String thumbUrl;
    private int source;
    private int fileType;
    private float ratio;

    private NewPost() {
    }

    /**
     * synchronized so that concurrent first calls create only one instance; the fields themselves
     * have no locking.
     */
    public static synchronized NewPost getInstance() {
        if (instance == null) {
            instance = new NewPost();
        }
        return instance;
    }

    public boolean isNewPost() {
        return isNewPost;
    }

    public void setNewPost(boolean newPost) {
        isNewPost = newPost;
    }

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }

    public String getMediaID() {
        return mediaID;
    }

    public void setMediaID(String mediaID) {
        this.mediaID = mediaID;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }

    public float getRatio() {
        return ratio;
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public void clear() {
        isNewPost = false;
        mediaUrl = null;
        mediaID = null;
        thumbUrl = null;
        source = 0;
        fileType = 0;
        ratio = 0f;
    }
}
