/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * FileUtil: creates a directory with its parents.
 */
package com.qing.mvpart.util;

import java.io.File;

public class FileUtil {
    public static boolean createDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }
}
