/*
 * Builds request parameter strings for the router's USB storage interface and declares the
 * Gson-shaped reply types. Each static builder puts an action into a fresh map and lets
 * GsonUtils.buildParamString render it, as JSON or not depending on isFormatJson. The "get" action
 * reads storage info, "set" turns Samba on with the stored credentials, and "umount" removes one
 * device. Replies map onto Response, which wraps ResponseBean with its Samba settings and
 * StorageList devices, while Result and OpenResult carry only result codes.
 */
package com.quarinor.zlapp.models.storage;

import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.GsonUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UsbStorageGetModel {
  /**
   * Matches the name of ResponseBean's list field.
   */
  public static final String secondKey = "list";
  public static final String firstKey = "";

  public static String getInfoRequestParamsString(boolean isFormatJson) {
    Map<String,String> param = new HashMap<>();
    param.put("action","get");
    return GsonUtils.buildParamString(isFormatJson,param);
  }

  public static String getStartSmbRequestParamsString(boolean isFormatJson) {
    Map<String,String> param = new HashMap<>();
    param.put("action","set");
    // Samba is switched on with samba_encrypt set to 0. The user and password are read from
    // AppPreferences each time the string is built, so changes there apply to the next call.
    param.put("samba_enable","1");
    param.put("samba_encrypt","0");
    param.put("samba_user",AppPreferences.getInstance().getSmbUsername());
    param.put("samba_passwd",AppPreferences.getInstance().getSmbPassword());
    return GsonUtils.buildParamString(isFormatJson,param);
  }

  public static String getRemoveUsbRequestParamsString(boolean isFormatJson,String name) {
    Map<String,String> param = new HashMap<>();
    param.put("action","umount");
    // The name goes in as the dev value without checks, so a null name puts a null value into the
    // map.
    param.put("dev",name);
    return GsonUtils.buildParamString(isFormatJson,param);
  }


  public static class Response {
    /**
     * Gson fills fields by name, so this capitalised name must match the reply's UsbStorageInfo
     * key.
     */
    private ResponseBean UsbStorageInfo;

    public ResponseBean getUsbStorageInfo() {
      return UsbStorageInfo;
    }
  }

  public static class ResponseBean {
    private int resultcode;
    private String samba_enable;
    private String samba_encrypt;
    private String samba_user;
    private String samba_passwd;
    private List<StorageList> list;

    public int getResultcode() {
      return resultcode;
    }

    public void setResultcode(int resultcode) {
      this.resultcode = resultcode;
    }

    public String getSamba_enable() {
      return samba_enable;
    }

    public void setSamba_enable(String samba_enable) {
      this.samba_enable = samba_enable;
    }

    public String getSamba_encrypt() {
      return samba_encrypt;
    }

    public void setSamba_encrypt(String samba_encrypt) {
      this.samba_encrypt = samba_encrypt;
    }

    public String getSamba_user() {
      return samba_user;
    }

    public void setSamba_user(String samba_user) {
      this.samba_user = samba_user;
    }

    public String getSamba_passwd() {
      return samba_passwd;
    }

    public void setSamba_passwd(String samba_passwd) {
      this.samba_passwd = samba_passwd;
    }

    public List<StorageList> getList() {
      return list;
    }

    public void setList(List<StorageList> list) {
      this.list = list;
    }

    @Override
    public String toString() {
      return "ResponseBean{" +
          "resultcode=" + resultcode +
          ", samba_enable='" + samba_enable + '\'' +
          ", samba_encrypt='" + samba_encrypt + '\'' +
          ", samba_user='" + samba_user + '\'' +
          ", samba_passwd='" + samba_passwd + '\'' +
          ", list=" + list +
          '}';
    }
  }

  /**
   * One mounted device; total and free arrive as strings and are not parsed here.
   */
  public static class StorageList  implements Serializable,Comparable  {
    private String dev;
    private String devName;
    private String total;
    private String free;
    private String root_dir;

    public String getDev() {
      return dev;
    }

    public void setDev(String dev) {
      this.dev = dev;
    }

    public String getTotal() {
      return total;
    }

    public void setTotal(String total) {
      this.total = total;
    }

    public String getDevName() {
      return devName;
    }

    public void setDevName(String devName) {
      this.devName = devName;
    }

    public String getFree() {
      return free;
    }

    public void setFree(String free) {
      this.free = free;
    }

    public String getRoot_dir() {
      return root_dir;
    }

    public void setRoot_dir(String root_dir) {
      this.root_dir = root_dir;
    }

    @Override
    public String toString() {
      return "StorageList{" +
          "dev='" + dev + '\'' +
          ", devName='" + devName + '\'' +
          ", total='" + total + '\'' +
          ", free='" + free + '\'' +
          ", root_dir='" + root_dir + '\'' +
          '}';
    }

    @Override
    public int compareTo(Object o) {
      StorageList pdf = (StorageList) o;
      // Sorts devices by dev name lexicographically, so "sdb" comes after "sda" and "sda10" comes
      // before "sda2". A null dev on either side throws NullPointerException.
      return   this.getDev().compareTo(pdf.getDev());
    }
  }

  public static class Result {
    /**
     * Carries both a result code and an error code, each 0 until set.
     */
    private int resultcode;
    private int errorcode;

    public int getResultcode() {
      return resultcode;
    }

    public void setResultcode(int resultcode) {
      this.resultcode = resultcode;
    }

    public int getErrorcode() {
      return errorcode;
    }

    public void setErrorcode(int errorcode) {
      this.errorcode = errorcode;
    }
  }

  public static class OpenResult {
    private int resultcode;

    /**
     * Takes its code through the constructor, whereas Result has only setters and the default
     * constructor.
     */
    public OpenResult(int resultcode) {
      this.resultcode = resultcode;
    }

    public int getResultcode() {
      return resultcode;
    }

    public void setResultcode(int resultcode) {
      this.resultcode = resultcode;
    }
  }
}
