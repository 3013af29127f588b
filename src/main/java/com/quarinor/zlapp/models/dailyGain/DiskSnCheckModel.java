/*
 * Defines the request and response shapes for checking a list of disk serial numbers. Request
 * carries the list, and Response carries an error code, a token status and one DiskSnCheckResult
 * per serial.
 */
package com.quarinor.zlapp.models.dailyGain;

import java.util.List;

/*Description 硬盘SN判义
 * Request: snList
 * Response "data": [{
 *         "sn": "...",
 *         "result": 0/1    // 0 未在SN库中，1 在SN库
 *   }
 * ]
 */
public class DiskSnCheckModel {

    //Description:请求
    public static class Request {
        List<String> snList;

        public Request(List<String> snList) {
            this.snList = snList;
        }
    }

    //Description:返回
    public static class Response {
        private int error;
        private List<DiskSnCheckResult> data;
        private int tokenStatus;
        public List<DiskSnCheckResult> getData() {
            return data;
        }

        public int getError() {
            return error;
        }

        public int getTokenStatus() {
            return tokenStatus;
        }
    }

    /**
     * This class is not static, so building one in Java code needs an enclosing DiskSnCheckModel
     * instance, unlike Request and Response.
     */
    public class DiskSnCheckResult {
        private String sn;
        private int result;


        public int getResult() {
            return result;
        }

        public String getSn() {
            return sn;
        }
    }

}
