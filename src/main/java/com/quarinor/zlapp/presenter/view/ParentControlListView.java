/*
 * Parental-control list results: items with an isNew flag, an empty list, a load failure, or a
 * retry.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.router.ParentControlListGetModel;

import java.util.List;

public interface ParentControlListView {
    void onLoadFailed();

    void onRetry();

    void onControlListLoaded(boolean isNew, List<ParentControlListGetModel.ControlItem> controlItemList);

    void onEmpty();
}
