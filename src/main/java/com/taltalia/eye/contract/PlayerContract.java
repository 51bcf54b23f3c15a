package com.taltalia.eye.contract;

import com.Player.Core.PlayerCore;
import com.qing.mvpart.mvp.View;

import io.reactivex.Observable;

/**
 * Model and View2 add no members to their base interfaces. Only Presenter declares player
 * operations.
 */
public interface PlayerContract {
    interface Model extends com.taltalia.eye.contract.Model {

    }

    interface View2 extends View {

    }

    interface Presenter extends com.qing.mvpart.mvp.Presenter {

        PlayerCore getPlayerCore();

        void setPlayerCore(PlayerCore player);

        Observable<Boolean> stopPlayer(PlayerCore player, boolean isReset);

    }
}
