package com.quarinor.zlapp.models.game;

/**
 * The reply to redeeming a trial coupon: error and tokenStatus both 0 mean it was redeemed.
 */
public class GameUseTrialCouponModel {
    private int error;
    private String message;
    private int tokenStatus;

    public int getError() {
        return error;
    }

    public String getMessage() {
        return message;
    }

    public int getTokenStatus() {
        return tokenStatus;
    }
}
