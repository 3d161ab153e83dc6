package com.soldavex.iotc.xunfei;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the text out of an iFlytek dictation (iat) result.
 */
public class JsonParser {

    /**
     * The result lists its words under "ws"; each word lists candidates under "cw", best first,
     * with the text in "w". The best candidate of every word is joined, e.g.
     * {"ws":[{"cw":[{"w":"向"}]},{"cw":[{"w":"左"}]}]} gives "向左". Text that is not such JSON
     * gives what was read before the error, at least "".
     */
    public static String parseIatResult(String json) {
        StringBuilder ret = new StringBuilder();
        try {
            JSONArray words = new JSONObject(json).getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                ret.append(items.getJSONObject(0).getString("w"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret.toString();
    }
}
