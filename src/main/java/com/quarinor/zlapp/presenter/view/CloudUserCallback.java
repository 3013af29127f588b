/*
 * Receives a CloudV1UserInfo object, an int code, booleans for toggling and finishing, an int
 * level and three argument-free notifications.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.cloudv1.CloudV1UserInfo;

public interface CloudUserCallback {
    void onLoading();

    void onUserInfoLoaded(CloudV1UserInfo cloudV1UserInfo);

    void onCode(int index);

    void onToggled(boolean enabled);

    void onConnected();

    void onFinish();

    void onFinishWithFlag(boolean success);

    void onLevelChange(int level);
}
