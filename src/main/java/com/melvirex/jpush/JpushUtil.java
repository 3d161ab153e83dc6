/*
 * Starts JPush with debug mode on, and adds or deletes one tag per call.
 */
package com.melvirex.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.LinkedHashSet;
import java.util.Set;

public class JpushUtil {
	public static void init(Context context) {
        JPushInterface.init(context);
        JPushInterface.setDebugMode(true);
    }

    public static void addTags(Context context,String tag) {
        Set<String> tagSet = new LinkedHashSet<String>();
        tagSet.add(tag);

        // 2020 and 2021 are fixed sequence numbers, so tag results can tell an add from a delete.
        JPushInterface.addTags(context, 2020, tagSet);
    }

    public static void deleteTags(Context context,String tag) {
        Set<String> tagSet = new LinkedHashSet<String>();
        tagSet.add(tag);
        JPushInterface.deleteTags(context, 2021, tagSet);

    }

}
