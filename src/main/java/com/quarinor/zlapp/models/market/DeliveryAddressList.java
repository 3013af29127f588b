package com.quarinor.zlapp.models.market;

import com.quarinor.zlapp.models.address.AddressFullInfo;
import java.util.List;

/**
 * The market's list of the user's delivery addresses; status false means message says why.
 */
public class DeliveryAddressList {
    private boolean status;
    private String message;
    private List<AddressFullInfo> data;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<AddressFullInfo> getData() {
        return data;
    }
}
