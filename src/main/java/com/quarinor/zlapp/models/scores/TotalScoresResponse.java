/*
 * Holds the parsed total-score reply. The score sits one level down, so it is read as
 * getData().getScore() once status is 200.
 */
package com.quarinor.zlapp.models.scores;

/**
 * The user's total score; status 200 means data holds it.
 */
public class TotalScoresResponse {
    private int status;
    /**
     * message has no getter and shows only through toString.
     */
    private String message;
    private Data data;

    public int getStatus() {
        return status;
    }

    public Data getData() {
        return data;
    }

    @Override
    public String toString() {
        return "TotalScoresResponse{" +
                "status=" + status +
                ", message='" + message + '\'' +
                ", data=" + data +
                '}';
    }

    public static class Data {
        private int score;

        public int getScore() {
            return score;
        }

        @Override
        public String toString() {
            return "Data{" + "score=" + score + '}';
        }
    }
}
