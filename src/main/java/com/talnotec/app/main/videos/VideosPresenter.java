package com.talnotec.app.main.videos;

/**
 * The video list's requests. Results go to the VideosView given to the implementation.
 */
public interface VideosPresenter {

    /**
     * An empty lastId asks for the newest page; "prev" asks for the videos older than lastId.
     */
    void getVideos(String lastId, String direction);

    void getVideo(String assetId);

    void deleteVideo(String videoId, int position);

    /**
     * publicValue and rate are "1" or "0".
     */
    void modVideo(String videoId, String publicValue, String rate, int position);

    void unSubscribe();
}
