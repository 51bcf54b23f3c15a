/*
 * Drives the live-preview grid: for each absolute window position it keeps a device and a player
 * core in the device provider, creates cores for the visible page, releases those of pages left
 * behind, and starts, retries, pauses and stops playback. View events (selecting, dragging or
 * paging windows, changing the window count) lead through preparePlayerCores and startWindows to
 * startPlayWindow, which binds a core to its connection parameters and image view, restarts it
 * through an executor and the handler, and schedules snapshots on a shared Timer. Base-presenter
 * playback callbacks update per-window status, retries and the focused window's menu. Shared state
 * includes the static funcMode, the timer's task map, stopTasks and PlayState flags.
 */
package com.taltalia.eye.preview.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.WindowManager;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDevNodeInfor;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.golite.eye.R;
import com.qing.mvpart.util.AndPermissionUtils;
import com.qing.mvpart.util.LogUtil;
import com.qing.mvpart.util.ScreenUtils;
import com.taltalia.eye.App;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.PlayPosition;
import com.taltalia.eye.service.PlayerUtils;
import com.taltalia.eye.player.pool.PlayerCorePool;
import com.taltalia.eye.state.PlayerStateChecker;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.play.callback.CoreCallbackTask;
import com.taltalia.eye.play.callback.IndexedTask;
import com.taltalia.eye.play.ability.state.PlayStateEvent;
import com.taltalia.eye.play.presenter.BasePlayPresenter;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.preview.contract.PreviewContract;
import com.taltalia.eye.publico.model.SearchParam;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.config.PlayState;
import com.taltalia.eye.publico.config.PlaybackState;
import com.taltalia.eye.publico.constant.ChoiceMode;
import com.taltalia.eye.publico.constant.ScaleMode;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.DateUtil;
import com.taltalia.eye.publico.util.FileHelper;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;
import com.taltalia.eye.executor.ExecutorManager;
import com.taltalia.eye.utils.DeviceManager;
import com.taltalia.eye.utils.DeviceNodeManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Positions are absolute indexes across pages; with n windows per page, page p covers positions
 * p*n to p*n+n-1, the range startWindows and resumePlay act on. Most methods work on the focused
 * position from the window model and on getPlayerCore, the core last passed to setPlayerCore.
 */
