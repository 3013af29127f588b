/*
 * Builds the "get" request for the disk formatting state and describes its reply. Response wraps
 * one ResponseBean under firstKey, where diskFormatting holds the returned integer.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class DiskFormatGetModel {
  public static final String firstKey = "retGetDiskFormattingResult";

  public static String getRequestParamsString(boolean needEncrypt) {
    // A HashMap gives no key order, which does not matter here because action is the only entry.
    Map<String, String> params = new HashMap<>();
    params.put("action", "get");
    return GsonUtils.buildParamString(needEncrypt, params);
  }

  public static class ResponseBean {

    private int ALREADYLOGIN;
    private int diskFormatting;

    public int getDiskFormatting() {
      return diskFormatting;
    }

    @Override
    public String toString() {
      return "ResponseBean{" +
        "ALREADYLOGIN=" + ALREADYLOGIN +
        ", diskFormatting=" + diskFormatting +
        '}';
    }
  }

  public static class Response {
    private ResponseBean retGetDiskFormattingResult;

    public ResponseBean getRetGetDiskFormattingResult() {
      return retGetDiskFormattingResult;
    }
  }
}
