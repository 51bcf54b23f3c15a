/*
 * Backs the playback screen with device work wrapped in RxJava observables and with the speed
 * tables it offers. File search and speed changes do nothing until subscribed, then run once on
 * the io scheduler and emit a single value. The speed lists are rebuilt as new arrays on each
 * call, so callers may keep or change them freely.
 */
package com.taltalia.eye.playback.model;

import android.content.Context;

import com.Player.Core.PlayerCore;
import com.Player.Source.TVideoFile;
import com.golite.eye.R;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.PlayBackInfo;
import com.taltalia.eye.play.ability.DevAbilityModel;
import com.taltalia.eye.playback.contract.PlaybackContract;
import com.taltalia.eye.playback.model.entity.PlaybackSpeed;
import com.taltalia.eye.publico.model.AbilityChannel;
import com.taltalia.eye.utils.DeviceManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 回放model
 */

public class PlaybackModel extends DevAbilityModel implements PlaybackContract.Model {

    /**
     * 获取播放文件
     */
    @Override
    public Observable<List<TVideoFile>> searchVideoFiles(final DeviceInfo device, final PlayBackInfo info, final AbilityChannel channel) {
        // On subscription it calls the DeviceManager query once and emits its list. A null device,
        // info or channel is logged and sent as a NullPointerException error instead.
        return Observable.create(new ObservableOnSubscribe<List<TVideoFile>>() {
            @Override
            public void subscribe(ObservableEmitter<List<TVideoFile>> emitter) throws Exception {
                if (device != null && info != null && channel != null) {
                    emitter.onNext(DeviceManager.getInstance().queryPlaybackFiles(device, info, channel));
                } else {
                    LogUtil.d("searchVideoFileList 传入参数为空");
                    emitter.onError(new NullPointerException());
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    @Override
    public PlaybackSpeed[] getSpeeds() {
        // Forward table: the first entry is normal speed (mode 0, factor 0). Mode 1 entries use
        // factors 1 to 4, and their labels double with each step, so factor n reads x(2^n): factor
        // 3 gives x8.
        return new PlaybackSpeed[]{
                new PlaybackSpeed(0, 0, "x1"),
                new PlaybackSpeed(1, 1, "x2"),
                new PlaybackSpeed(1, 2, "x4"),
                new PlaybackSpeed(1, 3, "x8"),
                new PlaybackSpeed(1, 4, "x16")
        };
    }

    @Override
    public PlaybackSpeed[] getSpeedsWithNormal(Context context) {
        // Rewind table: a normal entry (0, 0) with a localized label, then mode -2 entries with
        // factors 0 to 4 labelled x1 to x16. The bottom menu shows a rewind badge only for mode
        // -2.
        return new PlaybackSpeed[]{
                new PlaybackSpeed(0, 0, context.getString(R.string.playback_resume_normal)),
                new PlaybackSpeed(-2, 0, "x1"),
                new PlaybackSpeed(-2, 1, "x2"),
                new PlaybackSpeed(-2, 2, "x4"),
                new PlaybackSpeed(-2, 3, "x8"),
                new PlaybackSpeed(-2, 4, "x16")
        };
    }

    @Override
    public Observable<Integer> setPlaybackSpeed(final PlayerCore player, final int playSpeedType, final int playSpeed) {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                // The player must be non-null. The call runs on an io thread, and its result is
                // logged and emitted as is.
                int ret = player.SetPlayBackSpeed(playSpeedType, playSpeed);
                LogUtil.print(new Object[]{"SetPlayBackSpeed result == " + ret});
                emitter.onNext(ret);
            }
        }).subscribeOn(Schedulers.io());
    }
}
