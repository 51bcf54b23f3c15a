/*
 * Describes one local picture or video for the file list: its path and its day, plus a type and a
 * section number. getTime overrides TimedItem's method and returns the day string stored here.
 */
package com.taltalia.eye.file.data.model;

import com.taltalia.eye.publico.model.TimedItem;

import java.io.Serializable;

/**
 * 本地图片/录像文件
 * time is the day of the file ("yyyy-MM-dd"), type 0 image / 1 video, section the header group.
 */
public class FileItem extends TimedItem implements Serializable {
    private String path;
    private String time;
    /**
     * 0 until setType is called, so a new item reads as an image by default.
     */
    private int type;
    private int section;

    public FileItem(String path, String time) {
        this.path = path;
        this.time = time;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }
}
