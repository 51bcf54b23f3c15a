/*
 * Builds the live-preview bottom menu: a horizontally scrolling row of action buttons,
 * second-level button groups and pop-up lens and preset panels, and forwards user actions to the
 * PreviewPresenter and to the parent PreviewFragment, both fetched lazily and cached. onCreateView
 * inflates the layout, binds ButterKnife fields, finds the remaining views, wires the listeners,
 * and registers a MenuOperationListener with the PreviewFragment; state changes come back through
 * that listener to swap icons and radio selections. The sync methods detach a radio group's
 * listener while they set its selection, so a change made from code is not sent back to the
 * presenter. Menu widths come from the screen width, the scroll sizes are captured once after
 * layout, and every scroll event recomputes which edge indicators show.
 */
package com.taltalia.eye.preview.view.fragment;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.golite.eye.R;
import com.qing.mvpart.util.ClickUtil;
import com.qing.mvpart.util.DensityUtil;
import com.qing.mvpart.util.DeviceUtil;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.entity.StreamEvent;
import com.taltalia.eye.publico.listener.MenuPanelListener;
import com.taltalia.eye.publico.listener.impl.MenuOperationListener;
import com.taltalia.eye.preview.presenter.PreviewPresenter;
import com.taltalia.eye.publico.widget.MenuScrollPanel;
import com.taltalia.eye.publico.widget.picker.PresetNumberPicker;
import com.taltalia.eye.publico.widget.picker.PresetPicker;

/**
 * 实时预览 底部菜单
 */
