/*
 * Reports whether a directory has no entries; a missing path or a plain file also counts as empty.
 */
package com.taltalia.eye.publico.util;

import java.io.File;

public class DirectoryUtil {

    public static boolean isDirectoryEmpty(String path) {
        File file = new File(path);
        if(file.isDirectory()){
            return file.list().length <= 0 ? true : false;
        }
        return true;
    }
}
