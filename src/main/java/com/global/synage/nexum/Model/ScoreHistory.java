package com.global.synage.nexum.Model;

import com.google.gson.annotations.SerializedName;

/**
 * The answer of /customer/history: the saved scores, newest first, and the band of the newest.
 */
public class ScoreHistory {
    @SerializedName("history")
    private History[] history;
    @SerializedName("band")
    private ScoreStatus band;

    public History[] getHistory() {
        return history;
    }

    public ScoreStatus getBand() {
        return band;
    }

    public class History {
        @SerializedName("date")
        private String date;
        @SerializedName("score")
        private String score;

        public String getDate() {
            return date;
        }

        public String getScore() {
            return score;
        }
    }
}
