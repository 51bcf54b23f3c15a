/*
 * One play cell that sizes its play container, preview image and state bar from the screen size
 * and window count, and marks itself selected through its background. attachContainer takes the
 * preview image and record icon out of the state bar container, resizes the play container, then
 * adds them to it; setPlayWindow must come first, because resizing divides by the square root of
 * the window count. Calling setPlayerCore(null) needs position, playWindow and the play container
 * already set, since it builds an add-device button tagged with the position index. Tapping that
 * button passes the index on when the layout listener is a PlayWindowBaseFragment.
 */
package com.taltalia.eye.publico.widget.playwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.Player.Core.PlayerCore;
import com.golite.eye.R;
import com.qing.mvpart.util.ClickUtil;
import com.qing.mvpart.util.DeviceUtil;
import com.taltalia.eye.entity.PlayPosition;
import com.taltalia.eye.entity.PlayWindow;
import com.taltalia.eye.play.helper.PlayCellUtils;
import com.taltalia.eye.play.view.fragment.PlayWindowBaseFragment;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.listener.ControlBarListener;

public class PlayCellLayout extends RelativeLayout {

	private PlayWindow playWindow;//播放窗口
	private RelativeLayout playContainer;
	private PlayPosition position;
	private int positionRow;
	/**
	 * Takes position.index, not a separate column field.
	 */
	private int positionCol;
	private ImageView previewImage;
	private PlayerCore playerCore;
	private ImageView addButton;
	private ControlBarListener layoutListener;
	
	public PlayerCore getPlayerCore() {
		return playerCore;
	}

	/**
	 * Every null call adds one more add button to the play container.
	 */
	public void setPlayerCore(PlayerCore playerCore) {
		this.playerCore = playerCore;
		//播放器core对象为空时，在窗口后添加添加添加设备按钮
		if(this.playerCore == null)
		{
			createAddButton();
		}
	}

