/*
 * List item for a gift the user has redeemed, holding the redemption date, activation code, gift
 * name and usage instructions, all fixed at construction.
 */
package com.quarinor.zlapp.models.scores;

/**
 * *************************************************
 * <p>
 * 我的礼品列表项
 */
@SuppressWarnings("unused")
public class Reward {
    // 礼品兑换时间
    private String date;
    // 兑换码
    private String activationCode;
    // 礼品名称
    private String rewardName;
    // 使用说明
    private String useInstruction;

    /**
     * The only field that can change after construction; it starts false and is toggled through
     * setShouldShow.
     */
    private boolean shouldShow;

    public Reward(String date, String activationCode, String rewardName, String useInstruction) {
        this.date = date;
        this.activationCode = activationCode;
        this.rewardName = rewardName;
        this.useInstruction = useInstruction;
        this.shouldShow = false;
    }

    public String getDate() {
        return date;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public String getRewardName() {
        return rewardName;
    }

    public String getUseInstruction() {
        return useInstruction;
    }

    public boolean isShouldShow() {
        return shouldShow;
    }

    public void setShouldShow(boolean shouldShow) {
        this.shouldShow = shouldShow;
    }
}
