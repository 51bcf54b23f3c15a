/*
 * Static helpers for the cells of a PlayWindow's paged grid. They convert between indexes on the
 * current page and indexes across all pages, compute a cell's pixel size for the screen
 * orientation, add or remove software and device record icons, and find and fit a cell's preview
 * image. Cell lookups go through getCellLayout, which yields null for a negative index, a missing
 * window or grid, or a child that is not a ViewGroup; callers then return without effect. After a
 * layout changes, it is put back into the window's cell-layout map under the same index.
 */
package com.taltalia.eye.play.helper;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.golite.eye.R;
import com.qing.mvpart.util.DensityUtil;
import com.qing.mvpart.util.DeviceUtil;
import com.taltalia.eye.publico.constant.ScaleMode;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;
import com.taltalia.eye.entity.PlayWindow;

/**
 * 播放格子相关的工具方法
 */
public class PlayCellUtils {
    /**
     * 是否开启了播放页面
     *
     * @param playWindow 对象
     * @return 是否已经装载预览了
     */
    public static boolean isEnabled(PlayWindow playWindow) {
        return playWindow != null && playWindow.isEnabled();
    }

    /**
     * 当前是不是单个窗口
     *
     * @param playWindow 对象
     * @return 是否单个窗口
     */
    public static boolean isSingleMode(PlayWindow playWindow) {
        // Only a window mode of exactly 1 counts as single; a null window does not.
        return playWindow != null && (playWindow.getWindowMode() == 1);
    }

    /**
     * 转为页格子对应的全索引
     *
     * @param localIndex 当前页的格子索引
     * @param playWindow 窗口对象
     * @return 全索引
     */
    public static int toGlobalIndex(int localIndex, PlayWindow playWindow) {
        if (playWindow == null) {
            return -1;
        }
        int splitCount = playWindow.getWindowNum();
        int currentPage = playWindow.getCurrentPage();

        // Each page holds windowNum cells, so local cell 1 on page 2 of a 4-cell layout is 4 * 2 +
        // 1 = 9. A null window gives -1.
        return splitCount * currentPage + localIndex;
    }

    /**
     * 局部索引(当前页)
     *
     * @param globalIndex 全局索引
     * @param playWindow  窗口对象
     * @return 当前页的格子索引
     */
    public static int toLocalIndex(int globalIndex, PlayWindow playWindow) {
        if (playWindow == null) {
            return -1;
        }
        int splitCount = playWindow.getWindowNum();
        int currentPage = playWindow.getCurrentPage();
        // Inverse of toGlobalIndex: index 9 on page 2 with 4 cells gives 1. An index from another
        // page yields a value below 0 or at least windowNum, so callers must range-check the
        // result.
        return globalIndex - splitCount * currentPage;
    }

    /**
     * 不同的分割窗口占的格子数量不同。这里获取格子的宽高。
     *
     * @param context    上下文
     * @param playWindow 窗口对象
     * @return 宽高中较小的值
     */
    public static int computeCellSize(Context context, PlayWindow playWindow) {
        if (playWindow == null) {
            return -1;
        }
        int cellCount = playWindow.getWindowNum();
        int width;
        int height;
        // From here on cellCount means cells per side: 4 windows give 2, 9 give 3.
        cellCount = (int) Math.sqrt(cellCount);
        int screenWidth = DeviceUtil.getScreenWidth(context);
        int screenHeight = DeviceUtil.getScreenHeight(context);
        //横向边边距
        int marginHorizontal = context.getResources().getDimensionPixelSize(R.dimen.play_paged_grid_edge_margin);
        int padding =  context.getResources().getDimensionPixelSize(R.dimen.play_play_cell_windows_padding);
        int stateBarHeight =  context.getResources().getDimensionPixelSize(R.dimen.play_play_cell_state_bar_height);

        // Landscape subtracts both side margins and derives height from width; portrait divides
        // the full screen in both directions. Example in portrait at 1080 x 1920, with 2 per side,
        // padding 4 and state bar 30: width 540 - 4 = 536, height 960 - 4 - 30 = 926, result 536.
        if(DeviceUtil.isLandscape(context)){
            //横屏
            width = (screenWidth - 2 * marginHorizontal) / cellCount - padding;
            height = width - stateBarHeight;
        }else{
            //竖屏
            width = screenWidth / cellCount - padding;
            height = screenHeight / cellCount - padding - stateBarHeight;
        }
        // Only the width is stored on the window; the smaller side is returned so that a square
        // fits inside the cell.
        playWindow.setCellWidth(width);
        return Math.min(width, height);
    }

