/*
 * Carries a user between the server's JSON, the preferences cache, the local user table and the
 * sign-up form. Gson reads and writes every field except the photo under its server name.
 */
package com.global.synage.nexum.Model;

import com.google.gson.annotations.SerializedName;

import retrofit.mime.TypedFile;

public class User {
    /**
     * Uses the key "iduser", the same key the sign-up answer and LoginResponse use for a user's
     * id.
     */
    @SerializedName("iduser")
    private String id;
    @SerializedName("name")
    private String name;
    @SerializedName("email")
    private String email;
    /**
     * The local user table matches a typed password by its MD5, so a stored record only matches
     * when this field holds the MD5 hex of the password.
     */
    @SerializedName("password")
    private String password;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("city")
    private String city;
    @SerializedName("gender")
    private String gender;
    @SerializedName("isdoctor")
    private boolean isDoctor;
    /**
     * The photo to upload on sign-up; transient, so it never goes into JSON.
     */
    private transient TypedFile typedFile;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public boolean isDoctor() {
        return isDoctor;
    }

    public void setIsDoctor(boolean isDoctor) {
        this.isDoctor = isDoctor;
    }

    public TypedFile getTypedFile() {
        return typedFile;
    }

    public void setTypedFile(TypedFile typedFile) {
        this.typedFile = typedFile;
    }
}
