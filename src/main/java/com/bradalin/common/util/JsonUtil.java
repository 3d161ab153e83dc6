/*
 * Wraps Gson to map JSON text, org.json objects and arrays onto model classes; the org.json
 * overloads convert to a string and delegate to the string versions.
 */
package com.bradalin.common.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON解析工具类
 */
public class JsonUtil {

    public static <T> T getModelFromJSON(JSONObject jobj, Class<T> c) {
        return getModelFromJSON(jobj != null ? jobj.toString() : null, c);
    }

    public static <T> T getModelFromJSON(String json, Type type) {
        if (null == json || json.isEmpty()) {
            // Null or empty input becomes "{}", which yields an empty model instead of null.
            json = "{}";
        }
        Gson gson = new Gson();
        return gson.fromJson(json, type);
    }

    public static <T> T getModelFromJSON(String json, Class<T> c) {
        if (null == json || json.isEmpty()) {
            json = "{}";
        }
        Gson gson = new Gson();
        return gson.fromJson(json, c);
    }

    public static <T> List<T> getListFromJSON(JSONArray jArray, Class<T[]> c) {
        // An empty JSONArray is passed on as null, so it ends up as an empty list.
        return getListFromJSON(jArray != null && jArray.length() > 0 ? jArray.toString() : null, c);
    }

    public static <T> List<T> getListFromJSON(String json, Class<T[]> c) {
        if (null == json || json.isEmpty()) {
            json = "[]";
        }
        Gson gson = new Gson();
        T[] ts = gson.fromJson(json, c);
        // Arrays.asList returns a fixed-size list over the parsed array, so add or remove throws
        // UnsupportedOperationException.
        return Arrays.<T>asList(ts);
    }
}
