/*
 * Delivers either an ArrayList of SubProductTypeGetModel or an ErrorModel. The parameter is
 * declared as ArrayList, so callers holding another List implementation must convert it first.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.community.ErrorModel;
import com.quarinor.zlapp.models.community.SubProductTypeGetModel;

import java.util.ArrayList;

public interface ProductTypeCallback {
    void onProductTypes(ArrayList<SubProductTypeGetModel> list);

    void onError4(ErrorModel errorModel);
}
