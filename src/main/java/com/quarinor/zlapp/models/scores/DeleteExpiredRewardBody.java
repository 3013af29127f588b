/*
 * Request body carrying only the log ID of the reward record to delete.
 */
package com.quarinor.zlapp.models.scores;

/**
 * *************************************************
 * <p>
 * 删除奖品请求Body
 */

public class DeleteExpiredRewardBody {

    private int logId;

    public DeleteExpiredRewardBody(int logId) {
        this.logId = logId;
    }
}
