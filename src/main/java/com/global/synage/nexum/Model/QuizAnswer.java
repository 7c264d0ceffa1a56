/*
 * One answer option of a quiz question as Gson reads it: its text and the points it scores.
 */
package com.global.synage.nexum.Model;

import com.google.gson.annotations.SerializedName;

public class QuizAnswer {
    @SerializedName("option")
    private String option;
    @SerializedName("points")
    private int points;

    public String getOption() {
        return option;
    }

    public int getPoints() {
        return points;
    }
}
