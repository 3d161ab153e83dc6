package com.bradalin.common.config;

import com.bradalin.common.ComApplication;

import java.io.File;

/**
 * Where the app writes its own files.
 */
public class FileConfig {

    /**
     * A new JPEG file path in the app's cache directory, e.g. for a compressed picture.
     */
    public static String getImagePath() {
        return new File(ComApplication.getContext().getCacheDir(), "img_" + System.currentTimeMillis() + ".jpg").getPath();
    }
}
