/*
 * Display contract for access points: a list of APs, a message, a named AP with its root APs, or
 * only an AP name.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.router.ApModel;
import com.quarinor.zlapp.models.wifi.QueryOperationModeModel;

import java.util.List;

public interface ApListView {
    void showApList(List<ApModel.AccessPoint> aps);

    void showMessage(String message);

    void showRootApList(String apName, List<QueryOperationModeModel.RootAp> rootAps);

    void showApName(String apName);
}
