/*
 * Reports either a BaseBean result or an int code with a message.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.beans.BaseBean;

public interface BaseCallback {
    void onBaseResult(BaseBean baseBean);

    void onFailure(int code, String message);
}
