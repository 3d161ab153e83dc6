/*
 * Storage paths fixed once when the class loads: the external storage root, a player cache folder
 * under it, and a recording folder under the root chosen by getSDPath.
 */
package com.bradalin.iot.util;

import android.os.Environment;

import java.io.File;

/**
 * 配置信息
 */

public class Config {

    public static  final String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String DEFAULT_CACHE_DIR = SDCARD_DIR + "/PLDroidPlayer";

    //录像地址
    public static final String RECORD_FILE_PATH = getSDPath()+ File.separator+"HDCamplus";



    // 获取SD卡路径
    private static String getSDPath() {
        // When external storage is not mounted, the download cache directory is used instead, so
        // only RECORD_FILE_PATH depends on the mount state when the class loads.
        File sdDir = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED); // 判断是否可读写SD卡
        if (sdCardExist) {
            sdDir = Environment.getExternalStorageDirectory();// 获取根目录
        } else {
            sdDir = Environment.getDownloadCacheDirectory();
        }
        return sdDir.toString();
    }

}
