/*
 * Holds one query's device id, start and end times and the files it found, and turns those files
 * into time-shaft regions. Every field starts null except the file list, which starts empty, so
 * getTimeRegions returns an empty list before any result is set.
 */
package com.taltalia.eye.entity;

import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeRegion;
import com.taltalia.eye.time.TimeShaftUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One picture-mode query of a window: the device, the time range and the files it found.
 */
public class QueryParams {
    private String deviceId;
    private TDateTime startTime;
    private TDateTime endTime;
    private List<TVideoFile> fileList = new ArrayList<>();

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public TDateTime getStartTime() {
        return startTime;
    }

    public void setStartTime(TDateTime startTime) {
        this.startTime = startTime;
    }

    public TDateTime getEndTime() {
        return endTime;
    }

    public void setEndTime(TDateTime endTime) {
        this.endTime = endTime;
    }

    public List<TVideoFile> getFileList() {
        return fileList;
    }

    public void setFileList(List<TVideoFile> fileList) {
        this.fileList = fileList;
    }

    /**
     * 时间轴区间, one per file
     */
    public List<TimeRegion> getTimeRegions() {
        // A fresh list is built on every call, one region per file in order. setFileList stores
        // the caller's list, so later changes to that list show up here.
        List<TimeRegion> regions = new ArrayList<>();
        for (TVideoFile file : fileList) {
            regions.add(TimeShaftUtil.createTimeShaft(file));
        }
        return regions;
    }
}
