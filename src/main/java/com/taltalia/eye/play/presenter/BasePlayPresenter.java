/*
 * Abstract presenter shared by the preview and playback play grids: it keeps the window layout
 * (PlayWindow) and the per-position player and device maps (NeedStopPcManager), both created
 * lazily, and reacts to player state. onPlayStart runs a polling loop on an RxJava io thread that
 * samples PlayerCore state for the visible cells or the focused player. The loop emits
 * PlayStateEvents to the main thread, where dispatchEvent turns them into cell UI, voice and
 * record updates, device parameter checks or a new startPlay pass. onPlayRefresh starts a second
 * loop on a cached executor that drains a queue of cores waiting to be stopped. The two loops run
 * until onPlayStop clears a volatile flag or AppState.stopPcRunning is cleared.
 */
package com.taltalia.eye.play.presenter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.golite.eye.R;
import com.qing.mvpart.util.AndPermissionUtils;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.NeedStopPcManager;
import com.taltalia.eye.entity.PlayWindow;
import com.taltalia.eye.device.model.packet.DataPacket;
import com.taltalia.eye.executor.ExecutorManager;
import com.taltalia.eye.play.ability.state.PlayStateEvent;
import com.taltalia.eye.play.callback.CoreCallbackTask;
import com.taltalia.eye.play.contract.PlayContract.PlayGridView;
import com.taltalia.eye.play.contract.PlayContract.PlayPresenter;
import com.taltalia.eye.play.contract.PlayContract.PlayerOps;
import com.taltalia.eye.play.helper.PlayCellUtils;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.player.base.PlayerPresenter;
import com.taltalia.eye.service.PlayerUtils;
import com.taltalia.eye.preview.presenter.PreviewPresenter;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.constant.ChoiceMode;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.utils.DeviceManager;
import com.taltalia.eye.utils.DeviceNodeManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Subclasses must implement startPlay. The state loop and handlePlayEvent call it, either with a
 * position or with -1 through startPlayback.
 */
