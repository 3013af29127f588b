/*
 * Builds the "set" request that turns the device report on or off and describes its reply, whose
 * single ResponseBean sits under the key held in firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 设置设备报告行为请求的model
 */
public class DeviceOnlineReportSettingModel {
  public static final String firstKey = "retSetReportresult";

  /**
   * open becomes "1" and false becomes "0". LinkedHashMap keeps action ahead of report when the
   * map is walked.
   */
  public static String getRequestParamsString(boolean needEncrypt, boolean open) {
    Map<String, String> params = new LinkedHashMap<>();
    params.put("action", "set");
    params.put("report", open ? "1" : "0");
    return GsonUtils.buildParamString(needEncrypt, params);
  }

  public static class ResponseBean {
    private int ALREADYLOGIN;
    private int SetReportresult;
  }

  public static class Response {
    private ResponseBean retSetReportresult;

    public ResponseBean getRetReportInfo() {
      return retSetReportresult;
    }
  }
}
