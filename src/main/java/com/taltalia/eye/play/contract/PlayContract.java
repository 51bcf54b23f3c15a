/*
 * Declares the three roles of the play screen. The model queries ability states as Observables of
 * Integer. The presenter exposes the window and device provider and handles play start, stop and
 * refresh. The grid view is driven cell by cell through integer cell indexes. Each role extends
 * the matching PlayerContract role.
 */
package com.taltalia.eye.play.contract;

import android.widget.ImageView;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.taltalia.eye.contract.PlayerContract;
import com.taltalia.eye.publico.model.AbilityChannel;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;
import com.taltalia.eye.entity.NeedStopPcManager;
import com.taltalia.eye.entity.PlayWindow;

import io.reactivex.Observable;

public interface PlayContract  {

    /**
     * 单个窗格操作
     */
    interface PlayerOps extends PlayerContract.Model {
        /**
         * Queries through a PlayerClient and a device id; the variant below works on a PlayerCore
         * directly and takes optional masks.
         */
        Observable<Integer> queryAbilityState(PlayerClient playerClient, String devID, AbilityChannel currentChannel);

        /**
         * masks is varargs, so callers may pass no masks at all.
         */
        Observable<Integer> queryAbilityStateOnCore(PlayerCore playerCore, AbilityChannel currentChannel, int... masks);
    }

    interface PlayPresenter extends PlayerContract.Presenter{

        void setLoading(boolean loading);

        boolean isCellPlaying(int windowMode, int selectedCell);

        /**
         * Exposes the PlayWindow and NeedStopPcManager, the two objects PlayAdapter is constructed
         * from.
         */
        PlayWindow getWindowModel();

        NeedStopPcManager getDeviceProvider();

        void onPlayStart();

        void onPlayStop();

        void onPlayRefresh();
    }

    interface PlayGridView extends PlayerContract.View {
        /*网格状态*/

        void setGridEnabled(boolean enabled);
        /**
         * 设置分页显示状态
         * @param autoPlay 是否设置自动播放
         * @param pageCount 总页数, 不大于 0 时按设备数计算
         */
        void setGridPage(boolean autoPlay, int pageCount);
        /*窗格状态*/

        void setAddButtonShown(int cellIndex, boolean shown);

        void moveSelection(int oldIndex, int newIndex);

        void setCellWindowState(int cellIndex, int state, int errCode);
        /*全选*/

        void setSoundState(boolean on);

        /**
         * Same name and cell-index parameter as the PlayCellUtils helper, but without the
         * PlayWindow argument; fitPreviewImage below mirrors its helper the same way.
         */
        ImageView getPreviewImage(int cellIndex);

        /**
         * 显示或移除格子的加载进度圈
         *  @param cellIndex 格子位置
         * @param shown  是否显示
         */
        void setProgressShown(int cellIndex, boolean shown);

        void setCellPlayer(int source, int dst);

        void setAllMuted(boolean mute);

        ImageView fitPreviewImage(int cellIndex);

        void setRefreshShown(int cellIndex, boolean shown);

        void setCellIndex(int cellIndex, int holderIndex);

        void setAllIdle(boolean allIdle);

        void clearCell(int cellIndex);

        void setCellRecording(int cellIndex, boolean recording);

        void attachZoom(int cellIndex);

        void updateRecordState(int cellIndex, boolean recording);

        void showPage(int page);

        /**
         * Gives direct access to the paged grid, the type PlayCellUtils reads from
         * PlayWindow.getGridView.
         */
        PagedDragDropGrid getGridView();
    }
}
