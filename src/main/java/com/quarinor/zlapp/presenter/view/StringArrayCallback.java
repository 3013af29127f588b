/*
 * Delivers a String array, or fails either with an int and a message or with an ErrorModel.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.community.ErrorModel;

public interface StringArrayCallback {
    void onStringArray(String[] values);

    void onFailure(int index, String message);

    void onError3(ErrorModel errorModel);
}
