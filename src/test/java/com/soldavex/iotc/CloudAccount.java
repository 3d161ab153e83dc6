package com.soldavex.iotc;

import android.content.Context;

import com.bradalin.common.util.AccountUtil;
import com.bradalin.common.util.PreferencesUtil;
import com.bradalin.iot.model.UserVo;
import com.bradalin.iot.util.DataUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.RuntimeEnvironment;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * An account made and used on the cloud replacement as another phone (or an earlier session of
 * this one) would have: registered by e-mail, its cameras bound, and signed in here.
 */
final class CloudAccount {
    final String token;
    final long userId;

    private CloudAccount(String token, long userId) {
        this.token = token;
        this.userId = userId;
    }

    /** Registers an account and binds the given cameras to it on the server. */
    static CloudAccount register(String email, String... uids) throws Exception {
        JsonObject user = call(null, "/camera/app/v1/register", "{\"email\":\"" + email + "\",\"password\":\"secret1\"}").getAsJsonObject("result");
        CloudAccount account = new CloudAccount(user.get("token").getAsString(), user.get("userId").getAsLong());
        for (String uid : uids) {
            account.call("/camera/app/v1/bindCamera", "{\"camera\":{\"uid\":\"" + uid + "\",\"name\":\"Cam " + uid.substring(17) + "\",\"password\":\"x\",\"devType\":0}}");
        }
        return account;
    }

    /** What a login leaves on the phone: the token, the user record and the logged-in flag. */
    CloudAccount signInHere() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JsonObject user = call("/api/user/update", "{}").getAsJsonObject("result");
        PreferencesUtil.putString(context, "token", token);
        DataUtil.getInstance().saveUserData(context, new Gson().fromJson(user, UserVo.class));
        AccountUtil.getInstance().login(context);
        return this;
    }

    JsonObject call(String path, String json) throws Exception {
        return call(token, path, json);
    }

    private static JsonObject call(String token, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("iotc.server") + path).openConnection();
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        return JsonParser.parseReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
