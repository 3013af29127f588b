/*
 * Receives either an Alipay input bean or an error text.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.beans.InputAliPayBean;

public interface AliPayView {
    void onAliPayInput(InputAliPayBean input);

    void onAliPayError(String text);
}
