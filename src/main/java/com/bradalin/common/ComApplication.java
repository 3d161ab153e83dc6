package com.bradalin.common;

import android.app.Application;
import android.content.Context;

/**
 * Application base: keeps the application context for code that has no Context of its own.
 */
public class ComApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
