/*
 * Converts between JSON text and objects with Gson, and reads single string fields with org.json.
 * Each call creates a new Gson. The parsing methods other than fromJsonType catch their errors and
 * return null, an empty string or a partial list instead of throwing.
 */
package com.quarinor.phicloud.util;

import android.util.Log;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonUtils2
{

	/**
	 * Returns null, after logging the input, if Gson throws.
	 */
	public static <T> T fromJson(Class<T> clazz, String json)
	{
		Gson gson = new Gson();

		T object = null;
		try
		{
			object = gson.fromJson(json, clazz);
		}
		catch (Exception e)
		{
			Log.e("xu", "json:" + json);
			e.printStackTrace();
		}
		return object;
	}

    /**
     * Returns null when json is not a valid object or key is absent.
     */
    public static String getJsonString(String key, String json) {
        String returnString = null;
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);

            returnString = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnString;
    }


	public static <T> List<T> fromJsonArray(Class<T> clazz, String json)
	{
		Gson gson = new Gson();
		List<T> objects = new ArrayList<>();
		try
		{
			JsonParser parser = new JsonParser();

			JsonArray jsonArray = parser.parse(json).getAsJsonArray();
			// A failing element ends the loop, and the list keeps the elements converted before
			// it; input that is not an array gives an empty list.
			for (JsonElement obj : jsonArray)
			{
				T one = gson.fromJson(obj, clazz);
				objects.add(one);
			}
		}
		catch (Exception e)
		{
			Log.e("==", e.getMessage());
		}
		return objects;
	}

	/**
	 * Errors propagate to the caller here. The result is an unchecked cast to List<T>, so type
	 * should describe a list.
	 */
	public static <T> List<T> fromJsonType(ParameterizedType  type , String json){
		Gson gson = new Gson();
		return gson.fromJson(json, type);
	}

	public static String toJson(Object object)
	{
		Gson gson = new Gson();

		return gson.toJson(object);
	}

    public static String mapToJson(Map<String, String> map) {
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    /**
     * Returns an empty string, not null, when json is invalid or has no message key.
     */
    public static String getMessageField(String json) {
        String returnString = "";
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);

            returnString = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnString;
    }
}
