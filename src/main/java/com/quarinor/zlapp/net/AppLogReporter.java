package com.quarinor.zlapp.net;

import com.quarinor.zlapp.utils.AppPreferences;
import com.quarinor.zlapp.utils.FailureLogger;
import com.quarinor.zlapp.utils.HttpUtils;

import java.util.Map;

/**
 * App log reporting to the cloud.
 *
 * When user is logged in, sends app event logs to the log collection endpoint.
 */
public class AppLogReporter {

    private static final String LOG_URL = "https://applog.vendor.example/appdatacollection/log";

    /**
     * Reports an app log event with rate-limiting via FailureLogger.
     *
     * @param code event code
     * @param name event message
     */
    public static void reportLog(int code, String name) {
        // Nothing is sent while the user is not logged in to the cloud.
        if (!AppPreferences.getInstance().isCloudLoggedIn()) {
            return;
        }

        // Codes below 120 skip the rate-limit check. Codes of 120 and above that fall outside the
        // three ranges reach isBlocked with index -1; for example 200 gives -1 and 302 gives 1.
        if (code >= 120) {
            // Determine category index for rate-limit check
            int index = -1;
            if (code >= 120 && code <= 123) {
                index = 0;
            } else if (code >= 300 && code <= 304) {
                index = 1;
            } else if (code >= 400 && code <= 407) {
                index = 2;
            }

            if (FailureLogger.getInstance().isBlocked(index)) {
                return;
            }
        }

        Map<String, String> params = FailureLogger.getInstance().buildLogParams(code, name);
        // The outcome of the post is discarded, and a failed or timed-out report is not retried.
        HttpUtils.postForm(LOG_URL, params, new HttpUtils.ResultCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFail(String errorMsg) {
            }

            @Override
            public void onTimeout() {
            }
        });
    }
}
