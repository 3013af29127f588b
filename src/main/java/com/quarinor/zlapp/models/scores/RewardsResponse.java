/*
 * Response listing a user's rewards, with an error code, a message, an index, a token status and a
 * list of nested Reward entries. The nested Reward is a different class from the top-level Reward
 * in this package, so code using this list must refer to RewardsResponse.Reward. Its fields keep
 * snake_case names and have getters only.
 */
package com.quarinor.zlapp.models.scores;

import java.util.ArrayList;
import java.util.List;

/**
 * *************************************************
 * <p>
 * 我的奖品列表响应实体
 */

@SuppressWarnings("unused")
public class RewardsResponse {
    //error code
    private int error;
    //message
    private String message;
    // Returns the index
    private int index;
    // Returns the token status
    private int tokenStatus;

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public int getIndex() {
        return index;
    }

    public int getTokenStatus() {
        return tokenStatus;
    }

    /**
     * Returns the held list itself, not a copy; it starts empty, so it is null only if something
     * later sets the field to null.
     */
    public List<Reward> getUserRewardsList() {
        return userRewardsList;
    }

    // 奖品实体列表
    private List<Reward> userRewardsList = new ArrayList<>();

    @Override
    public String toString() {
        return "RewardsResponse{" +
            "error=" + error +
            ", message='" + message + '\'' +
            ", index=" + index +
            ", tokenStatus=" + tokenStatus +
            ", userRewardsList=" + userRewardsList +
            '}';
    }

    /**
     * One reward entry; if the response is mapped onto it by field name, renaming a field here
     * stops that key from being filled.
     */
    public static class Reward {
        private String reward_bussiness;

        private String reward_item_activation_code;
        private String reward_timestamp;
        private String reward_type_id;
        private String reward_name;
        /**
         * An int, not a boolean, so callers compare its value and an unfilled entry reads as 0.
         */
        private int isExpired;
        private String reward_end_date;
        private String reward_icon_url;
        private String reward_name_v2;
        private int user_reward_log_id;

        public String getReward_name() {
            return reward_name;
        }

        public String getReward_bussiness() {
            return reward_bussiness;
        }

        public String getReward_item_activation_code() {
            return reward_item_activation_code;
        }

        public String getReward_timestamp() {
            return reward_timestamp;
        }

        public String getReward_type_id() {
            return reward_type_id;
        }

        public int getIsExpired() {
            return isExpired;
        }

        public String getReward_end_date() {
            return reward_end_date;
        }

        public String getReward_icon_url() {
            return reward_icon_url;
        }

        public String getReward_name_v2() {
            return reward_name_v2;
        }

        public int getUser_reward_log_id() {
            return user_reward_log_id;
        }

        /**
         * Prints only the first five fields; isExpired, end date, icon URL, name_v2 and the log ID
         * are left out.
         */
        @Override
        public String toString() {
            return "Reward{" +
                "reward_bussiness='" + reward_bussiness + '\'' +
                ", reward_item_activation_code='" + reward_item_activation_code + '\'' +
                ", reward_timestamp='" + reward_timestamp + '\'' +
                ", reward_type_id='" + reward_type_id + '\'' +
                ", reward_name='" + reward_name + '\'' +
                '}';
        }
    }
}
