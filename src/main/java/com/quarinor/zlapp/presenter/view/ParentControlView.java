/*
 * Load start, then the control items, an empty notice, or a failure.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.router.ParentControlListGetModel;

import java.util.List;

public interface ParentControlView {
    void onLoadStart();

    void onControlListLoaded(List<ParentControlListGetModel.ControlItem> controlItemList);

    void onLoadFail();

    void onLoadEmpty();
}
