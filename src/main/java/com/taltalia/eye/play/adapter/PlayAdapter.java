/*
 * Feeds a paged play grid with cells by setting the page count, the rows and columns per page, and
 * building each cell view on request. Each cell is an inflated item_play layout. Its inner
 * container is attached to the PlayWindow, stored in the window's cell-layout map under the column
 * index, and given the player core kept under that same index. Containers are also collected per
 * page into ItemList groups, which drag moves reorder through bindCell.
 */
package com.taltalia.eye.play.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.golite.eye.R;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.playback.presenter.PlaybackPresenter;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.publico.listener.ControlBarListener;
import com.taltalia.eye.publico.widget.playwindow.PlayCellAdapter;
import com.taltalia.eye.publico.widget.playwindow.PlayCellLayout;
import com.taltalia.eye.entity.ItemList;
import com.taltalia.eye.entity.ItemViews;
import com.taltalia.eye.entity.NeedStopPcManager;
import com.taltalia.eye.entity.PlayPosition;
import com.taltalia.eye.entity.PlayWindow;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class PlayAdapter implements PlayCellAdapter {

    private PlayWindow windowModel;
    private List<ItemList> groups = new ArrayList<>();
    private SoftReference<Context> contextRef;
    private LayoutInflater inflater;
    private ControlBarListener layoutListener;
    private int pageSize;
	/**
	 * Group index of the last cell built; when a call arrives with a different index, a new
	 * ItemList is started in groups.
	 */
	private int lastGroupId = -1;
    private NeedStopPcManager deviceProvider;
    /**
     * Cells per row and per column, the integer square root of the window count: 4 windows give 2,
     * 9 give 3, and 6 give 2.
     */
    private int gridSide = -1;
	private ItemList currentGroup = null;
    private boolean autoPlay = false;
    /**
     * A single PlayPosition that every cell receives; it is updated in place on each getCellView
     * call.
     */
    private PlayPosition cellPosition = null;

    /**
     *
     * @param context 上下文
     * @param windowModel 播放窗口
     * @param deviceProvider 设备与播放器的提供者
     * @param listener 播放格子的回调接口
     * @param autoPlay 是否设置自动播放
     * @param lastPageSize 总页数, 不大于 0 时按设备数计算
     */
    public PlayAdapter(Context context, PlayWindow windowModel, NeedStopPcManager deviceProvider, ControlBarListener listener, boolean autoPlay, int lastPageSize) {
        this.contextRef = new SoftReference<>(context);
        this.windowModel = windowModel;
        this.gridSide = (int) Math.sqrt(windowModel.getWindowNum());
        this.deviceProvider = deviceProvider;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutListener = listener;
        this.autoPlay = autoPlay;

        ConcurrentHashMap<Integer, ?> deviceList = deviceProvider.getDeviceMap();
        int deviceCount = 0;
        
        // The device count is the highest key plus one, not the map size: keys 0, 3 and 5 give 6.
        // An empty map, or one whose keys are all at most 0, gives 1.
        for (int index : deviceList.keySet()) {
            if (index > deviceCount) { //获取最大的下标
                deviceCount = index;
            }
        }
        deviceCount += 1;

        int cellCount = windowModel.getWindowNum();
        
        if (lastPageSize > 0) {
            pageSize = lastPageSize; // lastPageSize > 0 时直接使用
        } else {
            // Rounds up. For example, 6 devices on 4 windows leave 6 % 4 = 2, so the result is 6 /
            // 4 + 1 = 2 pages; 8 devices give exactly 2, and 1 device gives 1.
            pageSize = deviceCount != 0 && deviceCount % cellCount == 0 ? deviceCount / cellCount : deviceCount / cellCount + 1;			 // 计算页数
        }
		LogUtil.info("PlayAdapter pageSize = " + pageSize + ";lastPageSize="+lastPageSize+"devicelist.size(): " + deviceList.size());
		notifyPageCountChanged();
    }
    
    @Override
    public int getCount() {
        return pageSize;
    }

    /**
     * Passes the per-page window count to onPageCountChanged. With no listener it only logs a
     * warning.
     */
    public void notifyPageCountChanged() {
        if (layoutListener != null) {
            layoutListener.onPageCountChanged(windowModel.getWindowNum());
        } else {
            LogUtil.warn("Listener is null");
        }
    }

    public void notifyAutoPlayChanged() {
        if (layoutListener != null) {
            layoutListener.onAutoPlayChanged(autoPlay);
        } else {
            LogUtil.warn("Listener is null");
        }
    }

    @Override
    public PlayCellLayout getCellView(int groupIndex, int rowIndex, int colIndex, PlayCellLayout cell) {
        CellHolder holder;
        // A null cell means there is nothing to recycle, so a new one is inflated and its
        // container is kept in a CellHolder tag. Otherwise the holder is read back from the tag.
        if (cell == null) {
            cell = (PlayCellLayout) inflater.inflate(R.layout.item_play, null);

            holder = new CellHolder();
            holder.container = cell.findViewById(R.id.rl);
            cell.setTag(holder);
        } else {
            holder = (CellHolder) cell.getTag();
        }
        //播放窗的位置
		if(cellPosition == null)
			cellPosition = new PlayPosition(groupIndex, rowIndex, colIndex);
		else
			cellPosition.update(groupIndex, rowIndex, colIndex);
        cell.setOnLayoutListener(layoutListener);
        cell.setPlayWindow(windowModel);
        cell.setPosition(cellPosition);
		//添加view到播放停靠列表
		cell.attachContainer(windowModel.getCellLayouts().get(colIndex), holder.container);
		//将设备列表中的设备 绑定到对应窗口
        //设置播放源
        if(!PlaybackPresenter.isPictureMode) {
            // Outside picture mode, every cell gets the player stored under its column index. In
            // picture mode only columns 0 to 3 get one, and only while loadedMap is non-empty and
            // holds false for that column; for other cells setPlayerCore is not called.
            cell.setPlayerCore(deviceProvider.getPlayerMap().get(colIndex));
        }else if(PlaybackFragment.loadedMap.size() != 0 && colIndex < 4 && !PlaybackFragment.loadedMap.get(colIndex)){
            cell.setPlayerCore(deviceProvider.getPlayerMap().get(colIndex));
        }

        // Groups are appended in request order, so getGroup(page) matches the page number only
        // when pages arrive as 0, 1, 2 and so on, with each page's cells requested together.
        if (lastGroupId != groupIndex) {
			currentGroup = new ItemList();
            lastGroupId = groupIndex;
            groups.add(currentGroup);
        }
        currentGroup.addItem(new ItemViews(holder.container, null));
        //将加载好的视图存到 playwindow中
        windowModel.getCellLayouts().put(colIndex, holder.container);
        return cell;
    }

    @Override
    public int getRowCount() {
        return gridSide;
    }

    @Override
    public int getColumnCount() {
        return gridSide;
    }

    @Override
    public int getPageItemCount(int page) {
        return windowModel.getWindowNum();
    }

    private ItemList getGroup(int page) {
        return groups.get(page);
    }

    @Override
    public void bindCell(int fromPage, int from, int to) {
        // Swaps two containers within one page's group, keeping the group in step with a drag
        // inside that page.
        getGroup(fromPage).swapItems(from, to);
    }

    @Override
    public void notifyDataChanged() {
        // A data change only re-sends the current autoPlay flag to the listener.
        notifyAutoPlayChanged();
    }

    @Override
    public int getSplitCount() {
        return 1;
    }

    @Override
    public boolean isDragEnabled() {
        return true;
    }

    class CellHolder {
        RelativeLayout container;
    }
}
