/*
 * Points history reply holding an error code and message, an index, a token status and a list of
 * ScoresLog entries, each giving a timestamp, a description, a score type and a score. All values
 * are read-only through getters.
 */
package com.quarinor.zlapp.models.scores;

import java.util.ArrayList;
import java.util.List;

/**
 * *************************************************
 * <p>
 * 积分详情返回结构
 *
 */

public class ScoresLogResponse {

    // Error message
    private String errMsg;

    // Error code
    private int error;

    // Returns the index
    private int index;

    // 积分详情实体列表
    private List<ScoresLog> scoresLog = new ArrayList<>();

    // Record validity
    private int tokenStatus;

    public String getErrMsg() {
        return errMsg;
    }

    public int getError() {
        return error;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Returns the scoresLog field under the spelling getSocresList; callers must use this name,
     * and the list is returned itself, not copied.
     */
    public List<ScoresLog> getSocresList() {
        return scoresLog;
    }

    public int getTokenStatus() {
        return tokenStatus;
    }


    @Override
    public String toString() {
        // The list is printed under the label socresList, matching the getter's spelling rather
        // than the field name.
        return "ScoresLogResponse{" +
            "errMsg='" + errMsg + '\'' +
            ", error=" + error +
            ", index=" + index +
            ", socresList=" + scoresLog +
            ", tokenStatus=" + tokenStatus +
            '}';
    }

    /**
     * One points history entry; every field is read-only and ints not filled read as 0.
     */
    public static class ScoresLog {
        // 时间戳
        private int timeStamp;

        // Description of action in points
        private String description;

        // The type of action in points
        private int scoreType;

        // Integral number
        private int scores;

        /**
         * The timestamp is held as an int; this class sets no unit for it.
         */
        public int getTimeStamp() {
            return timeStamp;
        }

        public String getDescription() {
            return description;
        }

        public int getScoreType() {
            return scoreType;
        }

        public int getScores() {
            return scores;
        }

        @Override
        public String toString() {
            return "ScoresLog{" +
                "timeStamp=" + timeStamp +
                ", description='" + description + '\'' +
                ", scoreType=" + scoreType +
                ", scores=" + scores +
                '}';
        }
    }

}
