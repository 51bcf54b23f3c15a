package com.taltalia.eye.file.contract;

import com.Player.Core.PlayerCore;

/**
 * Each nested type extends a differently named member of the base PlayerContract. PlayerView
 * extends Model, and PlayerCheckModel extends View2.
 */
public interface PlayerContract {

    interface PlayerBasePresenter extends com.taltalia.eye.contract.PlayerContract.Presenter {


    }

    interface PlayerCheckModel extends com.taltalia.eye.contract.PlayerContract.View2 {
        public boolean isPlaying(PlayerCore playerCore);

        public boolean isPlayable(PlayerCore playerCore);
    }

    interface PlayerView extends com.taltalia.eye.contract.PlayerContract.Model {
        void setPlaying(boolean status);
        void showDuration(int totalSeconds, String totalTime);
        void setSoundOn(boolean status);
        void showProgress(int currentSeconds, String currentTime);
        void onPlayEnd();
    }

}
