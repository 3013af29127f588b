/*
 * Update check lifecycle: start, the business update response, or a failure.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.bussiness.BussinessCheckUpdateModel;

public interface UpdateCheckView {
    void onCheckStart();

    void onCheckResult(BussinessCheckUpdateModel.Response response);

    void onCheckFail();
}
