/*
 * Builds the "get" request for the administrator password check and describes its reply.
 * ResponseBean keeps ALREADYLOGIN, RouterPasswordTime and RouterSecurity as strings, so any
 * numeric meaning is left to the caller to parse.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查管理员密码分析
 */
public class ExaminationAdminPwdCheckModel {

  public static final String firstKey = "retRouterPasswordCheckinfo";

  public static String getRequestParamsString(boolean needEncrypt) {
    Map<String, String> params = new HashMap<>();
    params.put("action", "get");
    return GsonUtils.buildParamString(needEncrypt, params);
  }

  public static class ResponseBean {
    /**
     * Held as a String here, unlike the int ALREADYLOGIN in the device report and disk models.
     */
    private String ALREADYLOGIN;
    private String RouterPasswordTime;
    private String RouterSecurity;

    public String getRouterPasswordTime() {
      return RouterPasswordTime;
    }

    public String getRouterSecurity() {
      return RouterSecurity;
    }

    public String getALREADYLOGIN() {
      return ALREADYLOGIN;
    }
  }

  public static class Response {
    private ResponseBean retRouterPasswordCheckinfo;

    public ResponseBean getRetRouterPasswordCheckinfo() {
      return retRouterPasswordCheckinfo;
    }
  }
}
