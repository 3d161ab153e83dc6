/*
 * Sets up app-wide services once per process: after the base application's own setup, push is
 * initialised through JpushUtil, then the shared ImageLoader gets its default configuration.
 */
package com.bradalin.iot.application;

import com.bradalin.common.ComApplication;
import com.melvirex.jpush.JpushUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The manifest's application. getContext() is inherited from ComApplication.
 */
public class MyApplication extends ComApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        JpushUtil.init(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
