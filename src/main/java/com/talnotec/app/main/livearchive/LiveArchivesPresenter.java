package com.talnotec.app.main.livearchive;

public interface LiveArchivesPresenter {

    /**
     * @param direction "prev" for older videos
     * @param lastId    the id of the last video held, "" for the first page
     */
    void getVideos(String direction, String lastId);

    void getVideo(String assetId);

    /**
     * @param rate            the new rate ("0" free, "1" premium), or null to leave it
     * @param publicParameter the new public flag
     */
    void changeVideoVisibility(String id, String title, String rate, boolean publicParameter, int position);

    void deleteVideo(String id, int position);

    void unSubscribe();
}
