/*
 * Carries one score value, fixed at construction and stored without any range check.
 */
package com.quarinor.communitynative.events;

/**
 * 金币提醒事件.
 */

public class FruitRewardEvent {

    // 增加的金币数
    private int score;

    public FruitRewardEvent(int score) {
        this.score = score;
    }

    public int getScore() {
        return score;
    }
}
