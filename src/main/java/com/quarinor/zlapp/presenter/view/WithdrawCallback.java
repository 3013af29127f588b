/*
 * Reports TotalAccountBean, UserInfoForWxBean and WithdrawalBean results, plus three string
 * channels: an int code with a message, a plain message, and an error.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.beans.TotalAccountBean;
import com.quarinor.zlapp.beans.UserInfoForWxBean;
import com.quarinor.zlapp.beans.WithdrawalBean;

public interface WithdrawCallback {
    void onFailure(int code, String message);

    void onTotalLoaded(TotalAccountBean totalAccountBean);

    void onUserInfoLoaded(UserInfoForWxBean userInfoForWxBean);

    void onWithdrawalLoaded(WithdrawalBean withdrawalBean);

    void onMessage(String message);

    void onError(String error);
}
