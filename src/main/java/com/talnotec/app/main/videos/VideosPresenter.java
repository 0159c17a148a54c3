/*
 * Entry points a videos screen calls to load a page of videos, fetch one video, delete or edit a
 * video, and cancel pending requests.
 */
package com.talnotec.app.main.videos;

public interface VideosPresenter {

    void getVideos(String lastId, String direction);

    void getVideo(String assetId);

    void deleteVideo(String videoId, int position);

    void modVideo(String videoId, String publicValue, String rate, int position);

    void unSubscribe();
}
