/*
 * Defines the live-view model, view and presenter roles. The Model adds device-side queries on a
 * PlayerCore to the shared player operations. The View adds the callbacks the presenter uses to
 * update the window grid, menus and dialogs. The Presenter adds window-mode switching to the
 * shared play presenter. Each model query returns an Observable, so the presenter subscribes and
 * receives the result asynchronously.
 */
package com.taltalia.eye.preview.contract;

import android.widget.ImageView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TDevNodeInfor;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.play.contract.PlayContract;

import io.reactivex.Observable;

/**
 * Live view: device queries of the model, page members the presenter drives.
 */
public interface PreviewContract {

    interface Model extends PlayContract.PlayerOps {
        /**
         * Emits whether the device accepted the light mode for that channel.
         */
        Observable<Boolean> setSmartLight(PlayerCore core, int channel, int mode);

        /**
         * Emits true when the device answered the talk-mode request.
         */
        Observable<Boolean> prepareTalk(PlayerCore core, int mode);

        /** 2 = channel without talk. */
        Observable<Integer> queryChannelType(PlayerCore core, int channel);

        /** 1 supported, 2 not supported; a known value (cached) is returned as it is. */
        Observable<Integer> querySmartLightSupport(PlayerCore core, int position, int cached);

        /** Integer.MIN_VALUE when the query fails. */
        Observable<Integer> querySmartLightState(PlayerCore core, int channel);

        /** The device's result code. */
        Observable<Integer> switchStream(PlayerCore core, int channel, int streamNo);

        Observable<TDevNodeInfor> queryStreamInfo(PlayerCore core);
    }

    /**
     * PreviewModel delivers its results on the Android main thread, so presenter callbacks driven
     * by those results may touch views directly.
     */
    interface View extends PlayContract.PlayGridView {
        ImageView getImageView(int position);

        /**
         * PreviewFragment answers this and getImageView with the same fitted preview image.
         */
        ImageView getListImageView(int position);

        void showMessage(int resId);

        void showSizeTag(int position, int size);

        void showVideoInfo(int frameRate, int bitRate);

        void setTalkState(boolean talking);

        void setVoiceState(boolean voiceOn);

        void setZoomEnabled(boolean enabled);

        void setSmartLightState(int mode);

        void onFocusChanged(int oldIndex, int newIndex);

        void setRecordButtonState(int position, boolean recording);

        /**
         * funcMode picks the panel page; orientation picks whether the landscape side menu or the
         * portrait bottom panel shows it.
         */
        void showFuncPanel(int funcMode, int orientation);

        void refreshWindows(boolean rebuild);

        void onLayoutChanged(int lastPages, int pages);

        void showDecoderUnsupported();

        void showTalkUnsupported();

        void showDeviceInfo(DeviceInfo deviceInfo);

        void setScaleState(boolean proportion);

        void setWindowRecordState(int position, boolean recording);

        void setStreamType(int streamType);

        void onAllStopped(boolean playingOnly);

        void setCurrentPage(int page);

        void onWindowNumChanged(boolean autoPlay, int pageCount);

        void updateLayout(int pages, int position);

        void onPtzModeChanged(boolean ptzOn);
    }

    interface Presenter extends PlayContract.PlayPresenter {
        boolean switchWindowMode(int pages, int posOnPage);
    }
}
