/*
 * Stand-in for the MVP base library (com.qing.mvpart), which no registry serves.
 * FileUtils: creates a directory with its parents.
 */
package com.qing.mvpart.util;

public class FileUtils {
    public static boolean createDir(String path) {
        return FileUtil.createDirs(path);
    }
}
