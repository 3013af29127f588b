/*
 * Wireless screen results: four onApInfo overloads that differ only in the response type, plus an
 * error with a type and a message.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.router.ApModel;
import com.quarinor.zlapp.models.router.SettingNetworkTypeGetModel;
import com.quarinor.zlapp.models.router.WirelessExapndSetModel;
import com.quarinor.zlapp.models.router.WirelessExpandModel;

public interface WirelessView {
    /**
     * Overloads are chosen by the static type of the second argument. A bare null literal there
     * would be ambiguous and would not compile.
     */
    void onApInfo(int apCount, ApModel.Response ap);

    void onApInfo(int networkType, SettingNetworkTypeGetModel.Response network);

    void onWirelessError(int type, String message);

    void onApInfo(int type, WirelessExpandModel.Response expand);

    void onApInfo(int type, WirelessExapndSetModel.Response expand);
}
