/*
 * Receives the popup list response, or a close event.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.bussiness.PopupListGetModel;

public interface PopupView {
    void onClose();

    void onPopupsLoaded(PopupListGetModel.Response response);
}
