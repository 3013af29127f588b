/*
 * Holds the status fields of a reply as getters and setters behind a no-argument constructor, so
 * whatever fills it does so field by field. It has no payload field of its own.
 */
package com.quarinor.phicloud.bean;

/**
 * The reply envelope of every cloud call; responseData is read from the raw JSON.
 */
public class ResultBean {
    private int responseCode;
    /**
     * Stored apart from responseCode, and nothing here ties the flag to any code value, so callers
     * must read each on its own.
     */
    private boolean responseSuccess;
    private String responseMsg;
    /**
     * A separate string from responseMsg, and either one may be null when the reply leaves it out.
     */
    private String responseError;
    private MetadataBean responseMetadata;

    public ResultBean() {
    }

    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public boolean isResponseSuccess() {
        return responseSuccess;
    }

    public void setResponseSuccess(boolean responseSuccess) {
        this.responseSuccess = responseSuccess;
    }

    public String getResponseMsg() {
        return responseMsg;
    }

    public void setResponseMsg(String responseMsg) {
        this.responseMsg = responseMsg;
    }

    public String getResponseError() {
        return responseError;
    }

    public void setResponseError(String responseError) {
        this.responseError = responseError;
    }

    public MetadataBean getResponseMetadata() {
        return responseMetadata;
    }

    public void setResponseMetadata(MetadataBean responseMetadata) {
        this.responseMetadata = responseMetadata;
    }


}
