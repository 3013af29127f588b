package com.quarinor.zlapp.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Gson helpers: json to models, models to json, and request models to form parameters.
 */
public class JsonUtils2 {

    private static final Gson GSON = new Gson();

    /** The model for the json, or null when the json is empty or malformed. */
    public static <T> T fromJson(String json, TypeToken<T> token) {
        try {
            return GSON.fromJson(json, token.getType());
        } catch (RuntimeException e) {
            FileLogger.debug("JsonUtils2", "fromJson: " + e + " json: " + json);
            return null;
        }
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            FileLogger.debug("JsonUtils2", "fromJson: " + e + " json: " + json);
            return null;
        }
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    /** The json of the object without the named fields (all fields when the names are null). */
    public static String toJson(Object object, String[] excludedFields) {
        return toJsonExcluding(object, excludedFields);
    }

    public static String toJsonExcluding(Object object, String[] excludedFields) {
        if (excludedFields == null || excludedFields.length == 0) {
            return GSON.toJson(object);
        }
        final Set<String> excluded = new HashSet<>(Arrays.asList(excludedFields));
        Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return excluded.contains(f.getName());
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        }).create();
        return gson.toJson(object);
    }

    /**
     * The request model as form parameters: each field that is set becomes name -> value, with
     * the json of a field that holds an object or a list as its value.
     */
    public static Map<String, String> toStringMap(Object request) {
        Map<String, String> map = new LinkedHashMap<>();
        JsonElement tree = GSON.toJsonTree(request);
        if (tree == null || !tree.isJsonObject()) {
            return map;
        }
        JsonObject object = tree.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value == null || value.isJsonNull()) {
                continue;
            }
            map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }

    /** Whether the text parses as json. */
    public static boolean isJson(String text) {
        try {
            new JsonParser().parse(text);
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
