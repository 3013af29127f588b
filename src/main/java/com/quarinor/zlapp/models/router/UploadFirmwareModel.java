/*
 * Gives the firmware upload address, which the RouterSession singleton builds from a relative
 * path, and the reply shape with an error code and message.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.configs.RouterSession;

public class UploadFirmwareModel {

  public static String getUrl() {
    return RouterSession.getInstance().buildRequestUrl("cgi-bin/luci/admin/app_upgrade/upload");
  }

  public static class Response {

    private int err_code;
    private String err_msg;

    public int getErr_code() {
      return err_code;
    }

    public String getErr_msg() {
      return err_msg;
    }
  }
}
