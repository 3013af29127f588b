/*
 * Contract for popups: a load notification that carries popup beans with key, value, module and
 * action strings, shown and action notifications, and lookups of a popup's title, content or beans
 * by module, screen and UI type.
 */
package com.quarinor.zlapp.api.callback;

import com.quarinor.zlapp.models.bussiness.PopupListGetModel;

import java.util.List;

public interface PopupCallback {
    void onPopupsLoaded(List<PopupListGetModel.ResponseBean> popups,
                        String key, String value, String module, String action);

    void onPopupShown(String screen, String uiType, String action);

    void onPopupAction(int type, String screen);

    String getPopupTitle(String module, String screen, String uiType);

    String getPopupContent(String module, String screen, String uiType);

    List<PopupListGetModel.ResponseBean> getPopups(String module, String screen, String uiType);
}
