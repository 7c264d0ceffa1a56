/*
 * Holds a band-list reply decoded by Gson: a top-level status plus an array of Band entries. Each
 * entry carries an id, a minimum bound, a maximum bound and its own status.
 */
package com.global.synage.nexum.Model;

import com.google.gson.annotations.SerializedName;

public class BandResponse {
    /**
     * These fields have no SerializedName, so Gson matches the JSON keys bands and status by field
     * name; a missing key leaves the field null.
     */
    private Band[] bands;
    private String status;

    public Band[] getBands() {
        return bands;
    }

    public void setBands(Band[] bands) {
        this.bands = bands;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public class Band {
        /**
         * The id and both bounds stay strings, so callers must parse them before comparing a score
         * against a band.
         */
        @SerializedName("idscoreband")
        private String idScoreBand;
        @SerializedName("minband")
        private String minBand;
        @SerializedName("maxband")
        private String maxBand;
        @SerializedName("status")
        private String status;

        public String getIdScoreBand() {
            return idScoreBand;
        }

        public void setIdScoreBand(String idScoreBand) {
            this.idScoreBand = idScoreBand;
        }

        public String getMinBand() {
            return minBand;
        }

        public void setMinBand(String minBand) {
            this.minBand = minBand;
        }

        public String getMaxBand() {
            return maxBand;
        }

        public void setMaxBand(String maxBand) {
            this.maxBand = maxBand;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
