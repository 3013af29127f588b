/*
 * Gson helpers that parse JSON into a TypeToken's type and serialize objects, plus a builder that
 * joins a string map into key=value pairs. When needSecret is set, it encrypts the whole string
 * with AES128Utils and the class's key into a single content parameter.
 */
package com.quarinor.communitynative.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;

public class HttpDataUtils {

    // AES128算法的私钥
    public static final String AES128_SECRET_KEY = "YOUR_AES_KEY_16B";

    /**
     * 使用{@link TypeToken}解析json数据，解析失败时返回null
     */
    public static <T> T parse(String json, TypeToken<T> typeToken) {
        Type type = typeToken.getType();
        T t = null;
        try {
            // trim() sits inside the try, so a null json, like malformed JSON, is printed and
            // yields null.
            t = new Gson().fromJson(json.trim(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return t;
    }

    public static <T> String toJson(T src) {
        return new Gson().toJson(src);
    }

    public static String getParamsString(boolean needSecret, Map<String, String> paramsMap) {
        StringBuffer sb = new StringBuffer();
        int len = paramsMap.keySet().size();
        // len counts down the remaining keys so "&" goes only between pairs. For example, a map
        // iterating a=1 then b=2 gives "a=1&b=2"; order follows the map's iteration.
        for (String key : paramsMap.keySet()) {
            sb.append(key).append("=").append(paramsMap.get(key));
            len--;
            if (len > 0) {
                sb.append("&");
            }
        }
        String params = sb.toString();
        if (needSecret) {
            // The full joined string is encrypted and sent as the value of content.
            params = String.format("content=%s", AES128Utils.encrypt(sb.toString(), AES128_SECRET_KEY));
        }
        return params;
    }
}
