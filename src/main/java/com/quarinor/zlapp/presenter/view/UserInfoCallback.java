/*
 * Reports a BaseBean or a UserInfoForWxBean, or an int with a message through either onFailure or
 * onError, which share the same parameter shape.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.beans.BaseBean;
import com.quarinor.zlapp.beans.UserInfoForWxBean;

public interface UserInfoCallback {
    void onFailure(int count, String message);

    void onBaseResult(BaseBean baseBean);

    void onUserInfoLoaded(UserInfoForWxBean userInfoForWxBean);

    void onError(int count, String error);
}