public abstract class BasePlayPresenter<M extends PlayerOps, V extends PlayGridView> extends PlayerPresenter<M, V>
        implements PlayWindow.OnWindowNumChangeListener, NeedStopPcManager.OnNeedStopPcListener, PlayPresenter {

    /**
     * 待停止的PlayerCore队列
     */
    private LinkedBlockingQueue<PlayerCore> pcNeedStopQueue = new LinkedBlockingQueue<>();
    /**
     * Supplies the player, device, voice, slot and state maps keyed by window position;
     * getDeviceProvider creates it if init has not run yet.
     */
    private NeedStopPcManager needStopPcManager;
    /**
     * Stays null while the view is detached, because initWindowNumManager returns early then;
     * getWindowModel retries the construction and can still return null.
     */
    private PlayWindow windowNumManager;
    public CoreCallbackTask[] stopTasks = new CoreCallbackTask[64];//所有播放窗口列表
    /**
     * Written by the io-thread loop and by onPlayStop on another thread; volatile so the loop sees
     * the stop at its next check.
     */
    private volatile boolean playStateRunning = false;//播放状态变化监听线程运行中
    private ChoiceMode windowMode = ChoiceMode.MULTIPLE;//多个选择的模式
    protected Timer timer;
    protected LinkedHashMap<Integer, TimerTask> timerTasks = new LinkedHashMap<>();
    /**
     * Static, so every presenter instance shares it. It holds the parent device ids whose
     * parameter query is in flight, and checkDevParams skips those ids. Only the failure paths of
     * checkDevParam remove an id, so an id whose check succeeded stays in the list. volatile
     * covers only the reference, not the ArrayList contents.
     */
    protected static volatile List<String> checkingDevIds = new ArrayList<>();
    /**
     * Set only through setLoading, so it reflects the loading flag; it is separate from the
     * superclass's isPlayerPaused().
     */
    protected boolean paused = false;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the presenter has
     * to be built on a thread that has one.
     */
    protected Handler uiHandler = new Handler();

    public BasePlayPresenter(M model, V view) {
        super(model, view);
    }

    @Override
    public void init() {
        // The superclass init runs first, then the window manager, which needs an attached view
        // for getGridView.
        super.init();
        initWindowNumManager();
        initNeedStopPcManager();
    }

    private void initWindowNumManager() {
        if (!isViewAttached()) {
            return;
        }
        windowNumManager = new PlayWindow(getView().getGridView());
        // Preview presenters receive window-count changes themselves. Any other subclass has its
        // view cast to PlaybackFragment, so such a subclass needs that view type or the cast
        // throws ClassCastException.
        if (this instanceof PreviewPresenter) {
            windowNumManager.setOnWindowNumChangeListener(this);
        }else {
            windowNumManager.setOnWindowNumChangeListener((PlaybackFragment)getView());
        }
    }

    private void initNeedStopPcManager() {
        needStopPcManager = new NeedStopPcManager();
        needStopPcManager.setOnNeedStopPcListener(this);
    }

    @Override
    public PlayWindow getWindowModel() {
        // Lazy fallback for callers that run before init, or before the view was attached during
        // init.
        if (windowNumManager == null) {
            initWindowNumManager();
        }
        return windowNumManager;
    }

    @Override
    public NeedStopPcManager getDeviceProvider() {
        if (needStopPcManager == null) {
            initNeedStopPcManager();
        }
        return needStopPcManager;
    }

    public List<String> getCheckingDevIds(){
        // Returns the shared static list itself, so changes made by the caller affect every
        // presenter.
        return checkingDevIds;
    }

    public boolean isPaused() {
        return paused;
    }

    @Override
    public void setLoading(boolean loading) {
        // A loading flag of true marks the presenter as paused.
        this.paused = loading;
    }

    public ChoiceMode getWindowMode(){
        return windowMode;
    }

    public void setWindowMode(ChoiceMode windowMode){
        this.windowMode = windowMode;
    }


    /**
     * timerTask列表
     *
     * @return timerTask列表
     */
    public LinkedHashMap<Integer, TimerTask> getTimerTasks() {
        return timerTasks;
    }

    /**
     * 播放状态适配线程是否在运行中
     */
    public boolean isPlayStateRunning() {
        return playStateRunning;
    }

    /**
     * 开启监听播放状态的线程
     */
    @Override
    public void onPlayStart() {
        // Each call starts a new loop that holds an io-scheduler thread until playStateRunning is
        // false. Events move to the main thread so dispatchEvent can touch views. If two loops
        // run, one onPlayStop ends both, because they read the same flag.
        Observable.create(new ObservableOnSubscribe<PlayStateEvent>() {
            @Override
            public void subscribe(ObservableEmitter<PlayStateEvent> emitter) throws Exception {
                runPlayStateLoop(emitter);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<PlayStateEvent>() {
                    @Override
                    public void onNext(PlayStateEvent event) {
                        dispatchEvent(event);
                    }
                });
    }

    /**
     * 播放状态循环，主要是各种监听处理
     */
    private void runPlayStateLoop(ObservableEmitter<PlayStateEvent> emitter) {
        // The flag is set on the io thread when the loop begins, not when onPlayStart is called.
        playStateRunning = true;
        while (playStateRunning) {
            if (getDeviceProvider().getPlayerMap().isEmpty()) SystemClock.sleep(100); // nothing to watch yet: no busy spin
            // No events are produced while the layout is switching windows.
            if (getWindowModel().isSwitching()) {
                continue;
            }
            //是否在拉流
            if (getDeviceProvider().getPlayerMap().size() > 0) {
                // With players present, each pass starts with a 500 ms pause, which is the
                // sampling interval.
                SystemClock.sleep(500);
                // The grid branch runs only when no start is pending or waiting and more than one
                // window is shown. It always ends with continue, so the focused-player checks
                // below cover single-window, pending or waiting states only.
                if (!getWindowModel().isPending() && !getWindowModel().isWaiting() && getWindowModel().getWindowNum() != 1) {
                    // Outside grid mode this branch emits nothing for the pass.
                    if (getWindowModel().isGridMode()) {
                        // Iterates a copy, so changes to the provider's map during the sleeps
                        // below do not affect this pass.
                        LinkedHashMap<Integer, PlayerCore> tmp = new LinkedHashMap<>();
                        tmp.putAll(getDeviceProvider().getPlayerMap());
                        boolean allIdle = true;
                        for (Map.Entry<Integer, PlayerCore> entry : tmp.entrySet()) {
                            int posNum = entry.getKey();
                            PlayerCore pc = entry.getValue();
                            // Only the cells of the current page are sampled. Example: with 4
                            // windows and page 2, positions 8 to 11 qualify.
                            if (pc != null && (posNum >= getWindowModel().getWindowNum() * getWindowModel().getCurrentPage() &&
                                    posNum < getWindowModel().getWindowNum() * (getWindowModel().getCurrentPage() + 1))) {
                                int playState = pc.PlayCoreGetCameraPlayerState();
                                LogUtil.debug("=playState=",
                                        new Object[]{"pos = " + posNum + ",playState =" + playState});
                                // A state-0 event carries the raw play state, the position, the
                                // frame rate and the bit rate for handleStartEvent.
                                emitter.onNext(new PlayStateEvent(0, playState, posNum, pc.GetPlayFrameRate(), pc.GetFrameBitRate()));

                                // Any visible player that is neither stopped nor ready, or an
                                // empty device info map, turns the page's aggregate flag false.
                                if ((PlayerUtils.isStopped(pc) || PlayerUtils.isReady(pc)) && !getDeviceProvider().getDeviceMap().isEmpty()) {
                                } else {
                                    allIdle = false;
                                }
                                // Adds 50 ms per visible cell, so a 4-cell page stretches a pass
                                // from 500 ms to about 700 ms.
                                SystemClock.sleep(50);
                            }
                        }
                        // One aggregate event per pass, after all visible cells; dispatchEvent
                        // routes state 1 to setAllIdle.
                        emitter.onNext(new PlayStateEvent(1, allIdle));
                        tmp.clear();
                    }
                    continue;
                }
                // Without a core, or with neither playing nor paused, a pending window
                // raises event 3, which triggers startPlayback(2); without a core the rest of the
                // pass is skipped.
                if (getPlayerCore() == null || (!isPlaying() && !isPlayerPaused())) {
                    if (getWindowModel().isPending()) {
                        emitter.onNext(new PlayStateEvent(3));
                    }
                    if (getPlayerCore() == null) {
                        continue;
                    }
                }
                // A core is known to exist here, because a null core skipped the rest of the pass
                // above.
                int playState = getPlayerCore().PlayCoreGetCameraPlayerState();
                LogUtil.debug(new Object[]{
                        "pos = " + getWindowModel().getFocusPosition() +
                                ",playState =" + playState
                });
                // For the focused player, the event uses the window model's focus position, not a
                // map key.
                emitter.onNext(new PlayStateEvent(0, playState, getWindowModel().getFocusPosition(), getPlayerCore().GetPlayFrameRate(), getPlayerCore().GetFrameBitRate()));
                //检测录像状态与声音状态UI
                if ((playState == 4 || playState == 0) &&
                        !getDeviceProvider().getDeviceMap().isEmpty()) {
                    // State 4 or 0 with at least one device marks the view idle; handleErrorCode
                    // treats these codes as stop and ready.
                    emitter.onNext(new PlayStateEvent(1, true));
                } else {
                    emitter.onNext(new PlayStateEvent(1, false));
                }
            }
        }
        // Reached only after onPlayStop clears the flag and the current pass finishes.
        LogUtil.info("playStateThread stop");
    }

    /**
     * 不同事件转发
     */
    private void dispatchEvent(PlayStateEvent event) {
        if (event == null) {
            return;
        }
        // State 2 is never emitted by the loop; codes other than 0, 1 and 3 are ignored.
        switch (event.getState()) {
            case 0:
                handleStartEvent(event);
                break;
            case 1:
                if (isViewAttached()) getView().setAllIdle(event.isEnabled());
                break;
            case 3:
                // Goes through startPlayback, so startPlay receives isSingle 2 and position -1.
                startPlayback(2);
                break;
            default:
                break;
        }
    }

    /**
     * 处理播放事件
     */
    protected void handleStartEvent(PlayStateEvent event) {
        // Drops events emitted before a window switch began, so stale positions do not restart or
        // restyle cells.
        if (getWindowModel().isSwitching()) {
            return;
        }
        // Order matters: a possible restart first, then voice muting and the sound and record UI
        // for the focus position, then device parameter checks.
        handlePlayEvent(event);
        updateVoiceStates(getWindowModel().getFocusPosition());
        //处理录像及声音状态及UI
        updateRecordAndVoiceUi(getWindowModel().getFocusPosition());
        //处理设备参数
        checkDevParams();
    }

    public void handlePlayEvent(PlayStateEvent event) {
        // In single-window mode, play states 2 and 6 keep the player. It restarts play at the
        // event position with startPlay(0, pos) in grid mode, or when waiting and the position
        // differs from the previous index, and then refreshes the image size. Any other state
        // triggers a pending-only start pass.
        if (getWindowModel().getWindowNum() == 1) {
            if (event.getPlayState() == 2 ||
                    event.getPlayState() == 6) {
                if (getWindowModel().isGridMode() || (getWindowModel().isWaiting() && event.getPosition() != getWindowModel().getPreviousIndex())) {
                    startPlay(0, event.getPosition());
                }
                updateViewSize();
            } else {
                startPlayback(2);
            }
        } else {
            // With several windows, every event only tries a pending start.
            startPlayback(2);
        }
    }

    private void updateViewSize() {
        if (!isViewAttached()) return;
        // Compares the drawable's intrinsic size with the stored video size. The view is refitted
        // and zoom reattached only on a change, such as 1280x720 becoming 1920x1080, which avoids
        // doing it every pass.
        int currentIndex = getWindowModel().getFocusPosition();
        ImageView imageView = getView().getPreviewImage(currentIndex);
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable == null) return;
        int tmpWidth = drawable.getIntrinsicWidth();
        int tmpHeight = drawable.getIntrinsicHeight();
        if (tmpWidth != getWindowModel().videoWidth || tmpHeight != getWindowModel().videoHeight) {
            getWindowModel().videoWidth = tmpWidth;
            getWindowModel().videoHeight = tmpHeight;
            getView().fitPreviewImage(currentIndex);
            getView().attachZoom(currentIndex);
        }
    }

    /**
     * 播放准备ready
     */
    protected void onPlayReady(int pos) {
        // Ready state: empty cell with the add button, no progress or refresh.
        hideRecordIcon(pos);
        if (isViewAttached()) {
            getView().clearCell(pos);
            getView().setAddButtonShown(pos, true);
            getView().setProgressShown(pos, false);
            getView().setRefreshShown(pos, false);
        }
    }

    private void hideRecordIcon(int pos) {
        // The recording badge is cleared only when the core at this position reports snap video,
        // as PlayerUtils.isSnapVideo checks.
        PlayerCore pc = getDeviceProvider().getPlayerMap().get(pos);
        if(PlayerUtils.isSnapVideo(pc)){
            if (isViewAttached()){
                getView().setCellRecording(pos, false);
            }
        }
    }

    /**
     * 播放连接中buffering
     */
    public void onConnecting(int pos) {
        if (isViewAttached()) {
            getView().setAddButtonShown(pos, false);
            getView().setProgressShown(pos, true);
            getView().setRefreshShown(pos, false);
        }
    }

    /**
     * 移除当前位置的对象
     */
    protected void removePlayer(int pos) {
        // Only the slot entry is deleted; the cell is not cleared here, and all three cell
        // indicators are hidden.
        getDeviceProvider().getPlayerSlots().delete(pos);
        if (isViewAttached()) {
            getView().setAddButtonShown(pos, false);
            getView().setProgressShown(pos, false);
            getView().setRefreshShown(pos, false);
        }
    }

    /**
     * Clears the cell and shows refresh. canRetry is not read, so codes with retry and without
     * retry look the same.
     */
    protected void showError(int pos, boolean canRetry) {
        hideRecordIcon(pos);
        if (isViewAttached()) {
            getView().clearCell(pos);
            PlayerCore pc = getDeviceProvider().getPlayerMap().get(pos);
            if (pc != null) {
                // Setting this flag makes a later showPlayerView clear the cell instead of keeping
                // the last frame.
                pc.SetbCleanLastView(true);
            }
            getView().setAddButtonShown(pos, false);
            getView().setProgressShown(pos, false);
            getView().setRefreshShown(pos, true);
        }
    }

    public void showPlayerView(int pos) {
        hideRecordIcon(pos);
        if (isViewAttached()) {
            PlayerCore pc = getDeviceProvider().getPlayerMap().get(pos);
            // The last frame is kept unless there is no core, the core asked for a clean view, or
            // the window model requests a clear.
            if (pc == null || pc.bCleanLastView || getWindowModel().isClearRequested()) {
                getView().clearCell(pos);
                getView().setAddButtonShown(pos, true);
            }
            getView().setProgressShown(pos, false);
            getView().setRefreshShown(pos, false);
        }
    }

    public void onBuffering(int pos) {
        if (isViewAttached()) {
            getView().setAddButtonShown(pos, false);
            getView().setProgressShown(pos, true);
            getView().setRefreshShown(pos, false);
        }
    }

    public void handleErrorCode(int pos, int msg) {
        // Maps a state or error code to a cell message id and cell UI. -1 means no text. Every
        // case except 11 overwrites the initial stop text, so 11 shows "stop". Example: -101 or
        // -102 shows the user or password error through showError(pos, false).
        int msgId = R.string.stop;
        switch (msg) {
            case 0:
                // Playback windows show no text when ready; preview windows show the ready string.
                msgId = (this instanceof PreviewPresenter) ? R.string.ready : -1;
                onPlayReady(pos);
                break;
            case 1:
                msgId = R.string.connecting;
                onConnecting(pos);
                break;
            case 2:
                msgId = R.string.publico_blank;
                removePlayer(pos);
                break;
            case 3:
                msgId = R.string.connect_fail;
                showError(pos, true);
                break;
            case 4:
                msgId = (this instanceof PreviewPresenter) ? R.string.stop : -1;
                showPlayerView(pos);
                break;
            case 6:
                // Code 6 changes only the text; the cell indicators stay as they were.
                msgId = R.string.pause;
                break;
            case 7:
                msgId = -1;
                break;
            case 10:
                msgId = R.string.buffering;
                onBuffering(pos);
                break;
            case 11:
                showPlayerView(pos);
                break;
            case -9:
                msgId = R.string.networkerro;
                showError(pos, true);
                break;
            case -10:
                msgId = R.string.networkerro;
                showError(pos, true);
                break;
            case -111:
                msgId = R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS;
                showError(pos, false);
                break;
            case -102:
            case -101:
                msgId = R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR;
                showError(pos, false);
                break;
            case -151:
                msgId = R.string.notSupportStream;
                showError(pos, true);
                break;
            case -138:
                msgId = R.string.Device_connect_limit;
                showError(pos, true);
                break;
            case -6151:
                msgId = R.string.sdk_err_zero_chn_no_config;
                showError(pos, true);
                break;
            case -6150:
                msgId = R.string.connect_fail;
                showError(pos, true);
                break;
            default:
                msgId = R.string.connect_fail;
                showError(pos, true);
                break;

        }
        if (isViewAttached()) {
            // The view receives both the message id and the raw code.
            getView().setCellWindowState(pos, msgId, msg);
        }
    }

    /**
     * 根据语音暂停状态，设置mute和unMute
     *
     * @param pos 选中的位置
     */
    private void updateVoiceStates(int pos) {
        // Only playing or paused players are handled; the selected one gets back its stored voice
        // state and every other one is muted.
        for (Integer index : getDeviceProvider().getPlayerMap().keySet()) {
            PlayerCore pc = getDeviceProvider().getPlayerMap().get(index);
            if (!PlayerUtils.isPlaying(pc) && !PlayerUtils.isPaused(pc)) {
                continue;
            }
            // Positions never toggled default to false, so a focused window without a stored
            // choice is muted.
            boolean appAudioStatus = getDeviceProvider().getVoiceStates().get(index, false);
            if (index == pos) {
                //恢复状态
                if (appAudioStatus) {
                    // mute and unmute are called only when the voice-pause flag differs from the
                    // target, which avoids repeated calls every pass.
                    if (pc.GetIsVoicePause()) {//唤醒声音
                        PlayerUtils.unmute(pc);
                    }
                } else {
                    if (!pc.GetIsVoicePause()) {
                        PlayerUtils.mute(pc);
                    }
                }
            } else {
                //暂停状态
                if (!pc.GetIsVoicePause()) {
                    PlayerUtils.mute(pc);
                }
            }
        }
    }

    /**
     * 根据状态处理当前录像、声音相关UI
     */
    protected void updateRecordAndVoiceUi(int pos) {
        // getPlayerCore() is dereferenced here without a null check, so this branch relies on
        // playing or paused being reported only when a core exists.
        if ((isPlaying() || isPlayerPaused())) {
            // Sound UI follows the core's voice-pause flag.
            if (!getPlayerCore().GetIsVoicePause()) {
                if (isViewAttached()) getView().setSoundState(true);
                getDeviceProvider().getVoiceStates().get(pos, false);
            } else {
                if (isViewAttached()) getView().setSoundState(false);
            }
            //录像状态变化
            if (!getPlayerCore().GetIsSnapVideo()) {
                // The record state applies to the focus position, not the pos argument;
                // handleStartEvent passes the focus position.
                if (isViewAttached()) getView().updateRecordState(getWindowModel().getFocusPosition(), false);
            } else {
                if (isViewAttached()) getView().updateRecordState(getWindowModel().getFocusPosition(), true);
            }
        } else {
            if (isViewAttached()) {
                // Without a playing or paused player, both sound and record show as off.
                getView().setSoundState(false);
                getView().updateRecordState(getWindowModel().getFocusPosition(), false);
            }
        }
    }

    /**
     * 设备能力集(设备零通道,通道数)检测及更新
     */
    private void checkDevParams() {
        // A device position is checked only when it has connection parameters and a parent id, no
        // check is in flight for that id, and its player is playing.
        for (Integer index : getDeviceProvider().getDeviceMap().keySet()) {
            DeviceInfo deviceInfo = getDeviceProvider().getDeviceMap().get(index);
            PlayerCore pc = getDeviceProvider().getPlayerMap().get(index);
            if (deviceInfo != null
                    && deviceInfo.getPlaynode() != null
                    && !TextUtils.isEmpty(deviceInfo.getPlaynode().connecParams)
                    && !TextUtils.isEmpty(deviceInfo.getParentDevId())
                    && !checkingDevIds.contains(deviceInfo.getParentDevId())
                    && PlayerUtils.isPlaying(pc)) {
                // The id is added before the async query starts, so the next 500 ms pass does not
                // start a duplicate.
                checkingDevIds.add(deviceInfo.getParentDevId());
                checkDevParam(deviceInfo);
            }
        }
    }

    /**
     * 设备参数查询
     */
    @SuppressLint("HandlerLeak")
    public void checkDevParam(final DeviceInfo deviceInfo) {
        if (deviceInfo == null) return;
        Observable.create(new ObservableOnSubscribe<DataPacket>() {
            @Override
            public void subscribe(ObservableEmitter<DataPacket> emitter) throws Exception {
                // The device query runs on an io thread; its DataPacket is handled on the main
                // thread.
                emitter.onNext(DeviceManager.getInstance().getPlayerDevice(App.getInstance().getPlayerClient(), deviceInfo));
                emitter.onComplete();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<DataPacket>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DataPacket dataPacket) {
                        if (dataPacket != null) {
                            // The device is looked up again by parent id in the node tree; if it
                            // is missing, nothing is updated and the id stays marked.
                            DeviceInfo device = DeviceManager.getInstance().findDeviceById(DeviceNodeManager.deviceNodes, deviceInfo.getParentDevId());
                            if (device == null) return;
                            int zeroChannel = device.getHasZeroChannel();
                            // Only values 1 or 2 from checkFlagBits(data, 16) that differ from the
                            // stored zero-channel value cause an update.
                            int zeroChannel2 = DeviceManager.getInstance().checkFlagBits(dataPacket.getData(), 16);
                            if ((zeroChannel2 == 1 || zeroChannel2 == 2) && zeroChannel2 != zeroChannel) {
                                // Stores the new value, re-initialises the device's parameters and
                                // pushes them to the server. Only a failure clears the in-flight
                                // mark.
                                device.updateCustomParam("zeroChan", zeroChannel2);
                                device.initDevParam();
                                DeviceManager.getInstance().loadDeviceNodes(device, new LoadListenerImpl() {
                                    @Override
                                    public void onSuccess(Object o) {
                                        super.onSuccess(o);
                                        Log.i("checkDevParam", "更新服务器设备能力集参数成功");
                                    }

                                    @Override
                                    public void onFailure(Object o) {
                                        super.onFailure(o);
                                        LogUtil.error("checkDevParam", new Object[]{"更新服务器设备能力集参数失败"});
                                        checkingDevIds.remove(deviceInfo.getParentDevId());
                                    }
                                });
                            }
                            // The packet's type is taken as the current channel count and compared
                            // with the count stored in App.deviceMap.
                            int lastDevNum = App.deviceMap.get(deviceInfo.getParentDevId()).getChannels();
                            int currentDevNum = dataPacket.getType();
                            // Only a positive, changed count is sent to the server. Example:
                            // stored 4 and packet 8 calls modifyDevNum with 8.
                            if (currentDevNum > 0 && currentDevNum != lastDevNum) {
                                ClientCore
                                        .getInstance()
                                        .modifyDevNum(String.valueOf(deviceInfo.getPlaynode().node.dwParentNodeId), deviceInfo.getParentDevId(), currentDevNum, new Handler() {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                ResponseCommon resp = (ResponseCommon) msg.obj;
                                                if (resp != null && resp.h != null) {
                                                    // A missing response or header, or a code other than
                                                    // 200, clears the mark so the next pass can query
                                                    // again.
                                                    if (resp.h.e != 200) {
                                                        checkingDevIds.remove(deviceInfo.getParentDevId());
                                                    }
                                                } else {
                                                    checkingDevIds.remove(deviceInfo.getParentDevId());
                                                }
                                            }
                                        });
                            }
                        } else {
                            LogUtil.error("checkDevParam", new Object[]{"query device param fail!"});
                            checkingDevIds.remove(deviceInfo.getParentDevId());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed query clears the mark, which allows a retry on a later pass.
                        checkingDevIds.remove(deviceInfo.getParentDevId());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 停止监听播放状态的线程
     */
    @Override
    public void onPlayStop() {
        // Only the flag is cleared; the loop ends at its next check, which can come after its
        // current sleeps.
        playStateRunning = false;
    }

    /**
     * Start pass: isSingle 0 starts the given window (or all on screen), 2 starts only when a start
     * is pending.
     */
    public abstract boolean startPlay(int isSingle, int pos);

    /** Voice of the focused window failed; subclasses update their buttons. */
    protected void onVoiceFailure(int pos) {
    }

    /** Remembers the last state code handled for a window. */
    protected void updateStatus(int pos, int state) {
        // Stores the last state code handled for this position in the provider's state map.
        getDeviceProvider().getStateMap().put(pos, state);
    }

    /**
     * 开始playback
     */
    public boolean startPlayback(int isSingle) {
        // -1 means no particular window; startPlay decides what a pending pass starts.
        return startPlay(isSingle, -1);
    }

    /**
     * 是否是回放
     */
    public boolean isPlaybackMode() {
        return PlayCellUtils.isEnabled(getWindowModel());
    }

    /**
     * 是否是直播
     */
    public boolean isLiveMode() {
        return PlayCellUtils.isSingleMode(getWindowModel());
    }

    /**
     * 切换录像
     */
    public void toggleRecord() {
        // Works only with a playing or paused focused player, and only after storage permission is
        // granted.
        if (isPlaying() || isPlayerPaused()) {
            AndPermissionUtils.requestStorage(getView().getHostActivity(), new AndPermissionUtils.SimpleRequestPermission(getView().getHostActivity()) {
                @Override
                public void onGranted() {
                    if (!getPlayerCore().GetIsSnapVideo()) {
                        // Enables recording after passing 1200 (300 × 4) and true to
                        // SetVideorecordtime.
                        getPlayerCore().SetVideorecordtime(300 * 4, true);
                        getPlayerCore().SetSnapVideo(true);

                        // When voice is paused, starting a recording also calls startStreamAsync,
                        // and stopping one calls stopStreamAsync.
                        if (getPlayerCore().GetIsVoicePause()) {
                            PlayerUtils.startStreamAsync(getPlayerCore());
                        }
                        if (isViewAttached()) getView().updateRecordState(getWindowModel().getFocusPosition(), true);
                    } else {
                        getPlayerCore().SetSnapVideo(false);
                        if (getPlayerCore().GetIsVoicePause()) {
                            PlayerUtils.stopStreamAsync(getPlayerCore());
                        }
                        if (isViewAttached()) {
                            getView().updateRecordState(getWindowModel().getFocusPosition(), false);
                            getView().showToast(R.string.end_record);
                        }
                    }
                }
            });
        }
    }

    /**
     * 切换语音
     */
    public void toggleVoice() {
        if (isPlaying() || isPlayerPaused()) {
            // If the voice is paused and the core is in PPT mode, a toast is shown and nothing
            // changes. Otherwise PPT mode is set and the voice is unmuted. Each choice is stored
            // per focus position, and updateVoiceStates restores it when that window is focused
            // again.
            if (getPlayerCore().GetIsVoicePause()) {
                if (getPlayerCore().GetIsPPT()) {
                    if (isViewAttached()) getView().showToast(R.string.preview_audio_stop);
                } else {
                    getPlayerCore().SetPPtMode(true);
                    PlayerUtils.unmute(getPlayerCore());
                    getDeviceProvider().getVoiceStates().put(getWindowModel().getFocusPosition(), true);
                    if (isViewAttached()) getView().setSoundState(true);
                }
            } else {
                PlayerUtils.mute(getPlayerCore());
                getDeviceProvider().getVoiceStates().put(getWindowModel().getFocusPosition(), false);
                if (isViewAttached()) getView().setSoundState(false);
            }
        }
    }

    /**
     * 在后台线程中运行停止PlayerCore的循环
     */
    @Override
    public void onPlayRefresh() {
        // Each call submits a new StopPcTask; all of them share the global AppState.stopPcRunning
        // flag and the one queue.
        ExecutorManager.getInstance().getCachedExecutor().execute(new StopPcTask());
    }

    /**
     * 循环停止队列中的PlayerCore
     */
    private void stopPcLoop() {
        // Because the flag is global, clearing it anywhere ends every running stop loop.
        AppState.stopPcRunning = true;
        while (AppState.stopPcRunning) {
            if (pcNeedStopQueue.isEmpty()) SystemClock.sleep(50); // idle queue: no busy spin
            if (pcNeedStopQueue.size() > 0) {
                // poll can still return null when another loop drained the queue between the size
                // check and this call.
                PlayerCore stopPc = pcNeedStopQueue.poll();
                if (stopPc == null) {
                    continue;
                }
                // Recording is switched off before the core is stopped.
                if (stopPc.GetIsSnapVideo()) {
                    stopPc.SetSnapVideo(false);
                }
                // A connecting core goes back to the tail of the queue and the loop waits 200 ms.
                // Example: with queue [A connecting, B], B is handled before A is retried. A core
                // that is already stopped is not stopped again.
                if (!PlayerUtils.isConnecting(stopPc)) {
                    if (!PlayerUtils.isStopped(stopPc)){
                        stopPc.Stop();
                    }
                } else {
                    //添加到队列末端，200ms后重新处理
                    pcNeedStopQueue.offer(stopPc);
                    SystemClock.sleep(200);
                }
                LogUtil.debug(new Object[]{"pcNeedStopList.size=" + pcNeedStopQueue.size()});
            }
        }
    }

    /**
     * Inner class, so each task keeps a reference to this presenter while its loop runs.
     */
    public class StopPcTask implements Runnable {

        @Override
        public void run() {
            stopPcLoop();
        }
    }

    /**
     * 停止所有录像
     */
    public void stopAllRecording() {
        // The live player map is iterated on an io thread; each index whose recording was turned
        // off is sent to the main thread to reset its record icon.
        if (getDeviceProvider().getPlayerMap().size() > 0) {
            Observable.create(new ObservableOnSubscribe<Integer>() {
                @Override
                public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                    for (Map.Entry<Integer, PlayerCore> entry : getDeviceProvider().getPlayerMap().entrySet()) {
                        if (PlayerUtils.isSnapVideo(entry.getValue())) {
                            entry.getValue().SetSnapVideo(false);
                            emitter.onNext(entry.getKey());
                        }

                    }
                }
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new BaseObserver<Integer>() {
                        @Override
                        public void onNext(Integer index) {
                            if (isViewAttached()) getView().updateRecordState(index, false);
                        }
                    });

        }
    }

    /**
     * 加到Stop的等待队列中，以延时处理
     *
     * @param pc 添加对象
     */
    @Override
    public void addToStopQueue(PlayerCore pc) {
        // Null cores and cores flagged IsPausing are never queued. Duplicates are not checked, but
        // a core that is already stopped is skipped by the stop loop.
        if (pc == null || pc.IsPausing) {
            return;
        }
        pcNeedStopQueue.offer(pc);
    }

    @Override
    public void onPlayerStateChanged(int playState, int lastState, int pos, boolean snapState, boolean soundState, int frameRate) {

    }

    /**
     * Empty hook that subclasses can override to handle player messages for a position.
     */
    public void onPlayerMessage(int what, int pos) {

    }
}
