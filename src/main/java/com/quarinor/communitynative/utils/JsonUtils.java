package com.quarinor.communitynative.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class JsonUtils {

    /** The json as the token's type, or null when it is null or not that shape. */
    public static <T> T parse(String json, TypeToken<T> typeToken) {
        if (json == null) {
            return null;
        }
        try {
            return new Gson().fromJson(json, typeToken.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
