/*
 * Base presenter that holds one PlayerCore and passes stop, pause, resume and state checks to
 * PlayerUtils or to the core. Methods that take a player argument act on that argument. isPlaying,
 * isPlayerStopped, isPlayerPaused and controlPtz use the field set by setPlayerCore.
 */
package com.taltalia.eye.player.base;

import com.Player.Core.PlayerCore;
import com.qing.mvpart.mvp.BasePresenter;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.executor.ExecutorManager;
import com.taltalia.eye.contract.PlayerContract;
import com.taltalia.eye.service.PlayerUtils;
import com.taltalia.eye.publico.util.UserManager;

import io.reactivex.Observable;

/**
 * 需要对播放器进行操作的Presenter
 */
public abstract class PlayerPresenter<M extends PlayerContract.Model, V extends PlayerContract.View> extends BasePresenter<M, V>
        implements PlayerContract.Presenter {
    /**
     * Player this presenter controls; set through setPlayerCore and read by getPlayerCore and
     * controlPtz.
     */
    protected PlayerCore player;
    protected boolean playing = false;
    public PlayerPresenter(M baseView, V v) {
        super(baseView, v);
    }

    @Override
    public PlayerCore getPlayerCore() {
        return player;
    }

    @Override
    public void setPlayerCore(PlayerCore player) {
        this.player = player;
    }

    /**
     * Starts the stop through PlayerUtils.stopAsync and returns without waiting for its result.
     */
    public void closePlayer(PlayerCore player) {
        PlayerUtils.stopAsync(player);
    }

    @Override
    public Observable<Boolean> stopPlayer(PlayerCore player, boolean sync) {
        // Both the player and the sync flag are passed unchanged to PlayerUtils.stopObservable.
        return PlayerUtils.stopObservable(player, sync);
    }

    public void stopPlayer(PlayerCore player) {
        PlayerUtils.stop(player);
    }

    public void pausePlayer(PlayerCore player) {
        if(player == null) return;
        player.Pause();
    }

    public void resumePlayer(PlayerCore player) {
        if(player == null) return;
        player.Resume();
    }

    public boolean isPlaying() {
        return PlayerUtils.isPlaying(player);
    }

    public boolean isPlayerStopped() {
        return PlayerUtils.isStopped(player);
    }

    public boolean isPlayerPaused() {
        return PlayerUtils.isPaused(player);
    }

    public void stopSnapVideo(PlayerCore player) {
        if (player != null && player.GetIsSnapVideo()) {
            player.SetSnapVideo(false);
        }
    }

    public void stopPptAudio(PlayerCore player) {
        // The stop runs on the cached executor, not on the caller's thread; the null and PPT
        // checks also run there.
        ExecutorManager.getInstance().getCachedExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (player != null && player.GetIsPPT()) player.StopPPTAudio();
            }
        });
    }

    public void controlPtz(byte control) {
        // PTZ commands go out only while the held player is playing, with the step size taken from
        // UserManager.
        if (isPlaying()) {
            LogUtil.log("发送云台命令：" + control);
            getPlayerCore().SetPtz(control, UserManager.getInstance().getPtzStep());
        }
    }
}
