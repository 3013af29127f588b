package com.quarinor.phicloud.api;

import com.quarinor.phicloud.bean.MetadataBean;

import okhttp3.Request;

public interface ApiCallback {

    /**
     * Success Callback
     *
     * @param responseData the "responseData" part of the response, as a JSON string
     * @param metadata     the metadata of the response
     * @param message      the message of the response
     */
    void onSuccess(String responseData, MetadataBean metadata, String message);


    /**
     * Called from JsonCallback.onBefore before sending. It is never called when ApiManager fails
     * offline.
     */
    void onRequestStart(Request request, int id);

    /**
     * Failure Callback
     *
     * @param error    the response code or the raw response, may be empty
     * @param metadata the metadata of the response, may be null
     * @param errorMsg the error message
     */
    void onFailure(String error, MetadataBean metadata, String errorMsg);

}
