/*
 * Wraps Gson for JSON conversion and builds key=value&key=value parameter strings, optionally
 * passing the joined string through CryptoUtils.encrypt. A new Gson is created for each call, and
 * parse errors come back as null instead of exceptions.
 */
package com.quarinor.zlapp.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Map;
import java.util.Set;

/**
 * JSON工具类
 */
public class GsonUtils {


    /**
     * 将json格式转成对象
     */
    public static <T> T fromJson(String json, TypeToken<T> token) {
        T t = null;
        // The TypeToken keeps generic arguments, so a target such as new TypeToken<List<Foo>>(){}
        // parses into a typed list.
        Type type = token.getType();
        try {
            // trim() runs inside the try, so a null json is caught like a parse error and yields
            // null.
            t = new Gson().fromJson(json.trim(), type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    /**
     * 将对象转成json格式
     */
    public static <T> String toJson(T param) {
        return new Gson().toJson(param);
    }

    /**
     * 将map集合映射成字符串，可选择加密
     */
    public static String buildParamString(boolean isEncrypt, Map<String, String> paramMap) {
        StringBuffer stringBuffer = new StringBuffer();
        Set<String> keySet = paramMap.keySet();
        int typeCount = keySet.size();
        // Pairs follow the map's iteration order and values are appended as-is, with no URL
        // encoding; a null value prints as "null".
        for (String key : keySet) {
            stringBuffer.append(key).append("=").append(paramMap.get(key));
            // The countdown puts '&' only between pairs; for example, {a=1, b=2} gives "a=1&b=2",
            // and an empty map gives "".
            if (--typeCount > 0) {
                stringBuffer.append("&");
            }
        }
        String query = stringBuffer.toString();
        // When isEncrypt is true, only the encrypted text is sent, wrapped as content=<result>;
        // otherwise the plain query is returned.
        return isEncrypt ?
                String.format("content=%s", CryptoUtils.encrypt(stringBuffer.toString(), ""))
                : query;
    }
}
