/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * StorageUtils: the root of the shared storage, ending with a separator.
 */
package com.qing.mvpart.util;

import android.os.Environment;

import java.io.File;

public class StorageUtils {
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }
}
