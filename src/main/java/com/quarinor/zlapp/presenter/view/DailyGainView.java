/*
 * Receives DailyGainPresenter's results: each request has a success method that carries data and a
 * matching fail method. The presenter passes the router's disk status as onDiskInfoLoaded's first
 * argument.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.custom.DiskInformation;

import java.util.List;

public interface DailyGainView {
    void onSwitchStatus(int status);

    void onSwitchFail();

    void onSwitchSetFail();

    void onSwitchSetOk();

    void onDiskInfoFail();

    void onDiskInfoLoaded(int diskType, List<DiskInformation> diskList);

    void onXingYunFail();

    void onXingYunStatus(int status);

    void onSnValid(String hiddenCode);

    void onSnCheckFail();
}
