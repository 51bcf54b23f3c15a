/*
 * Looks up a channel's ability data and turns it into an integer state. Each method returns a cold
 * Observable. On subscription, the data is read from the AbilityChannel cache or fetched from the
 * device on an io thread, then wrapped in a DataPacket whose code says where it came from. On the
 * main thread, fetched data is written back into the channel before the result is mapped. Because
 * the cache is only filled by a fetch, a later subscription for the same channel skips the device
 * call, unless the last fetch stored null.
 */
package com.taltalia.eye.play.ability;

import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.play.contract.PlayContract;
import com.taltalia.eye.player.model.PlayerModel;
import com.taltalia.eye.service.CustomFuncCaller;
import com.taltalia.eye.service.PlayerUtils;
import com.taltalia.eye.publico.model.AbilityChannel;
import com.taltalia.eye.publico.model.DataPacket;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class DevAbilityModel extends PlayerModel implements PlayContract.PlayerOps {

    /**
     * Resolves the channel's ability data off the main thread and emits 0, or -1 when the device
     * query returns nothing. The packet code records the source: 0 cached, 1 freshly queried, 2
     * query gave null.
     */
    @Override
    public Observable<Integer> queryAbilityState(PlayerClient playerClient, final String deviceId, final AbilityChannel channel) {
        // Nothing runs until the Observable is subscribed, and each subscription repeats the
        // lookup.
        return Observable.create(new ObservableOnSubscribe<DataPacket>() {
            @Override
            public void subscribe(ObservableEmitter<DataPacket> emitter) throws Exception {
                // Any missing argument ends the stream with an error and no value.
                if (playerClient == null || TextUtils.isEmpty(deviceId) || channel == null) {
                    LogUtil.d("queryDevAbilityState 传入参数为空");
                    emitter.onError(new NullPointerException());
                    return;
                }

                // Cached data is used as it is and is never refreshed here.
                byte[] data = channel.getAbilityData();
                DataPacket result;
                if (data != null) {
                    result = new DataPacket(0, data);
                } else {
                    // The query uses the app-wide player client; the playerClient argument is only
                    // null-checked.
                    data = CustomFuncCaller.callDefaultCustomFunc(App.getInstance().getPlayerClient(), deviceId);
                    result = new DataPacket(data == null ? 2 : 1, data);
                }

                emitter.onNext(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<DataPacket, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(DataPacket dataPacket) throws Exception {
                        // Runs on the main thread. Only fetched results are written back, and code
                        // 2 writes null data.
                        switch (dataPacket.getChannel()) {
                            case 1: // 非缓存的初始化
                            case 2:
                                channel.setAbilityData(dataPacket.getData());
                                break;
                            default:
                                break;
                        }
                        // Only code 2 becomes -1. Cached and freshly fetched packets both give 0,
                        // and the ability bits are not read here.
                        return Observable.just(dataPacket.getChannel() == 2 ? -1 : 0);
                    }
                });
    }

    /**
     * Same lookup through the player core. It emits an ability state read from the masks, or 3
     * when no data could be fetched.
     */
    @Override
    public Observable<Integer> queryAbilityStateOnCore(final PlayerCore playerCore, final AbilityChannel channel, final int... masks) {
        return Observable.create(new ObservableOnSubscribe<DataPacket>() {
            @Override
            public void subscribe(ObservableEmitter<DataPacket> emitter) throws Exception {
                // Unlike queryAbilityState, no device id is needed, because the fetch goes through
                // the given core.
                if (playerCore == null || channel == null) {
                    LogUtil.d("queryDevAbilityState 传入参数为空");
                    emitter.onError(new NullPointerException());
                    return;
                }

                byte[] data = channel.getAbilityData();
                DataPacket result;
                if (data != null) {
                    result = new DataPacket(0, data);
                } else {
                    // Uses the same source codes as above: 1 for fetched data, 2 when the core
                    // returned null.
                    data = PlayerUtils.callDefaultFunc(playerCore);
                    result = new DataPacket(data == null ? 2 : 1, data);
                }

                emitter.onNext(result);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .flatMap(new Function<DataPacket, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(DataPacket dataPacket) throws Exception {
                        // With data present and no masks, the result stays 0.
                        int state = 0;
                        // deviceState holds the packet's source code, not a device status.
                        int deviceState = dataPacket.getChannel();
                        switch (deviceState) {
                            case 1: // 非缓存的初始化
                            case 2:
                                channel.setAbilityData(dataPacket.getData());
                                break;
                            default:
                                break;
                        }

                        if (deviceState != 2) {
                            // Masks are checked in order. The first one reporting 2 ends the loop;
                            // otherwise the last mask's state is emitted. For example, masks whose
                            // states are 1 then 0 give 0.
                            for (int i = 0; i < masks.length; i++) {
                                state = channel.getAbilityState(masks[i]);
                                LogUtil.log("queryDevAbilityState： mask = " + masks[i] + ", state = " + state);
                                if (state == 2) break;
                            }
                        } else state = 3;

                        // Example: no data fetched gives 3; data present and the first mask's
                        // state is 2 gives 2; data present and no masks gives 0.
                        return Observable.just(state);
                    }
                });
    }

}
