/*
 * Fetches product types from the BBS feedback API and hands the outcome to a ProductTypeCallback:
 * a list on success, an ErrorModel otherwise.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.models.community.ErrorModel;
import com.quarinor.zlapp.net.BbsFeedbackApi;
import com.quarinor.zlapp.net.NetHelper;
import com.quarinor.zlapp.presenter.view.ProductTypeCallback;

import java.util.ArrayList;

public class CommunityListPresenter {

    private ProductTypeCallback view;

    public CommunityListPresenter(ProductTypeCallback view) {
        this.view = view;
    }

    public void loadCommunityList() {
        BbsFeedbackApi.getInstance().fetchProductTypes(new NetHelper.ResultCallback() {
            @Override
            public void onResult(int statusCode, Object result) {
                // The result's type depends on the status code: with NetCode_OK it is cast to a
                // raw ArrayList, otherwise to ErrorModel. A null result is reported as a null
                // ErrorModel, so onError4 must accept null.
                if (result != null) {
                    if (statusCode == NetHelper.NetCode_OK) {
                        ArrayList response = (ArrayList) result;
                        view.onProductTypes(response);
                    } else {
                        ErrorModel model = (ErrorModel) result;
                        view.onError4(model);
                    }
                } else {
                    view.onError4((ErrorModel) null);
                }
            }
        });
    }
}