    /**
     * 给预览窗口添加录像icon
     *
     * @param context    上下文
     * @param index 全局索引
     * @param playWindow 窗口对象
     */
    public static void addRecordIcon(Context context, int index, PlayWindow playWindow) {
        RelativeLayout cellLayout = getCellLayout(index, playWindow);

        if (cellLayout == null) {
            return;
        }

        ImageView recordIcon = cellLayout.findViewById(R.id.record_icon);

        // The icon is created only once per cell. The record_icon id set below lets the next call
        // find it, so repeated calls do not stack icons.
        if (recordIcon == null) {
            recordIcon = new ImageView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.topMargin = DensityUtil.dpToPx(context, 4f);
            layoutParams.setMarginStart(DensityUtil.dpToPx(context, 4));

            recordIcon.setLayoutParams(layoutParams);
            recordIcon.setId(R.id.record_icon);
            recordIcon.setImageResource(R.drawable.live_icon_record);
            cellLayout.addView(recordIcon);
            playWindow.getCellLayouts().put(index, cellLayout);
        }
    }

    /**
     * 移除预览窗口的录像icon
     *
     * @param index 全局索引
     * @param playWindow 窗口对象
     */
    public static void removeRecordIcon(int index, PlayWindow playWindow) {
        RelativeLayout cellLayout = getCellLayout(index, playWindow);

        if (cellLayout == null) {
            return;
        }

        ImageView recordIcon = cellLayout.findViewById(R.id.record_icon);

        if (recordIcon != null) {
            // The icon is hidden before removal, and the write-back keeps the window's map
            // pointing at this layout.
            recordIcon.setVisibility(View.GONE);
            cellLayout.removeView(recordIcon);
            playWindow.getCellLayouts().put(index, cellLayout);
        }
    }

