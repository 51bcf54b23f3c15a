/*
 * Plays a local video file through PlayerCore and keeps the view's progress, play state and sound
 * state in step. playFile starts playback after the permission check and reads the total length
 * from the MP4 info. startProgressTimer then polls the position every second and ends playback
 * once the position reaches that length. Seeking takes two calls: requestSeek freezes progress
 * updates and stores a target, and applySeek performs it and clears the flag. pauseForBackground
 * and resumeAfterBackground pair through the inherited playing flag.
 */
package com.taltalia.eye.file.presenter;

import android.text.TextUtils;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TMp4FileInfo;
import com.golite.eye.R;
import com.qing.mvpart.util.AndPermissionUtils;
import com.qing.mvpart.util.DateUtil;
import com.taltalia.eye.file.contract.PlayerContract;
import com.taltalia.eye.player.base.PlayerPresenter;
import com.taltalia.eye.service.PlayerUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class VideoPresenterImpl extends PlayerPresenter<PlayerContract.PlayerCheckModel, PlayerContract.PlayerView> implements PlayerContract.PlayerBasePresenter {

    private TMp4FileInfo fileInfo;
    /**
     * Both are whole seconds. totalSeconds stays 0 until playFile reads the file info, and
     * currentSeconds holds the latest value polled by the timer.
     */
    private int totalSeconds, currentSeconds;
    /**
     * While seekPending is true the timer stops pushing progress, so the dragged seek bar is not
     * pulled back. seekTarget is the position, in seconds, that applySeek will use.
     */
    private boolean seekPending = false;
    private int seekTarget = 0;
    private Disposable timerDisposable;

    public VideoPresenterImpl(PlayerContract.PlayerCheckModel model, PlayerContract.PlayerView view) {
        super(model, view);
        // The player is created at construction, so it already exists when playFile or the toggles
        // are first called.
        initPlayer();
    }

    public void initPlayer() {
        // Points the player at the same picture and video folders that FileDataSource scans.
        player = new PlayerCore(getContext(), 100);
        player.SetAlbumPath(PlayerUtils.getImagePath(getContext()));
        player.SetVideoPath(PlayerUtils.getVideoPath(getContext()));
    }

    public void playFile(final String path, final ImageView imageView) {
        if (TextUtils.isEmpty(path)) return;
        AndPermissionUtils.requestPermission(getView().getActivity(),
                new AndPermissionUtils.SimpleRequestPermission(getView().getActivity()) {
                    @Override
                    public void onGranted() {
                        // Playback starts before the length is known. If GetMp4FileInfo returns
                        // null, totalSeconds keeps its old value and the view gets neither a
                        // duration nor a play state.
                        player.InitParam(path, 0, imageView);
                        player.Play();

                        fileInfo = player.GetMp4FileInfo(path);
                        if (fileInfo != null) {
                            // Milliseconds become whole seconds by truncation: 65,500 gives 65.
                            totalSeconds = fileInfo.totaltime / 1000;
                            String total = DateUtil.formatDuration(totalSeconds);
                            if (isViewAttached()) {
                                getView().showDuration(totalSeconds, total);
                                getView().setPlaying(true);
                            }
                        }
                    }
                });
    }

    public void startProgressTimer() {
        // Rx写的定时器
        Observable.interval(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        getDisposables().add(d);
                        timerDisposable = d;
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Long number) {
                        updateProgress(number);
                    }

                    public void updateProgress(Long number) {
                        if (player == null) return;
                        // The polled position is truncated to seconds, and the check below keeps
                        // negative readings off the view.
                        currentSeconds = player.GetCurrentPlayTime_Int() / 1000;
                        String current = DateUtil.formatDuration(currentSeconds);
                        if (!seekPending && currentSeconds >= 0) {
                            if (isViewAttached()) {
                                getView().showProgress(currentSeconds, current);
                            }
                        }

                        //结束播放
                        if (totalSeconds > 0 && currentSeconds >= totalSeconds){
                            // A tick that skips the final second still ends playback. Until the length
                            // is known (totalSeconds 0, e.g. while the permission dialog is open) nothing closes.
                            removeDisposable(timerDisposable); //移除定时器
                            closePlayer(player); //关闭Player
                            if (isViewAttached()) {
                                getView().onPlayEnd();
                            }
                        }

                    }
                });
    }

    public void snapPicture() {
        AndPermissionUtils.requestPermission(getView().getActivity(),
                new AndPermissionUtils.SimpleRequestPermission(getView().getActivity()) {
                    @Override
                    public void onGranted() {
                        // A snapshot is requested only when the model reports one of its two
                        // states, and the toast is shown right after the flag is set.
                        if (getModel().isPlayable(player)
                                || getModel().isPlaying(player)) {
                            player.SetSnapPicture(true);
                            getView().showToast(R.string.pic_saved);
                        }
                    }
                });
    }

    public void togglePlayPause() {
        if (player == null) return;
        // When the model reports state code 1 the player is paused, and in any other state it is
        // resumed. The view's play state follows either way.
        if (getModel().isPlayable(player)) {
            player.Pause();
            getView().setPlaying(false);
        } else {
            player.Resume();
            getView().setPlaying(true);
        }
    }

    public void toggleAudio() {
        if (player == null) return;
        // The audio toggle reports its state through setSoundOn.
        if (player.GetIsVoicePause()) {
            player.OpenAudio();
            getView().setSoundOn(true);
        } else {
            player.CloseAudio();
            getView().setSoundOn(false);
        }
    }

    public void requestSeek(int progress) {
        // Called while the bar is dragged; nothing reaches the player until applySeek runs.
        seekPending = true;
        seekTarget = progress;
    }

    public void applySeek() {
        // Example: at 40 s, a target of 25 goes back with flag 0. In an 80 s file, a target of 90
        // goes forward with flag 1 and is clamped to 80.
        if (seekPending) {
            // A target equal to currentSeconds seeks forward to the start of that second, so
            // seekPending is cleared on every release.
            if (seekTarget < currentSeconds) {
                seekBackward(seekTarget);
            } else {
                seekForward(seekTarget);
            }
        }
    }

    private void seekBackward(int targetSeconds) {
        if (targetSeconds < 0) {
            targetSeconds = 0;
        }
        if (player == null) return;
        player.SeekFilePos(targetSeconds, 0);
        //重置状态
        seekPending = false;
        seekTarget = 0;
    }

    private void seekForward(int targetSeconds) {
        // Clamped at totalSeconds, so while the length is unknown (0), every forward seek goes to
        // 0.
        if (targetSeconds > totalSeconds) {
            targetSeconds = totalSeconds;
        }
        if (player == null) return;
        player.SeekFilePos(targetSeconds, 1);
        //重置状态
        seekPending = false;
        seekTarget = 0;
    }

    public void pauseForBackground(PlayerCore player) {
        if (player == null) return;
        // Pauses only when PlayerUtils.isPlaying reports true. playing records that for
        // resumeAfterBackground.
        if (PlayerUtils.isPlaying(player)) {
            playing = true;
            pausePlayer(player);
            if (isViewAttached()) {
                getView().setPlaying(false);
            }
        } else {
            playing = false;
        }
    }

    public void resumeAfterBackground(PlayerCore player) {
        if (player == null) return;
        // Resumes only if pauseForBackground set playing and PlayerUtils.isPaused reports true.
        // The argument is only null-checked; this.player is the one resumed.
        if (PlayerUtils.isPaused(player) && playing) {
            resumePlayer(this.player);
            playing = false;
            if (isViewAttached()) {
                getView().setPlaying(true);
            }
        }
    }
}
