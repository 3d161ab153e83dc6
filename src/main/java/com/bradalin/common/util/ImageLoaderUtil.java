/*
 * Factories for Universal Image Loader display options. Each preset except the no-cache one uses
 * one placeholder drawable for the loading, empty-URI and failure states, and caches in both
 * memory and disk. Every call builds a new DisplayImageOptions object.
 */
package com.bradalin.common.util;

import com.soldavex.iotc.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 图片加载相关配置工具（ImageLoader）
 */

public class ImageLoaderUtil {
    public static DisplayImageOptions getDefaultImageOption() {
        // Using the same drawable for all three states means the slot never shows blank while
        // loading, for a null URI, or after an error.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_discuss_default)
                .showImageForEmptyUri(R.mipmap.ic_discuss_default)
                .showImageOnFail(R.mipmap.ic_discuss_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return options;
    }

    public static DisplayImageOptions getBannerImageOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_ad_bg)
                .showImageForEmptyUri(R.mipmap.ic_ad_bg)
                .showImageOnFail(R.mipmap.ic_ad_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return options;
    }

    public static DisplayImageOptions getMenuImageOption() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_menu_bg)
                .showImageForEmptyUri(R.mipmap.ic_menu_bg)
                .showImageOnFail(R.mipmap.ic_menu_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return options;
    }

    public static DisplayImageOptions getNoCashImageOption() {
        // No placeholders are set and both caches are off, so the image is loaded from its source
        // on each display.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .build();
        return options;
    }

    /**
     * @Description 头像显示图片配置（ImageLoader）
     */
    public static DisplayImageOptions getPortraitImageOption() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.ic_default_wd)
                .showImageForEmptyUri(R.mipmap.ic_default_wd)
                .showImageOnFail(R.mipmap.ic_default_wd)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