    /**
     * 窗口添加 设备 录像icon（和软件录像区分，软件录像icon在左，设备录像icon在右）
     *
     * @param context    上下文
     */
    public static void addDevRecordIcon(Context context, int index, PlayWindow playWindow, int icon) {
        RelativeLayout cellLayout = getCellLayout(index, playWindow);

        if (cellLayout == null) {
            return;
        }
        int id = 0;
        // Only codes 1, 0 and 4 have icons. Any other code returns before the cell is touched,
        // leaving an existing device icon as it was.
        switch (icon) {
            case 1:// 报警
                id = R.drawable.icon_dev_record_alarm;
                break;
            case 0:// 定时
                id = R.drawable.icon_dev_record_timer;
                break;
            case 4:// 人工
                id = R.drawable.icon_dev_record_manual;
                break;
            default:
                break;
        }

        if (id == 0) {
            return;
        }
        ImageView recordIcon = cellLayout.findViewById(R.id.iv_dev_record);

        if (recordIcon == null) {
            recordIcon = new ImageView(context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            layoutParams.topMargin = DensityUtil.dpToPx(context, 5f);
            // The 28dp start margin places this icon to the right of the software record icon,
            // which sits at 4dp.
            layoutParams.setMarginStart(DensityUtil.dpToPx(context, 28));
            recordIcon.setLayoutParams(layoutParams);
            recordIcon.setImageResource(id);
            recordIcon.setId(R.id.iv_dev_record);
            cellLayout.addView(recordIcon);
            playWindow.getCellLayouts().put(index, cellLayout);
        } else {
            // An existing icon is reused and only its image changes, so switching between kinds
            // needs no removal.
            recordIcon.setImageResource(id);
        }
    }

    /**
     * 删除设备录像图标
     *
     * @param index 全局索引
     * @param playWindow 窗口对象
     */
    public static void removeDevRecordIcon(int index, PlayWindow playWindow) {
        RelativeLayout cellLayout = getCellLayout(index, playWindow);

        if (cellLayout == null) {
            return;
        }

        ImageView recordIcon = cellLayout.findViewById(R.id.iv_dev_record);

        if (recordIcon != null) {
            recordIcon.setVisibility(View.GONE);
            cellLayout.removeView(recordIcon);
            playWindow.getCellLayouts().put(index, cellLayout);
        }
    }

    /**
     * 获取格子中 id 为 rl 的布局
     * @param index 某个格子
     * @return id 为 rl 的布局, 没有时返回 null
     */
    public static RelativeLayout getCellLayout(int index, PlayWindow playWindow) {
        if (index < 0 || playWindow == null || playWindow.getGridView() == null) {
            return null;
        }

        // instanceof also rejects a null child, so only actual ViewGroup children pass.
        if (!(playWindow.getGridView().getGridChild(index) instanceof ViewGroup)) {
            return null;
        }
        ViewGroup cell = (ViewGroup) playWindow.getGridView().getGridChild(index);
        if (cell == null) {
            return null;
        }
        // Also returns null when the cell has no child with id rl.
        return cell.findViewById(R.id.rl);
    }

    /**
     * 获取某个格子中的预览图像
     * @param index 某个格子
     * @return 返回预览图像的View
     */
    public static ImageView getPreviewImage(int index, PlayWindow playWindow) {
        RelativeLayout layout = getCellLayout(index, playWindow);
        if (layout == null) {
            return null;
        }
        return layout.findViewById(R.id.preview_image_id);
    }

    /**
     * 使预览图像满足预览需求
     *
     * @param index 页全局索引
     * @return  预览图像
     */
    public static ImageView fitPreviewImage(int index, PlayWindow playWindow) {
        ImageView previewImage = getPreviewImage(index, playWindow);
        if (previewImage == null) {
            return null;
        }
        // Replaces any earlier layout params so the image fills its container.
        previewImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Equal-proportion mode keeps the aspect ratio, centred with possible empty bands; any
        // other mode stretches the image across both sides.
        if (playWindow.getScaleMode() == ScaleMode.EQUAL_PROPORTION_MODE) {
            previewImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
        } else {
            previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
        }
        // playWindow is non-null here because getPreviewImage returned a view; the layout is
        // looked up again to refresh the map entry.
        playWindow.getCellLayouts().put(index, getCellLayout(index,playWindow));
        return previewImage;
    }

    /**
     * 缓存前 4 个格子中首个子 View 为预览图的布局
     */
    public static void cacheCellLayouts(PlayWindow playWindow) {
        if (playWindow == null || playWindow.getGridView() == null) {
            return;
        }

        // Runs only outside live mode and checks grid children 0 to 3, skipping any that are not
        // ViewGroups or that have no first child.
        if (!playWindow.isLiveMode()) {
            PagedDragDropGrid grid = playWindow.getGridView();
            for (int index = 0; index < 4; index++) {
                if (!(grid.getGridChild(index) instanceof ViewGroup)) {
                    continue;
                }
                ViewGroup cellView = (ViewGroup) grid.getGridChild(index);

                RelativeLayout parent = (RelativeLayout) cellView.getChildAt(0);
                if (parent == null) {
                    continue;
                }

                // A layout is cached only when its own first child is an ImageView; otherwise the
                // map entry for that index is left untouched.
                if (parent.getChildAt(0) instanceof ImageView) {
                    playWindow.getCellLayouts().put(index, parent);
                }
            }
        }
    }
}