public class BottomMenuPanel extends Fragment implements View.OnClickListener,
        View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener,
        MenuPanelListener, PresetNumberPicker.OnScrollListener {
    public static int defaultSplitCount = 4;

    private ImageView captureButton;                                    // 底部菜单 截图按钮
    public ImageView recordButton;                                      // 底部菜单 录像按钮
    public ImageView alarmButton;                                       // 底部菜单 报警输出按钮
    private MenuOperationListener previewListener;                      // 菜单状态回调

    private LinearLayout homeGroup;                                     // 底部菜单 第二级菜单 <HOME>
    private CheckBox focalLengthCheck, apertureCheck, nearFocusCheck, presetCheck;   // 底部菜单 第二级菜单 <焦距,大光圈,聚焦,预置>
    private ImageView addButton, reduceButton;                          // 底部菜单 第二级弹窗菜单 <+ -> 按钮
    private RelativeLayout functionLayout;                              // 功能模块布局

    private Button presetDeleteButton, presetSetButton, presetGotoButton;// 底部菜单 第二级弹窗菜单 <预置编号设置 删除 设置 跳转>
    private PresetPicker presetPicker;                                  // 底部菜单 第二级弹窗菜单 预置编号拖动选择器
    private PreviewPresenter previewPresenter;                          // 预览的Presenter

    private View rootView;                                              // 根布局

    private ImageView leftPullButton, rightPullButton;                  // 菜单滚动指示
    private ViewTreeObserver viewTreeObserver;                          // 用于获取菜单布局宽度
    private int contentWidth, viewportWidth;                            // ContentView的宽度、 ScrollView的宽度
    @Deprecated
    private boolean ignoredFlag = false;
    private int currentTab = 0;

    public ImageView micButton;
    public ImageView corridorButton;

    public ImageView smartLightButton;
    public ImageView streamButton;
    public ImageView soundButton;
    private ImageView closeAllButton;
    LinearLayout directionGroup;
    private ImageView playAllButton;

    private RadioButton oneWindowRadio,    fourWindowRadio,    nineWindowRadio,    sixteenWindowRadio;         // 分割窗口按钮
    private RadioGroup windowGroup;                                     // RadioGroup 用于管理多个分割按钮
    @BindView(R.id.preview_ll_menu_second_stream)
    LinearLayout llStreamGroup;
    @BindView(R.id.preview_iv_menu_collect)
    ImageView ivCollect;


    @BindView(R.id.preview_rb_auto_light)
    RadioButton rbAutoLight;
    @BindView(R.id.preview_rb_open_light)
    RadioButton rbOpenLight;
    @BindView(R.id.preview_rb_close_light)
    RadioButton rbCloseLight;
    @BindView(R.id.preview_ll_menu_second_smart_light)
    LinearLayout llMenuSecondLight;
    @BindView(R.id.preview_rg_smart_light_group)
    RadioGroup rgLightGroup;
    Unbinder unbinder;
    @BindView(R.id.preview_rb_main_stream)
    RadioButton rbMainStream;
    @BindView(R.id.preview_rb_sub_stream)
    RadioButton rbSubStream;
    @BindView(R.id.preview_rb_third_stream)
    RadioButton rbThirdStream;

    @BindView(R.id.preview_rg_stream_group)
    RadioGroup rgStreamGroup;

    private PreviewFragment previewFragment;                            // 视频预览Fragment

    private MenuScrollPanel menuScrollPanel;                            // 主菜单滑动 实现菜单滑动
    /**
     * Pixel value of 10dp, set in onCreateView; onScrollChanged treats a scroll offset within this
     * distance of either end as being at that end.
     */
    private int scrollEdgeThreshold;                                    // 板边滑到底的判断阈值

    /**
     * Called from menuScrollPanel through setScrollListener. It first re-sizes the menu items,
     * then picks the indicators from scrollX, contentWidth and viewportWidth. Example with
     * contentWidth 2160, viewportWidth 1080 and a 30px threshold: scrollX 10 hides left and shows
     * right; scrollX 500 lies in 30..1050 and shows both; scrollX 1060 is past 1050 and shows
     * left, hides right.
     */
    @Override
    public void onScrollChanged(int scrollX) {
        adjustMenuItemWidths();
        // In landscape adjustMenuItemWidths makes the total menu width equal to the screen width,
        // so there is nothing to scroll and both arrows stay hidden.
        if (!DeviceUtil.isPortrait(getActivity())) { // 菜单完全显示，隐藏滚动指示
            leftPullButton.setVisibility(View.GONE);
            rightPullButton.setVisibility(View.GONE);
        } else {
            if (!DeviceUtil.isRtl()) {
                if (scrollX < scrollEdgeThreshold) {
                    leftPullButton.setVisibility(View.GONE);
                    rightPullButton.setVisibility(View.VISIBLE);
                } else if (scrollX >= scrollEdgeThreshold && scrollX <= contentWidth - viewportWidth - scrollEdgeThreshold) {
                    leftPullButton.setVisibility(View.VISIBLE);
                    rightPullButton.setVisibility(View.VISIBLE);
                } else if (scrollX > contentWidth - viewportWidth - scrollEdgeThreshold) {
                    leftPullButton.setVisibility(View.VISIBLE);
                    rightPullButton.setVisibility(View.GONE);
                }
            } else { // 从右向左布局时，滚动指示方向相反
                // In a right-to-left layout the arrow choice is mirrored: a small scrollX shows
                // the left arrow and the far end shows the right arrow. The all-zero case means
                // onGlobalLayout has not yet measured the panel, and it falls back to the same
                // pattern as the left-to-right start.
                if (scrollX < scrollEdgeThreshold) {

                    // 刚创建菜单时 scrollX = 0, contentWidth = 0, viewportWidth = 0
                    if (scrollX == 0 && contentWidth == 0 && viewportWidth == 0) {
                        leftPullButton.setVisibility(View.GONE);
                        rightPullButton.setVisibility(View.VISIBLE);
                    } else {
                        leftPullButton.setVisibility(View.VISIBLE);
                        rightPullButton.setVisibility(View.GONE);
                    }
                } else if (scrollX >= scrollEdgeThreshold && scrollX <= contentWidth - viewportWidth - scrollEdgeThreshold) {
                    leftPullButton.setVisibility(View.VISIBLE);
                    rightPullButton.setVisibility(View.VISIBLE);
                } else if (scrollX > contentWidth - viewportWidth - scrollEdgeThreshold) {
                    leftPullButton.setVisibility(View.GONE);
                    rightPullButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    long pressStartTime = 0, pressEndTime = 0;
    @SuppressWarnings("unused")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists, so it can only re-apply the saved hidden or shown state
        // through a fragment transaction.
        restoreState(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.bottom_menu, container, false);
        // Binding must come before setupWindowControls and refreshMenuGroup, which use the
        // ButterKnife-bound stream and light groups.
        unbinder = ButterKnife.bind(this, rootView);
        getPreviewFragment();
        // Both getters cache on first call; the presenter comes from the parent fragment, so it
        // must already exist when this view is created.
        getPreviewPresenter();
        // 设置菜单根布局，用于查找控件
        getPreviewFragment().setMenuRootLayout((RelativeLayout) rootView);
        // 10dp
        scrollEdgeThreshold = DensityUtil.dip2px(getActivity(), 10f);
        // initViews must run before setupWindowControls, which attaches listeners to buttons that
        // initViews looks up.
        initViews();
        setupWindowControls();
        // 主菜单滑动
        viewTreeObserver = menuScrollPanel.getViewTreeObserver();
        // The global-layout callback fires after the first layout pass and is removed in
        // onGlobalLayout, so the scroll sizes are read once.
        viewTreeObserver.addOnGlobalLayoutListener(this);
        // Callbacks invoked by the preview side when playback state changes; each one only swaps a
        // drawable or visibility so the menu mirrors that state.
        previewListener = new MenuOperationListener() {
            @Override
            public void onRecordStateChanged(boolean recording) {
                if (recording) {
                    recordButton.setImageResource(R.drawable.live_btn_record_pre);
                } else {
                    recordButton.setImageResource(R.drawable.selector_playback_btn_record);
                }
            }

            @Override
            public void onSoundStateChanged(boolean isVoice) {
                if (isVoice) {
                    soundButton.setImageResource(R.drawable.live_btn_listen_pre);
                } else {
                    soundButton.setImageResource(R.drawable.selector_bottom_sound);
                }
            }

            @Override
            public void onTalkStateChanged(boolean isTalkback) {
                if (isTalkback) {
                    micButton.setImageResource(R.drawable.live_btn_talk_pre);
                } else {
                    micButton.setImageResource(R.drawable.selector_playback_btn_talk);
                }
            }

            @Override
            public void onPlayStateChanged(boolean isPlay) {
                // Exactly one of the two play-all and close-all buttons is visible: close-all
                // while playing, play-all otherwise.
                if (isPlay)
                {
                    closeAllButton.setVisibility(View.VISIBLE);
                    playAllButton.setVisibility(View.GONE);
                } else {
                    playAllButton.setVisibility(View.VISIBLE);
                    closeAllButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onWindowNumChanged(int windowNum) {
                // Here windowListener stays attached, so checking a different button also reaches
                // switchPage with that count; a count other than 1, 4, 9 or 16 changes nothing.
                switch (windowNum) {
                    case 1:
                        oneWindowRadio.setChecked(true);
                        break;
                    case 4:
                        fourWindowRadio.setChecked(true);
                        break;
                    case 9:
                        nineWindowRadio.setChecked(true);
                        break;
                    case 16:
                        sixteenWindowRadio.setChecked(true);
                        break;
                }
            }

            @Override
            public void onStreamChanged(int streamNum) {
                // Stream codes 0, 1 and 2 match the codes streamListener passes to switchStream
                // for main, sub and third stream; other values keep the current icon.
                switch (streamNum) {
                    case 0:
                        streamButton.setImageResource(R.drawable.selector_playback_btn_stream);
                        break;
                    case 1:
                        streamButton.setImageResource(R.drawable.selector_playback_btn_sub_stream);
                        break;
                    case 2:
                        streamButton.setImageResource(R.drawable.selector_playback_btn_third_stream);
                        break;
                }
            }

            @Override
            public void onStreamEvent(StreamEvent event) {
                getPreviewFragment().handleStreamEvent(event);
            }

            @Override
            public void onCorridorModeChanged(boolean isTitleChecked) {
                // A true flag shows the corridor-mode drawable and false shows the tile-mode
                // drawable.
                if (isTitleChecked) {
                    corridorButton.setImageResource(R.drawable.selector_bottom_corridormode);
                } else {
                    corridorButton.setImageResource(R.drawable.selector_bottom_tilemode);
                }
            }

            @Override
            public void onSmartLightModeChanged(int lightMode) {
                switch (lightMode) {
                    case 0: //灯光模式--关闭
                        smartLightButton.setImageResource(R.drawable.selector_bottom_light_close);
                        break;
                    case 1:
                        smartLightButton.setImageResource(R.drawable.selector_bottom_light_manual);
                        break;
                    case 2:
                        smartLightButton.setImageResource(R.drawable.selector_bottom_light_auto);
                        break;
                }
            }
        };

        // Registered here because previewListener is only assigned just above; the call inside
        // setupWindowControls runs before that assignment.
        getPreviewFragment().setMenuOperationListener(previewListener);
        // Needs homeGroup, directionGroup and the bound stream and light groups, so it must follow
        // initViews and the ButterKnife bind.
        refreshMenuGroup();

        adjustMenuItemWidths();
        // A measured width is zero until a measure pass has run, so the right-to-left jump to the
        // end is posted only when a width is known; post defers the scroll until the view is
        // attached and laid out.
        contentWidth = menuScrollPanel.getChildAt(0).getMeasuredWidth(); // 菜单内容宽度
        if (DeviceUtil.isRtl() && contentWidth != 0) {
            menuScrollPanel.post(new Runnable() {
                @Override
                public void run() {
                    menuScrollPanel.scrollTo(contentWidth, 0);
                }
            });
        }
        return rootView;
    }

    // 初始化界面，查找所有控件
    private void initViews() {
        // Looks up the scroll panel, arrows, action buttons and second-level groups, and hands the
        // groups and layouts to PreviewFragment, which uses them itself.
        menuScrollPanel = rootView.findViewById(R.id.hscroll_layout);
        leftPullButton = rootView.findViewById(R.id.leftpull);
        rightPullButton = rootView.findViewById(R.id.rightpull);

        captureButton = rootView.findViewById(R.id.menu_capture);
        recordButton = rootView.findViewById(R.id.menu_record);
        soundButton = rootView.findViewById(R.id.menu_sound);
        micButton = rootView.findViewById(R.id.menu_mic);
        streamButton = rootView.findViewById(R.id.menu_stream);
        smartLightButton = rootView.findViewById(R.id.menu_smartLight);
        alarmButton = rootView.findViewById(R.id.menu_alarmOutput);
        corridorButton = rootView.findViewById(R.id.menu_corridorMode);

        //联动--焦距/聚焦/大光圈/预置
        homeGroup = rootView.findViewById(R.id.menu_second_home);
        focalLengthCheck = rootView.findViewById(R.id.bt_focal_length);
        // All four lens checkboxes share focusCheckListener, which keeps at most one of them
        // checked and opens the matching popup.
        focalLengthCheck.setOnCheckedChangeListener(focusCheckListener);
        nearFocusCheck = rootView.findViewById(R.id.bt_nearfocus);
        nearFocusCheck.setOnCheckedChangeListener(focusCheckListener);
        apertureCheck = rootView.findViewById(R.id.bt_large_aperture);
        apertureCheck.setOnCheckedChangeListener(focusCheckListener);
        presetCheck = rootView.findViewById(R.id.bt_preset);
        presetCheck.setOnCheckedChangeListener(focusCheckListener);

        //联动--方向/全部播放/关闭
        directionGroup = rootView.findViewById(R.id.menu_second_direction);
        playAllButton = rootView.findViewById(R.id.bt_all_play);
        // Play-all starts hidden and close-all visible; onPlayStateChanged switches the pair
        // later.
        playAllButton.setVisibility(View.GONE);
        closeAllButton = rootView.findViewById(R.id.bt_all_close);

        functionLayout = rootView.findViewById(R.id.parent_fuction_layout);

        getPreviewFragment().setHomeGroup(homeGroup);
        getPreviewFragment().setDirectionGroup(directionGroup);

        getPreviewFragment().setMenuRootLayout((RelativeLayout) rootView);
        getPreviewFragment().setFunctionLayout(functionLayout);

        smartLightButton.setVisibility(View.VISIBLE); // 灯光
    }


    /**
     * Sizes the scroll content and each of its children from the screen width. Portrait uses a
     * fifth of the screen per item with a total of ten items, so the menu is twice the screen wide
     * and scrolls; landscape uses a tenth, so it fits exactly. Example: portrait 1080px gives
     * items of 216px and a total of 2160px; landscape 1920px gives 192px items and 1920px in
     * total.
     */
    private void adjustMenuItemWidths() {
        // 根据屏幕动态设置菜单的布局宽度，总宽度为10个菜单项
        int width = DeviceUtil.getScreenWidth(getContext());
        // 用于显示菜单个数
        int menuCount = 10;
        int menuItemWidth;
        int menuTotalWidth;

        if (DeviceUtil.isPortrait(getActivity())) {
            // 菜单项宽度为屏幕的 1/5
            menuItemWidth = width / (menuCount - 5);
            menuTotalWidth = menuItemWidth * 10;
        } else {
            // 菜单项宽度为屏幕的 1/10
            menuItemWidth = width / menuCount;
            menuTotalWidth = menuItemWidth * menuCount;
        }

        // The first child of the scroll panel is taken as the row holding the menu items; the cast
        // fails if it is not a ViewGroup.
        ViewGroup menuItemLayout = (ViewGroup) menuScrollPanel.getChildAt(0);
        ViewGroup.LayoutParams menuItemLayoutParams = menuItemLayout.getLayoutParams();
        menuItemLayoutParams.width = menuTotalWidth;
        menuItemLayout.setLayoutParams(menuItemLayoutParams);

        // 设置每个子菜单项的宽度
        int count = menuItemLayout.getChildCount();
        View noChild;
        ViewGroup.LayoutParams lp;
        // Every direct child gets the same width, whatever the child count is.
        for (int i = 0; i < count; i++) {
            noChild = menuItemLayout.getChildAt(i);
            lp = noChild.getLayoutParams();
            lp.width = menuItemWidth;
            noChild.setLayoutParams(lp);
        }
    }

    //设置显示的二级菜单
    private void refreshMenuGroup() {
        // The presenter's function mode picks which second-level group is visible, using the index
        // rules of showMenuGroup.
        int windowNum = getPreviewPresenter().getFuncMode();
        showMenuGroup(windowNum);
    }


    View popupView;                                                     // 底部菜单 第二级菜单（弹出） 布局
    private PopupWindow popupWindow;                                    // 底部菜单 第二级菜单（弹出） 布局

    /**
     * 初始化弹出窗口 popupView的布局
     */
    private void initPopupView(int popupId) {
        // Inflates a fresh layout on every call, with no parent, so each popup gets new views.
        popupView = LayoutInflater.from(getActivity()).inflate(popupId, null);
        // Only the four known layouts assign buttons; any other id leaves the button fields as
        // they were.
        switch (popupId) {
            case R.layout.pop_preset:
                presetPicker = popupView.findViewById(R.id.presetPicker);
                presetDeleteButton = popupView.findViewById(R.id.btn_presetDete);
                presetSetButton = popupView.findViewById(R.id.btn_presetSet);
                presetGotoButton = popupView.findViewById(R.id.btn_presetGoto);
                break;
            case R.layout.pop_focus_length:
                addButton = popupView.findViewById(R.id.add_focal_length);
                reduceButton = popupView.findViewById(R.id.reduce_focal_length);
                break;
            case R.layout.pop_nearfocus:
                addButton = popupView.findViewById(R.id.add_focus);
                reduceButton = popupView.findViewById(R.id.reduce_focus);
                break;
            case R.layout.pop_aperture:
                addButton = popupView.findViewById(R.id.add_aperture);
                reduceButton = popupView.findViewById(R.id.reduce_aperture);
                break;
            default:
                break;
        }

        // The plus and minus buttons use onTouch rather than clicks, so holding a button and
        // releasing it produce separate lens-control calls.
        if (addButton != null && reduceButton != null) {
            addButton.setOnTouchListener(this);
            reduceButton.setOnTouchListener(this);
        }

        // The preset fields are checked as a set; the picker reports changes to onNumberChanged
        // and the three buttons route to onClick.
        if (presetPicker != null && presetDeleteButton != null && presetGotoButton != null && presetSetButton != null) {
            presetPicker.setOnScrollListener(this);
            // The picker starts at "000", and presetNumber with it; onNumberChanged then follows
            // the picker.
            presetPicker.setNumber("000");
            presetNumber = 0;
            presetSetButton.setOnClickListener(this);
            presetDeleteButton.setOnClickListener(this);
            presetGotoButton.setOnClickListener(this);
        }

        // A previous popup is dismissed before the field is replaced, so only one popup is on
        // screen.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }

        // 根据弹出的菜单布局，设置菜单的宽度
        int popUpWidth;
        // Width is a fraction of AppState.screenWidth: half for the preset panel and five eighths
        // for the others, e.g. 540px and 675px on a 1080px screen.
        if (popupId == R.layout.pop_preset) {
            popUpWidth = (int) (AppState.screenWidth * 4 / 8f);
        } else {
            popUpWidth = (int) (AppState.screenWidth * 5 / 8f);
        }

        popupWindow = new PopupWindow(popupView, popUpWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        // configurePopup works on the popupWindow field, so it has to run after the new window is
        // assigned.
        configurePopup();
        // 设置popupWindow消失的监听；在消失的时候清空 焦距/聚焦/大光圈/预置 四个图片的选中状态
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // These setChecked(false) calls do reach focusCheckListener, but it only acts when
                // a box becomes checked, so clearing the boxes cannot open another popup.
                nearFocusCheck.setChecked(false);
                apertureCheck.setChecked(false);
                focalLengthCheck.setChecked(false);
                presetCheck.setChecked(false);
            }
        });
    }

    /**
     * 设置第二级弹出菜单可触摸、点击外部消失
     */
    public void configurePopup() {
        popupWindow.setTouchable(true);                           // 设置PopupWindow可触摸
        popupWindow.setOutsideTouchable(true);                    // 设置非PopupWindow区域可触摸
        popupWindow.setBackgroundDrawable(new BitmapDrawable());  // 设置背景，点击外部可关闭
    }

    // 判断 弹出菜单 是否在显示
    private boolean isPopupShowing() {
        // Safe to call before any popup has been created, since the field starts null.
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * 设置预览窗口一、四、九、十六窗口 监听相关事件
     */

    private void setupWindowControls() {
        oneWindowRadio = rootView.findViewById(R.id.bt_one);
        fourWindowRadio = rootView.findViewById(R.id.bt_four);
        // The four-window button is checked before windowListener is attached, so this default
        // does not trigger a switchPage call.
        fourWindowRadio.setChecked(true);
        nineWindowRadio = rootView.findViewById(R.id.bt_nine);
        sixteenWindowRadio = rootView.findViewById(R.id.bt_sixteen);

        windowGroup = rootView.findViewById(R.id.window_group);
        windowGroup.setOnCheckedChangeListener(windowListener);

        playAllButton.setOnClickListener(this);
        closeAllButton.setOnClickListener(this);
        // Routes scroll changes from the panel to onScrollChanged, which updates the edge arrows.
        menuScrollPanel.setScrollListener(this);
        captureButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        micButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        smartLightButton.setOnClickListener(this);
        streamButton.setOnClickListener(this);
        alarmButton.setOnClickListener(this);
        corridorButton.setOnClickListener(this);

        if (getPreviewFragment() == null) {previewFragment  = (PreviewFragment) getParentFragment();}
        getPreviewFragment().setMenuOperationListener(previewListener);

        // The stream and light groups are ButterKnife fields, so this requires the bind in
        // onCreateView to have run first.
        rgStreamGroup.setOnCheckedChangeListener(streamListener);
        rgLightGroup.setOnCheckedChangeListener(lightListener);
    }

    /**
     * 响应请求窗口数RadioButton的点击监听
     */

    public RadioGroup.OnCheckedChangeListener windowListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The isChecked check limits switchPage to the button that became checked, mapping
            // each button to a page of 1, 4, 9 or 16 windows.
            switch (checkedId) {
                case R.id.bt_one:
                    if (oneWindowRadio.isChecked()) {
                        getPreviewPresenter().switchPage(1);
                    }
                    break;
                case R.id.bt_four:
                    if (fourWindowRadio.isChecked()) {
                        getPreviewPresenter().switchPage(4);
                    }
                    break;
                case R.id.bt_nine:
                    if (nineWindowRadio.isChecked()) {
                        getPreviewPresenter().switchPage(9);
                    }
                    break;
                case R.id.bt_sixteen:
                    if (sixteenWindowRadio.isChecked()) {
                        getPreviewPresenter().switchPage(16);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public RadioGroup.OnCheckedChangeListener streamListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The three stream buttons map to codes 0, 1 and 2, the same codes onStreamChanged and
            // syncStreamSelection use.
            switch (checkedId) {
                case R.id.preview_rb_main_stream:
                    getPreviewPresenter().switchStream(0);
                    break;
                case R.id.preview_rb_sub_stream:
                    getPreviewPresenter().switchStream(1);
                    break;
                case R.id.preview_rb_third_stream:
                    getPreviewPresenter().switchStream(2);
                    break;
                default:
                    break;
                }
        }
    };

    public RadioGroup.OnCheckedChangeListener lightListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Close, open and auto map to light modes 0, 1 and 2, matching onSmartLightModeChanged
            // and syncLightSelection; the cases follow a different order but the codes stay the
            // same.
            switch (checkedId) {
                case R.id.preview_rb_close_light:
                    getPreviewPresenter().setSmartLightMode(0);
                    break;
                case R.id.preview_rb_auto_light:
                    getPreviewPresenter().setSmartLightMode(2);
                    break;
                case R.id.preview_rb_open_light:
                    getPreviewPresenter().setSmartLightMode(1);
            }
        }
    };

    /**
     * 保证焦距/聚焦/大光圈/预置4个按钮只能选中一个
     */
    public CompoundButton.OnCheckedChangeListener focusCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking a box opens its popup and clears the other three, giving radio-like
            // behaviour; unchecking a box does nothing here, since those calls arrive with
            // isChecked false.
            if (buttonView == focalLengthCheck) {
                if (focalLengthCheck.isChecked()) {
                    showPopup(R.layout.pop_focus_length);
                    nearFocusCheck.setChecked(false);
                    apertureCheck.setChecked(false);
                    presetCheck.setChecked(false);
                }
            } else if (buttonView == nearFocusCheck) {
                if (nearFocusCheck.isChecked()) {
                    showPopup(R.layout.pop_nearfocus);
                    focalLengthCheck.setChecked(false);
                    apertureCheck.setChecked(false);
                    presetCheck.setChecked(false);
                }
            } else if (buttonView == apertureCheck) {
                if (apertureCheck.isChecked()) {
                    showPopup(R.layout.pop_aperture);
                    focalLengthCheck.setChecked(false);
                    nearFocusCheck.setChecked(false);
                    presetCheck.setChecked(false);
                }
            } else if (buttonView == presetCheck) {
                if (presetCheck.isChecked()) {
                    showPopup(R.layout.pop_preset);
                    focalLengthCheck.setChecked(false);
                    nearFocusCheck.setChecked(false);
                    apertureCheck.setChecked(false);
                }
            }
        }
    };

    /**
     * 布局完成后获取ScrollView内容宽度和自身宽度
     */
    @SuppressLint({"NewApi", "ObsoleteSdkInt"})
    @SuppressWarnings("deprecation")
    @Override
    public void onGlobalLayout() {
        // The listener removes itself so the sizes are captured only after the first layout;
        // releases before Jelly Bean only have the older removal method.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            menuScrollPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            menuScrollPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // These sizes feed the edge tests in onScrollChanged; until this runs both are zero, or
        // contentWidth holds the value measured in onCreateView.
        contentWidth = menuScrollPanel.getChildAt(0).getWidth(); // 菜单内容宽度
        viewportWidth = menuScrollPanel.getWidth();
    }

    private PreviewFragment getPreviewFragment() {
        // Casts the parent fragment on first use and caches it; the cast fails if this fragment is
        // not nested in a PreviewFragment.
        previewFragment = (previewFragment == null) ? (PreviewFragment) getParentFragment() : previewFragment;
        return previewFragment;
    }

    private PreviewPresenter getPreviewPresenter() {
        // Caches the presenter taken from the preview fragment, so later calls skip the lookup and
        // the cast.
        previewPresenter = (previewPresenter == null) ? (PreviewPresenter) (getPreviewFragment()).getPresenter() : previewPresenter;
        return previewPresenter;
    }

    /**
     * 普通操作点击监听
     */
    @Override
    public void onClick(View v) {
        // Clicks that ClickUtil.isFastClick reports for the same view id are dropped before any
        // action runs.
        if (ClickUtil.isFastClick(v.getId())) { return; }
        switch (v.getId()) {
            case R.id.bt_all_play:
                getPreviewPresenter().resumePlay();
                break;
            case R.id.bt_all_close:
                getPreviewPresenter().pausePlay(true,false);
                break;
            // Delete, goto and set pass 9, 39 and 8 with the current presetNumber to
            // controlPreset.
            case R.id.btn_presetDete:
                getPreviewFragment().controlPreset(9, presetNumber);
                break;
            case R.id.btn_presetGoto:
                getPreviewFragment().controlPreset(39, presetNumber);
                break;
            case R.id.btn_presetSet:
                getPreviewFragment().controlPreset(8, presetNumber);
                break;
            case R.id.menu_alarmOutput:
                // The alarm-output panel opens only while the presenter reports playback;
                // otherwise the click is ignored.
                if (getPreviewPresenter().isPlaying()) {
                    getPreviewFragment().showAlarmOutputPanel();
                }
                break;
            case R.id.menu_capture:
                getPreviewPresenter().takeSnapshot();
                break;
            case R.id.menu_corridorMode:
                getPreviewPresenter().toggleScaleMode();
                break;
            case R.id.menu_mic:
                getPreviewPresenter().toggleTalk();
                break;
            case R.id.menu_record:
                getPreviewPresenter().toggleRecord();
                break;
            case R.id.menu_smartLight:
                getPreviewPresenter().toggleSmartLightPanel();
                break;
            case R.id.menu_sound:
                getPreviewPresenter().toggleVoice();
                break;
            case R.id.menu_stream:
                getPreviewPresenter().toggleQualityPanel();
                break;
            default:
                break;
        }
    }

    /**
     * 功能：显示第二级弹出菜单
     */
    public void showPopup(int popupId) {
        // Builds a new popup each time, then shows it anchored to the activity's decor view.
        initPopupView(popupId);
        if (isPopupShowing()) { popupWindow.dismiss(); }
        if (popupId == R.layout.pop_preset) {
            // Background alpha 100 out of 255 keeps the panel semi-transparent; it assumes the
            // inflated layout has a background.
            popupView.getBackground().setAlpha(100);
            // The y offset puts the panel's top edge a fixed height above the screen bottom: 160dp
            // for presets, 80dp otherwise. Example: a 1920px screen at density 3 gives 1920 - 480
            // = 1440 for presets and 1920 - 240 = 1680 for the others.
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP, 0, AppState.screenHeight - DensityUtil.dip2px(getActivity(), 160f));
        } else {
            popupView.getBackground().setAlpha(100);
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.TOP, 0, AppState.screenHeight - DensityUtil.dip2px(getActivity(), 80f));
        }
    }

    /**
     * 功能描述: 关闭弹出菜单
     */
    public void dismissPopup() {
        if (isPopupShowing()) { popupWindow.dismiss(); }
    }

    //菜单消失
    @Override
    public void onStop() {
        super.onStop();
        // Dismissing here keeps the popup from staying on screen once the fragment stops, and runs
        // its dismiss listener, which clears the lens checkboxes.
        if (popupWindow != null) { popupWindow.dismiss(); }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (getPreviewFragment() == null) {previewFragment = (PreviewFragment) getParentFragment();}
        // The flag passed to onLensControl is true only on ACTION_UP and ACTION_CANCEL; DOWN and
        // MOVE pass false, and other actions send nothing. Returning true consumes the gesture, so
        // MOVE and UP keep arriving at this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                getPreviewFragment().onLensControl(v, false);
                break;
            case MotionEvent.ACTION_MOVE:
                getPreviewFragment().onLensControl(v, false);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getPreviewFragment().onLensControl(v, true);
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Preset number chosen in the picker; initPopupView resets it to 0 together with the picker,
     * and onNumberChanged keeps it in step.
     */
    private int presetNumber = 0;
    @Override
    public void onScrollStateChange(PresetNumberPicker picker, int scrollState) {}

    @Override
    public void onNumberChanged() {
        // Integer.valueOf drops leading zeros, so a picker value of "007" becomes 7; a non-numeric
        // string would throw NumberFormatException.
        presetNumber = Integer.valueOf(presetPicker.getNumber());
    }

    /**
     * 对播放窗口数个数重新设置
     * 1窗口、4窗口、9窗口、16窗口
     */
    public void syncWindowCount(int windowNum) {
        // Detaching windowListener keeps this update from calling switchPage, so a count pushed
        // from the presenter is not sent back to it.
        windowGroup.setOnCheckedChangeListener(null);

        switch (windowNum) {
            case 1:
                oneWindowRadio.setChecked(true);
                break;
            case 4:
                fourWindowRadio.setChecked(true);
                break;
            case 9:
                nineWindowRadio.setChecked(true);
                break;
            case 16:
                sixteenWindowRadio.setChecked(true);
                break;
        }
        // Re-attached after the selection change so that later user taps are handled again.
        windowGroup.setOnCheckedChangeListener(windowListener);
    }


    @OnClick({R.id.preview_btn_menu_jump_playback, R.id.preview_iv_menu_collect})
    public void onViewClicked(View view) {
        // Same fast-click guard as onClick; ButterKnife binds this method to the playback-jump
        // button and the collect icon.
        if (ClickUtil.isFastClick(view.getId())) { return; }

        switch (view.getId()) {
            case R.id.preview_iv_menu_collect:
                getPreviewPresenter().updateCurrentDevice();
                break;
            case R.id.preview_btn_menu_jump_playback:
                getPreviewPresenter().openPlayback();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife view bindings; the bound fields must not be used after this.
        unbinder.unbind();
    }

    public void showMenuGroup(int currentTab) {
        // Index 0 shows the home group, 1 the stream group, 2 the direction group and 3 the light
        // group; any other value hides all four.
        homeGroup.setVisibility(currentTab == 0 ? View.VISIBLE : View.GONE);
        llStreamGroup.setVisibility(currentTab == 1 ? View.VISIBLE : View.GONE);
        directionGroup.setVisibility(currentTab == 2 ? View.VISIBLE : View.GONE);
        llMenuSecondLight.setVisibility(currentTab == 3 ? View.VISIBLE : View.GONE);
    }

    public void syncStreamSelection(int streamType) {
        // The listener is detached for the same reason as in syncWindowCount; stream types other
        // than 0, 1 or 2 leave the selection unchanged.
        rgStreamGroup.setOnCheckedChangeListener(null);
        switch (streamType) {
            case 0:
                rbMainStream.setChecked(true);

                break;
            case 1:
                rbSubStream.setChecked(true);
                break;
            case 2:
                rbThirdStream.setChecked(true);
                break;
        }
        rgStreamGroup.setOnCheckedChangeListener(streamListener);
    }

    public void syncLightSelection(int lightType) {
        // Light types 0, 1 and 2 check close, open and auto without calling setSmartLightMode;
        // other values leave the selection unchanged.
        rgLightGroup.setOnCheckedChangeListener(null);

        switch (lightType) {
            case 0:
                rbCloseLight.setChecked(true);
                break;
            case 1:
                rbOpenLight.setChecked(true);
                break;
            case 2:
                rbAutoLight.setChecked(true);
                break;
        }
        rgLightGroup.setOnCheckedChangeListener(lightListener);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whether the fragment is hidden; restoreState reads the same key on re-creation.
        outState.putBoolean("STATE_SAVE_IS_HIDDEN", isHidden());
    }

    private void restoreState(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean("STATE_SAVE_IS_HIDDEN");
            // Commits a hide or show transaction for this fragment so that it comes back with the
            // visibility it had when its state was saved.
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isHidden) {ft.hide(this);} else {ft.show(this);}
            ft.commit();
        }
    }
}
