/*
 * Uses the same two method shapes as SharedRouterConfigCallback, but as a distinct type that
 * neither extends nor is extended by it.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.beans.SharedRouterConfigBean;

public interface SharedRouterSaveCallback {
    void onConfigSaved(SharedRouterConfigBean sharedRouterConfigBean);

    void onFailure(int code, String message);
}
