/*
 * Holds every per-window table of a play grid in one object, keyed by the global window index. The
 * play screen uses it to look up, swap and clear a window's player, device, playback search,
 * speed, abilities and UI flags. Players leave through releasePlayerCore or release. Both hand
 * each player to the listener's stop queue before dropping it from playerMap, so
 * setOnNeedStopPcListener must be called first, or released players are dropped without being
 * queued. The player and device maps are concurrent maps, while the sparse arrays and hash maps
 * have no locking.
 */
package com.taltalia.eye.entity;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.Player.Core.PlayerCore;
import com.taltalia.eye.play.callback.CoreCallbackTask;
import com.taltalia.eye.playback.model.entity.PlaybackSpeed;
import com.taltalia.eye.publico.model.AbilityChannel;
import com.taltalia.eye.publico.model.SearchParam;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Per-window data of a play grid, keyed by global window index: players, devices, playback
 * searches, abilities and UI state. Released players go to the listener's stop queue.
 */
public class NeedStopPcManager {

    /**
     * Receives players leaving the manager and reports player state. addToStopQueue can receive
     * null when releasePlayerCore runs without a task for a window that has no player, because
     * ConcurrentHashMap.get returns null for a missing key.
     */
    public interface OnNeedStopPcListener {
        void addToStopQueue(PlayerCore pc);

        void onPlayerStateChanged(int playState, int lastState, int pos, boolean snapState, boolean soundState, int frameRate);
    }

    /**
     * ConcurrentHashMap rejects null keys and values, so a window without a player has no entry at
     * all rather than a null one.
     */
    private final ConcurrentHashMap<Integer, PlayerCore> playerMap = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<Integer, DeviceInfo> deviceMap = new ConcurrentHashMap<>();
    /**
     * Not final: putSavedDevices replaces the whole map with the caller's instance, so later
     * changes made through either reference are seen by both.
     */
    private LinkedHashMap<Integer, DeviceInfo> savedDevices = new LinkedHashMap<>();
    private final SparseBooleanArray playerSlots = new SparseBooleanArray();
    private final SparseArray<PlayBackInfo> playBackInfos = new SparseArray<>();
    private final SparseArray<SearchParam> searchParams = new SparseArray<>();
    private final SparseBooleanArray searchingFlags = new SparseBooleanArray();
    /**
     * Refers to the same array object as searchingFlags, so writes through either name show up in
     * both, and getSearchingFlags returns this same array.
     */
    public SparseBooleanArray searchedFlags = searchingFlags;
    public SparseBooleanArray startedFlags = new SparseBooleanArray();
    public SparseBooleanArray autoPlayFlags = new SparseBooleanArray();
    private final SparseBooleanArray ftpFlags = new SparseBooleanArray();
    private final Map<Integer, Integer> stateMap = new HashMap<>();
    private final SparseIntArray retryCounts = new SparseIntArray();
    private final SparseArray<PlaybackSpeed> speeds = new SparseArray<>();
    private final SparseArray<AbilityChannel> abilityChannels = new SparseArray<>();
    private final SparseBooleanArray voiceStates = new SparseBooleanArray();
    private final Map<Integer, Integer> voiceSettings = new HashMap<>();
    private final SparseIntArray recordStates = new SparseIntArray();
    private final SparseIntArray sizeTags = new SparseIntArray();
    private final SparseIntArray smartLightStates = new SparseIntArray();
    private final SparseIntArray smartLightSupport = new SparseIntArray();
    private boolean needRefresh;
    private OnNeedStopPcListener listener;
    /** Stop-queue listener handed to the per-window callback tasks. */
    public OnNeedStopPcListener stopQueueListener;
    /**
     * Built on the main looper at construction, so anything posted to it runs on the UI thread,
     * whichever thread posts it.
     */
    public Handler handler = new Handler(Looper.getMainLooper());

    public void setOnNeedStopPcListener(OnNeedStopPcListener listener) {
        this.listener = listener;
        // listener and stopQueueListener are only ever set here, together, so they always refer to
        // the same object.
        this.stopQueueListener = listener;
    }

    /**
     * Returns the live map, so entries removed through it skip the stop queue.
     */
    public ConcurrentHashMap<Integer, PlayerCore> getPlayerMap() {
        return playerMap;
    }

    public SparseBooleanArray getPlayerSlots() {
        return playerSlots;
    }

