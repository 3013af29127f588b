package com.quarinor.phicloud.util;

import android.util.Log;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public final class JsonUtils2
{

	/**
	 * Returns null on any parse failure, after logging the raw json.
	 */
	public static <T> T fromJson(Class<T> clazz, String json)
	{
		com.google.gson.e gson = new com.google.gson.e();

		T object = null;
		try
		{
			object = gson.a(json, clazz);
		}
		catch (Exception e)
		{
			Log.e("xu", "json:" + json);
			e.printStackTrace();
		}
		return object;
	}

    /**
     * Returns null when the json is malformed or the key is absent.
     */
    public static String getJsonString(String key, String json) {
        String returnString = null;
        org.json.h jsonObject;
        try {
            jsonObject = new org.json.h(json);

            returnString = jsonObject.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnString;
    }


	/**
	 * On failure the list built so far is returned, which may be empty or hold only the elements
	 * parsed before the error.
	 */
	public static <T> List<T> fromJsonArray(Class<T> clazz, String json)
	{
		com.google.gson.e gson = new com.google.gson.e();
		List<T> objects = new ArrayList<>();
		try
		{
			com.google.gson.n parser = new com.google.gson.n();

			com.google.gson.k jsonArray = parser.a(json);
			for (com.google.gson.k obj : jsonArray.u())
			{
				T one = gson.a(obj, clazz);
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
	 * Has no catch, so parse errors reach the caller.
	 */
	public static <T> List<T> fromJsonType(ParameterizedType  type , String json){
		com.google.gson.e gson = new com.google.gson.e();
		List<T> list = gson.a(json, type);
		return list;
	}

	public static String toJson(Object object)
	{
		com.google.gson.e gson = new com.google.gson.e();

		String json = gson.b(object);
		return json;
	}

    public static String mapToJson(Map<String, String> map) {
        com.google.gson.e gson = new com.google.gson.e();
        String json = gson.b(map);
        return json;
    }

    /**
     * Unlike getJsonString, this returns "" instead of null when parsing or the lookup fails.
     */
    public static String getMessageField(String json) {
        String returnString = "";
        org.json.h jsonObject;
        try {
            jsonObject = new org.json.h(json);

            returnString = jsonObject.getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return returnString;
    }
}
