/*
 * Sends server requests on a pooled background thread and hands the parsed reply back on the main
 * thread. post and get both go through request. request reads the token on the caller's thread. It
 * then, on the pool, rewrites the address with serverUrl, gets the raw reply text from send,
 * parses it with Gson into the given Type, and posts onSuccess or onError through a main-looper
 * handler.
 */
package com.bradalin.common.util.http;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bradalin.common.ComApplication;
import com.bradalin.common.util.AccountUtil;
import com.bradalin.common.util.LogUtil;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;

/**
 * Calls to the cloud server. The body goes out as JSON, the login token in the "token" header
 * (GET calls have no body, and most POST bodies carry no token). The reply is parsed with Gson
 * into the given Type and handed to the callback on the main thread.
 */
public class HttpUtil {
    private static final String TAG = "HttpUtil";
    /**
     * In milliseconds (15 s), used for both connecting and reading, so a stalled server ends in an
     * exception and thus in onError.
     */
    private static final int TIMEOUT = 15000;
    private static HttpUtil instance;

    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();

    /**
     * Created on first use; synchronized so that two threads calling at once get the same
     * instance.
     */
    public static synchronized HttpUtil getInstance() {
        if (instance == null) {
            instance = new HttpUtil();
        }
        return instance;
    }

    /**
     * With the system property iotc.server set (for example http://127.0.0.1:8090), the scheme,
     * host and port of url are replaced by it and the path and query kept; unset, url stands.
     */
    public static String serverUrl(String url) {
        String server = System.getProperty("iotc.server");
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        // A trailing slash is trimmed so that it is not doubled against the path, which starts
        // with "/".
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return url.replaceFirst("^[A-Za-z][A-Za-z0-9+.-]*://[^/?#]*", Matcher.quoteReplacement(server));
    }

    public void post(String url, JSONObject body, Type type, HttpCallback callback) {
        // A null body throws here, on the caller's thread, before anything is queued.
        request("POST", url, body.toString(), type, callback);
    }

    public void get(String url, Type type, HttpCallback callback) {
        // With a null body, send writes no output and sets no Content-Type.
        request("GET", url, null, type, callback);
    }

    private void request(final String method, final String url, final String body, final Type type, final HttpCallback callback) {
        // Read once when the call is made, so a later login or logout does not change this
        // request's header.
        final String token = AccountUtil.getInstance().getToken(ComApplication.getContext());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Object result;
                try {
                    String reply = send(method, serverUrl(url), body, token);
                    result = gson.fromJson(reply, type);
                    // Gson yields null for an empty reply; treating that as an error keeps a null
                    // result from reaching onSuccess.
                    if (result == null) {
                        throw new IOException("empty reply");
                    }
                } catch (final Exception e) {
                    // Logs the address as the caller passed it, not the one rewritten by
                    // serverUrl.
                    LogUtil.e(TAG, method + " " + url + ": " + e);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(url, e);
                        }
                    });
                    return;
                }
                // The anonymous Runnable needs an effectively final variable, and result is
                // assigned inside the try.
                final Object parsed = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(url, parsed);
                    }
                });
            }
        });
    }

    private static String send(String method, String url, String body, String token) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method);
            if (!TextUtils.isEmpty(token)) {
                connection.setRequestProperty("token", token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // A status of 400 or more fails before the body is read, so error pages never reach
            // Gson.
            if (status >= 400) {
                throw new IOException("HTTP " + status);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream; with a 4096-byte buffer it does not return 0.
            for (int n; (n = in.read(buffer)) > 0; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            // Always decoded as UTF-8, whatever charset the server declares.
            return reply.toString("UTF-8");
        } finally {
            // Runs on both the success and the error path, so the connection is released either
            // way.
            connection.disconnect();
        }
    }
}
