/*
 * Builds a JSON request body whose put overloads never throw. Each one hands off to
 * JSONObject.put, and if that rejects the name or value it logs the exception under TAG and
 * returns this object unchanged, so callers can chain puts without try blocks. The Context given
 * to the constructor is kept on the instance.
 */
package com.bradalin.common.util;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestDataBase extends JSONObject {

    private final String TAG = "RequestDataBase";
    private Context context;

    private String token = "&token=";
    private String screen = "&screen=";
    private String multiply = "x";
    private String questionmark = "?";
    private String data = "data";
    private String machinecode = "?machineCode=";
    private String machinecode1 = "&machineCode=";
    private String clientversion = "&clientVersion=";
    private String brand = "&brand=";
    private String networktype = "&networkType=";

    public RequestDataBase(Context context) {
        super();
        this.context = context;
    }

    public JSONObject put(java.lang.String name, boolean value) {
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
            return this;
        }
    }

    /**
     * JSONObject rejects NaN and infinite doubles, so such a value is only logged and the key
     * keeps whatever it held before.
     */
    public JSONObject put(java.lang.String name, double value) {
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
            return this;
        }
    }

    public JSONObject put(java.lang.String name, int value) {
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
            return this;
        }
    }

    public JSONObject put(java.lang.String name, long value) {
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
            return this;
        }
    }

    /**
     * A null name or a non-finite Number makes super.put throw. The failure reaches the caller
     * only as a log line, since this is returned as if the put had worked.
     */
    public JSONObject put(java.lang.String name, java.lang.Object value) {
        try {
            return super.put(name, value);
        } catch (JSONException e) {
            LogUtil.e(TAG, e.toString());
            return this;
        }
    }

    public String getFullUrl(String apiName, String params) {
        return null;
    }

    private String getToken() {
        return "";
    }
}
