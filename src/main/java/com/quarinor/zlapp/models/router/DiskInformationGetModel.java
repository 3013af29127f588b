/*
 * Builds the "get" request for disk information and describes its reply. Response holds a
 * ResponseBean under firstKey, which carries the disk count, an overall status and a list of
 * DiskInformation entries.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.models.custom.DiskInformation;
import com.quarinor.zlapp.utils.GsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiskInformationGetModel {
  public static final String firstKey = "retDiskInfo";
  /**
   * Matches the name of the list field inside ResponseBean, one level below firstKey.
   */
  public static final String secondKey = "diskList";

  public static String getRequestParamsString(boolean needEncrypt) {
    Map<String, String> params = new HashMap<>();
    params.put("action", "get");
    return GsonUtils.buildParamString(needEncrypt, params);
  }

  public static class ResponseBean {

    private int ALREADYLOGIN;
    private int diskNum;
    private int diskStatus;
    /**
     * Starts null and getDiskList returns it as is, so check for null before iterating. diskNum is
     * a separate field and is not derived from this list.
     */
    private List<DiskInformation> diskList;

    public int getDiskNum() {
      return diskNum;
    }

    public int getDiskStatus() {
      return diskStatus;
    }

    public List<DiskInformation> getDiskList() {
      return diskList;
    }

    @Override
    public String toString() {
      return "ResponseBean{" +
        "ALREADYLOGIN=" + ALREADYLOGIN +
        ", diskNum=" + diskNum +
        ", diskStatus=" + diskStatus +
        ", diskList=" + diskList +
        '}';
    }
  }

  public static class Response {
    private ResponseBean retDiskInfo;

    public ResponseBean getRetDiskInfo() {
      return retDiskInfo;
    }
  }
}
