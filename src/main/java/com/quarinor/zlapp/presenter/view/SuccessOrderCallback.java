/*
 * Receives either a list of SuccessOrder entries or an error message string.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.game.SuccessOrder;

import java.util.List;

public interface SuccessOrderCallback {
    void onOrdersLoaded(List<SuccessOrder> list);

    void onError(String message);
}
