package com.global.synage.nexum.Model;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of /getimage: the address of a user's photo.
 */
public class Image {
    @SerializedName("image")
    private String image;

    public String getImage() {
        return image;
    }
}
