/*
 * Requests the live archives screen makes of its presenter: paged lists, a single video,
 * visibility changes, and deletion by row position.
 */
package com.talnotec.app.main.livearchive;

public interface LiveArchivesPresenter {

    void getVideos(String direction, String lastId);

    void getVideo(String assetId);

    void changeVideoVisibility(String id, String title, String rate, boolean publicParameter, int position);

    void deleteVideo(String id, int position);

    void unSubscribe();
}
