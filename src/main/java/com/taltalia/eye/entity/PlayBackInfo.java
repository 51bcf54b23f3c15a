/*
 * Keeps one window's playback search and its progress. The constructor fixes the range and file
 * type from a SearchParam, and setFiles installs the search result and restarts at the first file.
 * hasNextFile and getNextFile then walk the list one file at a time. Seek state is three separate
 * values: the seeking flag, the seekTarget written by setSeekTime and setOffset, and the
 * playedTime read by getOffset.
 */
package com.taltalia.eye.entity;

import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.taltalia.eye.publico.model.SearchParam;
import com.taltalia.eye.publico.util.AppUtils;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeRegion;
import com.taltalia.eye.time.TimeShaftUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Playback state of one window: the searched range and type, the files found, the file being
 * played, and the seek state. Times are in milliseconds from the start of the file (or range).
 * A seek is pending while seekTarget is above 0 (above -1 when playing by time); after the seek
 * the target goes to 0 or -1 and setOffset(getOffset()) arms it again at the played time.
 */
public class PlayBackInfo {
    private TDateTime startTime;
    private TDateTime endTime;
    private int fileType;
    /**
     * Starts as an empty list, so getCurrentFile returns null and hasNextFile returns false until
     * setFiles is called. setFiles keeps the caller's list rather than a copy.
     */
    private List<TVideoFile> files = new ArrayList<>();
    private int fileIndex;
    private boolean seeking;
    private long seekTarget;
    private long playedTime;
    private int currentTime;

    public PlayBackInfo(SearchParam param) {
        this.startTime = AppUtils.parseTime(param.getStartTime());
        this.endTime = AppUtils.parseTime(param.getEndTime());
        this.fileType = param.getType();
    }

    public TDateTime getStartTime() {
        return startTime;
    }

    public TDateTime getEndTime() {
        return endTime;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFiles(List<TVideoFile> files) {
        this.files = files;
        // Any new result restarts at the first file, even an empty list, where index 0 is out of
        // range and getCurrentFile gives null.
        this.fileIndex = 0;
    }

    public List<TVideoFile> getFiles() {
        return files;
    }

    public List<TVideoFile> getFileList() {
        return files;
    }

    public int getFileIndex() {
        return fileIndex;
    }

    public void setFileIndex(int fileIndex) {
        this.fileIndex = fileIndex;
    }

    public TVideoFile getCurrentFile() {
        // Bounds-checked, so an index past the end (after getNextFile) or a negative one (from
        // setFileIndex) yields null instead of throwing.
        return fileIndex >= 0 && fileIndex < files.size() ? files.get(fileIndex) : null;
    }

    public TVideoFile getVideoFile() {
        return getCurrentFile();
    }

    public boolean hasNextFile() {
        return fileIndex + 1 < files.size();
    }

    /**
     * Moves on to the next file and returns it.
     */
    public TVideoFile getNextFile() {
        // The index advances even from the last file: with three files and index 2 it becomes 3
        // and null is returned, so check hasNextFile first.
        fileIndex++;
        return getCurrentFile();
    }

    /**
     * 时间轴区间 of the files, shown on the time shaft of this window
     */
    public List<TimeRegion> getTimeRegions() {
        // A new list is built on every call, with one region per file in list order.
        List<TimeRegion> regions = new ArrayList<>();
        for (TVideoFile file : files) {
            regions.add(TimeShaftUtil.createTimeShaft(file));
        }
        return regions;
    }

    public boolean isSeeking() {
        return seeking;
    }

    public void setSeeking(boolean seeking) {
        this.seeking = seeking;
    }

    public long getSeekTarget() {
        return seekTarget;
    }

    public void setSeekTime(long seekTime) {
        this.seekTarget = seekTime;
    }

    /**
     * The position to seek to: the time last played to.
     */
    public long getOffset() {
        return playedTime;
    }

    /**
     * getOffset reads playedTime, but this writes seekTarget, so setOffset(getOffset()) copies the
     * played time into the seek target. For example, played up to 12000 ms gives seekTarget 12000.
     */
    public void setOffset(long offset) {
        this.seekTarget = offset;
    }

    public void setPlayedTime(long playedTime) {
        this.playedTime = playedTime;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * Replay resumes at the played time: the window seeks until it gets there.
     */
    public void setReplay(boolean replay) {
        // Only the seeking flag changes; seekTarget and playedTime are left as they were.
        this.seeking = replay;
    }
}
