/*
 * Gson target for a score-status reply: a boolean query flag plus a nested object whose single
 * status string is reached through getScoreStatus.
 */
package com.global.synage.nexum.Model;

import com.google.gson.annotations.SerializedName;

public class ScoreStatus {
    @SerializedName("querystatus")
    private boolean queryStatus;
    @SerializedName("userscorestatus")
    private Status scoreStatus;

    public Status getScoreStatus() {
        return scoreStatus;
    }

    public void setScoreStatus(Status scoreStatus) {
        this.scoreStatus = scoreStatus;
    }

    public boolean isQueryStatus() {
        return queryStatus;
    }

    public void setQueryStatus(boolean queryStatus) {
        this.queryStatus = queryStatus;
    }

    /**
     * Matches the nested userscorestatus object; its status key needs no annotation because it
     * equals the field name.
     */
    public class Status {
        private String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
