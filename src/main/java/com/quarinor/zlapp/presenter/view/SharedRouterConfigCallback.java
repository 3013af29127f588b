/*
 * Returns either a loaded SharedRouterConfigBean or an int code with a failure message.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.beans.SharedRouterConfigBean;

public interface SharedRouterConfigCallback {
    void onFailure(int code, String message);

    void onConfigLoaded(SharedRouterConfigBean sharedRouterConfigBean);
}
