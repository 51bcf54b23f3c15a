package com.taltalia.eye.contract;

import com.Player.Core.PlayerCore;

import io.reactivex.Observable;

/**
 * Model and View add no members to their base interfaces. Only Presenter declares player
 * operations.
 */
public interface PlayerContract {
    interface View extends PageView {

    }

    interface Model extends com.qing.mvpart.mvp.View {

    }

    interface Presenter extends com.qing.mvpart.mvp.Presenter {

        PlayerCore getPlayerCore();

        void setPlayerCore(PlayerCore player);

        Observable<Boolean> stopPlayer(PlayerCore player, boolean isReset);

    }
}
