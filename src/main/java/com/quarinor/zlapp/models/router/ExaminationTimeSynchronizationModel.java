/*
 * Builds the "get" request for the time synchronization state and turns the reply's NtpStatus into
 * a yes or no answer.
 */
package com.quarinor.zlapp.models.router;

import com.google.gson.annotations.SerializedName;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 时间同步
 */

public class ExaminationTimeSynchronizationModel {

  public static final String firstKey = "retNtpSynStatus";

  public static String getRequestParamsString(boolean needEncrypt) {
    Map<String, String> params = new HashMap<>();
    params.put("action", "get");
    return GsonUtils.buildParamString(needEncrypt, params);
  }

  public static class ResponseBean {
    private String ALREADYLOGIN;
    @SerializedName(value = "NtpStatus")
    private int ntpStatus;

    /**
     * True only for 1. A reply with NtpStatus 0 or 2, or with no NtpStatus at all (field left at
     * 0), reads as not synchronized.
     */
    public boolean isNtpSychronized() {
      return ntpStatus == 1;
    }
  }

  public static class Response {
    private ResponseBean retNtpSynStatus;

    public ResponseBean getRetNtpSynStatus() {
      return retNtpSynStatus;
    }
  }
}
