package com.taltalia.eye.file.contract;

import com.Player.Core.PlayerCore;

/**
 * Each nested type extends the like-named member of the base PlayerContract. PlayerView
 * extends View, and PlayerCheckModel extends Model.
 */
public interface PlayerContract {

    interface PlayerBasePresenter extends com.taltalia.eye.contract.PlayerContract.Presenter {


    }

    interface PlayerCheckModel extends com.taltalia.eye.contract.PlayerContract.Model {
        public boolean isPlaying(PlayerCore playerCore);

        public boolean isPlayable(PlayerCore playerCore);
    }

    interface PlayerView extends com.taltalia.eye.contract.PlayerContract.View {
        void setPlaying(boolean status);
        void showDuration(int totalSeconds, String totalTime);
        void setSoundOn(boolean status);
        void showProgress(int currentSeconds, String currentTime);
        void onPlayEnd();
    }

}
