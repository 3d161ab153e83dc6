/*
 * Runs one GET request off the main thread and hands the response text to a registered listener,
 * together with the SendTaskType given at construction. doInBackground takes the endpoint as its
 * first argument and passes it through HttpUtil.serverUrl. It reads the body line by line and
 * returns it, and onPostExecute then calls the listener on the main thread. A Timer and TimerTask
 * pair backs a resend: startTimeOut schedules a fresh task after TIME ms. A response containing
 * "200 Success." or a cancellation stops it. registResponseListener must be called before execute
 * for the result to reach a listener.
 */
package com.bradalin.http;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.bradalin.common.util.http.HttpUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class HttpSendTask extends AsyncTask<String, Void, String> {
    private ResponseListener mResponseListener;
    private final String TAG = HttpSendTask.class.getSimpleName();
    private Context mContext;
    private SendTaskType mType = SendTaskType.SEND_TASK_TYPE_NONE;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Delay in milliseconds before startTimeOut's timer fires a resend: 10000 ms, i.e. 10 s.
     */
    private final int TIME = 10000;
    private int connectTimeOut;
    private int readTimeOut;

    /**
     * Both timeouts are in milliseconds and go straight to HttpURLConnection.
     */
    public HttpSendTask(Context context, SendTaskType type, int connectTimeOut, int readTimeOut) {
        Log.i(TAG, "TPNSTask：" + type);
        this.mContext = context;
        this.mType = type;
        this.connectTimeOut = connectTimeOut;
        this.readTimeOut = readTimeOut;
    }

    public void registResponseListener(ResponseListener responseListener) {
        this.mResponseListener = responseListener;
    }


    @Override
    protected String doInBackground(String... strings) {
        String result = null;
        if(strings.length > 1){
            result = strings[1];
        }
        StringBuilder response = new StringBuilder();
        // Calling with no arguments yields an empty string, which onPostExecute still passes to
        // the listener.
        if (strings == null || strings.length == 0) {
            return response.toString();
        }
        Log.i(TAG, "url:" + strings[0]);

        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            // The first argument is passed through HttpUtil.serverUrl before it becomes the
            // request URL.
            URL url = new URL(HttpUtil.serverUrl(strings[0]));
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(connectTimeOut);
            connection.setReadTimeout(readTimeOut);
            connection.setUseCaches(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
            String line;
            // Each line gets a trailing newline, so a body with lines "a" and "b" comes back as
            // "a\nb\n".
            while ((line = reader.readLine()) != null) {
                response.append(line);
                response.append("\n");
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The try block may already have closed the reader; closing here covers a failure
            // partway through the read.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }

        return response.toString();
    }

    @Override
    protected void onPostExecute(String s) {
        Log.i(TAG, "response:" + s);
        if (mResponseListener != null) {
            mResponseListener.httpResponse(s, mType);
        }
        // The result is never null, so contains is called directly; only a body with this marker
        // stops a pending resend timer.
        if (s.contains("200 Success.")) {
            stopTimeOut();
        }
    }

    @Override
    protected void onCancelled(String s) {
        super.onCancelled(s);
        // A cancelled task also drops any pending resend.
        stopTimeOut();
    }

    //发送超时处理
    private void startTimeOut(final Context context, final SendTaskType type, final String... strings) {
        // Any earlier timer is cancelled first, so at most one resend is pending per task.
        if (mTimer != null) {
            mTimer.cancel();
            mTimerTask.cancel();
            mTimer = null;
            mTimerTask = null;
        }
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The resend is a new task with 5000 ms timeouts and no listener registered;
                // afterwards this task's timer fields are cleared.
                HttpSendTask sendTask = new HttpSendTask(context, type, 5000, 5000);
                sendTask.execute(strings);
                mTimer.cancel();
                mTimerTask.cancel();
                mTimer = null;
                mTimerTask = null;
            }
        };
        mTimer.schedule(mTimerTask, TIME);
    }

    private void stopTimeOut() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimerTask.cancel();
            mTimer = null;
            mTimerTask = null;
        }
    }

    /**
     * Called on the main thread from onPostExecute with the raw body and the task's type.
     */
    public interface ResponseListener {
        void httpResponse(String response, SendTaskType type);
    }
}
