/*
 * Fifteen-method listener built around SettingNetworkTypeGetModel.ResponseBean. It receives the
 * loaded bean, a String key with a boolean for switch changes, and single int level, number and
 * index values. It also has ten argument-free notifications, so an implementer must handle all
 * fifteen.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.router.SettingNetworkTypeGetModel;

public interface NetworkSettingCallback {
    void onLoading();

    void onSettingLoaded(SettingNetworkTypeGetModel.ResponseBean responseBean);

    void onSwitchChanged(String key, boolean enabled);

    void onSaved();

    void onDismiss();

    void onLevelChanged(int level);

    void onNumberChanged(int number);

    void onOpen();

    void onOpenIndex(int index);

    void onPaused();

    void onQueryDone();

    void onRetry();

    void onStopped();

    void onTimeout();

    void onUpdate();
}