	@SuppressWarnings("deprecation")
	private void createAddButton(){
		addButton = new ImageView(getContext());
		setAddButtonLayoutParams(addButton);
		// The tag carries the index to the click handler.
		addButton.setTag(position.index);
		addButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(ClickUtil.isFastClick()){
					return;
				}
				// A listener of any other ControlBarListener type gets no call.
				if(layoutListener != null && layoutListener instanceof PlayWindowBaseFragment){
					int position = (Integer)v.getTag();
					((PlayWindowBaseFragment)layoutListener).onAddDeviceClick(position);
				}
			}
		});
		playContainer.addView(addButton);
	}

	public void setOnLayoutListener(ControlBarListener listener){
		layoutListener=listener;
	}

	public PlayCellLayout(Context context, AttributeSet attrs){
		super(context, attrs);
	}

	public PlayPosition getPosition() {
		return position;
	}

	public void setPosition(PlayPosition position) {
		this.position = position;
		this.positionRow = position.row;
		this.positionCol = position.index;

		//根据是否为选中窗口设置不同的圆角矩形背景
		if(AppState2.selectedCell.equals(position)) {
			if (getChildAt(0) instanceof RelativeLayout) {
				((RelativeLayout) getChildAt(0)).setBackgroundResource(R.drawable.play_sharp_round_rect_selected_window);
			}
		}else {
			if(getChildAt(0) instanceof RelativeLayout) {
				((RelativeLayout)getChildAt(0)).setBackgroundResource(R.drawable.play_sharp_round_rect_unselected_window);
			}
		}
	}

	public RelativeLayout getPlayContainer() {
		return playContainer;
	}

	@SuppressWarnings("deprecation")
	public void attachContainer(RelativeLayout state_bar_container, RelativeLayout play_container){
		playContainer = play_container;

		ImageView recordIcon = null;

		// The preview image and record icon are looked up before removeAllViews detaches them,
		// because a view can be added to the play container only once it has no parent.
		if (state_bar_container != null) {
			previewImage = state_bar_container.findViewById(R.id.preview_image_id);
			recordIcon = state_bar_container.findViewById(R.id.record_icon);
			state_bar_container.removeAllViews();
		}

		// A new preview gets the same id, scale type and black background that resizeCell applies.
		if (previewImage == null) {
			previewImage = new ImageView(getContext());
			previewImage.setId(R.id.preview_image_id);
			previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
			previewImage.setBackgroundColor(getContext().getResources().getColor(R.color.black));
		}

		// Resized first, since resizeCell sizes the preview image from the container's new size.
		resizeCell(playContainer);
		playContainer.addView(previewImage); //设置窗口全部填充大小为布局大小

		if (recordIcon != null)
			playContainer.addView(recordIcon);
	}

	public void setPlayWindow(PlayWindow playWindow) {
		this.playWindow = playWindow;
	}

	public void resizeCell(RelativeLayout playContainer) {

		// The window count must be at least 1: 4 windows give times 2, 9 give 3, and 6 rounds down
		// to 2.
		LayoutParams contLayoutParams = (LayoutParams) playContainer.getLayoutParams();
		//每行(列)的窗口数 = 窗口总数的平方根
		int times = (int) Math.sqrt(playWindow.getWindowNum());

		int displayWidth = DeviceUtil.getScreenWidth(getContext());
		int displayHeight = DeviceUtil.getScreenHeight(getContext());

		//获取dimen属性值
		int distFromEdge = getResources().getDimensionPixelSize(R.dimen.play_paged_grid_edge_margin);//播放窗口距边界的实际距离
		int stateBarHeight = getResources().getDimensionPixelSize(R.dimen.play_play_cell_state_bar_height);
		int padding = getResources().getDimensionPixelSize(R.dimen.play_play_cell_windows_padding);//播放窗口的边隙

		// Compat example: width 1080, edge 20, padding 4, state bar 40, times 2 give (1080 - 40) /
		// 2 - 4 = 516 wide and 476 high.
		if(DeviceUtil.isCompatMode(getContext()))
		{
			//布局宽度=（显示宽度 - 播放窗口距边界的实际距离 * 2）/ times - padding 单位为px
			contLayoutParams.width = (displayWidth - distFromEdge * 2) / times - padding;
			//布局高度 = 布局宽度 - 播放窗口状态栏高度 单位为px
			contLayoutParams.height = contLayoutParams.width - stateBarHeight;
		}
		else
		{
			// Non-compat example: 1080 x 1920, times 2, padding 4, state bar 40 give 536 wide and
			// 960 - 4 - 40 = 916 high.
			contLayoutParams.width = displayWidth / times - padding; //布局.width = 显示宽度 / times - padding
			contLayoutParams.height = (displayHeight) / times - padding - stateBarHeight; //布局.height = 显示高度 / times - padding - 状态栏高度
		}

		// Right and bottom margins of one padding separate neighbouring cells.
		contLayoutParams.setMargins(0, 0, padding, padding); //设置外边距，单位px
		playContainer.setLayoutParams(contLayoutParams); //应用到窗口布局构件上

		//设置previewImage构件的LayoutParams属性
		LayoutParams params = (LayoutParams) previewImage.getLayoutParams();
		if (params == null){
			params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		}

		params.width = contLayoutParams.width;
		params.height = contLayoutParams.height;

		previewImage.setScaleType(ImageView.ScaleType.FIT_XY);
		previewImage.setId(R.id.preview_image_id);
		previewImage.setBackgroundColor(getContext().getResources().getColor(R.color.black));
		previewImage.setLayoutParams(params);

		//获取窗口状态栏布局
		ViewGroup stateBarRL = (ViewGroup) ((RelativeLayout)playContainer.getParent()).findViewById(R.id.rl_state_bar);
		// playContainer must already sit in a RelativeLayout that holds rl_state_bar; the bar
		// takes the container's width.
		LayoutParams state_params = (LayoutParams)stateBarRL.getLayoutParams();
		state_params.width = contLayoutParams.width;
		state_params.height = stateBarHeight;
		stateBarRL.setLayoutParams(state_params); //设置状态栏为在此参数宽，以stateBarHeight为高

	}
	
	public void setAddButtonLayoutParams(ImageView button) {

		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The button side is a third of the computed cell size, halved again for a single window:
		// 600 gives 200, or 100 with one window.
		int rectSize = PlayCellUtils.computeCellSize(getContext(), playWindow);
		layoutParams.height = rectSize / 3;
		layoutParams.width = rectSize / 3;
		if (playWindow.getWindowNum() == 1) {
			layoutParams.width = layoutParams.width / 2;
			layoutParams.height = layoutParams.height / 2;
		}
		layoutParams.addRule(CENTER_IN_PARENT);
		button.setImageResource(R.drawable.selector_btn_addcam2);
		button.setId(R.id.adddeviceid);
		button.setLayoutParams(layoutParams);
	}
}
