// Stand-in for JPush's cn.jpush.android.api.JPushInterface (JPush SDK, not served here).
// The JPush servers are not rebuilt: init gives the app a registration id of its own (kept in
// SharedPreferences) and tags are kept on the phone; results go to the app's JPushMessageReceiver
// subclass as the SDK sends them.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.jpush.android.service.JPushMessageReceiver;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean debug;

    public static void setDebugMode(boolean enable) {
        debug = enable;
    }

    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getString("registration_id", "").isEmpty()) {
            String id = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
            prefs.edit().putString("registration_id", id).commit();
            JPushMessageReceiver.deliver(context, JPushMessageReceiver.EVENT_REGISTER, id);
        }
        if (debug) Log.d(TAG, "init, registration id " + getRegistrationID(context));
    }

    /** Empty until init has registered the app. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    public static void addTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = new LinkedHashSet<>(prefs(context).getStringSet("tags", new LinkedHashSet<String>()));
        all.addAll(tags);
        saveTags(context, sequence, tags, all);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = new LinkedHashSet<>(prefs(context).getStringSet("tags", new LinkedHashSet<String>()));
        all.removeAll(tags);
        saveTags(context, sequence, tags, all);
    }

    private static void saveTags(Context context, int sequence, Set<String> tags, Set<String> all) {
        prefs(context).edit().putStringSet("tags", all).commit();
        if (debug) Log.d(TAG, "tags now " + all);
        JPushMessageReceiver.deliver(context, JPushMessageReceiver.EVENT_TAGS, new JPushMessage(sequence, tags, 0));
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("cn.jpush.android", Context.MODE_PRIVATE);
    }
}
