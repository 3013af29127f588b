/*
 * Passes the JSON-format flag and the parameter map to GsonUtils.buildParamString and returns the
 * string it builds.
 */
package com.quarinor.zlapp.callback;

import com.quarinor.zlapp.utils.GsonUtils;

import java.util.Map;

/**
 * 参数构造
 *
 */
public class RequestUrlBuilder {

    public static String buildUrl(boolean formatJson, Map<String, String> param) {
        return GsonUtils.buildParamString(formatJson, param);
    }

}
