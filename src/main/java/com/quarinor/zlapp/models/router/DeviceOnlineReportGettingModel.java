/*
 * Builds the "get" request for the device report setting and describes its reply. Response holds
 * one ResponseBean under the key named by firstKey, and that bean carries report and ALREADYLOGIN
 * as integers.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 设备行为报告
 */
public class DeviceOnlineReportGettingModel {
  /**
   * Same text as the name of the field in Response. Change the two together.
   */
  public static final String firstKey = "retReportresult";

  public static String getRequestParamsString(boolean needEncrypt) {
    Map<String, String> params = new LinkedHashMap<>();
    params.put("action", "get");
    return GsonUtils.buildParamString(needEncrypt, params);
  }

  public static class ResponseBean {
    private int ALREADYLOGIN;
    private int report;

    public int getALREADYLOGIN() {
      return ALREADYLOGIN;
    }

    public int getReport() {
      return report;
    }
  }

  public static class Response {
    private ResponseBean retReportresult;

    /**
     * The getter is named getRetReportInfo but returns the retReportresult field.
     */
    public ResponseBean getRetReportInfo() {
      return retReportresult;
    }
  }
}
