/*
 * Presenter for the playback screen. It searches recorded files for each window, starts the player
 * core for a window either on one file or on a time range, and uses play-state events to move the
 * time shaft, finish seeks and go to the next file or stop at the end. It restarts failed windows
 * a limited number of times. Per-window state sits in the device provider's maps keyed by window
 * position: PlayBackInfo, player cores, started and searching flags, retry counts, speeds and
 * ability channels. The static isPictureMode flag turns off play-event handling and the speed
 * menus. Starting a window runs initPlayerAsync, then setupPlayer, then playFile; handleStartEvent
 * then tracks progress.
 */
package com.taltalia.eye.playback.presenter;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TVideoFile;
import com.golite.eye.R;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.PlayBackInfo;
import com.taltalia.eye.executor.ExecutorManager;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.play.ability.state.PlayStateEvent;
import com.taltalia.eye.play.helper.PlayCellUtils;
import com.taltalia.eye.play.presenter.BasePlayPresenter;
import com.taltalia.eye.playback.contract.PlaybackContract;
import com.taltalia.eye.playback.model.entity.PlaybackSpeed;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.config.PlaybackState;
import com.taltalia.eye.publico.model.AbilityChannel;
import com.taltalia.eye.publico.model.SearchParam;
import com.taltalia.eye.service.PlayerUtils;
import com.taltalia.eye.time.DateTimeUtil;
import com.taltalia.eye.time.TimeShaftUtil;
import com.taltalia.eye.utils.DeviceManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Adds playback-only behaviour on top of BasePlayPresenter. It overrides the start, error and
 * play-event hooks and works through both the contract view and a direct PlaybackFragment
 * reference.
 */
