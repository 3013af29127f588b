/*
 * Health-saving list lifecycle: load start, loaded items, onRefresh4, or a load failure.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.router.HealthSavingListGetModel;

import java.util.List;

public interface HealthSavingView {
    void onLoadStart();

    void onHealthItemsLoaded(List<HealthSavingListGetModel.HealthItem> healthItemList);

    void onRefresh4();

    void onLoadFail();
}
