/*
 * Holds what Gson reads from those answers: whether the call succeeded, a message, the user's
 * details and an id.
 */
package com.global.synage.nexum.Model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of /customer/login and /customer/register.
 */
public class LoginResponse {
    @SerializedName("status")
    private boolean status;
    @SerializedName("message")
    private String message;
    /**
     * Stays null when the answer has no userDetail, since Gson leaves missing fields unset.
     */
    @SerializedName("userDetail")
    private User userDetail;
    @SerializedName("iduser")
    private String iduser;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public User getUserDetail() {
        return userDetail;
    }

    public void setIduser(String iduser) {
        this.iduser = iduser;
    }
}
