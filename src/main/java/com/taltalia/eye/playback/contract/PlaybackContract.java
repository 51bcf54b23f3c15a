/*
 * Groups the model, presenter and view interfaces of the playback screen, each extending its
 * counterpart from the live-play contract. The presenter adds nothing of its own. The model adds
 * file search, the speed lists and the speed setting. The view adds speed popups, time shaft
 * updates, search parameters and control of the bottom menu.
 */
package com.taltalia.eye.playback.contract;

import android.content.Context;

import com.Player.Core.PlayerCore;
import com.Player.Source.TVideoFile;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.PlayBackInfo;
import com.taltalia.eye.play.contract.PlayContract;
import com.taltalia.eye.playback.model.entity.PlaybackSpeed;
import com.taltalia.eye.publico.model.AbilityChannel;
import com.taltalia.eye.publico.model.SearchParam;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeRegion;

import io.reactivex.Observable;

import java.util.Calendar;
import java.util.List;

/**
 * 回放
 */

public interface PlaybackContract {

    /**
     * Model side of playback, adding file search and speed control to the shared player
     * operations.
     */
    interface Model extends PlayContract.PlayerOps {
        /**
         * In PlaybackModel this emits the file list found for the given device, playback info and
         * channel on an io thread, and reports an error when any argument is null.
         */
        Observable<List<TVideoFile>> searchVideoFiles(DeviceInfo deviceInfo, PlayBackInfo playBackInfo, AbilityChannel channel);

        /**
         * Forward speed choices; PlaybackModel returns normal (mode 0) followed by mode 1 entries.
         */
        PlaybackSpeed[] getSpeeds();

        /**
         * Rewind speed choices. The context is needed because the first, normal entry takes its
         * label from a string resource.
         */
        PlaybackSpeed[] getSpeedsWithNormal(Context context);

        /**
         * Emits the return code of the player's speed call; the two ints are passed to the player
         * unchanged.
         */
        Observable<Integer> setPlaybackSpeed(PlayerCore player, int playSpeedType, int playSpeed);
    }

    interface Presenter extends PlayContract.PlayPresenter {

    }

    interface View extends PlayContract.PlayGridView {

        void onForwardSpeedSelected(PlaybackSpeed speed);

        void onRewindSpeedSelected(PlaybackSpeed speed);

        void showForwardSpeeds(PlaybackSpeed[] speeds, PlaybackSpeed selectedSpeed);

        void showRewindSpeeds(PlaybackSpeed[] speeds, PlaybackSpeed selectedSpeed);

        void dismissForwardPopup();

        void dismissRewindPopup();

        void applySpeed(PlaybackSpeed speed);

        void updateTimeShaft(List<TimeRegion> timeRegionList, Calendar calendar);

        void showSearchParam(SearchParam searchParam);

        void updateTimeShaftWithFlag(List<TimeRegion> timeRegionList, Calendar calendar, boolean initAdapter);

        void setBottomMenuVisible(boolean isVisible);

        void restartSlot(int slot);
    }

}
