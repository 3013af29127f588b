// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk, not served on Maven Central).
// Payment is a service that is not rebuilt here: every order answers unpaid (resultStatus 4000).
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public static final String UNPAID_STATUS = "4000";
    private static final String MEMO = "payment is not available in this build";

    public PayTask(Activity activity) {
    }

    /**
     * The result fields resultStatus, memo and result of an unpaid order.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", UNPAID_STATUS);
        result.put("memo", MEMO);
        result.put("result", "");
        return result;
    }

    /**
     * The same answer in the SDK's text form: resultStatus={..};memo={..};result={..}.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + UNPAID_STATUS + "};memo={" + MEMO + "};result={}";
    }
}
