/*
 * Shows the bottom menu row of the playback screen. After inflation it sizes the buttons evenly
 * and registers a MenuOperationListener on the parent PlaybackFragment, which the parent uses to
 * push record, sound, play and speed state back to the icons and badges. Clicks are routed to the
 * parent fragment or to its PlaybackPresenter, both fetched lazily and cached. Digital zoom is
 * tracked in the static digitalZoomActive flag together with PlaybackPresenter.isPictureMode, so
 * every instance sees the same state. In landscape, the left and right arrows follow the scroll
 * position measured after the first layout.
 */
package com.taltalia.eye.playback.view.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.golite.eye.R;
import com.qing.mvpart.util.ClickUtil;
import com.qing.mvpart.util.DensityUtil;
import com.qing.mvpart.util.DeviceUtil;
import com.taltalia.eye.entity.PlayWindow;
import com.taltalia.eye.play.helper.PlayCellUtils;
import com.taltalia.eye.playback.model.entity.PlaybackSpeed;
import com.taltalia.eye.playback.presenter.PlaybackPresenter;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.listener.MenuPanelListener;
import com.taltalia.eye.publico.listener.impl.MenuOperationListener;
import com.taltalia.eye.publico.widget.BadgeImageView;
import com.taltalia.eye.publico.widget.MenuScrollPanel;
import com.taltalia.eye.publico.widget.photoview.ImageViewAttacher;

/**
 * Acts as its own click listener, global layout listener and scroll listener for the panel.
 */
