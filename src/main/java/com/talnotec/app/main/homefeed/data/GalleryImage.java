/*
 * Gson-mapped gallery image whose JSON id key fills imageId; equality and hashing use only
 * imageId.
 */
package com.talnotec.app.main.homefeed.data;

import com.google.gson.annotations.SerializedName;

public class GalleryImage {

    @SerializedName("id")
    private String imageId;
    private String url;
    private int rate; //0 = free, 1 = premium
    private float ratio;

    public String getImageId() {
        return imageId;
    }

    public String getUrl() {
        return url;
    }

    public float getRatio() {
        return ratio;
    }

    /**
     * Inverse of ratio; for example, a ratio of 0.5 gives 2.0, and a zero ratio gives positive
     * infinity under float division.
     */
    public float getTrueRatio() {
        return (1f / ratio);
    }

    public boolean isPhotoFree() {
        return rate == 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GalleryImage)) return false;
        // Two images with a null imageId are never equal unless they are the same object, though
        // both hash to 0.
        return imageId != null && imageId.equals(((GalleryImage) o).imageId);
    }

    @Override
    public int hashCode() {
        return imageId != null ? imageId.hashCode() : 0;
    }
}
