/*
 * Builds the "get" request for the WAN link check and describes its reply. The ResponseBean under
 * firstKey keeps ALREADYLOGIN and WanLink as strings for the caller to interpret.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 检查WAN灯分析
 */
public class ExaminationWanLinkCheckModel {


  public static final String firstKey = "retWanLinkCheckinfo";

  public static String getRequestParamsString(boolean needEncrypt) {
    Map<String, String> params = new HashMap<>();
    params.put("action", "get");
    return GsonUtils.buildParamString(needEncrypt, params);
  }

  public static class ResponseBean {
    private String ALREADYLOGIN;
    /**
     * No default is set, so a reply without this key leaves it null.
     */
    private String WanLink;

    public String getALREADYLOGIN() {
      return ALREADYLOGIN;
    }

    public String getWanLink() {
      return WanLink;
    }
  }

  public static class Response {
    private ResponseBean retWanLinkCheckinfo;

    public ResponseBean getRetWanLinkCheckinfo() {
      return retWanLinkCheckinfo;
    }
  }
}