public class PlayBackBottomMenuPanel extends Fragment implements View.OnClickListener,
        ViewTreeObserver.OnGlobalLayoutListener, MenuPanelListener {

    private View rootView;

    private MenuScrollPanel scrollPanel;
    private ImageView leftPull;
    private ImageView rightPull;
    public ImageView captureButton;
    public ImageView recordButton;
    public ImageView soundButton;
    public ImageView pauseButton;
    public ImageView closeButton;
    public ImageView prePhotoButton;
    public ImageView nextPhotoButton;

    @BindView(R.id.playback_iv_menu_forward_speed)
    BadgeImageView ivForwardSpeed;
    @BindView(R.id.playback_iv_menu_jump_preview)
    ImageView ivJumpPreview;
    @BindView(R.id.playback_iv_menu_rewind_speed)
    BadgeImageView ivRewindSpeed;

    /**
     * Observer on which the one-shot layout listener is registered.
     */
    private ViewTreeObserver layoutObserver;

    /**
     * 与左侧可视框边距阈值
     */
    private int edgeThreshold;

    /**
     * 菜单内容总宽度
     */
    private int scrollOffset;
    /**
     * Visible width of the scroll panel, captured in onGlobalLayout. Together with scrollOffset it
     * bounds the scroll range, which is scrollOffset minus scrollViewWidth.
     */
    private int scrollViewWidth;
    private PlaybackFragment playbackFragment;
    private PlaybackPresenter playerController;
    private MenuOperationListener menuListener;

    /**
     * Static, so the zoom state is shared by all instances and outlives recreation of this
     * fragment.
     */
    public static boolean digitalZoomActive;// 数字放大是否处于激活状态

    Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, the hidden flag saved in onSaveInstanceState is reapplied with a
        // transaction, so the panel keeps the visibility it had before.
        if (savedInstanceState != null) {
            boolean isHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isHidden) {
                ft.hide(this);
            } else {
                ft.show(this);
            }
            ft.commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.playback_bottom_menu_old, container, false);
        // ButterKnife binds only the forward, jump and rewind buttons and their @OnClick handler.
        // The other views are looked up in bindViews.
        unbinder = ButterKnife.bind(this, rootView);
        // 10 dp in pixels, used as the margin in onScrollChanged for deciding when an edge has
        // been reached.
        edgeThreshold = DensityUtil.dp2px(getActivity(), 10.0F);
        bindViews();
        setClickListeners();

        // 注册布局监听器
        layoutObserver = scrollPanel.getViewTreeObserver();
        // Removed again on the first callback, so scrollOffset and scrollViewWidth are captured
        // once, after the first layout.
        layoutObserver.addOnGlobalLayoutListener(this);

        // 获取PlaybackFragment 设置回放的UI和速度监听
        playbackFragment = (PlaybackFragment) getParentFragment();
        // The parent calls these callbacks to keep the icons in step with player state. While
        // playing, the pause button shows the play selector, and while stopped it shows the stop
        // selector.
        menuListener = new MenuOperationListener() {
            @Override
            public void onRecordStateChanged(boolean isRecording) {
                // 设置‘录像’按钮图标
                if (isRecording) {
                    recordButton.setImageResource(R.drawable.live_btn_record_pre);
                } else {
                    recordButton.setImageResource(R.drawable.selector_playback_btn_record);
                }
            }

            @Override
            public void onSoundStateChanged(boolean hasSound) {
                // 设置‘声音’按钮图标
                if (hasSound) {
                    soundButton.setImageResource(R.drawable.playback_btn_sound_pre);
                } else {
                    soundButton.setImageResource(R.drawable.selector_playback_btn_sound);
                }
            }

            @Override
            public void onPanelClosed(boolean paused) {

            }

            @Override
            public void onPlayStateChanged(boolean isPlaying) {
                // 设置播放暂停图标
                if (isPlaying) {
                    pauseButton.setImageResource(R.drawable.selector_playback_btn_play);
                } else {
                    pauseButton.setImageResource(R.drawable.selector_playback_btn_stop);
                }
            }

            @Override
            public void requestRecordState(boolean selectedWindowRecord) {
                exitDigitalZoom(selectedWindowRecord);
            }

            // 设置快进倍速
            @Override
            public void onForwardSpeedChanged(PlaybackSpeed speed) {
                // The badge shows a label only for mode 1 entries. For example, (1, 2, "x4") shows
                // "x4", while the normal (0, 0) entry clears the badge.
                String speedLabel = speed.getMode() == 1 ? speed.getLabel() : "";
                ivForwardSpeed.setBadgeTextValue(speedLabel);
            }

            @Override
            public void onRewindSpeedChanged(PlaybackSpeed speed) {
                // 设置快退倍速
                String speedLabel = speed.getMode() == -2 ? speed.getLabel() : "";
                // Only mode -2 entries get a badge, so picking the rewind table's normal (0, 0)
                // entry clears it.
                ivRewindSpeed.setBadgeTextValue(speedLabel);
            }

        };
        // The parent must be a PlaybackFragment, because of the cast above. From here on it can
        // push state into this panel.
        playbackFragment.setMenuOperationListener(menuListener);
        adjustItemWidth();
        // Before the first measure pass the measured width is 0, and the right-to-left initial
        // scroll is then skipped. When it runs, it is posted so that it scrolls after the panel
        // has been laid out.
        scrollOffset = scrollPanel.getChildAt(0).getMeasuredWidth();
        if (DeviceUtil.isRtl() && scrollOffset != 0) {
            scrollPanel.post(new Runnable() {
                @Override
                public void run() {
                    scrollPanel.scrollTo(scrollOffset, 0);
                }
            });
        }
        return rootView;
    }

    private void bindViews() {
        scrollPanel = rootView.findViewById(R.id.hscroll_layout);
        leftPull = rootView.findViewById(R.id.leftpull);
        rightPull = rootView.findViewById(R.id.rightpull);

        captureButton = rootView.findViewById(R.id.menu_capture);// 截图
        recordButton = rootView.findViewById(R.id.menu_record);// 录像
        soundButton = rootView.findViewById(R.id.menu_sound);// 声音
        pauseButton = rootView.findViewById(R.id.menu_pause);
        closeButton = rootView.findViewById(R.id.menu_close);// 关闭
        prePhotoButton = rootView.findViewById(R.id.playback_iv_menu_pre_photo);
        nextPhotoButton = rootView.findViewById(R.id.playback_iv_menu_next_photo);
    }

    /**
     * 显示“上一张”，“下一张”
     */
    public void showSeekButtons() {
        // Picture mode row: record, sound and both speed buttons become GONE, so the previous and
        // next photo buttons take their space.
        recordButton.setVisibility(View.GONE);
        soundButton.setVisibility(View.GONE);
        ivRewindSpeed.setVisibility(View.GONE);
        ivForwardSpeed.setVisibility(View.GONE);
        prePhotoButton.setVisibility(View.VISIBLE);
        nextPhotoButton.setVisibility(View.VISIBLE);
        scrollPanel.requestLayout();// 重新布局
    }

    /**
     * 显示“录像”、“声音”
     */
    public void showRecordButtons() {
        prePhotoButton.setVisibility(View.GONE);
        nextPhotoButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.VISIBLE);
        // Reverses showSeekButtons for video playback.
        soundButton.setVisibility(View.VISIBLE);
        // The speed buttons come back with record and sound: speeds apply to recorded video only.
        ivRewindSpeed.setVisibility(View.VISIBLE);
        ivForwardSpeed.setVisibility(View.VISIBLE);
        scrollPanel.requestLayout();// 重新布局
    }

    /**
     * Shows the menu row when hidden and hides it when shown (double tap in picture mode).
     */
    public void toggleMenu() {
        rootView.setVisibility(rootView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void setClickListeners() {
        captureButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        soundButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        prePhotoButton.setOnClickListener(this);
        nextPhotoButton.setOnClickListener(this);
        // The digital zoom button has no field, only this listener. The speed and jump buttons are
        // handled by onViewClicked instead.
        rootView.findViewById(R.id.menu_digitalZoom).setOnClickListener(this);

        // Scroll changes reach onScrollChanged, which updates the arrows.
        scrollPanel.setScrollListener(this);
    }

    /**
     * 规划item宽度，使item在面板中平均显示
     */
    private void adjustItemWidth() {
        // Landscape splits the screen into 5 slots but keeps the container 6 slots wide, so it
        // scrolls by one slot. For example, a width of 1920 gives items of 384 and a container of
        // 2304. In portrait, a width of 1080 gives 180 per item and a container of 1080, with no
        // scrolling. GONE items take no space.
        int width = AppState.screenWidth;
        int itemWidth;
        int parentWidth = 0;
        if (DeviceUtil.isLandscape(getActivity())) {// 已全屏
            itemWidth = width / 5;
            parentWidth = itemWidth * 6;
        } else {
            itemWidth = width / 6;
            parentWidth = itemWidth * 6;
        }
        ViewGroup scrollContainer = (ViewGroup) scrollPanel.getChildAt(0);
        ViewGroup.LayoutParams params = scrollContainer.getLayoutParams();
        params.width = parentWidth;// HorizontalScrollView 的子view的宽度
        scrollContainer.setLayoutParams(params);

        // 设置每个item的显示宽度
        int childCount = scrollContainer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View itemView = scrollContainer.getChildAt(i);
            ViewGroup.LayoutParams itemParams = itemView.getLayoutParams();
            itemParams.width = itemWidth;
            itemView.setLayoutParams(itemParams);// 设置每个按钮的宽度
        }
    }

    // 布局结束后
    @SuppressLint("NewApi")
    @Override
    public void onGlobalLayout() {
        // api 16 以下使用removeGlobalOnLayoutListener，16及以上改用removeOnGlobalLayoutListener
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            // Below API 16 only the older removal method exists.
            scrollPanel.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            scrollPanel.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // 获取HorizontalScrollView 内子view的宽度,就是要显示的菜单控件总宽度
        scrollOffset = scrollPanel.getChildAt(0).getWidth();
        scrollViewWidth = scrollPanel.getWidth();
    }

    @Override
    public void onClick(View v) {
        // Returns early when ClickUtil reports a fast repeat click for this view id.
        if (ClickUtil.isFastClick(v.getId())) {
            return;
        }
        // Fetches the parent again in case it has not been cached yet.
        if (playbackFragment == null) {
            playbackFragment = (PlaybackFragment) getParentFragment();
        }
        switch (v.getId()) {
            case R.id.menu_capture:
                playbackFragment.snapshot();
                break;
            case R.id.menu_record:
                getController().toggleRecord();
                break;
            case R.id.menu_sound:
                getController().toggleVoice();
                break;
            case R.id.menu_pause:
                // Passes false to the parent's pause toggle.
                playbackFragment.togglePause(false);
                break;
            case R.id.playback_iv_menu_pre_photo:
                playbackFragment.showPrevPicture();
                break;
            case R.id.playback_iv_menu_next_photo:
                playbackFragment.showNextPicture();
                break;
            case R.id.menu_close:
                // In playback mode, leaves the single or zoomed view first. In picture mode
                // it also clears the zoom flag and the photo helper before the listener is told
                // and playback stops.
                if (getController().isPlaybackMode()) {
                    exitDigitalZoom(false);
                }
                if (PlaybackPresenter.isPictureMode) {
                    digitalZoomActive = false;
                    if (playbackFragment.photoHelper != null) {// 关闭图片切换
                        playbackFragment.photoHelper.cleanup();
                    }
                    playbackFragment.setWindowNum(4);
                }
                menuListener.onPanelClosed(false);
                playbackFragment.stopPlayback(false, true);
                break;
            case R.id.menu_digitalZoom:
                // Index of the focused window, used below both for zooming and for the pause icon.
                int slot = getController().getWindowModel().getFocusPosition();
                // A second press while zoomed or in digital zoom leaves it. In picture mode it
                // then relabels each loaded cell of the four as playing or paused and sets the
                // pause icon from the focused slot: paused shows the play selector.
                if (isZoomed() || digitalZoomActive) {
                    if (PlaybackPresenter.isPictureMode) {
                        exitDigitalZoom(false);
                        playbackFragment.refreshCellViews();
                        for (int i = 0; i < 4; i++) {
                            if (PlaybackFragment.loadedMap.get(i)) {
                                if (!PlaybackFragment.pausedMap.get(i)) {
                                    getParentPlayback().setCellWindowState(i, R.string.playing, 2);
                                } else {
                                    getParentPlayback().setCellWindowState(i, R.string.pause, 6);
                                }
                            }
                        }
                        if (PlaybackFragment.pausedMap != null) {
                            if (PlaybackFragment.pausedMap.get(slot)) {
                                pauseButton.setImageResource(R.drawable.selector_playback_btn_play);
                            } else {
                                pauseButton.setImageResource(R.drawable.selector_playback_btn_stop);
                            }
                        }
                    } else {
                        exitDigitalZoom(false);
                    }
                } else {
                    // In picture mode, zoom starts only when the focused slot has a loaded
                    // picture. Otherwise the press does nothing.
                    if (PlaybackPresenter.isPictureMode) {
                        if (PlaybackFragment.loadedMap.get(slot)) {
                            startDigitalZoom();
                        }
                    } else {
                        // Outside picture mode, a stopped player is started from offset 0 on
                        // the current window instead of zooming.
                        if (playbackFragment.isPlayerStopped()) { // 还没有开始播放，先启动播放
                            getController().startPlay(0, getCurrentMonitor().getFocusPosition());
                            playbackFragment.setWindowNum(1);
                            playbackFragment.setTimeShaftVisible(true);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 退出数字放大
     * @param isOn
     */
    public void exitDigitalZoom(boolean isOn) {
        // Returns to the grid view (window mode 4). Outside picture mode this happens only
        // if startPlayback(2) returns true. In picture mode it does nothing unless digital
        // zoom is active. The time shaft is shown again only in landscape.
        if (!PlaybackPresenter.isPictureMode) {
            if (getController().startPlayback(2)) {
                playbackFragment.setWindowNum(4);
                if (DeviceUtil.isLandscape(getActivity())) {
                    playbackFragment.setTimeShaftVisible(true);
                }
            }
        } else {
            if (digitalZoomActive) {
                digitalZoomActive = false;
                playbackFragment.releasePhotoHelper(); // 释放图片切换helper
                playbackFragment.setWindowNum(4);
                if (DeviceUtil.isLandscape(getActivity())) {
                    playbackFragment.setTimeShaftVisible(true);
                }
            }
        }
    }

    public void startDigitalZoom() {
        // The flag, the time shaft and the disabled grid are applied first. If the focused cell
        // has no preview image, the method returns with them still in place and no photo helper is
        // attached.
        digitalZoomActive = true;
        playbackFragment.setTimeShaftVisible(true);
        playbackFragment.setGridEnabled(false);
        int slot = getCurrentMonitor().getFocusPosition();
        ImageView imageView = PlayCellUtils.getPreviewImage(getCurrentMonitor().getFocusPosition(), getCurrentMonitor());
        if (imageView == null) return;
        // 开启图片切换
        playbackFragment.photoHelper = new ImageViewAttacher(imageView);
        playbackFragment.photoHelper.setCallback(playbackFragment);
        playbackFragment.setWindowNum(1);
        playbackFragment.refreshCellViews();
        // A loaded slot is relabelled as playing or paused. An empty slot has its player view
        // shown by the presenter instead.
        if (PlaybackFragment.loadedMap.get(slot)) {
            if (!PlaybackFragment.pausedMap.get(slot)) {
                getParentPlayback().setCellWindowState(slot, R.string.playing, 2);
            } else {
                getParentPlayback().setCellWindowState(slot, R.string.pause, 6);
            }
        } else {
            getController().showPlayerView(slot);
        }
    }

    /**
     * Leaves zoom and relabels each loaded cell among 0 to 3. The pause icon is set from the
     * focused slot inside the loop, so it changes only when at least one cell is loaded.
     */
    public void resetDigitalZoom() {
        exitDigitalZoom(false);
        playbackFragment.refreshCellViews();
        for (int i = 0; i < 4; i++) {
            if (PlaybackFragment.loadedMap.get(i)) {
                if (!PlaybackFragment.pausedMap.get(i)) {
                    getParentPlayback().setCellWindowState(i, R.string.playing, 2);
                } else {
                    getParentPlayback().setCellWindowState(i, R.string.pause, 6);
                }
                if (PlaybackFragment.pausedMap != null) {
                    if (PlaybackFragment.pausedMap.get(getCurrentMonitor().getFocusPosition())) {
                        pauseButton.setImageResource(R.drawable.selector_playback_btn_play);
                    } else {
                        pauseButton.setImageResource(R.drawable.selector_playback_btn_stop);
                    }
                }
            }
        }
    }


    /**
     * 只有全屏需要指示箭头
     */
    @Override
    public void onScrollChanged(int l) {
        // Item widths are reapplied on every scroll before the arrows are chosen.
        adjustItemWidth();
        if (!DeviceUtil.isLandscape(getActivity())) {// 窗口模式不显示控制箭头
            leftPull.setVisibility(View.GONE);
            rightPull.setVisibility(View.GONE);
            return;
        }

        // In left-to-right layouts, l is the scroll x. Take edgeThreshold 30, scrollOffset 2304
        // and scrollViewWidth 1920, giving a range of 384. Below 30, only the right arrow shows.
        // From 30 to 354, both arrows show. Above 354, only the left arrow shows.
        if (!DeviceUtil.isRtl()) {
            if (l < edgeThreshold) {
                leftPull.setVisibility(View.GONE);
                rightPull.setVisibility(View.VISIBLE);
            } else if (l >= edgeThreshold
                    && l <= scrollOffset - scrollViewWidth - edgeThreshold) {
                leftPull.setVisibility(View.VISIBLE);
                rightPull.setVisibility(View.VISIBLE);
            } else if (l > scrollOffset - scrollViewWidth - edgeThreshold) {
                leftPull.setVisibility(View.VISIBLE);
                rightPull.setVisibility(View.GONE);
            }
        } else {// 从右向左
            // Right-to-left layouts mirror the arrows. Near 0 only the left arrow shows, unless l,
            // scrollOffset and scrollViewWidth are all 0 (nothing measured yet), in which case
            // only the right arrow shows.
            if (l < edgeThreshold) {
                if (l == 0
                        && scrollOffset == 0
                        && scrollViewWidth == 0) {
                    leftPull.setVisibility(View.GONE);
                    rightPull.setVisibility(View.VISIBLE);
                } else {
                    leftPull.setVisibility(View.VISIBLE);
                    rightPull.setVisibility(View.GONE);
                }
            } else if (l >= edgeThreshold
                    && l <= scrollOffset - scrollViewWidth - edgeThreshold) {
                leftPull.setVisibility(View.VISIBLE);
                rightPull.setVisibility(View.VISIBLE);
            } else if (l > scrollOffset - scrollViewWidth - edgeThreshold) {
                leftPull.setVisibility(View.GONE);
                rightPull.setVisibility(View.VISIBLE);
            }
        }
    }

    private boolean hasParentPlayback() {
        return getParentPlayback() != null;
    }

    private PlaybackFragment getParentPlayback() {
        // Caches the parent on first use. Until then it returns getParentFragment(), which may be
        // null.
        return playbackFragment == null ? playbackFragment = (PlaybackFragment) getParentFragment()
                : playbackFragment;
    }

    private PlaybackPresenter getController() {
        // Caches the parent's presenter, which must be a PlaybackPresenter.
        return playerController == null ? playerController = (PlaybackPresenter) getParentPlayback()
                .getPresenter() : playerController;
    }

    public PlayWindow getCurrentMonitor() {
        // Returns null when there is no parent fragment.
        return hasParentPlayback() ? ((PlaybackPresenter) getParentPlayback().getPresenter()).getWindowModel() : null;
    }

    public boolean isZoomed() {
        // False without a parent. Otherwise PlayCellUtils decides, based on the window model.
        return hasParentPlayback() && PlayCellUtils.isEnabled(getCurrentMonitor());
    }

    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onCreate to restore whether the panel was hidden.
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings made in onCreateView.
        unbinder.unbind();
    }

    /**
     * The speed buttons ask the presenter to query the forward or rewind speeds, and the jump
     * button asks it to jump to preview.
     */
    @OnClick({R.id.playback_iv_menu_forward_speed, R.id.playback_iv_menu_jump_preview, R.id.playback_iv_menu_rewind_speed})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.playback_iv_menu_forward_speed:
                getController().queryForwardSpeeds();
                break;
            case R.id.playback_iv_menu_jump_preview:
                getController().jumpToPreview();
                break;
            case R.id.playback_iv_menu_rewind_speed:
                getController().queryRewindSpeeds();
                break;
            default:
                break;
        }
    }

}
