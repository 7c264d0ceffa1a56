/*
 * Declares the Retrofit endpoints for login, bands, quizzes, questions, answers, scores, user
 * images, history, backup and sign-up. Each method returns void and delivers the reply
 * asynchronously to its Callback as a raw JsonElement, so callers map it onto model types
 * themselves.
 */
package com.global.synage.nexum.Service;

import com.google.gson.JsonElement;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

public interface Api {

    /**
     * FormUrlEncoded sends each Field value as a form parameter in the POST body.
     */
    @FormUrlEncoded
    @POST("/customer/login")
    void Login(@Field("mobile") String mob, @Field("password") String pass, Callback<JsonElement> cb);

    @GET("/bands")
    void GetAllBands(Callback<JsonElement> cb);

    @GET("/getallquiz")
    void GetAllQuiz(Callback<JsonElement> cb);

    @FormUrlEncoded
    @POST("/questions")
    void GetQuestions(@Field("idquiz") String idQuiz, Callback<JsonElement> cb);

    @FormUrlEncoded
    @POST("/answers")
    void GetAnswersByQuestion(@Field("idquestions") String idQuestion, Callback<JsonElement> cb);

    /**
     * The score is sent as a string form field, so callers convert numeric scores before calling.
     */
    @FormUrlEncoded
    @POST("/score/save")
    void SaveScore(@Field("iduser") String userId, @Field("score") String score, Callback<JsonElement> cb);

    @FormUrlEncoded
    @POST("/getimage")
    void GetImage(@Field("iduser") String idUser, Callback<JsonElement> cb);

    @FormUrlEncoded
    @POST("/customer/history")
    void GetLastScore(@Field("mobile") String mob, Callback<JsonElement> cb);

    @FormUrlEncoded
    @POST("/customer/backup")
    void GetAllUsers(@Field("lastid") String lastID, Callback<JsonElement> cb);

    @FormUrlEncoded
    @POST("/signup")
    void SignUp(@Field("name") String name, @Field("email") String email, @Field("password") String password,
                @Field("mobile") String mobile, @Field("city") String city, @Field("idusertype") String idusertype, Callback<JsonElement> cb);

    @FormUrlEncoded
    @POST("/score/status")
    void GetScoreStatus(@Field("score") String score, Callback<JsonElement> cb);


    /**
     * This SignUp overload is sent as multipart so the photo file can be uploaded alongside the
     * text parts. It posts to a different path than the form-encoded SignUp and adds a gender
     * part.
     */
    @Multipart
    @POST("/customer/register")
    void SignUp(@Part("image") TypedFile photo, @Part("name") String name, @Part("email") String email,
            @Part("password") String password, @Part("mobile") String mobile, @Part("city") String city,
            @Part("idusertype") String usertype, @Part("gender") String gender, Callback<JsonElement> cb);
}
