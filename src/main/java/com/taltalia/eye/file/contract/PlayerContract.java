package com.taltalia.eye.file.contract;

import com.Player.Core.PlayerCore;

/**
 * Each nested type extends a differently named member of the base PlayerContract. PlayerView
 * extends View, and PlayerCheckPresenter extends Model.
 */
public interface PlayerContract {

    interface PlayerBasePresenter extends com.taltalia.eye.contract.PlayerContract.Presenter {


    }

    interface PlayerCheckPresenter extends com.taltalia.eye.contract.PlayerContract.Model {
        public boolean isPlaying(PlayerCore playerCore);

        public boolean isPlayable(PlayerCore playerCore);
    }

    interface PlayerView extends com.taltalia.eye.contract.PlayerContract.View {
        void setAudioEnabled(boolean status);
        void onPlayStatus(int playStatus, String msg);
        void setRecordEnabled(boolean status);
        void onPlayError(int errCode, String msg);
        void refreshPlayer();
    }

}
