/*
 * Receives a GetSleepTimerModel.ResponseBean, a single int duration, an int min and max range, and
 * an argument-free onLoading.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.router.GetSleepTimerModel;

public interface SleepTimerCallback {
    void onLoading();

    void onTimerLoaded(GetSleepTimerModel.ResponseBean responseBean);

    void onTimerSet(int duration);

    void onTimerRange(int min, int max);
}