public class PreviewPresenter extends BasePlayPresenter<PreviewContract.Model, PreviewContract.View>
        implements PreviewContract.Presenter {

    /**
     * Static, so every instance reads and writes the same value. This class sets it to 0 when a
     * panel closes, to 1 for the quality panel and to 3 for the smart light panel, and passes it
     * to showFuncPanel.
     */
    static int funcMode;
    /**
     * The shorter constructors pass null down to the three-argument constructor, for the model,
     * and for the view too in the no-argument form.
     */
    public PreviewPresenter() {
        this(null);
    }

    public PreviewPresenter(PreviewContract.View view) {
        this(null, view);
    }

    public PreviewPresenter(PreviewContract.Model model, PreviewContract.View view) {
        super(model, view);
    }

    @Override
    public void init() {
        super.init();
    }

    /**
     * Writes the static field, so the mode changes for every presenter instance, not only this
     * one.
     */
    public void setFuncMode(int mode){
         PreviewPresenter.funcMode = mode;
    }

    public int getFuncMode() {
        return funcMode;
    }

    @Override
    public boolean startPlay(int isSingle, int pos) {
        // The play-state loop asks with 2 on every pass; only a pending start is run then.
        if (isSingle == 2 && !getWindowModel().isPending()) return false;
        getWindowModel().restartPending = false;
        // A negative pos stands for the focused window. Cores are prepared before they are
        // started: in multiple-window mode startWindows only walks cores already in the player
        // map, which preparePlayerCores fills for the current page.
        preparePlayerCores(pos < 0 ? getWindowModel().getFocusPosition() : pos);
        startWindows();
        return true;
    }

    /**
     * windowMode is not read; the answer comes only from the core stored at selectedCell, which
     * may be absent from the map.
     */
    @Override
    public boolean isCellPlaying(int windowMode, int selectedCell) {
        return PlayerUtils.isPlaying(getDeviceProvider().getPlayerMap().get(selectedCell));
    }

    /**
     * Saves the current channel set, the window count and the focus, as restoreState reads them.
     */
    public void updateCurrentDevice() {
        // A copy of the live device map is cached twice, as a ConcurrentHashMap under the
        // current-devices key and as a LinkedHashMap under the saved-devices key; restoreState
        // accepts each entry only when it is an instance of that map type.
        ConcurrentHashMap<Integer, DeviceInfo> devices = new ConcurrentHashMap<>(getDeviceProvider().getDeviceMap());
        UserManager.getInstance().writeCache(UserManager.getInstance().getCurrentDevicesKey(), devices);
        UserManager.getInstance().writeCache(UserManager.getInstance().getSavedDevicesKey(), new LinkedHashMap<>(devices));
        UserManager.getInstance().setSavedWindowNum(getWindowModel().getWindowNum());
        UserManager.getInstance().setSavedPositionOnPage(getWindowModel().getPositionOnPage());
        // The success message needs an attached view; the cache and window settings are written in
        // either case.
        if (isViewAttached()) getView().showMessage(R.string.general_setup_succeed);
    }

    /** The frame-rate/bit-rate readout shows in the one-window view. */
    private boolean isInsertViewShown() {
        return getWindowModel().getWindowNum() == 1;
    }

    /** 1 = PTZ mode of the focused window on, 2 = off. */
    private void switchDisplayMode(int mode) {
        getWindowModel().setFullScreen(mode == 1);
        // PTZ mode is a layout of its own; switchWindowMode(0, ...) returns from it.
        if (mode == 1) switchWindowMode(1, getWindowModel().getFocusPosition());
        if (isViewAttached()) getView().onPtzModeChanged(mode == 1);
    }

    /**
     * Restores what updateCurrentDevice saved: position on page, both device maps, then the window
     * count. A cache entry that is missing or of another type is skipped, leaving the provider's
     * map as it was. The window count goes through changeWindowNum with the current focus
     * position, after the position on page has been set.
     */
    public void restoreState() {
        getWindowModel().setPositionOnPage(UserManager.getInstance().getSavedPositionOnPage());
        Object objDevices = UserManager.getInstance().readCache(UserManager.getInstance().getCurrentDevicesKey());
        if (objDevices != null
                && objDevices instanceof ConcurrentHashMap) {
            ConcurrentHashMap<Integer, DeviceInfo> devices = (ConcurrentHashMap<Integer, DeviceInfo>) objDevices;
            devices.size();
            getDeviceProvider().putDevices(devices);
        }
        Object objSavedDevices = UserManager.getInstance().readCache(UserManager.getInstance().getSavedDevicesKey());
        if (objSavedDevices != null
                && objSavedDevices instanceof LinkedHashMap) {
            getDeviceProvider().putSavedDevices((LinkedHashMap<Integer, DeviceInfo>) objSavedDevices);
        }
        getWindowModel().changeWindowNum(UserManager.getInstance().getSavedWindowNum(),
                getWindowModel().getFocusPosition(), false, false, -1);
    }

    /**
     * Does nothing when no user is logged in. After a successful list load addDemoDevice runs; a
     * failed load only reaches the default LoadListenerImpl handling.
     */
    public void loadDevices() {
        if (UserManager.getInstance().isLoggedIn()) {
            DeviceNodeManager.getInstance().loadDeviceList(false, new LoadListenerImpl() {
                @Override
                public void onSuccess(Object object) {
                    super.onSuccess(object);
                    addDemoDevice();
                }
            });
        }
    }

    /**
     * Two cases. When the node list is empty or the demo flag is unset, a new "Demo" device is
     * connected and the flag records whether that connection succeeded. Otherwise every listed
     * node named "Demo" whose address differs from the fixed one gets its address, port, user,
     * password and stream setting reset and its nodes reloaded.
     */
    private void addDemoDevice() {
        if (DeviceNodeManager.deviceNodes.size() == 0
                || !UserManager.getInstance().isDemoAdded()) {
            DeviceInfo device = new DeviceInfo(false, null, "Demo", "203.0.113.10", 5813,
                    1009, 10, "admin", "", 2);
            DeviceManager.getInstance().connectDevice(device, DeviceInfo.DEVICE_IPLINK, new LoadListenerImpl() {
                @Override
                public void onSuccess(Object object) {
                    super.onSuccess(object);
                    UserManager.getInstance().setDemoAdded(true);
                }

                @Override
                public void onFailure(Object object) {
                    super.onFailure(object);
                    UserManager.getInstance().setDemoAdded(false);
                }
            });
        } else {
            for (final DeviceInfo device : DeviceNodeManager.deviceNodes) {
                if ("Demo".equals(device.getDevicename())
                        && !"203.0.113.10".equals(device.getIpAddress())) {
                    device.setDevicename("Demo");
                    device.setIpAddress("203.0.113.10");
                    device.setPort(5813);
                    device.setUsername("admin");
                    device.setPwd("");
                    device.setStreamAll(2);
                    DeviceManager.getInstance().loadDeviceNodes(device, new LoadListenerImpl() {
                        @Override
                        public void onSuccess(Object object) {
                            super.onSuccess(object);
                            // After the reload, a channel count other than 10 is set to 10 locally
                            // and sent to the server with modifyDevNum; the device list is
                            // reloaded only when the reply header code is 200, and a null reply or
                            // header is ignored.
                            if (10 != device.getChannels()) {
                                device.setChannels(10);
                                ClientCore.getInstance().modifyDevNum(String.valueOf(device.getPlaynode().node.dwNodeId),
                                        device.getDeviceId(), 10, new Handler(){
                                            @Override
                                            public void handleMessage(Message msg) {
                                                ResponseCommon rc = (ResponseCommon) msg.obj;
                                                if (rc != null && rc.h != null) {
                                                    if (rc.h.e == 200) {
                                                        DeviceNodeManager.getInstance().loadDeviceList(false, null);
                                                    }
                                                }
                                            }
                                        });
                            }
                        }
                    });

                }
            }
        }
    }


    /**
     * Starts one window, in this order. A null device returns before anything else. The core gets
     * image and video paths, play model 0 and closed audio; then the voice state and image view
     * for pos are settled, InitParam binds the connection parameters with the preview stream
     * number substituted, startPreviewView plays it and scheduleSnapshot adds a snapshot task.
     * isFocus only matters for the voice state: false stores voice off for pos.
     */
    public void startPlayWindow(int pos, PlayerCore playerCore, DeviceInfo deviceInfo, boolean isFocus) {
        if (deviceInfo == null) return;
        PlayerUtils.applyImagePath(App.getInstance(), playerCore);
        PlayerUtils.applyVideoPath(App.getInstance(), playerCore);
        playerCore.SetPlayModel(0);
        playerCore.CloseAudio();
        if (!isFocus) {
            getDeviceProvider().getVoiceStates().put(pos, false);
        }
        // A voice setting stored for pos is applied once and then removed: 0 turns the voice state
        // on, any other value turns it off. Example: settings {3: 0} and pos 3 give voice state
        // true at 3 and an empty settings map. Settings for other positions stay for their own
        // windows.
        if (getDeviceProvider().getVoiceSettings() != null && getDeviceProvider().getVoiceSettings().size() > 0) {
            Set<Integer> positions = getDeviceProvider().getVoiceSettings().keySet();
            for (int position : positions) {
                if (pos == position) {
                    if (getDeviceProvider().getVoiceSettings().get(position) == 0) {
                        getDeviceProvider().getVoiceStates().put(position, true);
                    } else {
                        getDeviceProvider().getVoiceStates().put(position, false);
                    }
                }
            }
            getDeviceProvider().getVoiceSettings().remove(pos);
        }

        // List mode takes the image view from the list layout, any other mode from the grid
        // layout.
        ImageView imageView = getWindowModel().isListMode() ?
                getView().getListImageView(pos) : getView().getImageView(pos);//根据pos获取ImageView

        // Without an image view the method stops here: the core is configured but not initialised
        // or played, no snapshot is scheduled and needRefresh is not touched.
        if (null == imageView) return;

        // A zero-channel device is switched to stream 1 before InitParam, overwriting its stored
        // preview stream.
        if (deviceInfo.isZeroChannel()) {
            deviceInfo.setPreviewStream(1);
        }

        playerCore.InitParam(
                DeviceManager.getInstance().replaceStreamNo(
                        deviceInfo.getPlaynode().connecParams, deviceInfo.getPreviewStream()),
                deviceInfo.getPreviewStream(), imageView);

        startPreviewView(playerCore, pos, deviceInfo);
        scheduleSnapshot(playerCore, pos, deviceInfo);

        // Only the focused window sets needRefresh here; handleStartEvent consumes it on the
        // focused window's next state-2 event by calling refreshSmartLight and clearing it.
        // onWindowSelected and onWindowDragged also set it.
        if (pos == getWindowModel().getFocusPosition()) {
            getDeviceProvider().setNeedRefresh(true);
        }
    }

    /**
     * Makes sure every window with a device, from position 0 to the end of
     * the current page, has a player core and a callback task. It then releases cores on the pages
     * left behind. Example: page 2 with 4 windows covers positions 0 to 11. The updating flag is
     * held for the whole pass.
     */
    public void preparePlayerCores(final int pos) {
        if (!isViewAttached()) return;
        // The updating flag is raised only after the attach check, so a detached view leaves it
        // unchanged; it is lowered after both branches.
        getWindowModel().setUpdating(true);


        final ConcurrentHashMap<Integer, PlayerCore> cores = getDeviceProvider().getPlayerMap();
        final ConcurrentHashMap<Integer, DeviceInfo> devices = getDeviceProvider().getDeviceMap();
        final int deviceSize = devices.size();
        final int pcSize = cores.size();
        int winNumber = getWindowModel().getWindowNum();
        int currentPage = getWindowModel().getCurrentPage();
        int winSize = (currentPage + 1) * winNumber;
        LogUtil.debug("playcore deviceSize" + deviceSize + "pcSize = " + pcSize + "currentPage=" + currentPage + ";windows=" + winSize);
        Integer[] playPcArray;
        // Single-choice mode looks at one position only: the single index when one window is
        // shown, otherwise the focus. A core and a stop task are added there only when a device
        // exists and no core does; no cores are released in this mode.
        if (ChoiceMode.SINGLE == getWindowMode()) {
            int pid;
            if (winNumber == 1) {
                pid = getWindowModel().getSingleIndex();
            } else {
                pid = getWindowModel().getFocusPosition();
            }
            if (getDeviceProvider().getDeviceMap().get(pid) != null && getDeviceProvider().getPlayerMap().get(pid) == null) {
                cores.put(pid, new PlayerCore(getView().getActivity()));
                stopTasks[pid] = new CoreCallbackTask(getDeviceProvider(), pid, getDeviceProvider().stopQueueListener);
            }
        } else {
            // Existing core keys are sorted into an array and tested with DateUtil.contains to
            // tell positions that already had a core from new ones. Only new positions that hold a
            // device get a fresh CoreCallbackTask in stopTasks; existing positions keep theirs,
            // and positions with neither core nor device are skipped.
            playPcArray = new Integer[cores.keySet().size()];
            cores.keySet().toArray(playPcArray);
            Arrays.sort(playPcArray);
            for (int i = 0; i < winSize; i++) {
                int posIndex = -1;
                if (DateUtil.contains(playPcArray, i)) {
                    posIndex = i;
                }
                LogUtil.debug("key =" + posIndex + ";index=" + i);
                if (posIndex >= 0) {
                    if (cores.get(i) == null) {
                        cores.put(i, new PlayerCore(getView().getActivity()));
                    }
                } else {
                    if (devices.get(i) != null) {
                        if (cores.get(i) == null) {
                            cores.put(i, new PlayerCore(getView().getActivity()));
                        }
                        stopTasks[i] = new CoreCallbackTask(getDeviceProvider(), i, getDeviceProvider().stopQueueListener);
                        LogUtil.debug("playcore add position=" + i);
                    }
                }
            }
            // Cores of pages left behind are released after this pass, using the current and
            // previous page from the window model.
            releasePlayCores(winNumber, getWindowModel().getCurrentPage(), getWindowModel().getPreviousPage());
        }
        LogUtil.debug("playcore.size=" + cores.size());
        getWindowModel().setUpdating(false);
    }

    /**
     * Releases the cores between the previous page and the current one. Moving forward releases
     * keys from previousPage*n up to currentPage*n-1; moving back releases keys from
     * (currentPage+1)*n up to (previousPage+1)*n-1. Example with n=4: page 1 to page 3 releases 4
     * to 11, page 3 to page 1 releases 8 to 15. Each release gets the stopTasks entry of its key.
     */
    private void releasePlayCores(int preWinNumber, int currentPageIndex, int previousPage) {
        // With more than 64 cores in the map the method returns without releasing any.
        if (getDeviceProvider().getPlayerMap().size() > 64) {
            return;
        }
        Set<Integer> keys;
        int currentPageInitPos = (getWindowModel().getCurrentPage() + 1) * preWinNumber;
        keys = getDeviceProvider().getPlayerMap().keySet();
        // Keys are copied into an array first, so the loop walks a fixed list while cores are
        // being released.
        Integer[] keySets = new Integer[keys.size()];
        keys.toArray(keySets);
        for (int i = 0; i < keySets.length; i++) {
            int key = keySets[i];
            if (getWindowModel().getCurrentPage() > previousPage) {
                if (key < getWindowModel().getCurrentPage() * preWinNumber
                        && key >= preWinNumber * previousPage) {
                    getDeviceProvider().releasePlayerCore(key, stopTasks[key]);
                }
            } else {
                if (key >= currentPageInitPos && key < (previousPage + 1) * preWinNumber) {
                    getDeviceProvider().releasePlayerCore(key, stopTasks[key]);
                    LogUtil.debug("clear playcore at =" + key);
                }
            }
        }
    }

    /**
     * Starts the cores of the current view. Single-choice mode starts only the focused window,
     * creating its core if needed; a focus with no device switches to multiple mode and starts
     * nothing. Multiple mode walks the player map but acts only on keys of the current page. Every
     * path past the attach check leaves the window mode at MULTIPLE.
     */
    public void startWindows() {
        LogUtil.debug("startPlay mChoiceMode=" + getWindowMode());
        if (!isViewAttached()) return;
        int pos = getWindowModel().getFocusPosition();
        if (ChoiceMode.SINGLE == getWindowMode()) {
            DeviceInfo deviceInfo = getDeviceProvider().getDeviceMap().get(pos);
            if (deviceInfo == null) {
                setWindowMode(ChoiceMode.MULTIPLE);
                return;
            }
            PlayerCore pc = getDeviceProvider().getPlayerMap().get(pos);
            if (pc == null) {
                pc = new PlayerCore(getView().getActivity());
                getDeviceProvider().getPlayerMap().put(pos, pc);
            }
            PlayerCore playerCore = getDeviceProvider().getPlayerMap().get(pos);
            setPlayerCore(playerCore);
            startPlayWindow(pos, pc, deviceInfo, false);
            for (int key : getDeviceProvider().getPlayerMap().keySet()) {
                getView().getImageView(key);
            }
        } else {
            int windowNum = getWindowModel().getWindowNum();
            int currentPageIndex = getWindowModel().getCurrentPage();//当前界面索引
            int intPos = (currentPageIndex + 1) * windowNum;
            DeviceInfo deviceInfo;
            PlayerCore pc;
            // The focused core gets setPlayerCore before any window is restarted.
            setPlayerCore(getDeviceProvider().getPlayerMap().get(pos));
            for (int key : getDeviceProvider().getPlayerMap().keySet()) {
                deviceInfo = getDeviceProvider().getDeviceMap().get(key);
                pc = getDeviceProvider().getPlayerMap().get(key);
                if (pc == null) continue;
                // Keys outside page*n to (page+1)*n-1 are skipped. Example n=4, page 2: only 8 to
                // 11 go on.
                if (key >= intPos
                        || key < currentPageIndex * windowNum) {
                    continue;
                }
                // Java binds && before ||, so this reads: (device present and stopped) or (core
                // already has a DeviceNo). Cores that match neither, including those with no
                // device, go to startPlayWindow, which returns at once for a null device.
                if (deviceInfo != null && deviceInfo.isStop() || !TextUtils.isEmpty(pc.DeviceNo)) {
                    // Again && binds first: (core playing and its DeviceNo equals the device's
                    // connection parameters) or the paused field is set. Either case leaves the
                    // window as it is.
                    if (PlayerUtils.isPlaying(pc)
                            && (deviceInfo != null && deviceInfo.getPlaynode().connecParams.equals(pc.DeviceNo))
                            || paused) {
                        LogUtil.debug("pc is playing,pos = " + key + " ,do nothing");
                    } else {
                        if (deviceInfo != null && deviceInfo.isStop()) {
                            closePlayer(pc);
                        } else {
                            if (!TextUtils.isEmpty(pc.DeviceNo)) {
                                // Coming back from a higher page, the upper bound is raised to
                                // previousPage*n. Example n=4, current page 1, previous page 3: 12
                                // instead of 8. The raised value stays for the rest of the loop,
                                // so it also widens the range check at the top for the keys that
                                // follow.
                                if (currentPageIndex < getWindowModel().getPreviousPage()) {
                                    intPos = windowNum * getWindowModel().getPreviousPage();
                                }
                                if (key < intPos
                                        && key >= currentPageIndex * windowNum) {
                                    playDeviceAsync(key, pc, deviceInfo);
                                }
                            }
                        }
                    }
                } else {
                    startPlayWindow(key, pc, deviceInfo, false);
                }
            }
            // paused is cleared after one multiple-mode pass, so it holds playing windows back
            // only for that pass.
            paused = false;
        }
        setWindowMode(ChoiceMode.MULTIPLE);
    }

    /**
     * Replays a window off the main thread. A null device cleans and closes the core. Otherwise,
     * with an attached view and a core, a task on the play executor waits up to 500 ms in 20 ms
     * steps, 25 checks, giving up at the first change of window count; it then may swap the core
     * for another and posts startPlayWindow to the handler.
     */
    public void playDeviceAsync(final int pos, final PlayerCore core, final DeviceInfo device) {
        // Built on the calling thread without an activity, and put in the map only when the pool
        // has no free core but is not full.
        final PlayerCore pc = new PlayerCore();
        final int maxWaitTime = 500, timeStep = 20;
        if (device == null) {
            if (core != null)
                core.SetbCleanLastView(true);
            closePlayer(core);
        } else {
            if (isViewAttached()) {
                if (core != null) {
                    ExecutorManager.getInstance().getPlayExecutor().execute(
                            new IndexedTask(getWindowModel().getWindowNum()) {
                                @Override
                                public void run() {
                                    // 等待窗口数稳定，期间窗口数变化则放弃
                                    for (int time = 0; time < maxWaitTime; time += timeStep) {
                                        if (index != getWindowModel().getWindowNum()) {
                                            return;
                                        } else {
                                            SystemClock.sleep(timeStep);
                                        }
                                    }
                                    if (index == getWindowModel().getWindowNum()) {
                                        // A core that is neither idle nor connecting is replaced,
                                        // not reused: by a core taken from PlayerCorePool, or, if
                                        // none is free and the pool is not full, by pc; in both
                                        // cases the old core is closed and handed back to the
                                        // pool. When the pool is full the old core is only stopped
                                        // and stays in the map.
                                        if (!PlayerUtils.isIdle(core)
                                                && !PlayerUtils.isConnecting(core)) {
                                            PlayerCore temp = PlayerCorePool.acquire();
                                            if (temp != null) {//如果有可用核心
                                                closePlayer(core);
                                                PlayerCorePool.release(core);
                                                getDeviceProvider().getPlayerMap().put(pos, temp);
                                                // The focused window's replacement gets
                                                // setPlayerCore, as the focused core does elsewhere.
                                                if (pos == getWindowModel().getFocusPosition()) {
                                                    setPlayerCore(temp);
                                                }
                                            } else if (!PlayerCorePool.isFull()){
                                                closePlayer(core);
                                                PlayerCorePool.release(core);
                                                getDeviceProvider().getPlayerMap().put(pos, pc);
                                                if (pos == getWindowModel().getFocusPosition()) {
                                                    setPlayerCore(pc);
                                                }
                                            } else {
                                                stopPlayer(core);
                                            }
                                        }
                                        // Posted to handler even when no swap happened.
                                        // startPlayWindow reads the map when it runs, so it starts
                                        // whichever core the swap left at pos.
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                startPlayWindow(pos,
                                                        getDeviceProvider().getPlayerMap().get(pos), device, true);
                                            }
                                        });
                                    }
                                }
                            });
                }
            }
        }
    }

    /**
     * Keeps the screen on and calls handleErrorCode with 1, then restarts the core unless its
     * camera player state is already 2. Stop runs on the cached executor and Play is posted to
     * handler only after Stop returns, so the two do not overlap. A null core skips the restart.
     */
    private void startPreviewView(final PlayerCore pc, int position, DeviceInfo deviceInfo) {
        getView().getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        LogUtil.debug("play position=" + position);
        handleErrorCode(position, 1);
        if (pc != null && pc.PlayCoreGetCameraPlayerState() != 2) {
            ExecutorManager.getInstance().getCachedExecutor().execute(
                    new Runnable() {
                        @Override
                        public void run() {
                            if (!PlayerUtils.isIdle(pc))
                                pc.Stop();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    pc.SetOpenLog(false);
                                    pc.Play();
                                    pc.SetbCleanLastView(false);
                                }
                            });
                        }
                    });
        }
    }

    /**
     * 截图线程
     */

    private void scheduleSnapshot(final PlayerCore pc, final int position, final DeviceInfo deviceInfo) {
        // Adds at most one snapshot task per position: a position that already has one returns at
        // once. The task first fires after 5 s, then every 300 s; each run waits 50 ms, needs an
        // attached view and a playing core, points the core at the channel's picture path and
        // requests a snapshot only when the file there is expired.
        if (getTimerTasks().get(position) != null) {
            return;
        }
        TimerTask snapTask = new TimerTask() {
            @Override
            public void run() {
                try {
                    // An interrupt during the short wait is logged and the run carries on.
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (!isViewAttached()) return;
                if (!PlayerUtils.isPlaying(pc))
                    return;
                PlayerUtils.applyChannelPath(App.getInstance(), deviceInfo.getDevicename(), pc);
                // Any exception from the expiry check or the snapshot request is logged, and the
                // task stays scheduled for the next period.
                try {
                    if (FileHelper.isExpired(
                            PlayerUtils.getChannelPath(App.getInstance(), deviceInfo.getDevicename())))
                        pc.SetSnapPicture(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // The Timer is shared by all positions and created lazily. stopAllCores cancels it, sets
        // it to null and clears the task map, which discards every scheduled task.
        if (timer == null) {
            timer = new Timer();
        }
        timer.scheduleAtFixedRate(snapTask, 5000, 300000);//开始截图，每隔5分钟截一次
        // The task is keyed by position; closeWindow cancels and removes it, and swapSnapTasks
        // moves it with its window. The task keeps the core and device it captured here.
        getTimerTasks().put(position, snapTask);
    }

    @Override
    protected void onPlayReady(int pos) {
        super.onPlayReady(pos);
        // Each playback callback in this class passes its own code to updateStatus: 0 on ready, 1
        // on connecting, 2 on remove, 3 on error, 4 from showPlayerView and 10 on buffering.
        updateStatus(pos, 0);
        clearSizeTag(pos);
    }

    private void clearSizeTag(int pos) {
        // Sends -1, the default read for an absent tag, only when a tag is stored; the stored
        // value itself is kept.
        if (getDeviceProvider().getSizeTags().get(pos, -1) != -1) {
            if (isViewAttached())
                getView().showSizeTag(pos, -1);
        }
    }

    @Override
    public void onConnecting(int pos) {
        super.onConnecting(pos);
        updateStatus(pos, 1);
    }

    @Override
    protected void removePlayer(int pos) {
        super.removePlayer(pos);
        updateStatus(pos, 2);
    }

    /**
     * Retries a failed play only when the failure count is 0, 10, 40 or 120, which is the 1st,
     * 11th, 41st and 121st failure. Later failures are only counted. Nothing is counted when
     * canRetry is false or the device is missing or stopped.
     */
    @Override
    protected void showError(final int pos, boolean canRetry) {
        super.showError(pos, canRetry);
        updateStatus(pos, 3);
        clearSizeTag(pos);
        if (canRetry) {
            //播放失败，尝试再次播放
            int connectFailTimes = getDeviceProvider().getRetryCounts().get(pos, 0);
            final PlayerCore pc = getDeviceProvider().getPlayerMap().get(pos);
            final DeviceInfo device = getDeviceProvider().getDeviceMap().get(pos);
            if (device != null && !device.isStop()) {
                if (pc != null) {
                    // The count is read before this failure is added. Example: count 9 means no
                    // retry and stores 10; the next failure reads 10, retries and stores 11.
                    if (connectFailTimes == 0 || connectFailTimes == 10
                            || connectFailTimes == 40 || connectFailTimes == 120) {
                        // The retry stops the core first and, once stopPlayer emits, restarts the
                        // same core and device through startPlayWindow.
                        stopPlayer(pc, true).subscribe(new BaseObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean aBoolean) {
                                startPlayWindow(pos, pc, device, true);
                            }
                        });
                    }
                }
                // The count rises even when no core exists at pos, as long as the device is
                // present and not stopped.
                connectFailTimes++;
                getDeviceProvider().getRetryCounts().put(pos, connectFailTimes);
            }
        }
    }

    @Override
    public void showPlayerView(int pos) {
        super.showPlayerView(pos);
        updateStatus(pos, 4);
        clearSizeTag(pos);
    }

    @Override
    public void onBuffering(int pos) {
        super.onBuffering(pos);
        updateStatus(pos, 10);
    }

    /**
     * Runs after the base handler and stops there while a range is being selected. Otherwise it
     * refreshes the error code, size tag and zoom state of the event's window.
     */
    @Override
    protected void handleStartEvent(PlayStateEvent state) {
        super.handleStartEvent(state);
        if (getWindowModel().isRangeSelecting()) return;
        handleErrorCode(state.getPosition(), state.getPlayState());
        refreshSizeTag(state.getPosition());
        refreshZoomState(state);
        // The rate readout changes only in the one-window view and for the focused window: states
        // 0 and 4 show zeros, any other state shows the event's frame and bit rates.
        if (isInsertViewShown() && getWindowModel().getFocusPosition() == state.getPosition()) {
            if (state.getPlayState() != 0 && state.getPlayState() != 4) {
                getView().showVideoInfo(state.getFrameRate(), state.getBitRate());
            } else if (isViewAttached()) {
                getView().showVideoInfo(0, 0);
            }
        }
        // Smart light is refreshed at most once per needRefresh: on the focused window's state-2
        // event, after which the flag is cleared.
        if (state.getPlayState() == 2) {
            if (state.getPosition() == getWindowModel().getFocusPosition()) {
                if (getDeviceProvider().isNeedRefresh()) {
                    refreshSmartLight();
                    getDeviceProvider().setNeedRefresh(false);
                }
            }
        }
        // A pending pause is consumed by the first event: it pauses unless already paused and is
        // cleared either way.
        if (PlayState.pendingPause) {
            if (!getWindowModel().isPaused()) {
                pausePlay(true, false);
            }
            PlayState.pendingPause = false;
        }
        // A pending resume waits for an unlocked screen, a paused model and an event with state 4;
        // it is cleared only when the resume runs, so it stays pending across other events.
        if (PlayState.screenUnlocked) {
            if (PlayState.pendingResume) {
                if (getWindowModel().isPaused()
                        && state.getPlayState() == 4) {
                    resumePlay();
                    PlayState.pendingResume = false;
                }
            }
        }
    }

    /**
     * After the base handler: with a playing or paused core not in talk mode, talk is shown off.
     * In talk mode, an unpaused voice is muted and stored off for the focus, and talk is shown on.
     * With no playing or paused core, talk is shown off.
     */
    @Override
    protected void onVoiceFailure(int pos) {
        super.onVoiceFailure(pos);
        if (isPlaying() || isPlayerPaused()) {
            if (!getPlayerCore().GetIsPPT()) {
                if (isViewAttached())
                    getView().setTalkState(false);
            }
            else {
                if (!getPlayerCore().GetIsVoicePause()) {
                    PlayerUtils.mute(getPlayerCore());
                    getDeviceProvider().getVoiceStates().put(getWindowModel().getFocusPosition(), false);
                    if (isViewAttached())
                        getView().setVoiceState(false);
                }
                if (isViewAttached())
                    getView().setTalkState(true);
            }
        } else {
            if (isViewAttached())
                getView().setTalkState(false);
        }
    }

    /**
     * A stored tag is shown only while the window's core is playing and its device exists;
     * otherwise, or without a tag, -1 is sent.
     */
    private void refreshSizeTag(int pos) {
        int sz = getDeviceProvider().getSizeTags().get(pos, -1);
        if (sz != -1) {
            if (PlayerUtils.isPlaying(getDeviceProvider().getPlayerMap().get(pos))
                    && getDeviceProvider().getDeviceMap().get(pos) != null) {
                if (isViewAttached())
                    getView().showSizeTag(pos, sz);
            } else {
                if (isViewAttached())
                    getView().showSizeTag(pos, -1);
            }
        } else {
            if (isViewAttached())
                getView().showSizeTag(pos, -1);
        }
    }

    /**
     * Zoom is enabled only in the one-window view, with the window's core playing and a device
     * whose channelType is not 4, the value isDecoderChannel tests for; every other case disables
     * it.
     */
    private void refreshZoomState(PlayStateEvent state) {
        int pos = state.getPosition();
        PlayerCore pc = getDeviceProvider().getPlayerMap().get(pos);
        DeviceInfo deviceInfo = getDeviceProvider().getDeviceMap().get(pos);
        if (getWindowModel().getWindowNum() == 1) {
            if (PlayerUtils.isPlaying(pc)) {
                if(deviceInfo != null && deviceInfo.channelType != 4){
                    if (isViewAttached())
                        getView().setZoomEnabled(true);
                }else if (isViewAttached())
                    getView().setZoomEnabled(false);
            } else {
                if (isViewAttached())
                    getView().setZoomEnabled(false);
            }
        } else {
            if (isViewAttached())
                getView().setZoomEnabled(false);
        }
    }

    /**
     * While playing, sends mode for the focused device's channel number; the focused position must
     * hold a device, as its node is read directly. true shows the new state, false a network
     * error. When not playing, toggleSmartLightPanel runs instead, which then only closes the
     * panel if it is open.
     */
    public void setSmartLightMode(final int mode) {
        if (isPlaying()) {
            if (isViewAttached())
                getView().showLoading();
            int deviceWinPos = getWindowModel().getFocusPosition();
            int chanIndex = getDeviceProvider().getDeviceMap().get(deviceWinPos).getPlaynode().dev_ch_no;
            ((PreviewContract.Model) getModel()).setSmartLight(getPlayerCore(), chanIndex, mode).subscribe(new BaseObserver<Boolean>() {
                @Override
                public void onNext(Boolean setSuccess) {
                    if (isViewAttached())
                        getView().hideLoading();
                    if (setSuccess) {
                        if (isViewAttached())
                            getView().setSmartLightState(mode);
                    } else {
                        if (isViewAttached())
                            getView().showMessage(R.string.net_error);
                    }
                }
            });
        } else {
            toggleSmartLightPanel();
        }
    }

    /**
     * Shows loading, prepares talk on the current core with mode, and on true calls startTalk;
     * false shows a network error. An error only hides the loading indicator.
     */
    public void startTalkWithMode(final int mode) {
        if (isViewAttached())
            getView().showLoading();
        ((PreviewContract.Model) getModel()).prepareTalk(getPlayerCore(), mode).subscribe(
                new BaseObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean setSuccess) {
                        if (isViewAttached()) {
                            getView().hideLoading();
                        }
                        if (setSuccess) {
                            startTalk();
                        } else {
                            if (isViewAttached()) {
                                getView().showMessage(R.string.net_error);
                            }
                        }
                    }
                    @Override
                    public void onError(Throwable e) {
                        if (isViewAttached()) {
                            getView().hideLoading();
                        }
                    }
                });
    }

    /**
     * No focused device or no playing core resets the smart light state to 0; otherwise the device
     * is queried through querySmartLight.
     */
    private void refreshSmartLight() {
        DeviceInfo currentDevice = getDeviceProvider().getDeviceMap().get(getWindowModel().getFocusPosition());
        if (currentDevice == null || !isPlaying()) {
            if (isViewAttached())
                getView().setSmartLightState(0);
        } else {
            querySmartLight();
        }
    }

    /**
     * Records the new slot and makes the selected position's core current, which may be null; a
     * null core zeroes the rate readout. The grid allows its delete popup only for a present core
     * with a DeviceNo outside single-choice mode.
     */
    public void onWindowSelected(int page, int posOnPage, int selectedPosition) {
        // selectedPosition 为绝对位置，posOnPage为当前页内位置
        getWindowModel().setPositionOnPage(posOnPage);
        setPlayerCore(getDeviceProvider().getPlayerMap().get(selectedPosition));
        if (getPlayerCore() == null && isViewAttached())
            getView().showVideoInfo(0, 0);
        PagedDragDropGrid topGridView = getWindowModel().getGridView();
        if (getPlayerCore() != null && getWindowMode() != ChoiceMode.SINGLE
                && !TextUtils.isEmpty(getPlayerCore().DeviceNo)) {
            if (topGridView != null)
                topGridView.setIsPopDeleteView(true);
        } else {
            if (topGridView != null)
                topGridView.setIsPopDeleteView(false);
        }
        // The focus-change callback and menu refresh run only when the new PlayPosition differs
        // from the stored one; the callback gets the old index and the new absolute position.
        // needRefresh is set in every case.
        if (!(PlayState.currentPosition.equals(
                new PlayPosition(page, posOnPage, selectedPosition))) && isViewAttached()) {
            int winIndex = PlayState.currentPosition.index;
            PlayState.currentPosition = new PlayPosition(page, posOnPage, selectedPosition);
            getView().onFocusChanged(winIndex, selectedPosition);
            refreshMenuState(selectedPosition);
        }
        getDeviceProvider().setNeedRefresh(true);
    }

    /**
     * Brings the menu to the selected window's state: stream, smart light, record, sound and talk.
     * The view must be attached.
     */
    public void refreshMenuState(int selectedPosition) {
        refreshStreamType();
        refreshSmartLightState();
        DeviceInfo deviceInfo = getDeviceProvider().getDeviceMap().get(selectedPosition);
        // Record, sound and talk states come from the current core only when the position holds a
        // device that is not stopped; otherwise all three are shown off.
        if (getPlayerCore() != null
                && deviceInfo != null
                && !deviceInfo.isStop()) {
            getView().setRecordButtonState(selectedPosition, getPlayerCore().GetIsSnapVideo());
            getView().setVoiceState(!getPlayerCore().GetIsVoicePause());
            getView().setTalkState(getPlayerCore().GetIsPPT());
        } else {
            getView().setRecordButtonState(selectedPosition, false);
            getView().setVoiceState(false);
            getView().setTalkState(false);
        }
    }

    /**
     * 完全关闭播放
     */

    public void closeWindow(int pos) {
        // Cancels and drops the position's snapshot task first, even when no core follows. Without
        // a core the method stops there and the device stays in the map. With one, an active
        // recording is toggled off, the core closed with its last view cleaned, showPlayerView
        // reports the window, and the device, voice and smart-light entries for pos are removed.
        // An open function panel is closed by resetting funcMode to 0.
        if (timerTasks.get(pos) != null) timerTasks.remove(pos).cancel();
        PlayerCore core = getDeviceProvider().getPlayerMap().get(pos);
        if (core == null) return;
        if (core.GetIsSnapVideo()) {
            toggleRecord();
        }
        core.SetbCleanLastView(true);
        closePlayer(core);
        showPlayerView(pos);
        getDeviceProvider().getDeviceMap().remove(pos);
        getDeviceProvider().getVoiceStates().delete(pos);
        getDeviceProvider().getSmartLightStates().delete(pos);
        getDeviceProvider().getSmartLightSupport().delete(pos);
        if (isViewAttached())
            getView().setSmartLightState(0);
        if (isViewAttached()) {
            getView().showVideoInfo(0, 0);
            if (funcMode != 0) {
                funcMode = 0;
                getView().showFuncPanel(funcMode, ScreenUtils.getOrientation(getContext()));
            }
        }
        // The keep-screen-on flag set in startPreviewView is cleared only when the player map is
        // empty.
        if (getDeviceProvider().getPlayerMap().size() == 0)
            getView().getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Exchanges everything held for two positions: provider and window-model entries, snapshot
     * tasks, device map entries, voice states, smart-light support and state, page numbers and
     * size tags. The focus moves to the target, and the windows are redrawn.
     */
    public void onWindowDragged(int draggedPosition, int targetPosition) {//拖拽
        LogUtil.debug("dragged=" + draggedPosition + ",target = " + targetPosition +
                ",currentPos=" + getWindowModel().getPositionOnPage() + ",currentPage" + getWindowModel().getCurrentPage()
                + "windowNum=" + getWindowModel().getWindowNum());
        getDeviceProvider().swap(draggedPosition, targetPosition);
        getWindowModel().swap(draggedPosition,targetPosition);
        //两个pos对应的view的闹铃要交换
        swapSnapTasks(draggedPosition, targetPosition);
        getWindowModel().setPositionOnPage(getWindowModel().toPositionOnPage(targetPosition));
        PlayState.currentPosition = new PlayPosition(getWindowModel().getCurrentPage(),
                getWindowModel().getPositionOnPage(), targetPosition);
        DeviceInfo deviceInfoDraged = getDeviceProvider().getDeviceMap().get(draggedPosition);
        DeviceInfo deviceInfoTarget = getDeviceProvider().getDeviceMap().get(targetPosition);
        // ConcurrentHashMap rejects null values, so a side with no device is removed rather than
        // set to null.
        if (deviceInfoTarget != null) {
            getDeviceProvider().getDeviceMap().put(draggedPosition, deviceInfoTarget);
        } else {
            getDeviceProvider().getDeviceMap().remove(draggedPosition);
        }
        if (deviceInfoDraged != null) {
            getDeviceProvider().getDeviceMap().put(targetPosition, deviceInfoDraged);
        } else {
            getDeviceProvider().getDeviceMap().remove(targetPosition);
        }

        // Missing entries swap as their defaults: false for voice, 0 for smart-light support and
        // for smart-light state.
        boolean temp1 = getDeviceProvider().getVoiceStates().get(draggedPosition, false);
        boolean temp2 = getDeviceProvider().getVoiceStates().get(targetPosition, false);
        getDeviceProvider().getVoiceStates().put(draggedPosition, temp2);
        getDeviceProvider().getVoiceStates().put(targetPosition, temp1);

        int temp3_2 = getDeviceProvider().getSmartLightSupport().get(draggedPosition, 0);
        int temp4_2 = getDeviceProvider().getSmartLightSupport().get(targetPosition, 0);
        getDeviceProvider().getSmartLightSupport().put(draggedPosition, temp4_2);
        getDeviceProvider().getSmartLightSupport().put(targetPosition, temp3_2);

        int temp5 = getDeviceProvider().getSmartLightStates().get(draggedPosition, 0);
        int temp6 = getDeviceProvider().getSmartLightStates().get(targetPosition, 0);
        getDeviceProvider().getSmartLightStates().put(draggedPosition, temp6);
        getDeviceProvider().getSmartLightStates().put(targetPosition, temp5);

        int draggedPage = getWindowModel().getPageOf(draggedPosition);
        int targetPage = getWindowModel().getPageOf(targetPosition);

        getWindowModel().setPageOf(draggedPosition, targetPage);//对应位置窗口的所在页数要切换
        getWindowModel().setPageOf(targetPosition, draggedPage);
        swapSizeTags(draggedPosition, targetPosition);
        getDeviceProvider().setNeedRefresh(true);
        if (isViewAttached())
            getView().refreshWindows(true);
        Set<Integer> set = getDeviceProvider().getPlayerMap().keySet();
        for (int key : set) {
            if (isViewAttached())
                getView().getImageView(key);
        }
    }

    /**
     * Tasks stay on the timer; only their keys are exchanged, and each keeps the core and device
     * it captured when scheduled.
     */
    private void swapSnapTasks(int draggedPosition, int targetPosition) {
        TimerTask timerTaskDragged = timerTasks.get(draggedPosition);
        TimerTask timerTaskTarget = timerTasks.get(targetPosition);
        timerTasks.put(draggedPosition, timerTaskTarget);
        timerTasks.put(targetPosition, timerTaskDragged);
    }

    private void swapSizeTags(int draggedPosition, int targetPosition) {
        // A missing tag is read as -1 and stored explicitly at the other position.
        int temp3 = getDeviceProvider().getSizeTags().get(draggedPosition, -1);
        int temp4 = getDeviceProvider().getSizeTags().get(targetPosition, -1);
        getDeviceProvider().getSizeTags().put(draggedPosition, temp4);
        getDeviceProvider().getSizeTags().put(targetPosition, temp3);
    }


    /**
     * Changes the layout only when pages differs from the current one, or when pages is 0 and
     * posOnPage differs. Example: with layout 1, switchWindowMode(1, 5) returns false.
     * Single-window mode is on only for pages 1, and the view gets the old and new values.
     */
    @Override
    public boolean switchWindowMode(int pages, int posOnPage) {
        int lastPages = getWindowModel().getLayoutPages();
        if (lastPages != pages ||
                (pages == 0 && posOnPage != getWindowModel().getLayoutPosition())) {
            getWindowModel().setLayoutPages(pages);
            getWindowModel().setLayoutPosition(posOnPage);
            getWindowModel().setSingleWindow(pages == 1);
            if (isViewAttached())
                getView().onLayoutChanged(lastPages, pages);
            return true;
        }
        return false;
    }

    /**
     * Outside full screen, a playing core enters PTZ mode and a stopped one does nothing. In full
     * screen, a playing core switches to layout 0 at the focus, and a stopped one leaves PTZ mode
     * through switchDisplayMode(2).
     */
    public void onListModeClicked() {
        if (!getWindowModel().isFullScreen()) {
            if (isPlaying()) {
                switchDisplayMode(1);
            }
        } else {
            if (isPlaying()) {
                switchWindowMode(0, getWindowModel().getFocusPosition());
            } else {
                switchDisplayMode(2);
            }
        }
    }

    /**
     * Only for a playing core; after storage permission is granted it sets the image path and asks
     * the core for a picture. The saved message is shown right after the request.
     */
    public void takeSnapshot() {//截图
        if (isPlaying()) {
            AndPermissionUtils.requestStorage(getView().getActivity(),
                    new AndPermissionUtils.SimpleRequestPermission(getView().getActivity()) {
                        @Override
                        public void onGranted() {
                            PlayerUtils.applyImagePath(App.getInstance(), getPlayerCore());
                            getPlayerCore().SetSnapPicture(true);
                            if (isViewAttached())
                                getView().showMessage(R.string.pic_saved);
                        }
                    });
        }
    }

    /**
     * An open quality panel closes. Otherwise a decoder channel gets the unsupported message while
     * playing, and the panel opens only for a playing current core outside full screen.
     */
    public void toggleQualityPanel() {
        if (funcMode == 1) {
            funcMode = 0;
            if (isViewAttached())
                getView().showFuncPanel(funcMode, ScreenUtils.getOrientation(getContext()));
        } else {
            if (isPlaying() && isDecoderChannel() && isViewAttached()) {
                getView().showDecoderUnsupported();
                return;
            }
            if (!PlayerUtils.isPlaying(getPlayerCore()) || getWindowModel().isFullScreen())
                return;
            funcMode = 1;
            if (isViewAttached())
                getView().showFuncPanel(funcMode, ScreenUtils.getOrientation(getContext()));
        }
    }

    /**
     * Only while playing. Without talk running, decoder channels are refused and audio permission
     * is asked before checkTalkSupport; with talk running, PPT audio stops and talk is shown off.
     */
    public void toggleTalk() {
        if (isPlaying()) {
            if (!getPlayerCore().GetIsPPT()) {
                if (isDecoderChannel() && isViewAttached()) {
                    getView().showDecoderUnsupported();
                    return;
                }
                AndPermissionUtils.requestRecordAudio(getView().getActivity(),
                        new AndPermissionUtils.SimpleRequestPermission(getView().getActivity()) {
                            @Override
                            public void onGranted() {
                                checkTalkSupport();
                            }
                        });
            } else {
                getPlayerCore().StopPPTAudio();
                if (isViewAttached())
                    getView().setTalkState(false);
            }
        }
    }

    /**
     * A device whose parent node has at most one channel starts talk at once. Otherwise the
     * channel type is queried; 2 shows the unsupported message and any other value starts talk. An
     * error only hides loading and is logged.
     */
    private void checkTalkSupport() {
        DeviceInfo deviceInfo = getDeviceProvider().getDeviceMap().get(getWindowModel().getFocusPosition());
        if (deviceInfo == null) return;
        if (DeviceManager.getInstance().getChannelCount(DeviceNodeManager.deviceNodes,
                deviceInfo.getPlaynode().node.dwParentNodeId) <= 1) {
            startTalk();
            return;
        }

        if (isViewAttached())
            getView().showLoading();

        ((PreviewContract.Model) getModel()).queryChannelType(getPlayerCore(), deviceInfo.getPlaynode().dev_ch_no)
                .subscribe(new BaseObserver<Integer>() {
                    @Override
                    public void onNext(Integer result) {
                        if (isViewAttached())
                            getView().hideLoading();
                        if (result == 2) {
                            if (isViewAttached())
                                getView().showTalkUnsupported();// 不支持语音对讲
                        } else {
                            startTalk();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (isViewAttached())
                            getView().hideLoading();
                        LogUtil.errorWithTag("queryChannelType", throwable.toString());
                    }
                });
    }

    /**
     * An unpaused voice is toggled first through toggleVoice, then PPT mode is set and audio
     * started; the view shows talk on.
     */
    final void startTalk() {
        if (!getPlayerCore().GetIsVoicePause()) {
            toggleVoice();
        }
        getPlayerCore().SetPPtMode(true);
        getPlayerCore().StartPPTAudio();
        if (isViewAttached())
            getView().setTalkState(true);
    }

    @Override
    public void toggleVoice() {
        // A decoder channel with a playing core and an attached view shows the message and leaves
        // the voice as is; every other case, including a detached view, goes to the base toggle.
        if (isPlaying() && isDecoderChannel() && isViewAttached()) {
            getView().showDecoderUnsupported();
        } else {
            super.toggleVoice();
        }
    }

    /**
     * Shows the focused device only when a current core and a device both exist.
     */
    public void onDeviceInfoClicked() {
        DeviceInfo deviceInfo = getDeviceProvider().getDeviceMap().get(getWindowModel().getFocusPosition());
        if (getPlayerCore() != null && deviceInfo != null) {
            if (isViewAttached())
                getView().showDeviceInfo(deviceInfo);
        }
    }

    /**
     * Closes an open smart light panel. Otherwise, while playing and not on a decoder channel, it
     * queries support for the focus starting from the cached value, then, only for support 1, the
     * light state on an io thread. The result opens the panel only if the focus has not moved;
     * Integer.MIN_VALUE shows a network error instead.
     */
    public void toggleSmartLightPanel() {
        if (funcMode == 3) {
            funcMode = 0;
            if (isViewAttached())
                getView().showFuncPanel(funcMode, ScreenUtils.getOrientation(getContext()));
        } else {
            if (isPlaying()) {
                if (isDecoderChannel() && isViewAttached()) {
                    getView().showDecoderUnsupported();
                    return;
                }
                final int position = getWindowModel().getFocusPosition();
                final PlayerCore core = getPlayerCore();
                if (isViewAttached())
                    getView().showLoading();
                ((PreviewContract.Model) getModel())
                        .querySmartLightSupport(core, position, getDeviceProvider().getSmartLightSupport().get(position, 0))
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnNext(new Consumer<Integer>() {
                            @Override
                            public void accept(Integer integer) throws Exception {
                                // The support value is cached for the captured position, so later
                                // queries there start from it; 2 also resets the stored light
                                // state to 0.
                                getDeviceProvider().getSmartLightSupport().put(position, integer);//将是否支持智能光存起来
                                if (integer == 2) {
                                    getDeviceProvider().getSmartLightStates().put(position, 0);
                                    if (position == getWindowModel().getFocusPosition()
                                            && isViewAttached()) {
                                        if (isViewAttached()) {
                                            getView().hideLoading();
                                            getView().showMessage(R.string.preview_no_support_smart_light);
                                        }
                                    }
                                }
                            }
                        })
                        .observeOn(Schedulers.io())
                        .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                            @Override
                            public ObservableSource<Integer> apply(Integer s) throws Exception {
                                // Only support 1 leads to a state query; any other value ends the
                                // chain with no item.
                                if (s == 1) {
                                    int chNo = getDeviceProvider().getDeviceMap().get(position).getPlaynode().dev_ch_no;
                                    return ((PreviewContract.Model) getModel()).querySmartLightState(core, chNo);
                                }
                                return Observable.empty();
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<Integer>() {
                            @Override
                            public void onNext(Integer integer) {
                                if (isViewAttached()) {
                                    getView().hideLoading();
                                }
                                if (integer == Integer.MIN_VALUE) {
                                    if (position == getWindowModel().getFocusPosition()
                                            && isViewAttached()) {
                                        getView().showMessage(R.string.net_error);
                                    }
                                } else {
                                    getDeviceProvider().getSmartLightStates().put(position, integer);
                                    if (position == getWindowModel().getFocusPosition()
                                            && isViewAttached()) {
                                        getView().setSmartLightState(integer);
                                        funcMode = 3;
                                        if (isViewAttached())
                                            getView().showFuncPanel(funcMode, ScreenUtils.getOrientation(getContext()));
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Toggles between tile and equal-proportion; setScaleState gets true for equal proportion. Any
     * other mode is left unchanged.
     */
    public void toggleScaleMode() {// 平铺与等比例切换
        switch (getWindowModel().getScaleMode()) {
            case TILE_MODE:
                getWindowModel().setScaleMode(ScaleMode.EQUAL_PROPORTION_MODE);
                if (isViewAttached())
                    getView().setScaleState(true);
                break;
            case EQUAL_PROPORTION_MODE:
                getWindowModel().setScaleMode(ScaleMode.TILE_MODE);
                if (isViewAttached())
                    getView().setScaleState(false);
                break;
            default:
                break;
        }

    }


    /**
     * Refuses while in full-screen PTZ mode. A showing playback returns to the preview fragment
     * and re-enables the drawer. Otherwise, for a playing non-decoder channel, it puts a clone of
     * the focused device in "devicelist" with today's search parameters in "searchParam", and
     * switches to the playback fragment with the drawer off.
     */
    public void openPlayback() {
        if (getWindowModel().isFullScreen() && isViewAttached()) {
            getView().showMessage(R.string.preview_exit_ptz_first);
            return;
        }
        if (PlaybackState.isPlaybackShowing) {
            PlaybackState.isPlaybackShowing = false;
            if (isViewAttached())
                if (getView().getActivity() instanceof MainActivity) {
                    ((MainActivity) getView().getActivity()).switchFragment("PreviewFragment");
                    ((MainActivity) getView().getActivity()).notifyMenu("PreviewFragment");
                    ((MainActivity) getView().getActivity()).setDrawerEnabled(true);
                }
        } else {
            if (isPlaying()) {
                if (isDecoderChannel() && isViewAttached()) {
                    getView().showDecoderUnsupported();
                    return;
                }
                // These state flags are set before the attach check, so they change even when the
                // fragment switch does not happen.
                PlaybackState.openedFromPreview = true;
                PlaybackState.isPlaybackShowing = true;
                AppState.returnToPreview = true;
                ArrayList<DeviceInfo> list = new ArrayList<>();
                DeviceInfo device = getDeviceProvider().getDeviceMap().get(getWindowModel().getFocusPosition()).clone();
                if (device != null)
                    list.add(device);
                Fragment fragment = new PlaybackFragment();
                Bundle bundle = new Bundle();
                bundle.putSerializable("devicelist", list);
                bundle.putSerializable("searchParam", SearchParam.getTodaySearchTimeInstance());
                fragment.setArguments(bundle);
                if (isViewAttached())
                    if (getView().getActivity() instanceof MainActivity) {
                        ((MainActivity) getView().getActivity()).switchToPlayback(fragment);
                        ((MainActivity) getView().getActivity()).setDrawerEnabled(false);
                    }
            }
        }
    }

    /**
     * True only when the focused position holds a device with channelType 4.
     */
    private boolean isDecoderChannel() {
        int pos = getWindowModel().getFocusPosition();
        DeviceInfo device = getDeviceProvider().getDeviceMap().get(pos);
        return device != null && device.channelType == 4;
    }

    /**
     * index is the new window count handed to changeWindowNum. In the grid, every non-idle core
     * except the focused one is closed, any recording turned off first, and the count changes 300
     * ms later on the handler. In full-screen or list mode the count changes at once; leaving list
     * mode for a count other than 1 first exits PTZ.
     */
    public void switchPage(final int index) {
        // Captured before the delay, so the delayed change uses the focus at call time.
        final int currentWindowPosition = getWindowModel().getFocusPosition();
        if (!getWindowModel().isFullScreen() && !getWindowModel().isListMode()) {
            ConcurrentHashMap<Integer, PlayerCore> cores = getDeviceProvider().getPlayerMap();
            Set<Integer> keys = cores.keySet();
            for (int key : keys) {
                PlayerCore pc = cores.get(key);
                if (pc == null || PlayerUtils.isIdle(pc) || key == currentWindowPosition) {
                    continue;
                }
                if (PlayerUtils.isSnapVideo(pc)) {
                    pc.SetSnapVideo(false);
                    if (pc.GetIsVoicePause())
                        PlayerUtils.stopStreamAsync(pc);
                    getView().setWindowRecordState(key, false);
                }
                closePlayer(pc);
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    getWindowModel().changeWindowNum(index, currentWindowPosition,
                            false, true, -1);
                }
            }, 300);
        } else {
            if (getWindowModel().isListMode() && index != 1 && isViewAttached()) {
                switchDisplayMode(2);
            }
            getWindowModel().changeWindowNum(index, currentWindowPosition, false, true, -1);
        }
    }

    /**
     * The model is marked paused whatever isPause is; isPause only decides, in stopAllCores,
     * whether the device map is kept.
     */
    public void pausePlay(boolean isPause, boolean playingOnly) {
        getWindowModel().setPaused(true);
        stopAllCores(isPause, playingOnly);
    }

    /**
     * Clears the pause, marks every device as not stopped, makes the focused core current and
     * restarts non-playing cores on the current page. Example n=4, page 2: positions 8 to 11.
     */
    public void resumePlay() {
        getWindowModel().setPaused(false);
        if (getDeviceProvider().getPlayerMap() == null) return;
        Set<Integer> keys = getDeviceProvider().getDeviceMap().keySet();
        for (int position : keys) {
            DeviceInfo pD = getDeviceProvider().getDeviceMap().get(position);
            if (pD != null) {
                pD.setStop(false);
            }
        }
        int winNum = getWindowModel().getWindowNum();
        int windows = (getWindowModel().getCurrentPage() + 1) * winNum;
        int initPos = getWindowModel().getCurrentPage() * winNum;
        setPlayerCore(getDeviceProvider().getPlayerMap().get(getWindowModel().getFocusPosition()));
        ConcurrentHashMap<Integer, PlayerCore> cores = getDeviceProvider().getPlayerMap();
        keys = cores.keySet();
        for (int position : keys) {
            if (position >= windows || position < initPos) {
                continue;
            }
            PlayerCore pc = cores.get(position);
            if (pc != null && !PlayerUtils.isPlaying(pc)) {
                DeviceInfo deviceInfo = getDeviceProvider().getDeviceMap().get(position);
                if (deviceInfo != null) {
                    // Cores that already had a DeviceNo get their audio closed and voice state set
                    // off again after the restart.
                    if (!TextUtils.isEmpty(pc.DeviceNo)) {
                        startPlayWindow(position, pc, deviceInfo, false);
                        pc.CloseAudio();
                        getDeviceProvider().getVoiceStates().put(position, false);
                    } else startPlayWindow(position, pc, deviceInfo, false);
                }
            }
        }
    }

    //码流切换
    public void switchStream(final int streamNo) {
        // Acts only when the focused position has a device and a core and streamNo differs from
        // the stored stream. Loading is hidden 500 ms after the reply.
        final int pos = getWindowModel().getFocusPosition();
        final DeviceInfo deviceInfo = getDeviceProvider().getDeviceMap().get(pos);
        final PlayerCore core = getDeviceProvider().getPlayerMap().get(pos);
        if (deviceInfo != null
                && core != null) {
            if (deviceInfo.getPreviewStream() != streamNo) {
                if (isViewAttached())
                    getView().showLoading();
                ((PreviewContract.Model) getModel())
                        .switchStream(core, deviceInfo.getiChNo(), streamNo)
                        .subscribe(new BaseObserver<Integer>() {
                            @Override
                            public void onNext(Integer errorCode) {
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isViewAttached()) {
                                            getView().hideLoading();
                                        }
                                    }
                                }, 500);
                                // Codes 0, 19, 138 and 151 take the else branch and only store and
                                // show the stream, with 151 also stopping active talk audio. Any
                                // other code stores the stream, puts the core back at pos, makes
                                // it current if still focused, and restarts it when its player
                                // state reads -109.
                                if (errorCode != 0
                                        && errorCode != 19
                                        && errorCode != 138
                                        && errorCode != 151) {
                                    deviceInfo.setPreviewStream(streamNo);
                                    getDeviceProvider().getPlayerMap().put(pos, core);
                                    if (pos == getWindowModel().getFocusPosition()) {
                                        setPlayerCore(core);
                                    }
                                    if (isViewAttached())
                                        getView().setStreamType(streamNo);
                                    if (-109 == core.PlayCoreGetCameraPlayerState()) {
                                        stopPlayer(core, true).subscribe(new BaseObserver<Boolean>() {
                                            @Override
                                            public void onNext(Boolean aBoolean) {
                                                startPlayWindow(pos, core, deviceInfo, true);
                                            }
                                        });
                                    }
                                }else {
                                    if (errorCode == 151 && core.GetIsPPT())
                                        stopPptAudio(core);
                                    deviceInfo.setPreviewStream(streamNo);
                                    if (isViewAttached())
                                        getView().setStreamType(streamNo);
                                }
                            }
                        });
            }
        }
    }

    /**
     * With device, core and playback, shows the stored stream and then queries the core's actual
     * stream, storing it and showing it if the focus has not moved. A zero-channel device with the
     * quality panel open closes the panel instead. Without playback the stored stream is shown;
     * without device or core, the stored stream or 1 is shown and an open quality panel closes.
     */
    public void refreshStreamType() {
        final int pos = getWindowModel().getFocusPosition();
        final DeviceInfo deviceInfo = getDeviceProvider().getDeviceMap().get(pos);
        PlayerCore core = getDeviceProvider().getPlayerMap().get(pos);
        if (deviceInfo != null && core != null) {
            if (isPlaying()) {
                if (isViewAttached()) {
                    getView().setStreamType(deviceInfo.previewStream);
                    if (funcMode == 1 && deviceInfo.isZeroChannel()) {
                        toggleQualityPanel();
                        getView().showMessage(R.string.device_zero_channel_not_support);
                        return;
                    }
                }
                ((PreviewContract.Model) getModel()).queryStreamInfo(core)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new BaseObserver<TDevNodeInfor>() {
                            @Override
                            public void onNext(TDevNodeInfor integer) {
                                deviceInfo.setPreviewStream(integer.streamtype);
                                if (isViewAttached()) {
                                    if (pos == getWindowModel().getFocusPosition()) {
                                        getView().setStreamType(deviceInfo.previewStream);
                                    }
                                }
                            }
                        });
            } else {
                if (isViewAttached())
                    getView().setStreamType(deviceInfo.previewStream);
            }
        } else {
            if (isViewAttached()) {
                getView().setStreamType(deviceInfo != null ? deviceInfo.previewStream : 1);
                if (funcMode == 1)
                    toggleQualityPanel();
            }
        }
    }

    /**
     * Support value 2 or a missing device or core shows state 0, and an open smart light panel is
     * closed with a message. Otherwise the cached state is shown, and a zero-channel device with
     * the panel open gets the panel closed.
     */
    public void refreshSmartLightState() {
        int pos = getWindowModel().getFocusPosition();
        DeviceInfo deviceInfo = getDeviceProvider().getDeviceMap().get(pos);
        PlayerCore core = getDeviceProvider().getPlayerMap().get(pos);
        int smartLightSupport = getDeviceProvider().getSmartLightSupport().get(pos);
        if (deviceInfo != null
                && core != null
                && smartLightSupport != 2) {
            if (isViewAttached()) {
                getView().setSmartLightState(getDeviceProvider().getSmartLightStates().get(pos, 0));
                if (funcMode == 3) {
                    if (deviceInfo.isZeroChannel()) {
                        toggleSmartLightPanel();
                        getView().showMessage(R.string.device_zero_channel_not_support);
                        return;
                    }
                }
            }
        } else {
            if (isViewAttached()) {
                getView().setSmartLightState(0);
                if (funcMode == 3) {
                    getView().showMessage(R.string.preview_no_support_smart_light);
                    toggleSmartLightPanel();
                }
            }
        }
    }

    /**
     * Same query chain as toggleSmartLightPanel, without loading and without opening the panel.
     * Support 2 closes an open panel for the focus; Integer.MIN_VALUE closes an open panel if the
     * focus still matches; any other value is stored and shown for the focus.
     */
    public void querySmartLight() {
        final int position = getWindowModel().getFocusPosition();
        final PlayerCore core = getPlayerCore();
        ((PreviewContract.Model) getModel())
                .querySmartLightSupport(core, position, getDeviceProvider().getSmartLightSupport().get(position, 0))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        getDeviceProvider().getSmartLightSupport().put(position, integer);//将是否支持智能光存起来
                        if (integer == 2) {
                            getDeviceProvider().getSmartLightStates().put(position, 0);
                            if (position == getWindowModel().getFocusPosition()
                                    && isViewAttached()) {
                                if (funcMode == 3) {
                                    getView().showMessage(R.string.preview_no_support_smart_light);
                                    toggleSmartLightPanel();
                                }
                            }
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .flatMap(new Function<Integer, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(Integer s) throws Exception {
                        if (s == 1) {
                            int chNo = getDeviceProvider().getDeviceMap().get(position).getPlaynode().dev_ch_no;
                            return ((PreviewContract.Model) getModel()).querySmartLightState(core, chNo);
                        }
                        return Observable.empty();
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        if (integer == Integer.MIN_VALUE) {
                            if (getWindowModel().getFocusPosition() == position
                                    && funcMode == 3
                                    && isViewAttached()) {
                                toggleSmartLightPanel();
                            }
                        } else {
                            getDeviceProvider().getSmartLightStates().put(position, integer);
                            if (getWindowModel().getFocusPosition() == position
                                    && isViewAttached()) {
                                getView().setSmartLightState(integer);
                            }
                        }
                    }
                });
    }

    /**
     * Cancels the snapshot timer, then stops cores on an io thread: each device entry is marked
     * stopped unless playingOnly, and its core, if any, ends a recording, is cleaned and stopped.
     * Positions with a recording are emitted so the main thread turns their record button off. On
     * completion the window model is reset, the device map cleared unless isPause, and the view
     * told.
     */
    public void stopAllCores(final boolean isPause, final boolean playingOnly) {
        // Only when a timer exists; scheduleSnapshot creates a new Timer on its next call, and the
        // cleared map lets every position schedule again.
        if (timer != null) {
            timer.cancel();
            timer = null;
            timerTasks.clear();
        }
        if (getDeviceProvider().getPlayerMap() == null) return;
        Observable
                .create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        Set<Map.Entry<Integer, DeviceInfo>> deviceSet = getDeviceProvider().getDeviceMap().entrySet();
                        // Only positions with a device entry are visited; a core at a position
                        // without one is left untouched.
                        for (Map.Entry<Integer, DeviceInfo> entry : deviceSet) {
                            if (!playingOnly && getDeviceProvider().getDeviceMap().get(entry.getKey()) != null)
                                getDeviceProvider().getDeviceMap().get(entry.getKey()).setStop(true);
                            PlayerCore pc1 = getDeviceProvider().getPlayerMap().get(entry.getKey());
                            if (pc1 == null) continue;
                            if (PlayerUtils.isSnapVideo(pc1)) {
                                pc1.SetSnapVideo(false);
                                if (pc1.GetIsVoicePause())
                                    PlayerUtils.stopStreamAsync(pc1);
                                emitter.onNext(entry.getKey());
                            }
                            pc1.SetbCleanLastView(true);
                            stopPlayer(pc1);
                        }
                        emitter.onComplete();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Integer>() {
                    @Override
                    public void onNext(Integer s) {
                        if (isViewAttached()) {
                            getView().setWindowRecordState(s, false);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        getWindowModel().reset();
                        if (!isPause)
                            getDeviceProvider().getDeviceMap().clear();
                        if (isViewAttached())
                            getView().onAllStopped(playingOnly);

                    }
                });
    }

    /**
     * Reworks page, slot and window bound when forced or when the count changes, clearing the
     * window cache first. Exactly one of three branches runs: new count 1, neither count 1, or
     * from 1 to another count. updateLayout runs even when nothing changed.
     */
    @Override
    public void onWindowNumChanged(int oldNum, int newNum, int position, boolean force, boolean autoPlay, int maxWinSize) {
        if ((force || oldNum != newNum)) {
            getWindowModel().getWindowCache().clear();
            if (newNum == 1) {
                // maxId is the highest device position, 0 for an empty map; preSize is that plus
                // one.
                int maxId = 0;
                ConcurrentHashMap<Integer, DeviceInfo> devices = getDeviceProvider().getDeviceMap();
                Set<Integer> key = devices.keySet();
                for (int i : key) {
                    if (i > maxId) maxId = i;
                }
                int preSize = maxId + 1;
                if (oldNum != newNum) {
                    // An old count of 0 is treated as 4 for the bound below.
                    if (oldNum == 0) {
                        oldNum = 4;
                    }
                    getWindowModel().setSingleIndex(position);
                    // With maxWinSize negative, the bound is the windows up to the current page,
                    // or preSize rounded up to whole old pages when larger. Example: old 4, page
                    // 0, maxId 9: preWindow 4, preSize 10, bound 12.
                    int preWindow = (getWindowModel().getCurrentPage() + 1) * oldNum;
                    if (maxWinSize < 0) {
                        maxWinSize = preWindow;
                        if (preSize > preWindow) {
                            if (preSize % oldNum == 0) {
                                maxWinSize = (preSize / oldNum) * oldNum;
                            } else {
                                maxWinSize = (preSize / oldNum + 1) * oldNum;
                            }
                        }
                    }
                    getWindowModel().setPositionOnPage(0);
                } else {
                    // When the count stays 1 on a forced call, the bound rounds preSize up to a
                    // multiple of the last window count instead. Example: last 4, preSize 6 gives
                    // 8.
                    getWindowModel().setSingleIndex(position);
                    if (maxWinSize < 0) {
                        if (preSize % getWindowModel().getLastWindowNum() == 0) {
                            maxWinSize = preSize;
                        } else {
                            maxWinSize = (preSize / getWindowModel().getLastWindowNum() + 1) * getWindowModel().getLastWindowNum();
                        }
                    }
                }
                // In the one-window view each page holds one window, so the page number equals the
                // position. The cap of 64 applies in this branch only.
                getWindowModel().setCurrentPage(position);
                if (maxWinSize > 64) {
                    maxWinSize = 64;
                }

                if (isViewAttached())
                    getView().setCurrentPage(getWindowModel().getCurrentPage());
                PlayState.currentPosition = new PlayPosition(getWindowModel().getCurrentPage(),
                        getWindowModel().getPositionOnPage(), position);
            }

            if (oldNum != 1 && newNum != 1) {
                int maxId = 0;

                ConcurrentHashMap<Integer, DeviceInfo> devices = getDeviceProvider().getDeviceMap();
                Set<Integer> key = devices.keySet();
                for (int i : key) {
                    if (i > maxId) maxId = i;
                }
                // Splits the absolute position into page and slot using the new per-page count.
                // Example: position 13 with 4 per page is page 3, slot 1.
                int intPageIndexWindow = position / newNum;
                int intPositionOnPage = position % newNum;
                // A position past the highest device whose page lies beyond that device's page is
                // pulled back to the device's page and slot. Example n=4, maxId 5, position 13:
                // page 3 becomes page 1, slot 1.
                if (position > maxId) {
                    int targetPage = maxId / newNum;
                    if (intPageIndexWindow > targetPage) {
                        intPageIndexWindow = targetPage;
                        intPositionOnPage = maxId % newNum;
                    }
                }
                getWindowModel().setPositionOnPage(intPositionOnPage);
                getWindowModel().setCurrentPage(intPageIndexWindow);


                if (isViewAttached())
                    getView().setCurrentPage(getWindowModel().getCurrentPage());
                PlayState.currentPosition = new PlayPosition(getWindowModel().getCurrentPage(),
                        getWindowModel().getPositionOnPage(), getWindowModel().getFocusPosition());
                // maxWinSize reaches the view unchanged in this branch; queued callbacks of the
                // new page are dropped.
                removePendingCallbacks(newNum);
            }

            if (oldNum == 1 && newNum != 1) {

                // Page and slot come straight from the position; the single index is then cleared
                // to -1.
                getWindowModel().setPositionOnPage(position % newNum);
                getWindowModel().setCurrentPage(position / newNum);

                if (isViewAttached())
                    getView().setCurrentPage(getWindowModel().getCurrentPage());
                PlayState.currentPosition = new PlayPosition(getWindowModel().getCurrentPage(),
                        getWindowModel().getPositionOnPage(), position);

                getWindowModel().setSingleIndex(-1);
                // With oldNum 1 this equals the current page plus one. The bound is the larger of
                // that and one past the higher of position and maxId. Example: n=4, position 13,
                // maxId 9: page 3, slot 1, preWindowInit 4, max 14, page count 4.
                int preWindowInit = oldNum * (getWindowModel().getCurrentPage() + 1);
                int maxId = 0;

                ConcurrentHashMap<Integer, DeviceInfo> devices = getDeviceProvider().getDeviceMap();
                Set<Integer> key = devices.keySet();
                for (int i : key) {
                    if (i > maxId) maxId = i;
                }
                int max = (position > maxId ? position : maxId) + 1;
                if (maxWinSize < 0) {
                    maxWinSize = max > preWindowInit ? max : preWindowInit;
                }
                int realPageIndex;
                // In this branch the value handed to the view becomes a page count of the new
                // layout, rounded up. Example: 10 windows at 4 per page gives 3.
                if (maxWinSize % newNum != 0) {
                    realPageIndex = maxWinSize / newNum + 1;
                } else {
                    realPageIndex = maxWinSize / newNum;
                }
                maxWinSize = realPageIndex;

                removePendingCallbacks(newNum);
            }
            LogUtil.debug("onWindowNumChanged mCurrentPos=" + getWindowModel().getPositionOnPage()
                    + ";currentPage=" + getWindowModel().getCurrentPage() + "position=" + getWindowModel().getFocusPosition());
            if (isViewAttached())
                getView().onWindowNumChanged(autoPlay, maxWinSize);
        }
        // Runs after any branch and also when nothing changed.
        if (isViewAttached())
            getView().updateLayout(getWindowModel().getLayoutPages(), position);
    }

    // 移除当前页各窗口尚未执行的回调
    private void removePendingCallbacks(int preWinNum) {
        // The parameter is the window count; indexes run from page*n to page*n+n-1, for example 8
        // to 11 with n=4 on page 2, and indexes 64 and above are skipped. Only callbacks marked
        // posted are removed from the provider's handler, and their flag is reset.
        for (int j = 0; j < preWinNum; j++) {
            int index = getWindowModel().getCurrentPage() * preWinNum + j;
            if (index < 64) {
                CoreCallbackTask callback = stopTasks[index];
                if (callback == null) continue;
                if (callback.posted) {
                    LogUtil.debugWithTag("removeCallbacks", "removeCallbacks:" + (getWindowModel().getCurrentPage() * preWinNum + j));
                    getDeviceProvider().handler.removeCallbacks(callback);
                    callback.posted = false;
                }
            }
        }
    }

}
