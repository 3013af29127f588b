/*
 * Receives either a WXPayEntryModel.Response or an error string.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.game.WXPayEntryModel;

public interface WXPayCallback {
    void onPayResult(WXPayEntryModel.Response response);

    void onPayError(String error);
}
