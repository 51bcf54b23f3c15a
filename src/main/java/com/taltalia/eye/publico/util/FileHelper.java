/*
 * File-system helpers for app folders: creating directories, judging whether a thumbnail folder is
 * stale, deleting a folder's plain files, and collecting timestamp-named image and video files
 * into FileItem entries. Each method works only on the path it is given and shares no state.
 */
package com.taltalia.eye.publico.util;

import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.file.data.model.FileItem;

import java.io.File;
import java.util.Date;
import java.util.List;

public class FileHelper {

    public static void createDirectory(String path) {
        File file = new File(path);
        //如果文件夹不存在则创建
        file.mkdirs();
    }

    // A channel's thumbnail folder has expired when it holds no file newer than this.
    private static final long THUMBNAIL_LIFETIME = 5 * 60 * 1000;

    /**
     * Expired means no entry was modified within the last five minutes: a file touched four
     * minutes ago gives false, while a missing, unreadable or empty folder gives true.
     */
    public static boolean isExpired(String path) {
        File[] files = new File(path).listFiles();
        if (files != null) {
            for (File file : files) {
                if (System.currentTimeMillis() - file.lastModified() < THUMBNAIL_LIFETIME) {
                    return false;
                }
            }
        }
        return true;
    }

    public static boolean isDirectoryEmpty(String path) {
        File file = new File(path);
        if(file.isDirectory()){
            return file.list().length <= 0 ? true : false;
        }
        return true;
    }

    //删除文件夹中的所有文件
    public static boolean clearDirectoryFiles(String path) {
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()) {
            return flag;
        }
        if (!file.isDirectory()) {
            return flag;
        }
        String[] tempList = file.list();
        File temp;
        // An existing but empty directory counts as success, whereas a missing path or a
        // non-directory returns false.
        if (tempList == null || tempList.length == 0){
            return true;
        }
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            // Only plain files are removed and subdirectories stay; the result turns true once any
            // plain file is found, whatever delete itself returns.
            if (temp.isFile()) {
                temp.delete();
                flag = true;
            }
        }
        return flag;
    }

    public static void searchImageAndVideo(String dirPath, List<FileItem> fileList) {

        File file = new File(dirPath);

        File[] files = file.listFiles();

        if (null == files) {
            return;
        }

        // Entries are visited from the last array index to the first, so FileItems are appended in
        // reverse listing order.
        for (int i = files.length - 1; i >= 0; i--) {
            //过滤文件夹
            if (!files[i].isFile()) {
                continue;
            }

            //图片or视频
            if (!(files[i].getName().endsWith("jpeg")
                    || files[i].getName().endsWith("mp4")
                    || files[i].getName().startsWith("jpeg")
                    || files[i].getName().startsWith("mp4"))) {
                continue;
            }

            String path = files[i].getAbsolutePath();
            FileItem temp = new FileItem(null, null);
            temp.setPath(path);
            // The file name must parse with the yyyyMMddHHmmssSSS pattern or the file is skipped;
            // the parsed moment becomes a yyyy-MM-dd day string.
            Date date = DateUtil.parseDate(files[i].getName(), "yyyyMMddHHmmssSSS");
            if (null == date) {
                continue;
            }
            try {
                String time = DateUtil.formatDate(date, "yyyy-MM-dd");
                temp.setTime(time);
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            //图片
            if (DateUtil.isImageFile(path)) {
                temp.setType(0);
                fileList.add(temp);
            } else if (DateUtil.isVideoFile(path)) {
                temp.setType(1);
                fileList.add(temp);
            } else {
                LogUtil.d("error：searchImageAndVideo");
            }
        }
    }
}