    /**
     * Drops the window's player and hands it (through the task, or directly) to the stop queue.
     */
    public void releasePlayerCore(int pos, CoreCallbackTask task) {
        // With a task, queuing is left to task.run and the listener is not called here. In the
        // else branch the player is looked up before the remove below; the other order would hand
        // the stop queue null.
        if (task != null) {
            task.run();
        } else if (listener != null) {
            listener.addToStopQueue(playerMap.get(pos));
        }
        // The entry is removed in every case, even when no task and no listener exist, in which
        // case the player is dropped without being queued.
        playerMap.remove(pos);
    }

    public void swap(int from, int to) {
        // Both entries are removed first and put back crossed. An absent side stays absent, and
        // the null checks keep null values out of the ConcurrentHashMap. Example: window 0 holds A
        // and window 3 is empty; afterwards window 3 holds A and window 0 has no entry.
        PlayerCore a = playerMap.remove(from), b = playerMap.remove(to);
        if (b != null) playerMap.put(from, b);
        if (a != null) playerMap.put(to, a);
    }

    public void release() {
        // Every player is offered to the listener before the whole map is cleared. With no
        // listener set, the players are simply dropped.
        for (PlayerCore pc : playerMap.values()) {
            if (listener != null) listener.addToStopQueue(pc);
        }
        playerMap.clear();
    }

    public ConcurrentHashMap<Integer, DeviceInfo> getDeviceMap() {
        return deviceMap;
    }

    public void putDevices(ConcurrentHashMap<Integer, DeviceInfo> devices) {
        // Merges into the existing map: entries with the same window index are overwritten and all
        // other entries are kept.
        deviceMap.putAll(devices);
    }

    public void putSavedDevices(LinkedHashMap<Integer, DeviceInfo> devices) {
        savedDevices = devices;
    }

    public LinkedHashMap<Integer, DeviceInfo> getSavedDevices() {
        return savedDevices;
    }

    public SparseArray<PlayBackInfo> getPlayBackInfos() {
        return playBackInfos;
    }

    public PlayBackInfo getPlayBackInfo(int pos) {
        return playBackInfos.get(pos);
    }

    public SparseArray<SearchParam> getSearchParams() {
        return searchParams;
    }

    public SparseBooleanArray getSearchingFlags() {
        return searchingFlags;
    }

    public SparseBooleanArray getStartedFlags() {
        return startedFlags;
    }

    public SparseBooleanArray getFtpFlags() {
        return ftpFlags;
    }

    public Map<Integer, Integer> getStateMap() {
        return stateMap;
    }

    public SparseIntArray getRetryCounts() {
        return retryCounts;
    }

    public void resetRetryCount(int pos) {
        // Deleting the key, rather than storing 0, makes a later SparseIntArray.get fall back to
        // its default value of 0.
        retryCounts.delete(pos);
    }

    public PlaybackSpeed getSpeed(int pos) {
        PlaybackSpeed speed = speeds.get(pos);
        // Windows never given a speed read as PlaybackSpeed.NORMAL, and removeSpeed returns a
        // window to that default.
        return speed != null ? speed : PlaybackSpeed.NORMAL;
    }

    public void setSpeed(int pos, PlaybackSpeed speed) {
        speeds.put(pos, speed);
    }

    public void removeSpeed(int pos) {
        speeds.remove(pos);
    }

    public AbilityChannel getAbilityChannel(int pos) {
        return abilityChannels.get(pos);
    }

    public void setAbilityChannel(int pos, AbilityChannel channel) {
        abilityChannels.put(pos, channel);
    }

    public void removeAbilityChannel(int pos) {
        abilityChannels.remove(pos);
    }

    public boolean hasAbility(int pos, int mask) {
        AbilityChannel channel = abilityChannels.get(pos);
        // A window with no AbilityChannel reports false for every mask.
        return channel != null && channel.hasAbility(mask);
    }

    public SparseBooleanArray getVoiceStates() {
        return voiceStates;
    }

    public Map<Integer, Integer> getVoiceSettings() {
        return voiceSettings;
    }

    public SparseIntArray getRecordStates() {
        return recordStates;
    }

    public SparseIntArray getSizeTags() {
        return sizeTags;
    }

    public SparseIntArray getSmartLightStates() {
        return smartLightStates;
    }

    public SparseIntArray getSmartLightSupport() {
        return smartLightSupport;
    }

    public boolean isNeedRefresh() {
        return needRefresh;
    }

    public void setNeedRefresh(boolean needRefresh) {
        this.needRefresh = needRefresh;
    }
}
