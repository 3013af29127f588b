/*
 * Builds the "get" request for the wireless password check and describes its reply. The
 * ResponseBean under firstKey keeps ALREADYLOGIN and the security value for each band as strings.
 */
package com.quarinor.zlapp.models.router;

import com.google.gson.annotations.SerializedName;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查无线密码分析
 */
public class ExaminationWifiPwdCheckModel {
  public static final String firstKey = "retWifiPasswordCheckinfo";

  public static String getRequestParamsString(boolean needEncrypt) {
    Map<String, String> params = new HashMap<>();
    params.put("action", "get");
    return GsonUtils.buildParamString(needEncrypt, params);
  }

  public static class ResponseBean {
    private String ALREADYLOGIN;
    /**
     * Gson maps the keys 24GWIFISecurity and 5GWIFISecurity here because a Java field name cannot
     * start with a digit. These fields have no defaults, so a missing key leaves null.
     */
    @SerializedName(value = "24GWIFISecurity")
    private String WIFISecurity_24G;
    @SerializedName(value = "5GWIFISecurity")
    private String WIFISecurity_5G;

    public String getALREADYLOGIN() {
      return ALREADYLOGIN;
    }

    public String getWIFISecurity_24G() {
      return WIFISecurity_24G;
    }

    public String getWIFISecurity_5G() {
      return WIFISecurity_5G;
    }
  }

  public static class Response {
    private ResponseBean retWifiPasswordCheckinfo;

    public ResponseBean getRetWifiPasswordCheckinfo() {
      return retWifiPasswordCheckinfo;
    }
  }
}
