/*
 * Turns each live-view device request into one custom-function call on the window's PlayerCore.
 * Arguments are packed as single bytes, and the first reply byte is read as the result. Every
 * query is wrapped by async: the blocking call runs on the IO scheduler when subscribed, and the
 * value reaches the presenter on the Android main thread. Nothing is sent until a subscriber
 * arrives. Missing or empty replies become fixed fallback values, except in the channel-type
 * query, which signals an error.
 */
package com.taltalia.eye.preview.model;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDevNodeInfor;
import com.taltalia.eye.play.ability.DevAbilityModel;
import com.taltalia.eye.preview.contract.PreviewContract;
import com.taltalia.eye.service.PlayerUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Live view device queries, each a custom function call on the window's player (off the main
 * thread, result on it). Function ids: 1952 ability bytes (bit 0x80 = smart light), 2101 set smart
 * light {ch, mode}, 2102 smart light state {ch} → [mode], 2103 talk mode {mode}, 2104 channel type
 * {ch} → [type], 2105 switch stream {ch, stream} → [code].
 */
public class PreviewModel extends DevAbilityModel implements PreviewContract.Model {
    public static final int FUNC_ABILITY = 1952;
    public static final int FUNC_SET_SMART_LIGHT = 2101;
    public static final int FUNC_GET_SMART_LIGHT = 2102;
    public static final int FUNC_TALK_MODE = 2103;
    public static final int FUNC_CHANNEL_TYPE = 2104;
    public static final int FUNC_SWITCH_STREAM = 2105;
    private static final int SMART_LIGHT_MASK = 0x01; // ability 256 (128 is the local-package ability)

    /**
     * Packs each int argument into one byte, keeping only its low 8 bits. Channel 3 and mode 1
     * become {3, 1}, while a value of 300 would go out as 44. A null core returns null without
     * contacting the device, and every caller treats that as a failed reply.
     */
    private static byte[] call(PlayerCore core, int funcId, int... args) {
        if (core == null) return null;
        // The buffer has at least one byte, so a call with no arguments still sends a single zero
        // byte.
        byte[] data = new byte[Math.max(1, args.length)];
        for (int i = 0; i < args.length; i++) data[i] = (byte) args[i];
        return PlayerUtils.callCustomFunc(core, funcId, data);
    }

    /**
     * Observable.create runs source again for every subscriber, so resubscribing repeats the
     * device call. subscribeOn moves that call off the main thread, and observeOn delivers its
     * events back on it.
     */
    private static <T> Observable<T> async(ObservableOnSubscribe<T> source) {
        return Observable.create(source).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Observable<Boolean> setSmartLight(final PlayerCore core, final int channel, final int mode) {
        return async(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                byte[] r = call(core, FUNC_SET_SMART_LIGHT, channel, mode);
                // Success only when a reply exists and its first byte is 0. A null core or an
                // empty reply gives false, not an error.
                emitter.onNext(r != null && r.length > 0 && r[0] == 0);
                emitter.onComplete();
            }
        });
    }

    @Override
    public Observable<Boolean> prepareTalk(final PlayerCore core, final int mode) {
        return async(new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> emitter) {
                // Any non-null reply counts as success; its contents are not read.
                emitter.onNext(call(core, FUNC_TALK_MODE, mode) != null);
                emitter.onComplete();
            }
        });
    }

    @Override
    public Observable<Integer> queryChannelType(final PlayerCore core, final int channel) {
        return async(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                byte[] r = call(core, FUNC_CHANNEL_TYPE, channel);
                // Unlike the other queries, this one reports failure through onError. Subscribers
                // need an error handler, or RxJava passes the failure to its global handler.
                if (r == null || r.length == 0) {
                    emitter.onError(new IllegalStateException("channel type query failed"));
                    return;
                }
                // The byte is sign-extended, so a reply byte of 0xFE arrives as -2.
                emitter.onNext((int) r[0]);
                emitter.onComplete();
            }
        });
    }

    @Override
    public Observable<Integer> querySmartLightSupport(final PlayerCore core, int position, final int cached) {
        return async(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                // A cached answer of 1 or 2 skips the device call; any other cached value, such as
                // 0, triggers a query.
                if (cached == 1 || cached == 2) {
                    emitter.onNext(cached);
                } else {
                    // Asks for the ability bytes with a single zero argument. The answer is 1 when
                    // the mask bit is set in the reply and 2 otherwise, including when there is no
                    // reply.
                    byte[] r = call(core, FUNC_ABILITY, 0);
                    emitter.onNext(r != null && r.length > 0 && (r[1] & SMART_LIGHT_MASK) != 0 ? 1 : 2);
                }
                emitter.onComplete();
            }
        });
    }

    @Override
    public Observable<Integer> querySmartLightState(final PlayerCore core, final int channel) {
        return async(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                byte[] r = call(core, FUNC_GET_SMART_LIGHT, channel);
                // Integer.MIN_VALUE cannot collide with a sign-extended reply byte, which always
                // lies between -128 and 127.
                emitter.onNext(r == null || r.length == 0 ? Integer.MIN_VALUE : r[0]);
                emitter.onComplete();
            }
        });
    }

    @Override
    public Observable<Integer> switchStream(final PlayerCore core, final int channel, final int streamNo) {
        return async(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(ObservableEmitter<Integer> emitter) {
                byte[] r = call(core, FUNC_SWITCH_STREAM, channel, streamNo);
                // -1 when no reply came; otherwise the first reply byte, sign-extended.
                emitter.onNext(r == null || r.length == 0 ? -1 : (int) r[0]);
                emitter.onComplete();
            }
        });
    }

    @Override
    public Observable<TDevNodeInfor> queryStreamInfo(final PlayerCore core) {
        return async(new ObservableOnSubscribe<TDevNodeInfor>() {
            @Override
            public void subscribe(ObservableEmitter<TDevNodeInfor> emitter) {
                // Goes through PlayerUtils directly rather than call, so no function id or
                // argument bytes are involved.
                TDevNodeInfor info = PlayerUtils.queryChannelInfo(core);
                // With no info the stream completes without a value, so subscribers see only
                // onComplete.
                if (info != null) emitter.onNext(info);
                emitter.onComplete();
            }
        });
    }
}
