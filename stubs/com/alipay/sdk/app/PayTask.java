/*
 * Stand-in for the Alipay SDK's PayTask (a payment service; the SDK is not served on Maven
 * Central). Payment is not rebuilt: every call answers unpaid, as the user having cancelled
 * (resultStatus 6001), and nothing is charged.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    static final String UNPAID_STATUS = "6001";
    static final String UNPAID_MEMO = "payment unavailable";

    public PayTask(Activity activity) {
    }

    /** The result as "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + UNPAID_STATUS + "};memo={" + UNPAID_MEMO + "};result={}";
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", UNPAID_STATUS);
        result.put("memo", UNPAID_MEMO);
        result.put("result", "");
        return result;
    }
}
