/*
 * Gives the firmware upgrade address, which RouterSession builds from a relative path, and the
 * shape of the reply.
 */
package com.quarinor.zlapp.models.router;

import com.quarinor.zlapp.configs.RouterSession;

/**
 * 调用升级的Model
 */

public class WriteFlashModel {

  public static String getUrl() {
    return RouterSession.getInstance().buildRequestUrl("cgi-bin/luci/admin/app_upgrade/upgrade");
  }

  public static class Response {

    private int err_code;
    /**
     * A long, so large wait values from the reply do not overflow.
     */
    private long wait_time;
    private String err_msg;

    public int getErr_code() {
      return err_code;
    }

    public long getWait_time() {
      return wait_time;
    }

    public String getErr_msg() {
      return err_msg;
    }
  }
}
