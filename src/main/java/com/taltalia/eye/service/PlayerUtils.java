/*
 * Static helpers around PlayerCore: storage paths for snapshots, recordings and per-device channel
 * folders, state checks, and stop, stream and audio control. Each state check reads one of two
 * state sources chosen by ServerType. isIdle combines ready and stopped, so the stop helpers do
 * nothing on an idle player. Stop, stream control and audio open/close calls run on a shared,
 * lazily created cached thread pool, or on the RxJava io scheduler for stopObservable. Most
 * helpers ignore a null player and return false or null.
 */
package com.taltalia.eye.service;

import android.content.Context;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDevNodeInfor;
import com.golite.eye.R;
import com.qing.mvpart.util.FileUtils;
import com.qing.mvpart.util.StorageUtils;
import com.taltalia.eye.preview.model.PreviewModel;
import com.taltalia.eye.state.PlayerStateChecker;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayerUtils {

    /**
     * Created on the first getExecutor call; every async helper in this class submits to it.
     */
    private static ExecutorService executor;

    public static ExecutorService getExecutor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        return executor;
    }

    /**
     * Each path is root path + app name string + fixed subfolder, ending in a slash; the image and
     * video paths differ only in the subfolder.
     */
    public static String getImagePath(Context context) {
        return StorageUtils.getRootPath()
                + context.getString(R.string.app_name)
                + "/image/";
    }

    public static void applyImagePath(Context context, PlayerCore player) {
        if (player == null) return;
        player.SetAlbumPath(getImagePath(context));
    }

    public static String getVideoPath(Context context) {
        return StorageUtils.getRootPath()
                + context.getString(R.string.app_name)
                + "/video/";
    }

    public static void applyVideoPath(Context context, PlayerCore player) {
        if (player == null) return;
        player.SetVideoPath(getVideoPath(context));
    }

    /**
     * name becomes one path segment followed by File.separator, so name cam1 gives root + app name
     * + /.channels/cam1/.
     */
    public static String getChannelPath(Context context, String name) {
        return StorageUtils.getRootPath()
                + context.getString(R.string.app_name)
                + "/.channels/"
                + name + File.separator;
    }

    /**
     * The device folder is created before the player gets it. It replaces the album path, so later
     * snapshots go to that device's folder instead of the image folder.
     */
    public static void applyChannelPath(Context context, String devId, PlayerCore player) {
        if (player == null) return;
        FileUtils.createDir(getChannelPath(context, devId));
        player.SetAlbumPath(getChannelPath(context, devId));
    }

    public static boolean isReady(PlayerCore player) {
        if (player == null) return false;
        // ServerType 100 reads GetPlayerState, other types read the camera state, and the codes
        // differ: playing is 1 versus 2, and stopped is 2 versus 4.
        if (player.ServerType == 100) {
            return player.GetPlayerState() == 0;
        } else {
            return player.PlayCoreGetCameraPlayerState() == 0;
        }
    }

    public static boolean isPlaying(PlayerCore player) {
        if (player == null) return false;
        if (player.ServerType == 100) {
            return player.GetPlayerState() == 1;
        } else {
            return player.PlayCoreGetCameraPlayerState() == 2;
        }
    }

    /**
     * Paused is 6 in both state sources.
     */
    public static boolean isPaused(PlayerCore player) {
        if (player == null) return false;
        if (player.ServerType == 100) {
            return player.GetPlayerState() == 6;
        } else {
            return player.PlayCoreGetCameraPlayerState() == 6;
        }
    }

    /**
     * Reads only the camera state, whatever ServerType is; 1 counts as connecting here.
     */
    public static boolean isConnecting(PlayerCore player) {
        return player != null && player.PlayCoreGetCameraPlayerState() == 1;
    }

    public static boolean isStopped(PlayerCore player) {
        if (player == null) return false;
        if (player.ServerType == 100) {
            return player.GetPlayerState() == 2;
        } else {
            return player.PlayCoreGetCameraPlayerState() == 4;
        }
    }

    /**
     * The stop helpers use this to skip players that are already idle.
     */
    public static boolean isIdle(PlayerCore player) {
        return isReady(player) || isStopped(player);
    }

    public static boolean isSnapVideo(PlayerCore player) {
        return player != null && player.GetIsSnapVideo();
    }

    /**
     * Queues nothing when the player is null or idle; otherwise stop runs on the executor and
     * checks idleness again on that thread.
     */
    public static void stopAsync(final PlayerCore player) {
        if (player == null) return;
        if (isIdle(player)) return;
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                stop(player);
            }
        });
    }

    /**
     * 停止播放
     *
     * @param player:需要停止播放的PlayerCore实例
     */
    public static void stopPlayer(PlayerCore player, boolean needResetLastView) {
        if (player == null) return;
        if (isIdle(player)) return;

        // With false, the last-view flag is left as it was before Stop.
        if (needResetLastView) {
            player.SetbCleanLastView(true);
        }
        player.Stop();
    }

    public static void stop(PlayerCore player) {
        stopPlayer(player, false);
    }

    /**
     * Stops on an io thread, then emits isIdle as read after stopping, on the main thread: one
     * value, then completion.
     */
    public static Observable<Boolean> stopObservable(final PlayerCore player, final boolean needResetLastView) {
        return Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                // When the player is already idle, stopPlayer returns at once and true is emitted.
                stopPlayer(player, needResetLastView);
                emitter.onNext(isIdle(player));
                emitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Differs from stopStreamAsync only in the first argument, 1 here and 0 there; neither method
     * checks player state first.
     */
    public static void startStreamAsync(final PlayerCore player) {
        if (player == null) return;
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                player.PlayCtrlMediaStream(1, 1);
            }
        });
    }

    public static void stopStreamAsync(final PlayerCore player) {
        if (player == null) return;
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                player.PlayCtrlMediaStream(0, 1);
            }
        });
    }

    public static void unmute(final PlayerCore player) {
        if (player == null) return;
        // For a snap-video player only the voicePause field changes, on the calling thread;
        // otherwise OpenAudio runs on the executor. mute mirrors this with true and CloseAudio.
        if (player.GetIsSnapVideo()) {
            player.voicePause = false;
        } else {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    player.OpenAudio();
                }
            });
        }
    }

    public static void mute(final PlayerCore player) {
        if (player == null) return;
        if (player.GetIsSnapVideo()) {
            player.voicePause = true;
        } else {
            getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    player.CloseAudio();
                }
            });
        }
    }

    public static void clearSnapVideo(final PlayerCore player) {
        if (player == null) return;
        // A player whose snap-video flag is already clear gets no call.
        if (player.GetIsSnapVideo()) {
            player.SetSnapVideo(false);
        }
    }

    public static boolean isPlayingAny(PlayerCore core) {
        // Playing or either PlayerStateChecker camera state counts. isReady is not consulted.
        return isPlaying(core) || PlayerStateChecker.isCameraOffline(core) || PlayerStateChecker.isCameraConnected(core);
    }

    public static TDevNodeInfor queryChannelInfo(PlayerCore player) {
        if (player != null) {
            return player.CameraQueryChInfo();
        }
        return null;
    }

    /**
     * Serialized on the PlayerUtils class lock, which is separate from CustomFuncCaller's, so
     * calls made through the two classes can overlap.
     */
    public static synchronized byte[] callCustomFunc(PlayerCore core, int funcId, byte[] dataIn) {
        return core.CallCustomFunc(funcId, dataIn);
    }

    public static byte[] callDefaultFunc(PlayerCore core) {
        // The same FUNC_ABILITY request with a one-byte zero array that
        // CustomFuncCaller.callDefaultCustomFunc sends through PlayerClient.
        return callCustomFunc(core, PreviewModel.FUNC_ABILITY, new byte[1]);
    }
}
