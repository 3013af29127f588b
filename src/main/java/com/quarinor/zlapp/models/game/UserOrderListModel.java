/*
 * Read-only list of completed orders with an int error and token status, both 0 when absent.
 * successOrders stays null if its key is missing, so check it before iterating.
 */
package com.quarinor.zlapp.models.game;

import java.util.List;

public class UserOrderListModel {

    private int error;
    private List<SuccessOrder> successOrders;
    private int tokenStatus;

    public int getError() {
        return error;
    }

    public List<SuccessOrder> getSuccessOrders() {
        return successOrders;
    }

    public int getTokenStatus() {
        return tokenStatus;
    }


    @Override
    public String toString() {
        return "UserOrderListModel{" +
                "error=" + error +
                ", successOrders=" + successOrders +
                ", tokenStatus=" + tokenStatus +
                '}';
    }

}
