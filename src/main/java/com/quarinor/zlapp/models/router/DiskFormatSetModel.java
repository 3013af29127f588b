/*
 * Builds the "set" request that asks for the listed disks to be formatted and describes its reply.
 * The disk list is first turned into JSON by JsonUtils2 inside a private Request wrapper, and that
 * JSON text becomes one string parameter next to action. The reply's ResponseBean carries an
 * errorCode under firstKey.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.models.custom.DiskType;
import com.quarinor.zlapp.utils.GsonUtils;
import com.quarinor.zlapp.utils.JsonUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiskFormatSetModel {
  public static final String firstKey = "retSetDiskFormattingResult";

  public static String getRequestParamsString(boolean needEncrypt, List<DiskType> diskList) {
    Map<String, String> params = new HashMap<>();
    params.put("action", "set");
    // Wrapping puts the list inside an object with a single diskList field instead of sending a
    // bare array.
    params.put("formatDiskList", JsonUtils2.toJson(new Request(diskList), null));
    return GsonUtils.buildParamString(needEncrypt, params);
  }

  private static class Request{

    private List<DiskType> diskList;

    private Request(List<DiskType> diskList) {
      this.diskList = diskList;
    }
  }

  public static class ResponseBean {

    private int ALREADYLOGIN;
    private int errorCode;

    public int getErrorCode() {
      return errorCode;
    }

    @Override
    public String toString() {
      return "ResponseBean{" +
        "ALREADYLOGIN=" + ALREADYLOGIN +
        ", errorCode=" + errorCode +
        '}';
    }
  }

  public static class Response {
    private ResponseBean retSetDiskFormattingResult;

    public ResponseBean getRetSetDiskFormattingResult() {
      return retSetDiskFormattingResult;
    }
  }
}
