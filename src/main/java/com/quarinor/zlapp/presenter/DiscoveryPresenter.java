/*
 * Loads the discovery module from the business API and reports the outcome to a DiscoveryListener.
 * loadDiscovery sends one request. onDiscoveryLoaded is called only when the status code is OK,
 * the model is non-null, and both its token status and its error are 0. Every other case calls
 * onDiscoveryFailed, so each request produces exactly one listener call.
 */
package com.quarinor.zlapp.presenter;

import com.quarinor.zlapp.models.discovery.DiscoveryModel;
import com.quarinor.zlapp.net.BusinessApi;
import com.quarinor.zlapp.net.NetHelper;

public class DiscoveryPresenter {

    private DiscoveryListener listener;

    public DiscoveryPresenter(DiscoveryListener listener) {
        this.listener = listener;
    }

    public interface DiscoveryListener {
        void onDiscoveryLoaded(DiscoveryModel infoModel);

        void onDiscoveryFailed();
    }

    public void loadDiscovery() {
        BusinessApi.getDiscoveryModule(new NetHelper.ResultCallback() {

            @Override
            public void onResult(int statusCode, Object resultObject) {
                if (statusCode == NetHelper.NetCode_OK) {
                    DiscoveryModel response = (DiscoveryModel) resultObject;
                    // An OK status can still carry a null model, and that case is treated as a
                    // failure rather than dereferenced.
                    if (response != null) {
                        if (0 == response.getTokenStatus() && 0 == response.getError()) {
                            listener.onDiscoveryLoaded(response);
                        } else {
                            listener.onDiscoveryFailed();
                        }
                    } else {
                        listener.onDiscoveryFailed();
                    }
                } else {
                    listener.onDiscoveryFailed();
                }
            }
        });
    }
}
