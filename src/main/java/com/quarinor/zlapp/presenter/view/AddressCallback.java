/*
 * Listener for AddressInfo results: single addresses, lists of them tagged with a boolean fromNet
 * flag, a boolean outcome, and four argument-free notifications that carry no address data.
 */
package com.quarinor.zlapp.presenter.view;

import com.quarinor.zlapp.models.address.AddressInfo;

import java.util.List;

public interface AddressCallback {
    void onAddressLoaded(AddressInfo addressInfo);

    void onAddressesLoaded(List<AddressInfo> list, boolean fromNet);

    void onResult(boolean successs);

    void onEmpty();

    void onAddressSelected(AddressInfo address);

    void onDelete();

    void onEdit();
}