public class PlaybackPresenter extends BasePlayPresenter<PlaybackContract.Model, PlaybackContract.View>
        implements PlaybackContract.Presenter {
    /**
     * Direct fragment reference. Window-count changes, startPlay and stopFragmentPlayback call the
     * fragment itself instead of going through getView().
     */
    private PlaybackFragment fragment;

    /**
     * Static, so every presenter instance shares it. When set, handlePlayEvent drops events,
     * handleStartEvent skips error codes, speed queries return early, and refreshSearchParam and
     * jumpToPreview take their picture branches.
     */
    public static boolean isPictureMode = false;

    public PlaybackPresenter(PlaybackContract.Model model, PlaybackContract.View view, PlaybackFragment playbackFragment) {
        super(model, view);
        fragment = playbackFragment;
    }

    /**
     * True until the first picture is shown; PlaybackFragment then rebinds its cell views once.
     */
    private boolean firstLoad = true;

    public boolean isFirstLoad() {
        return firstLoad;
    }

    public void setFirstLoad(boolean firstLoad) {
        this.firstLoad = firstLoad;
    }

    /**
     * The channel picker is opening: the window is marked stopped so picture workers stop; the
     * pick result (or onResume) clears it again.
     */
    public void onChannelSelectStarted() {
        getWindowModel().setStopped(true);
    }

    /**
     * The playback window model reports to the fragment directly; a call here goes the same way.
     */
    @Override
    public void onWindowNumChanged(int oldNum, int newNum, int position, boolean force, boolean autoPlay, int max) {
        fragment.onWindowNumChanged(oldNum, newNum, position, force, autoPlay, max);
    }

    /**
     * Start pass: 2 comes from the play-state loop, whose pending restarts the fragment's 564 poll
     * runs; 0 plays the given window's file again (the bottom menu, a stopped window).
     */
    @Override
    public boolean startPlay(int isSingle, int pos) {
        // A negative position is also ignored. This method returns true on every path, so the
        // caller cannot tell a skipped start from a real one.
        if (isSingle == 2 || pos < 0)
            return true;
        // Clears the stopped mark that onChannelSelectStarted may have set, before the fragment
        // replays the window.
        getWindowModel().setStopped(false);
        fragment.playPosition(false, false, pos);
        return true;
    }

    public PlaybackFragment getFragment(){
        return fragment;
    }

    /**
     * A new PlayBackInfo replaces any earlier one for this position before the search starts. The
     * ability query runs first and its Integer result is not read, so only its success matters.
     * The file search then runs with the same channel object, and both results are delivered on
     * the main thread.
     */
    public void searchPlaybackFiles(final int position, final DeviceInfo device, SearchParam searchParam) {
        // With a null device or search param, nothing is stored and no flag or status changes.
        if (device == null || searchParam == null)
            return;
        final PlayBackInfo info = new PlayBackInfo(searchParam);
        getDeviceProvider().getPlayBackInfos().put(position, info);
        getDeviceProvider().getSearchingFlags().put(position, true);
        PlayCellUtils.cacheCellLayouts(getWindowModel());
        // Status code 1 is the same code playFile shows before a non-retry start.
        handleErrorCode(position, 1);
        // A new channel is registered for this position before the query, so hasAbility and the
        // speed queries read this search's channel.
        final AbilityChannel channel = new AbilityChannel();
        getDeviceProvider().setAbilityChannel(position, channel);
        getModel().queryAbilityState(App.getInstance().getPlayerClient(), device.getPlaynode().connecParams, channel)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Integer>() {
                    @Override
                    public void onNext(Integer result) {
                        // If the presenter is no longer active, the ability result is dropped and
                        // the file search never starts.
                        if (!isActive())
                            return;
                        getModel().searchVideoFiles(device, info, channel).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new BaseObserver<List<TVideoFile>>() {
                                    @Override
                                    public void onNext(List<TVideoFile> videoFiles) {
                                        LogUtil.debug("搜索完成 position " + position + " video file size = " + videoFiles.size());
                                        getDeviceProvider().getSearchingFlags().put(position, false);
                                        // With at least one file, the window is marked started,
                                        // the files are attached to the shared PlayBackInfo, and
                                        // the view restarts the slot.
                                        if (videoFiles.size() > 0) {
                                            getDeviceProvider().startedFlags.put(position, true);
                                            info.setFiles(videoFiles);
                                            if (isViewAttached())
                                                getView().restartSlot(position);
                                        } else {
                                            // With no files, the started flag is cleared. Under
                                            // auto orientation the user gets a toast naming the
                                            // device, code 4 and a cleared time shaft; otherwise
                                            // only code -111 is set. The grid is disabled in both
                                            // cases.
                                            getDeviceProvider().startedFlags.put(position, false);
                                            if (AppState2.isOrientationAuto) {
                                                if (isViewAttached()) {
                                                    String msg = String.format(getContext().getString(R.string.no_result),
                                                            device.getDevicename());
                                                    getView().showToast(msg);
                                                    handleErrorCode(position, 4);
                                                    getView().updateTimeShaft(null, null);
                                                }
                                            } else {
                                                handleErrorCode(position, -111);
                                            }
                                            if (isViewAttached()) {
                                                getView().setGridEnabled(false);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        super.onError(e);
                                        // A failed file search clears the searching flag just as a
                                        // result does, so the window does not stay marked as
                                        // searching.
                                        getDeviceProvider().getSearchingFlags().put(position, false);
                                        handleErrorCode(position, 4);
                                        if (isViewAttached())
                                            getView().showToast(R.string.general_param_error);
                                    }
                                });
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        // A failed ability query ends the same way as a failed file search: flag
                        // cleared, code 4, toast.
                        getDeviceProvider().getSearchingFlags().put(position, false);
                        handleErrorCode(position, 4);
                        if (isViewAttached())
                            getView().showToast(R.string.general_param_error);
                    }
                });
    }

    /**
     * Paths, play model 0, muted audio and a cleared started flag are applied before the view
     * lookup. If fitPreviewImage returns null, the method stops with those changes made but
     * InitParam and playFile not called.
     */
    public void setupPlayer(final int position, final PlayerCore core, final DeviceInfo device, final TVideoFile file) {
        if (device == null)
            return;
        PlayerUtils.applyImagePath(App.getInstance(), core);
        PlayerUtils.applyVideoPath(App.getInstance(), core);
        core.SetPlayModel(0);
        core.CloseAudio();   //默认关闭声音
        getDeviceProvider().getStartedFlags().put(position, false);

        final ImageView view = getView().fitPreviewImage(position);
        if(view == null) {
            return;
        }
        // The connect params get the device's playback stream number put in through DeviceManager,
        // and the same stream is passed alongside them.
        core.InitParam(DeviceManager.getInstance().replaceStreamNo(device.getPlaynode().connecParams,
                device.getPlaybackStream()), device.getPlaybackStream(), view);
        playFile(core, position, file);
    }

    /**
     * The result of ability 64 decides the start call. Without it a file is required and
     * Play(file) is used. With it the file may be null, because PlayTimeFile uses the start and
     * end time stored in the window's PlayBackInfo.
     */
    public void playFile(final PlayerCore core, final int position, final TVideoFile file) {
        final boolean supportPlaybackByTime = getDeviceProvider().hasAbility(position, 64);
        if (!supportPlaybackByTime) {
            if (file == null)
                return;
        }
        // During a retry (count 0 to 9) the status is not reset to 1, so the error state stays on
        // screen while the restart runs.
        if (!isRetrying(position))
            handleErrorCode(position, 1);
        // The start is skipped when the window model is in playback mode or there is no core. The
        // keep-screen-on flag below is still added in those cases.
        if (!getWindowModel().isPlaybackMode() && core != null) {
            // Stop runs on a cached worker thread. The start call is posted back to uiHandler from
            // that worker, so it is queued only after Stop has returned.
            ExecutorManager.getInstance().getCachedExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Only the focused window pushes its stored speed to the view, so a background
                    // window does not change the shown speed menu.
                    if (getWindowModel().getFocusPosition() == position && isViewAttached()) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                getView().applySpeed(getDeviceProvider().getSpeed(position));
                            }
                        });
                    }

                    if (!core.isStop){
                        core.Stop();
                    }
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!supportPlaybackByTime) {
                                core.Play(file);
                            } else {
                                final PlayBackInfo info = getDeviceProvider().getPlayBackInfo(position);
                                // A seek that is pending with target -1 gets its offset set to its
                                // own value again 100 ms later, so PlayBackInfo gets a second
                                // chance to register the seek after the new start.
                                if (info.isSeeking() && info.getSeekTarget() == -1) {
                                    //此处做一次重新seek
                                    uiHandler.postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            LogUtil.logInfo("seek失效，重新seek seek = " + info.getOffset());
                                            info.setOffset(info.getOffset());
                                        }

                                    }, 100);
                                }
                                core.PlayTimeFile(info.getStartTime(), info.getEndTime(), 0);
                            }
                            Log.i("playback", "PLAY supportPlaybackByTime = " + supportPlaybackByTime);
                            // Called after the play or time-range start in both branches.
                            core.SetbCleanLastView(false);
                        }
                    });
                }
            });
        }
        if (isViewAttached()){
            getView().getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * No stored count gives the default -1, so the window is not retrying. Counts 0 to 9 mean
     * retrying and 10 or more mean it is not. For example, after three errors showError has stored
     * 3, so this returns true.
     */
    private boolean isRetrying(int windowNum) {
        int count = getDeviceProvider().getRetryCounts().get(windowNum, -1);
        return count >= 0 && count < 10;
    }


    /**
     * Does nothing unless the core is playing. The offset is in milliseconds and the core seeks in
     * seconds: an offset of 125000 becomes 125. In file mode, a file length of 90000 clamps that
     * seek to 90.
     */
    public void seekTo(PlayerCore core, PlayBackInfo info, long offset, boolean supportPlaybackByTime) {
        if(!PlayerUtils.isPlaying(core))
            return;
        int seek = (int) (offset / 1000);
        int fileAllTime = core.GetFileAllTime_Int();
        LogUtil.debug("seek to " + offset + " fileAllTime=" + fileAllTime);
        //将seek到 超过文件的实际时间 的操作拦截
        if (supportPlaybackByTime || seek <= fileAllTime / 1000) //按时间回放，不需要进行文件时间of秒seek限制
            core.SeekFilePos(seek, 0); //准确seek
        else //重新seek到filealltime
            core.SeekFilePos(fileAllTime / 1000, 0);
        // After the seek is issued the offset is reset: 0 in file mode, -1 in time mode.
        if (!supportPlaybackByTime)
            info.setOffset(0);
        else
            info.setOffset(-1);
    }


    /**
     * Stopping on a worker and then posting setupPlayer to the given handler keeps setup from
     * overlapping the stop. Both the error retry and the next-file path restart through here.
     */
    public void initPlayerAsync(final int position, final Handler handler, final PlayerCore core, final DeviceInfo device, final TVideoFile file) {
        ExecutorManager.getInstance().getCachedExecutor().execute(new Runnable() {
            @Override
            public void run() {
                stopPlayer(core);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setupPlayer(position, core, device, file);
                    }
                });
            }
        });
    }

    @Override
    protected void handleStartEvent(PlayStateEvent event) {
        super.handleStartEvent(event);
        // Live mode gets only the base handling.
        if (getWindowModel().isLiveMode())
            return;
        if (!isPictureMode) {
            handleErrorCode(event.getPosition(), event.getPlayState());
        }
        // This flag is consumed once: it is cleared after hiding the fragment.
        if (AppState2.mobileDataRefused) {
            if (!getWindowModel().isPlaybackMode())
                stopFragmentPlayback(false, true);
            AppState2.mobileDataRefused = false;
        }
        final int position = event.getPosition();
        // The info, core, ability and speed for the event's window are all read before the null
        // check. A missing info or core ends handling here.
        final PlayBackInfo info = getDeviceProvider().getPlayBackInfos().get(position);
        final PlayerCore core = getDeviceProvider().getPlayerMap().get(position);
        final boolean supportPlaybackByTime = getDeviceProvider().hasAbility(position, 64);
        final PlaybackSpeed speed = getDeviceProvider().getSpeed(position);
        if (info == null || core == null)
            return;
        // Progress is handled only for camera player states 2 and 10, a pausing core, or camera
        // state 4 while the player state is not 4. Other states are ignored.
        if (core.PlayCoreGetCameraPlayerState() == 2 || core.PlayCoreGetCameraPlayerState() == 10
                || core.IsPausing
                || (core.PlayCoreGetCameraPlayerState() == 4 && core.GetPlayerState()!= 4)) {
            final long currentOffset = info.getOffset();
            final boolean needSeek = info.isSeeking();
            final long seekTarget = info.getSeekTarget();
            // The time shaft follows only the focused window, and only when no seek is pending and
            // the window model is not in playback mode.
            if ((position == getWindowModel().getFocusPosition() && !needSeek && !getWindowModel().isPlaybackMode())) {
                if (!supportPlaybackByTime) {
                    // File mode: shaft time is the file start plus the current play time in
                    // milliseconds. For example, a file starting at 10:00:00 with 30000 played
                    // shows 10:00:30. In the camera-state-4 case the file end is used as the base
                    // instead.
                    TVideoFile file = info.getCurrentFile();
                    if (file != null) {
                        int cur = core.GetCurrentPlayTime_Int();
                        Calendar calendar = TimeShaftUtil.toStartCalendar(file);
                        Calendar calendar2 = (core.PlayCoreGetCameraPlayerState() == 4
                                && core.GetPlayerState()!= 4)?TimeShaftUtil.toEndCalendar(file):calendar;
                        long timeInMillis = calendar2.getTimeInMillis();
                        calendar2.setTimeInMillis(timeInMillis + cur);
                        if(isViewAttached())
                            getView().updateTimeShaft(info.getTimeRegions(),calendar2);
                    }
                } else {
                    //cur是回放文件时间 从1970走掉的总时间,负责更新播放时间到时间轴
                    long curTime = core.GetCurrentTime_Int() * 1000l;
                    // A zero time from the core is skipped, so the shaft is not moved to the
                    // epoch.
                    if (curTime != 0 && isViewAttached()) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTimeInMillis(curTime);
                        getView().updateTimeShaft(info.getTimeRegions(),calendar);
                    }
                }
            }

            // The camera-state-4 case stops after the shaft update, with no seek, progress or end
            // handling.
            if (core.PlayCoreGetCameraPlayerState() == 4 && core.GetPlayerState() != 4 ){
                return;
            }
            int pcCurrentPlayTime = core.GetCurrentPlayTime_Int(); //文件时间
            if (!supportPlaybackByTime) {
                if (info.isSeeking()) {    //视频正在seek
                    // A positive seek target issues the seek to the stored offset and moves the
                    // shaft to the current file's start plus that offset, with the flag set.
                    if (seekTarget > 0 ) {    //视频seek的目标值
                        LogUtil.logInfo("test seek before pc.GetCurrentPlayTime()=" + pcCurrentPlayTime);
                        seekTo(core, info, currentOffset, supportPlaybackByTime);
                        LogUtil.logInfo("test seek after pc.GetCurrentPlayTime()=" + pcCurrentPlayTime);
                        long star = TimeShaftUtil.toStartCalendar(info.getFiles().get(info.getFileIndex())).getTimeInMillis();
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(star + currentOffset);
                        if(isViewAttached())
                            getView().updateTimeShaftWithFlag(info.getTimeRegions(),cal,true);
                    }
                    // The seek counts as done once play time reaches the offset. For example, an
                    // offset of 60000 and play time of 61000 clears it.
                    if (pcCurrentPlayTime >= currentOffset) {
                        info.setSeeking(false);
                    }
                } else {
                    info.setCurrentTime(pcCurrentPlayTime);
                }

                // End of file is found by exact equality of play time and file length. The next
                // file goes through initPlayerAsync on uiHandler; after the last file the core is
                // closed and the device is marked stopped.
                if (pcCurrentPlayTime == core.GetFileAllTime_Int()) { //文件时间走到头
                    if (info.hasNextFile()) {
                        LogUtil.logInfo("PLAY NEXT VIDEO");
                        info.setSeeking(false);
                        info.setCurrentTime(0);
                        initPlayerAsync(position, uiHandler, core, getDeviceProvider().getDeviceMap().get(position), info.getNextFile());
                    } else { //回放结束
                        closePlayer(core);
                        setStopFlag(position, true);
                        info.setSeeking(false);
                    }
                }
            } else {
                // Time mode is handled only while PlayerUtils reports the core as playing.
                if(PlayerUtils.isPlaying(core)) {//暂停状态
                    //直接做seek  需要计算时间偏移
                    long startMillis = DateTimeUtil.toMillis(info.getStartTime());
                    long endMillis = DateTimeUtil.toMillis(info.getEndTime());
                    long curTime = core.GetCurrentTime_Int() * (1000l);
                    // Play time is measured from the range start. A start of 12:00:00 and a
                    // current time of 12:05:00 give 300000 ms, cast to int.
                    pcCurrentPlayTime = (int)(curTime - startMillis);
                    if (info.isSeeking()) {
                        // Here the seek is issued when the target is above -1, so a target of 0
                        // also seeks, unlike the file branch.
                        if (seekTarget > -1) {
                            LogUtil.logInfo("test seek before pc.GetCurrentPlayTime() = " + pcCurrentPlayTime + ", currentOffset = " + currentOffset);
                            seekTo(core, info, currentOffset, supportPlaybackByTime);
                            LogUtil.logInfo("test seek after pc.GetCurrentPlayTime() = " + pcCurrentPlayTime + ", currentOffset = " + currentOffset);
                        }
                        // Speed mode -2 flips the completion test. Otherwise the seek ends when
                        // play time reaches the offset; in mode -2 it ends when play time falls to
                        // or below it.
                        if (speed.getMode() != -2) { //不是倒放
                            if (pcCurrentPlayTime >= currentOffset) {
                                info.setSeeking(false);
                            }
                        } else { //倒放
                            if (pcCurrentPlayTime <= currentOffset) {
                                info.setSeeking(false);
                            }
                        }
                    } else {
                        info.setCurrentTime(pcCurrentPlayTime);
                    }
                    // The range ends at or after the end time, or, in mode -2, at or before the
                    // start time. Either end closes the core, marks the device stopped, clears
                    // seeking, resets the retry count and reapplies the speed in the view.
                    if (speed.getMode() != -2) { //不是倒放
                        if (curTime >= endMillis) {
                            closePlayer(core);
                            setStopFlag(position, true);
                            info.setSeeking(false);
                            getDeviceProvider().resetRetryCount(position);
                            if (isViewAttached())
                                getView().applySpeed(getDeviceProvider().getSpeed(position));

                        }
                    } else { //倒放
                        if (curTime <= startMillis) {
                            closePlayer(core);
                            setStopFlag(position, true);
                            info.setSeeking(false);
                            getDeviceProvider().resetRetryCount(position);
                            if (isViewAttached())
                                getView().applySpeed(getDeviceProvider().getSpeed(position));
                        }
                    }
                }
            }
         }
    }
    /**
     * Does nothing when no device is stored for the position. showError reads this flag to decide
     * whether to retry.
     */
    private void setStopFlag(int position, boolean isStop) {
        DeviceInfo info = getDeviceProvider().getDeviceMap().get(position);
        if (info != null)
            info.setStop(isStop);
    }
    /**
     * For the focused window, a pending seek is marked and the offset set again, so the next start
     * event takes the seek branch toward the same point. The shaft is cleared and the speed is
     * reapplied.
     */
    @Override
    protected void showError(int position, boolean reconnect) {
        super.showError(position, reconnect);
        if (position == getWindowModel().getFocusPosition()) {
            PlayBackInfo info = getDeviceProvider().getPlayBackInfos().get(position);
            if (info != null) {
                info.setSeeking(true);
                info.setOffset(info.getOffset());
            }
            if (isViewAttached())
                getView().updateTimeShaft(null, null);
        }

        if (position == getWindowModel().getFocusPosition()) {
            if (isViewAttached())
                getView().applySpeed(getDeviceProvider().getSpeed(position));
        }
        if (reconnect) {
            // A missing count reads as 0, so the first error always tries a restart. Retries
            // happen only while the device is not marked stopped and a core exists.
            int retryCount = getDeviceProvider().getRetryCounts().get(position, 0);
            final PlayerCore core = getDeviceProvider().getPlayerMap().get(position);
            LogUtil.logInfo("globalPos=" + position + ";retryCount=" + retryCount);
            DeviceInfo deviceInfo = getDeviceProvider().getDeviceMap().get(position);
            if (deviceInfo != null && !deviceInfo.isStop()) {
                if (core != null) {
                    // Restarts run only when the stored count is 0, 3, 6 or 9, so at most four
                    // restarts are attempted. The count still rises on every error, which stops
                    // further restarts past 9 and makes isRetrying return false from 10 on.
                    if (retryCount % 3 == 0 && retryCount < 10) {
                        PlayBackInfo info = getDeviceProvider().getPlayBackInfos().get(position);
                        TVideoFile file = info != null ? info.getCurrentFile() : null;
                        // Snap video is turned off on the core before the restart goes through
                        // initPlayerAsync.
                        core.SetSnapVideo(false);
                        initPlayerAsync(position, uiHandler, core, deviceInfo, file);
                    }
                    // The count rises after any restart. For example, counts 0, 1, 2 and 3 on
                    // successive errors restart on the first and fourth, storing 1, 2, 3 and 4.
                    getDeviceProvider().getRetryCounts().put(position, ++retryCount);
                }
            }
        }
    }

    @Override
    public void showPlayerView(int position) {
        super.showPlayerView(position);
        // Once the focused window shows its picture, the bottom menu is hidden.
        if (position == getWindowModel().getFocusPosition() && isViewAttached())
            getView().setBottomMenuVisible(false);
    }

    @Override
    public void handlePlayEvent(PlayStateEvent event) {
        // In picture mode the base play-event handling is skipped entirely.
        if (!isPictureMode) {
            super.handlePlayEvent(event);
        }
    }

    @Override
    public boolean isCellPlaying(int cellIndex, int windowMode) {
        // A different cell updates the current index and mode, asks the view to move the player
        // from the previous cell, and returns true. The same cell changes nothing and returns
        // false.
        int previousIndex = getWindowModel().getPreviousIndex();
        if (previousIndex != cellIndex) {
            getWindowModel().setCurrentIndex(cellIndex);
            getWindowModel().setCurrentMode(windowMode);
            if (isViewAttached())
                getView().setCellPlayer(previousIndex, cellIndex);
            return true;
        }
        return false;
    }

    /**
     * Chooses whether the focused cell's stored search params are shown as they are or replaced by
     * defaults first. Nothing happens when no fragment is set.
     */
    public void refreshSearchParam(int currentIndex, boolean noPlayBack) {
        if(getFragment() == null){
            return;
        }
        if(isPictureMode) {
            // Inside this branch isPictureMode is true, so the stored params are shown unchanged.
            if (PlaybackFragment.loadedMap.get(currentIndex) || isPictureMode) {
                if(isViewAttached())
                    getView().showSearchParam(getDeviceProvider().getSearchParams().get(currentIndex));
            } else {
                getDeviceProvider().getSearchParams().put(currentIndex, SearchParam.getDefaultInstance());
                if(isViewAttached())
                    getView().showSearchParam(getDeviceProvider().getSearchParams().get(currentIndex));
            }
        }else {
            final PlayerCore pc = getDeviceProvider().getPlayerMap().get(currentIndex);
            // This reads as (core exists and is playing or paused) or noPlayBack. Only then are
            // the stored search params kept; otherwise they are replaced by defaults.
            if (pc != null && (PlayerUtils.isPlaying(pc) || PlayerUtils.isPaused(pc)) || noPlayBack) {
                if(isViewAttached())
                    getView().showSearchParam(getDeviceProvider().getSearchParams().get(currentIndex));
            } else {
                getDeviceProvider().getSearchParams().put(currentIndex, SearchParam.getDefaultInstance());
                if(isViewAttached())
                    getView().showSearchParam(getDeviceProvider().getSearchParams().get(currentIndex));
            }
        }
    }

    /**
     * Queries ability values 32 and 64 on the focused window's core, with its stored channel.
     * handleForwardSpeedResult then handles the result.
     */
    public void queryForwardSpeeds() {
        // Speed queries are skipped in picture mode, or when nothing is playing and audio is
        // off.
        if(!speedMenusAllowed() || (!isPlaying() && !isPlayerPaused()))
            return;
        int currentIndex = getWindowModel().getFocusPosition();
        getModel().queryAbilityStateOnCore(getPlayerCore(), getDeviceProvider().getAbilityChannel(currentIndex),
                32, 64).subscribe(new BaseObserver<Integer>() {
            @Override
            public void onNext(Integer result) {
                handleForwardSpeedResult(currentIndex, result);
            }
        });
    }

    /**
     * Result 1 opens the forward menu with the model's speeds and the window's current speed.
     * Results 2 and 3 show toasts; any other result, or a detached view, does nothing.
     */
    final void handleForwardSpeedResult(int currentIndex, int result) {
        if (!isViewAttached())
            return;
        switch (result) {
            case 1:
                getView().showForwardSpeeds(getModel().getSpeeds(), getDeviceProvider().getSpeed(currentIndex));
                break;
            case 2: //不支持速度控制
                getView().showToast(R.string.playback_no_support_speed_ctrl);
                break;
            case 3:
                getView().showToast(R.string.general_query_dev_info_fail);
                break;
            default:
                break;
        }
    }

    /**
     * Same gate and query as queryForwardSpeeds, with the result going to the rewind handler.
     */
    public void queryRewindSpeeds() {
        if(!speedMenusAllowed() || (!isPlaying() && !isPlayerPaused()))
            return;
        int currentIndex = getWindowModel().getFocusPosition();
        getModel().queryAbilityStateOnCore(getPlayerCore(), getDeviceProvider().getAbilityChannel(currentIndex),
                32, 64)
                .subscribe(new BaseObserver<Integer>() {
                    @Override
                    public void onNext(Integer result) {
                        handleRewindSpeedResult(currentIndex, result);
                    }
                });
    }

    /**
     * Same result handling as the forward case, except the list comes from getSpeedsWithNormal.
     * Results other than 1, 2 and 3 fall out of the switch unhandled.
     */
    final void handleRewindSpeedResult(int currentIndex, int result) {
        if (!isViewAttached())
            return;

        switch (result) {
            case 1: {
                getView().showRewindSpeeds(getModel().getSpeedsWithNormal(App.getInstance()), getDeviceProvider().getSpeed(currentIndex));
                break;
            }
            case 2: { //不支持速度控制
                getView().showToast(R.string.playback_no_support_speed_ctrl);
                break;
            }
            case 3: {
                getView().showToast(R.string.general_query_dev_info_fail);
                break;
            }
        }
    }

    public void jumpToPreview() {
        // With the return flag set, both flags are cleared, the activity switches to
        // PreviewFragment, and the drawer is enabled again.
        if (AppState.returnToPreview) {
            AppState.returnToPreview = false;
            PlaybackState.openedFromPreview = false;
            if(isViewAttached() && getView().getActivity() instanceof MainActivity) {
                ((MainActivity) getView().getActivity()).switchFragment("PreviewFragment");
                ((MainActivity) getView().getActivity()).switchFragment("PreviewFragment");
                ((MainActivity) getView().getActivity()).setDrawerEnabled(true);
            }
        } else if ((isPictureMode && PlaybackFragment.loadedMap.get(getWindowModel().getFocusPosition()))
                || (!isPictureMode && (isPlaying() || isPlayerPaused()))) {
            AppState.previewFromPlayback = true;
            ArrayList<DeviceInfo> devs = new ArrayList<>();
            // The focused device is cloned so the preview gets its own copy. The list handed over
            // holds at most one device.
            DeviceInfo device = getDeviceProvider().getDeviceMap().get(getWindowModel().getFocusPosition()).clone();
            if(device != null){
                devs.add(device);
            }
            Fragment previewFragment = new PreviewFragment();
            Bundle args = new Bundle();
            args.putSerializable("devicelist", devs);
            previewFragment.setArguments(args);
            // The pending flag is set before the switch. The drawer is then disabled while the
            // preview is shown.
            AppState.previewFragmentPending = true;
            if(isViewAttached() && getView().getActivity() instanceof MainActivity) {
                ((MainActivity) getView().getActivity()).switchToPreview(previewFragment);
                ((MainActivity) getView().getActivity()).setDrawerEnabled(false);
            }
        }
    }

    /**
     * A missing core or speed gives a failure toast and closes the forward popup. A speed equal to
     * the stored one returns with no loading shown. Otherwise the change is sent and the result
     * comes back on the main thread.
     */
    public void applyForwardSpeed(final PlaybackSpeed speed) {
        PlayerCore playerCore = getPlayerCore();
        if (playerCore == null || speed == null) {
            if(isViewAttached()){
                getView().showToast(R.string.general_setup_fail);
                getView().dismissForwardPopup();
            }
            return;
        }
        //没有发生变化
        if (speed.isSameSpeed(getDeviceProvider().getSpeed(getWindowModel().getFocusPosition()))) {
            return;
        }
        if(isViewAttached()){
            getView().showLoading();
        }
        getModel().setPlaybackSpeed(playerCore, speed.getMode(), speed.getFactor())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Integer>() {
                    @Override
                    public void onNext(Integer result) {
                        onForwardSpeedResult(result, speed);
                    }
                });
    }

    /**
     * Only result 0 counts as success. The focus position is read when the result arrives, and the
     * new speed is stored under it. Any other code is appended to the failure toast and closes the
     * popup.
     */
    private void onForwardSpeedResult(Integer result, PlaybackSpeed speed) {
        if (result == 0) {
            int currentIndex = getWindowModel().getFocusPosition();
            getDeviceProvider().setSpeed(currentIndex, speed);
            if(isViewAttached()){
                getView().hideLoading();
                getView().showToast(R.string.general_setup_succeed);
                getView().onForwardSpeedSelected(speed);
            }
        } else {
            if(isViewAttached()){
                getView().hideLoading();
                getView().showToast(getContext().getString(R.string.general_setup_fail) + ",code = " + result);
                getView().dismissForwardPopup();
            }
        }
    }

    /**
     * Mirrors applyForwardSpeed, but failures close the rewind popup.
     */
    public void applyRewindSpeed(final PlaybackSpeed speed) {
        PlayerCore playerCore = getPlayerCore();
        if (playerCore == null || speed == null) {
            if(isViewAttached()){
                getView().showToast(R.string.general_setup_fail);
                getView().dismissRewindPopup();
            }
            return;
        }
        //没有发生变化
        if (speed.isSameSpeed(getDeviceProvider().getSpeed(getWindowModel().getFocusPosition()))) {
            return;
        }
        if(isViewAttached()){
            getView().showLoading();
        }
        getModel().setPlaybackSpeed(playerCore, speed.getMode(), speed.getFactor())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Integer>() {
                    @Override
                    public void onNext(Integer result) {
                        onRewindSpeedResult(result, speed);
                    }
                });
    }

    /**
     * Mirrors onForwardSpeedResult, but reports to the rewind selection and popup.
     */
    private void onRewindSpeedResult(Integer result, PlaybackSpeed speed) {
        if (result == 0) {
            int currentIndex = getWindowModel().getFocusPosition();
            getDeviceProvider().setSpeed(currentIndex, speed);
            if(isViewAttached()){
                getView().hideLoading();
                getView().showToast(R.string.general_setup_succeed);
                getView().onRewindSpeedSelected(speed);
            }
        } else {
            if(isViewAttached()){
                getView().hideLoading();
                getView().showToast(getContext().getString(R.string.general_setup_fail) + ",code = " + result);
                getView().dismissRewindPopup();
            }
        }
    }

    /**
     * True unless the app is in picture mode.
     */
    private boolean speedMenusAllowed() {
        return !isPictureMode;
    }

    /**
     * Runs only while the view is attached. It hands both flags straight to the fragment, as
     * handleStartEvent does when mobile data was refused.
     */
    public void stopFragmentPlayback(boolean needReplay, boolean stopAll) {
        if(isViewAttached()){
            fragment.stopPlayback(needReplay, stopAll);
        }
    }
}
