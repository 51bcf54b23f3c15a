/*
 * Side menu for the live preview. It holds window-count, stream and smart-light radio groups,
 * play-all and close-all buttons, and four lens checkboxes that each open a popup with
 * press-and-hold controls or a preset picker. Radio and play choices go to the presenter taken
 * from previewFragment, and lens and preset commands go to previewFragment itself, so
 * setPreviewFragment must run before any of them fires. The set*Selection methods detach their
 * group's listener while checking a button, so state pushed in from outside is not echoed back.
 * Only one popup exists at a time, and dismissing it unchecks the lens boxes.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.golite.eye.R;
import com.qing.mvpart.util.ClickUtil;
import com.taltalia.eye.preview.presenter.PreviewPresenter;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.listener.impl.MenuOperationListener;
import com.taltalia.eye.publico.widget.picker.PresetNumberPicker;
import com.taltalia.eye.publico.widget.picker.PresetPicker;

public class VerticalMenuLayout extends LinearLayout implements View.OnClickListener,
		View.OnTouchListener, PresetNumberPicker.OnScrollListener {
	public static int defaultWindowCount = 4;

	/**
	 * Replaced on every showPopupMenu, so it holds only the latest popup.
	 */
	private PopupWindow popupWindow;
	private MenuOperationListener operationListener;
	private PreviewFragment previewFragment;

	// Root Views
	private LinearLayout homeMenu;
	private LinearLayout streamMenu;
	private LinearLayout smartLightMenu;  
	private LinearLayout directionMenu;

	// HomeMenu Views
	RadioGroup windowGroup;

	/**
	 * Only one of these two is shown at a time; onPlayStateChanged swaps them.
	 */
	private ImageView playAllButton;
	private ImageView closeAllButton;

	private RadioButton oneWindowButton;
	private RadioButton fourWindowButton;
	private RadioButton nineWindowButton;
	private RadioButton sixteenWindowButton;

	private CheckBox focalLengthBox;// 焦距
	private CheckBox apertureBox;// 光圈
	private CheckBox nearFocusBox;// 聚焦
	private CheckBox presetBox;// 预置

	private RadioGroup streamGroup;
	private RadioGroup smartLightGroup; 

	private RadioButton mainStreamButton;
	private RadioButton subStreamButton;
	private RadioButton thirdStreamButton;

	private RadioButton autoLightButton;
	private RadioButton openLightButton; 
	private RadioButton closeLightButton; 
	/**
	 * Root of the latest inflated popup. Its background must be non-null because showPopupMenu
	 * sets its alpha.
	 */
	View popupView;

	/**
	 * These popup fields are not cleared between inflations, so each keeps the views from the last
	 * popup of its kind.
	 */
	private ImageView addButton;
	private ImageView reduceButton;
	private PresetPicker presetPicker;
	private Button presetDeleteButton;
	private Button presetSetButton;
	private Button presetGotoButton;
	/**
	 * Number sent with each preset command. It is reset to 0 whenever a preset popup is inflated.
	 */
	private int presetNumber = 0;

	/**
	 * Maps the window radio buttons to page sizes 1, 4, 9 and 16 and asks the presenter to switch.
	 */
	public RadioGroup.OnCheckedChangeListener windowListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.bt_one:
					getParentP().switchPage(1);
					break;
				case R.id.bt_four:
					getParentP().switchPage(4);
					break;
				case R.id.bt_nine:
					getParentP().switchPage(9);
					break;
				case R.id.bt_sixteen:
					getParentP().switchPage(16);
					break;
			}

		}
	};
	/**
	 * Stream codes 0, 1 and 2, the same codes setStreamSelection takes.
	 */
	public RadioGroup.OnCheckedChangeListener streamListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.preview_rb_main_stream:
					getParentP().switchStream(0);
					break;
				case R.id.preview_rb_sub_stream:
					getParentP().switchStream(1);
					break;
				case R.id.preview_rb_third_stream:
					getParentP().switchStream(2);
					break;
			}
		}
	};
	/**
	 * Light codes run opposite to button order: auto sends 2, open sends 1, close sends 0. These
	 * match setLightSelection.
	 */
	public RadioGroup.OnCheckedChangeListener lightListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
				case R.id.preview_rb_auto_light:
					getParentP().setSmartLightMode(2);
					break;
				case R.id.preview_rb_open_light:
					getParentP().setSmartLightMode(1);
					break;
				case R.id.preview_rb_close_light:
					getParentP().setSmartLightMode(0);
					break;
			}

		}
	};
	/**
	 * Keeps the four lens checkboxes mutually exclusive. Only a box turning checked opens its
	 * popup. The setChecked(false) calls re-enter this listener for boxes that are now unchecked
	 * and do nothing there, so no second popup opens.
	 */
	public CompoundButton.OnCheckedChangeListener menuCheckListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (buttonView == focalLengthBox) {// 焦距
				if (focalLengthBox.isChecked()) {
					showPopupMenu(R.layout.pop_focus_length);
					nearFocusBox.setChecked(false);
					apertureBox.setChecked(false);
					presetBox.setChecked(false);
				}
			} else if (buttonView == nearFocusBox) {// 聚焦
				if (nearFocusBox.isChecked()) {
					showPopupMenu(R.layout.pop_nearfocus);
					focalLengthBox.setChecked(false);
					apertureBox.setChecked(false);
					presetBox.setChecked(false);
				}
			} else if (buttonView == apertureBox) {// 光圈
				if (apertureBox.isChecked()) {
					showPopupMenu(R.layout.pop_aperture);
					focalLengthBox.setChecked(false);
					nearFocusBox.setChecked(false);
					presetBox.setChecked(false);
				}
			} else if (buttonView == presetBox) {// 预置
				if (presetBox.isChecked()) {
					showPopupMenu(R.layout.pop_preset);
					focalLengthBox.setChecked(false);
					nearFocusBox.setChecked(false);
					apertureBox.setChecked(false);
				}
			}
		}
	};

	public VerticalMenuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalMenuLayout(Context context) {
		super(context);
	}

	public VerticalMenuLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Stream views are found first, then the menu views, and the stream listener is attached last.
	 * The smart-light listener is not attached here; setLightSelection attaches it first, so light
	 * choices reach the presenter only after that has run.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		findStreamViews();

		initMenuViews();

		bindStreamListener();
	}

	private void bindStreamListener() {
		streamGroup.setOnCheckedChangeListener(streamListener);
	}

	private void findStreamViews() {
		streamMenu = findViewById(R.id.preview_ll_menu_vertical_stream);
		streamGroup = findViewById(R.id.preview_rg_stream_group);
		mainStreamButton = findViewById(R.id.preview_rb_main_stream);
		subStreamButton = findViewById(R.id.preview_rb_sub_stream);
		thirdStreamButton = findViewById(R.id.preview_rb_third_stream);

		smartLightMenu = findViewById(R.id.preview_ll_menu_vertical_smart_light);
		smartLightGroup = findViewById(R.id.preview_rg_smart_light_group);
		autoLightButton = findViewById(R.id.preview_rb_auto_light);
		openLightButton = findViewById(R.id.preview_rb_open_light);
		closeLightButton = findViewById(R.id.preview_rb_close_light);
	}

	private void initMenuViews() {
		homeMenu = findViewById(R.id.menu_second_home);
		directionMenu = findViewById(R.id.menu_second_direction);
		// The direction menu and the play-all button start hidden, which matches
		// onPlayStateChanged(true).
		directionMenu.setVisibility(View.GONE);

		windowGroup = findViewById(R.id.window_group);
		playAllButton = findViewById(R.id.bt_all_play);
		playAllButton.setVisibility(View.GONE);
		closeAllButton = findViewById(R.id.bt_all_close);

		playAllButton.setOnClickListener(this);
		closeAllButton.setOnClickListener(this);

		oneWindowButton = findViewById(R.id.bt_one);
		fourWindowButton = findViewById(R.id.bt_four);
		// Checked before windowListener is attached, because previewFragment is still null here
		// and the listener would need the presenter.
		fourWindowButton.setChecked(true);
		nineWindowButton = findViewById(R.id.bt_nine);
		sixteenWindowButton = findViewById(R.id.bt_sixteen);

		windowGroup.setOnCheckedChangeListener(windowListener);
		// Callbacks through which the owner pushes state in. Unlike setWindowSelection,
		// onWindowNumChanged leaves windowListener attached, so a check that changes the selection
		// also calls switchPage. A count other than 1, 4, 9 or 16 changes nothing.
		operationListener = new MenuOperationListener() {

			@Override
			public void onPlayStateChanged(boolean isAllPlaying) {
				if (isAllPlaying) {
					closeAllButton.setVisibility(View.VISIBLE);
					playAllButton.setVisibility(View.GONE);
				} else {
					playAllButton.setVisibility(View.VISIBLE);
					closeAllButton.setVisibility(View.GONE);
				}
			}

			@Override
			public void onWindowNumChanged(int windowCount) {
				switch (windowCount) {
					case 1:
						oneWindowButton.setChecked(true);
						break;
					case 4:
						fourWindowButton.setChecked(true);
						break;
					case 9:
						nineWindowButton.setChecked(true);
						break;
					case 16:
						sixteenWindowButton.setChecked(true);
						break;
				}
			}

		};

		focalLengthBox = findViewById(R.id.bt_focal_length);// 焦距
		focalLengthBox.setOnCheckedChangeListener(menuCheckListener);
		nearFocusBox = findViewById(R.id.bt_nearfocus);// 聚焦
		nearFocusBox.setOnCheckedChangeListener(menuCheckListener);
		apertureBox = findViewById(R.id.bt_large_aperture);// 光圈
		apertureBox.setOnCheckedChangeListener(menuCheckListener);
		presetBox = findViewById(R.id.bt_preset);// 预置
		presetBox.setOnCheckedChangeListener(menuCheckListener);
	}

	public MenuOperationListener getOperationListener() {
		return operationListener;
	}

	public void setPreviewFragment(PreviewFragment previewFragment) {
		this.previewFragment = previewFragment;
	}

	/**
	 * Builds a fresh popup for layoutId and shows it at the top of the activity's decor view. An
	 * alpha of 100 out of 255 makes the background about 39% opaque. The y offset is
	 * AppState2.currentDeviceIndex minus three first-menu heights for the preset popup and minus
	 * two for the others, so a 50 px height subtracts 150 or 100.
	 */
	public void showPopupMenu(int layoutId) {
		inflatePopupView(layoutId);
		if (isPopupShowing()) popupWindow.dismiss();
		if (layoutId == R.layout.pop_preset) {
			popupView.getBackground().setAlpha(100);
			int firstMenuHeight = (int) getResources().getDimension(R.dimen.first_menu_height);
			popupWindow.showAtLocation(previewFragment.getActivity().getWindow().getDecorView(), Gravity.TOP, 0,
					AppState2.currentDeviceIndex - 3 * firstMenuHeight);

		} else {
			popupView.getBackground().setAlpha(100);
			int firstMenuHeight = (int) getResources().getDimension(R.dimen.first_menu_height);
			popupWindow.showAtLocation(previewFragment.getActivity().getWindow().getDecorView(), Gravity.TOP, 0,
					AppState2.currentDeviceIndex - 2 * firstMenuHeight);
		}
	}

	public void dismissPopupMenu() {
		if (isPopupShowing()) {
			popupWindow.dismiss();
		}
	}

	/**
	 * False until the first popup is built.
	 */
	private boolean isPopupShowing() {
		return popupWindow != null && popupWindow.isShowing();
	}

	/**
	 * Must run after popupWindow is created. A non-null background together with outside touch
	 * lets a tap outside the popup dismiss it.
	 */
	public void configurePopup() {// 消失设置
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/**
	 * Inflates without a parent, so the popup width is set explicitly below. The switch fills only
	 * the fields for this layout; an unknown id fills none.
	 */
	private void inflatePopupView(int layoutId) {
		popupView = LayoutInflater.from(previewFragment.getActivity()).inflate(layoutId, null);
		switch (layoutId) {
			case R.layout.pop_aperture:
				addButton = popupView.findViewById(R.id.add_aperture);
				reduceButton = popupView.findViewById(R.id.reduce_aperture);
				break;
			case R.layout.pop_focus_length:
				addButton = popupView.findViewById(R.id.add_focal_length);
				reduceButton = popupView.findViewById(R.id.reduce_focal_length);
				break;
			case R.layout.pop_nearfocus:
				addButton = popupView.findViewById(R.id.add_focus);
				reduceButton = popupView.findViewById(R.id.reduce_focus);
				break;
			case R.layout.pop_preset:
				presetPicker = popupView.findViewById(R.id.presetPicker);
				presetDeleteButton = popupView.findViewById(R.id.btn_presetDete);
				presetSetButton = popupView.findViewById(R.id.btn_presetSet);
				presetGotoButton = popupView.findViewById(R.id.btn_presetGoto);
				break;
		}

		// The fields survive from earlier popups, so these blocks run once a popup of their kind
		// has ever been inflated, not only for the layout just built.
		if (addButton != null && reduceButton != null) {
			addButton.setOnTouchListener(this);
			reduceButton.setOnTouchListener(this);
		}

		if (presetPicker != null && presetDeleteButton != null && presetGotoButton != null && presetSetButton != null) {
			presetPicker.setOnScrollListener(this);
			// The picker restarts at "000" on each inflation, and so does the number it sends.
			presetPicker.setNumber("000");
			presetNumber = 0;

			presetSetButton.setOnClickListener(this);
			presetDeleteButton.setOnClickListener(this);
			presetGotoButton.setOnClickListener(this);
		}

		// If the previous popup is showing, dismissing it runs its dismiss listener, which
		// unchecks all lens boxes.
		if (popupWindow != null) popupWindow.dismiss();
		int popWindowWidth;
		// The preset popup is 3/8 of the screen width and the others are 5/8, so a 1080 px screen
		// gives 405 or 675 px.
		if (layoutId == R.layout.pop_preset) popWindowWidth = (int) (AppState.screenWidth * 3 / 8.0f);
		else popWindowWidth = (int) (AppState.screenWidth * 5 / 8.0f);
		popupWindow = new PopupWindow(popupView, popWindowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
		configurePopup();
		// Unchecking the boxes re-enters menuCheckListener only with unchecked boxes, so no popup
		// reopens.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {// 状态还原
				nearFocusBox.setChecked(false);
				apertureBox.setChecked(false);
				focalLengthBox.setChecked(false);
				presetBox.setChecked(false);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Drops a click that ClickUtil judges too soon after the last click with the same id.
		if (ClickUtil.isFastClick(v.getId())) return;
		switch (v.getId()) {
			case R.id.bt_all_play:// 全部播放
				getParentP().resumePlay();
				break;
			case R.id.bt_all_close:// 全部暂停
				getParentP().pausePlay(true, false);
				break;
			case R.id.btn_presetDete:// 预置位删除
				// Sends presetNumber as last read by onNumberChanged. It is 0 until that has run.
				previewFragment.controlPreset(9, presetNumber);
				break;
			case R.id.btn_presetGoto:// 预置转
				previewFragment.controlPreset(39, presetNumber);
				break;
			case R.id.btn_presetSet:// 预置设置
				previewFragment.controlPreset(8, presetNumber);
				break;
		}
	}

	/**
	 * Press-and-hold control for the popup's add and reduce buttons. DOWN and each MOVE send
	 * false, and UP or CANCEL sends true, so every gesture ends with one true call. Returning true
	 * keeps the gesture's later events coming here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				previewFragment.onLensControl(v, false);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				previewFragment.onLensControl(v, true);
				break;
			case MotionEvent.ACTION_MOVE:
				previewFragment.onLensControl(v, false);
				break;
		}
		return true;
	}

	@Override
	public void onScrollStateChange(PresetNumberPicker picker, int scrollState) {

	}

	/**
	 * Integer.valueOf parses the picker text including leading zeros, so "007" becomes 7. Text
	 * that is not a number throws NumberFormatException.
	 */
	@Override
	public void onNumberChanged() {
		presetNumber = Integer.valueOf(presetPicker.getNumber());
	}

	/**
	 * Detaches windowListener while checking, so a selection set from outside does not call
	 * switchPage. Counts other than 1, 4, 9 and 16 leave the current choice unchanged.
	 */
	public void setWindowSelection(int windowCount) {
		windowGroup.setOnCheckedChangeListener(null);
		switch (windowCount) {
			case 1:
				oneWindowButton.setChecked(true);
				break;
			case 4:
				fourWindowButton.setChecked(true);
				break;
			case 9:
				nineWindowButton.setChecked(true);
				break;
			case 16:
				sixteenWindowButton.setChecked(true);
				break;
		}
		windowGroup.setOnCheckedChangeListener(windowListener);
	}

	/**
	 * previewFragment must be set and its presenter must be a PreviewPresenter, or the cast throws
	 * ClassCastException.
	 */
	private PreviewPresenter getParentP() {
		return (PreviewPresenter) previewFragment.getPresenter();
	}

	/**
	 * Shows exactly one page: 0 is home, 1 stream, 2 direction and 3 smart light. Any other value
	 * hides all four.
	 */
	public void showMenuPage(int menuPage) {
		this.homeMenu.setVisibility(menuPage == 0 ? View.VISIBLE : View.GONE);
		this.streamMenu.setVisibility(menuPage == 1 ? View.VISIBLE : View.GONE);
		this.directionMenu.setVisibility(menuPage == 2 ? View.VISIBLE : View.GONE);
		this.smartLightMenu.setVisibility(menuPage == 3 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Same detach-and-restore pattern as setWindowSelection, with codes 0 main, 1 sub and 2 third.
	 */
	public void setStreamSelection(int curStream) {
		streamGroup.setOnCheckedChangeListener(null);
		switch (curStream) {
			case 0:
				mainStreamButton.setChecked(true);
				break;
			case 1:
				subStreamButton.setChecked(true);
				break;
			case 2:
				thirdStreamButton.setChecked(true);
				break;
		}
		streamGroup.setOnCheckedChangeListener(streamListener);
	}

	/**
	 * Restoring the listener at the end is also where lightListener gets attached for the first
	 * time.
	 */
	public void setLightSelection(int lightMode) {
		smartLightGroup.setOnCheckedChangeListener(null);
		switch (lightMode) {
			case 0:
				closeLightButton.setChecked(true);
				break;
			case 1:
				openLightButton.setChecked(true);
				break;
			case 2:
				autoLightButton.setChecked(true);
				break;
		}
		smartLightGroup.setOnCheckedChangeListener(lightListener);
	}
}
