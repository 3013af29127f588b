package com.quarinor.zlapp.models.cloudv1;

import com.quarinor.zlapp.constants.ServiceUrls;

import java.io.Serializable;
import java.util.List;

/**
 * The tool list the cloud offers for a router model (tool ids such as 1001). The response is kept
 * per router by Java serialization, so it is Serializable.
 */
public class CloudV1GetFunctionListModel {

    public static String getRequstUrl() {
        return ServiceUrls.toolListUrl;
    }

    public static class Request {
        private String HW_ID;
        private String PRODUCT_ID;
        private String authorizationcode;

        public Request(String hwId, String productId, String authorizationcode) {
            this.HW_ID = hwId;
            this.PRODUCT_ID = productId;
            this.authorizationcode = authorizationcode;
        }
    }

    public static class Response implements Serializable {
        private static final long serialVersionUID = 1L;

        private String error;
        private String message;
        private List<DataBean> data;

        public String getError() {
            return error;
        }

        public String getMessage() {
            return message;
        }

        public List<DataBean> getData() {
            return data;
        }
    }

    public static class DataBean implements Serializable {
        private static final long serialVersionUID = 1L;

        private String tool_id;

        public String getTool_id() {
            return tool_id;
        }
    }
}
