/*
 * One quiz question as Gson reads it: its text and its id, which keys the cached map of answers.
 */
package com.global.synage.nexum.Model;

import com.google.gson.annotations.SerializedName;

public class QuizQuestion {
    @SerializedName("idquestion")
    private String idQuestion;
    @SerializedName("question")
    private String question;

    public String getIdQuestion() {
        return idQuestion;
    }

    public String getQuestion() {
        return question;
    }
}
