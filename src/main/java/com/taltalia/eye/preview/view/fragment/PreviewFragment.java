/*
 * Runs the live-view screen. It builds the paged window grid and its gestures, hosts the bottom
 * menu panel as a child fragment, and implements the preview View so that PreviewPresenter can
 * push state into the grid and the menus. User actions flow from the grid, the menus and the
 * dialogs into the presenter, which calls back into the methods here. The window-to-device map
 * from getPlayerCores and the layout and focus state from getPlayConfig are shared with the base
 * class and the presenter. The menu fields that the callbacks rely on are looked up in
 * onSavedState.
 */
package com.taltalia.eye.preview.view.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Player.Core.PlayerCore;
import com.golite.eye.R;
import com.taltalia.eye.device.view.SelectChannelActivity;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.PlayPosition;
import com.taltalia.eye.executor.ExecutorManager;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.play.helper.PlayCellUtils;
import com.taltalia.eye.play.view.fragment.PlayWindowBaseFragment;
import com.taltalia.eye.preview.contract.PreviewContract;
import com.taltalia.eye.preview.model.PreviewModel;
import com.taltalia.eye.preview.presenter.PreviewPresenter;
import com.taltalia.eye.preview.widget.WindowMenuLayout;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.config.PlaybackState;
import com.taltalia.eye.publico.constant.ChoiceMode;
import com.taltalia.eye.publico.entity.StreamEvent;
import com.taltalia.eye.publico.event.DeviceUpdateEvent;
import com.taltalia.eye.publico.listener.HideOrShowListener;
import com.taltalia.eye.publico.listener.impl.MenuOperationListener;
import com.taltalia.eye.publico.widget.VerticalMenuLayout;
import com.taltalia.eye.publico.widget.photoview.ImageViewAttacher;
import com.taltalia.eye.publico.widget.playwindow.DragDropGrid;
import com.taltalia.eye.publico.widget.playwindow.ItemClickListener;
import com.taltalia.eye.service.PlayerUtils;
import com.taltalia.eye.utils.DeviceManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Live view: the window grid, the bottom menu (portrait), the landscape side menu and the window
 * PTZ button. Opened with "devicelist" arguments the listed channels play from window 0 on;
 * without, the saved channel set is restored.
 */
public class PreviewFragment extends PlayWindowBaseFragment<PreviewPresenter> implements PreviewContract.View {
    /** PTZ commands sent with PlayerCore.SetPtz; presets use 8 set, 9 delete, 39 go. */
    public static final byte PTZ_STOP = 0, PTZ_UP = 1, PTZ_DOWN = 2, PTZ_LEFT = 3, PTZ_RIGHT = 4,
            PTZ_ZOOM_IN = 13, PTZ_ZOOM_OUT = 14, PTZ_FOCUS_FAR = 15, PTZ_FOCUS_NEAR = 16,
            PTZ_IRIS_OPEN = 17, PTZ_IRIS_CLOSE = 18;
    /** Custom function switching a device's alarm output {channel, on}. */
    public static final int FUNC_ALARM_OUTPUT = 2106;
    /** Request code of the channel picker. */
    private static final int REQUEST_CHANNELS = 100;

    /**
     * Created and added in onSavedState. Callers also test getView(), because the child fragment
     * has no view until its transaction has run.
     */
    private BottomMenuPanel bottomMenuPanel;
    /**
     * Supplies secondaryListener, which is told when PTZ mode changes.
     */
    private WindowMenuLayout windowMenu;
    /**
     * Landscape side menu: shown only in full-screen mode and toggled by taps on the grid. It also
     * supplies tertiaryListener.
     */
    private VerticalMenuLayout verticalMenu;
    private RelativeLayout menuRootLayout;
    private LinearLayout homeGroup;
    private LinearLayout directionGroup;
    private RelativeLayout functionLayout;
    /**
     * showVideoInfo returns early while this is null.
     */
    private TextView videoInfoText;
    /**
     * Whether digital zoom may be attached. Starts false, so no zoom helper exists until
     * setZoomEnabled(true) is called.
     */
    private boolean zoomEnabled;
    /**
     * Last lens command sent, so that holding a button sends its command once and releasing it
     * sends a single stop.
     */
    private byte lastPtzCommand = PTZ_STOP;

    @Override
    public PreviewPresenter createPresenter() {
        // The presenter receives this fragment as its View and a new PreviewModel for device
        // queries.
        return new PreviewPresenter(new PreviewModel(), this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_preview;
    }

    @Override
    public void onSavedState(Bundle savedInstanceState) {
        // The grid's parent is the page root, in which the menus and the video readout are found.
        View root = (View) mPagedDragDropGrid.getParent();
        container = root.findViewById(R.id.menu_layout_container);
        windowMenu = root.findViewById(R.id.preview_window_menu);
        windowMenu.setPreviewFragment(this);
        verticalMenu = root.findViewById(R.id.preview_vertical_menu);
        verticalMenu.setPreviewFragment(this);
        // secondaryListener later receives PTZ updates and tertiaryListener play-state updates, as
        // the callbacks below show.
        secondaryListener = windowMenu.getOperationListener();
        tertiaryListener = verticalMenu.getOperationListener();
        videoInfoText = root.findViewById(R.id.preview_tv_video_info);
        setLeftButton(R.drawable.selector_title_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a MainActivity host has a drawer; under any other activity the button does
                // nothing.
                if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).toggleDrawer();
            }
        });
        initGrid();

        bottomMenuPanel = new BottomMenuPanel();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.menu_layout_container, bottomMenuPanel);
        // commit runs the transaction later, so bottomMenuPanel has no view yet when the code
        // below starts.
        transaction.commit();
        onRefresh();

        // Unchecked cast of the argument to a list of DeviceInfo. A missing bundle or key falls
        // through to restoring the saved state.
        List<DeviceInfo> devices = getArguments() == null ? null : (List<DeviceInfo>) getArguments().getSerializable("devicelist");
        if (devices != null && !devices.isEmpty()) {
            // Opened from the devices page, an alarm or playback: these channels from window 0 on.
            for (int i = 0; i < devices.size() && i < 64; i++) {
                getPlayerCores().getDeviceMap().put(i, devices.get(i));
            }
            if ((AppState.previewFragmentPending || AppState.previewFromPlayback) && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).setDrawerEnabled(true);
            }
            // All three entry flags are reset, so a later opening without arguments is not treated
            // as coming from those pages.
            AppState.previewFromAlarm = AppState.previewFragmentPending = AppState.previewFromPlayback = false;
            int size = devices.size();
            // Picks the smallest grid that holds every device: 1 gives 1 window, 2 to 4 give 4, 5
            // to 9 give 9, and anything larger gives 16. For example, 6 devices give a 9-window
            // layout with focus on window 0.
            getPlayConfig().changeWindowNum(size <= 1 ? 1 : size <= 4 ? 4 : size <= 9 ? 9 : 16, 0, true, true, -1);
        } else {
            getPresenter().restoreState();
            getPresenter().loadDevices();
            // If restoring left the grid without an adapter, the saved window count and focus
            // position rebuild it.
            if (adapter == null) {
                getPlayConfig().changeWindowNum(getPlayConfig().getWindowNum(), getPlayConfig().getFocusPosition(), true, true, -1);
            }
        }
    }

    private void initGrid() {
        final GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // In full-screen PTZ mode a double tap is not handled.
                if (getPlayConfig().isFullScreen()) return false;
                int last = getPlayConfig().getLastWindowNum();
                // Toggles between a single window and the previous layout. From 9 windows it goes
                // to 1. From 1 it goes back to the last count, or to 4 when the last count was
                // also 1.
                getPresenter().switchPage(getPlayConfig().getWindowNum() != 1 ? 1 : (last == 1 ? 4 : last));
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (getPlayConfig().isFullScreen()) {
                    // PTZ mode: a fling turns the camera that way for a moment.
                    byte dir = Math.abs(velocityX) > Math.abs(velocityY)
                            ? (velocityX > 0 ? PTZ_LEFT : PTZ_RIGHT) : (velocityY > 0 ? PTZ_UP : PTZ_DOWN);
                    // The faster axis decides the command: velocityX 800 with velocityY -200 gives
                    // PTZ_LEFT, and a mostly downward fling gives PTZ_UP.
                    getPresenter().controlPtz(dir);
                    // The stop is posted 500 ms later on the grid's handler, so each fling moves
                    // the camera for half a second.
                    mPagedDragDropGrid.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getPresenter().controlPtz(PTZ_STOP);
                        }
                    }, 500);
                    return true;
                }
                // Outside PTZ mode, a single-window layout never pages; otherwise the grid decides
                // whether the fling turns the page.
                return getPlayConfig().getWindowNum() != 1 && mPagedDragDropGrid.handleFling(velocityX);
            }
        });
        mPagedDragDropGrid.setGestureScanner(gestureDetector);
        // Paging is by fling only; the pager's own drag-scroll stays off, as on the playback page.
        mPagedDragDropGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Consuming every event here keeps it from the grid's own touch handling; only the
                // detector's callbacks act on it.
                return true;
            }
        });
        mPagedDragDropGrid.setHideOrShowListener(new HideOrShowListener() {
            @Override
            public void onHideOrShow(boolean compatMode) {
                // A tap on the grid in landscape shows or hides the side menu.
                if (fullScreen) {
                    verticalMenu.setVisibility(verticalMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                }
            }
        });
        mPagedDragDropGrid.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(ViewGroup parent, int page, int position, int window) {
                // The index is set in the config before the presenter is told about the selection.
                getPlayConfig().setCurrentIndex(window);
                getPresenter().onWindowSelected(page, position, window);
            }
        });
        mPagedDragDropGrid.setOnGestureDetectorListener(new DragDropGrid.GestureListener() {
            @Override
            public void onDelete(int position) {
                getPresenter().closeWindow(position);
                // The cells are rebuilt only after the presenter has closed the window.
                refreshWindows(true);
            }

            @Override
            public void onSwap(int from, int to) {
                getPresenter().onWindowDragged(from, to);
            }

            @Override
            public void onDragStart() {
                // Busy stays true from drag start until the drag ends or is cancelled.
                getPlayConfig().setBusy(true);
            }

            @Override
            public void onDragEnd() {
                getPlayConfig().setBusy(false);
            }

            @Override
            public void onDragCancel() {
                getPlayConfig().setBusy(false);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing a fragment does not call its lifecycle pause and resume, so they are
        // called here to follow its visibility.
        if (hidden) {
            onPause();
        } else {
            // Becoming visible again means the playback page is no longer the one showing.
            PlaybackState.isPlaybackShowing = false;
            onResume();
        }
    }

    public void setMenuRootLayout(RelativeLayout menuRootLayout) {
        this.menuRootLayout = menuRootLayout;
    }

    public void setHomeGroup(LinearLayout homeGroup) {
        this.homeGroup = homeGroup;
    }

    public void setDirectionGroup(LinearLayout directionGroup) {
        this.directionGroup = directionGroup;
    }

    public void setFunctionLayout(RelativeLayout functionLayout) {
        this.functionLayout = functionLayout;
    }

    public void setMenuOperationListener(MenuOperationListener listener) {
        // This listener also receives the talk, sound, record, stream, light and PTZ updates
        // below.
        primaryListener = listener;
        // The new menu gets the current window count at once; its per-window state waits for the
        // posted refresh.
        if (bottomMenuPanel != null) bottomMenuPanel.syncWindowCount(getPlayConfig().getWindowNum());
        // The menu comes up after the live view has selected its window: once the menu's view is in
        // place, it starts at that window's state.
        mPagedDragDropGrid.post(new Runnable() {
            @Override
            public void run() {
                // isAdded skips the refresh if the fragment was detached before the post ran.
                if (isAdded()) getPresenter().refreshMenuState(getPlayConfig().getFocusPosition());
            }
        });
    }

    public void handleStreamEvent(StreamEvent event) {
        // A null event is ignored; otherwise only its stream type reaches the presenter.
        if (event != null) getPresenter().switchStream(event.streamType);
    }

    /**
     * op 8 set, 9 delete, 39 go to the preset; the preset number goes in SetPtz's second value.
     */
    public void controlPreset(int op, int presetNo) {
        // Presets apply only when there is a player and it is playing; otherwise the call is
        // dropped.
        PlayerCore core = getPresenter().getPlayerCore();
        if (core != null && getPresenter().isPlaying()) {
            // op is narrowed to a byte, and 8, 9 and 39 all fit.
            core.SetPtz((byte) op, presetNo);
        }
    }

    /**
     * The +/- buttons of zoom, focus and iris: the command runs while held, released = stop.
     */
    public void onLensControl(View v, boolean released) {
        byte command;
        int id = v.getId();
        // A release always maps to stop, while an unknown id returns without sending anything and
        // leaves lastPtzCommand unchanged.
        if (released) command = PTZ_STOP;
        else if (id == R.id.add_focal_length) command = PTZ_ZOOM_IN;
        else if (id == R.id.reduce_focal_length) command = PTZ_ZOOM_OUT;
        else if (id == R.id.add_focus) command = PTZ_FOCUS_FAR;
        else if (id == R.id.reduce_focus) command = PTZ_FOCUS_NEAR;
        else if (id == R.id.add_aperture) command = PTZ_IRIS_OPEN;
        else if (id == R.id.reduce_aperture) command = PTZ_IRIS_CLOSE;
        else return;
        // Repeated press events while held, or a release after a stop, are not sent again.
        // Pressing zoom-in twice and then releasing sends ZOOM_IN once and STOP once.
        if (command == lastPtzCommand) return;
        lastPtzCommand = command;
        getPresenter().controlPtz(command);
    }

    public void showAlarmOutputPanel() {
        final PlayerCore core = getPresenter().getPlayerCore();
        // The dialog acts on the focused window's device, and does not open when that window has
        // no player or no device.
        final DeviceInfo device = getPlayerCores().getDeviceMap().get(getPlayConfig().getFocusPosition());
        if (core == null || device == null) return;
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.alarmmanager_menu)
                .setPositiveButton(R.string.alarm_output_on, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Player and device are captured when the dialog opens, so a focus change
                        // while it is showing does not redirect the command.
                        setAlarmOutput(core, device, 1);
                    }
                })
                .setNegativeButton(R.string.alarm_output_off, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setAlarmOutput(core, device, 0);
                    }
                })
                .show();
    }

    private void setAlarmOutput(final PlayerCore core, final DeviceInfo device, final int on) {
        // The device call runs on a cached pool thread, which keeps it off the main thread; its
        // result is not read.
        ExecutorManager.getInstance().getCachedExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // The channel number and the on flag go out as single bytes, 1 for on and 0 for
                // off.
                PlayerUtils.callCustomFunc(core, FUNC_ALARM_OUTPUT, new byte[]{(byte) device.getPlaynode().dev_ch_no, (byte) on});
            }
        });
    }

    @Override
    protected void setFullScreenMode(boolean fullMode) {
        // The flag is stored before the null check, so a call made before onSavedState still
        // records the mode for the grid's tap handling.
        fullScreen = fullMode;
        if (verticalMenu == null) return;
        View root = (View) mPagedDragDropGrid.getParent();
        if (mTitlebar != null) mTitlebar.setVisibility(fullMode ? View.GONE : View.VISIBLE);
        // Full screen hides the title bar and the bottom panel container and shows the side menu;
        // leaving full screen reverses all three.
        root.findViewById(R.id.menu_layout_container).setVisibility(fullMode ? View.GONE : View.VISIBLE);
        verticalMenu.setVisibility(fullMode ? View.VISIBLE : View.GONE);
        setBottomMenuBackground(verticalMenu, fullMode, true);
        setMenuAbove(mPagedDragDropGrid, !fullMode);
    }

    /**
     * "+" of an empty window opens the channel picker with the windows' channels checked. With one
     * window shown, the first tap answers; otherwise "to preview" does.
     */
    @Override
    public void onAddDeviceClick(int index) {
        getPlayConfig().setCurrentIndex(index);
        Intent intent = new Intent(getActivity(), SelectChannelActivity.class);
        intent.putExtra("choiceMode", getPlayConfig().getWindowNum() == 1 ? ChoiceMode.SINGLE : ChoiceMode.MULTIPLE);
        intent.putExtra("isFromPlayback", false);
        // A copy of the window map is passed, so the picker works on its own map rather than the
        // live one.
        intent.putExtra("selectDevs", new HashMap<>(getPlayerCores().getDeviceMap()));
        startActivityForResult(intent, REQUEST_CHANNELS);
    }

    /**
     * The picker's answer, 200 (to preview) or 201 (a single tap): channels not shown yet fill the
     * free windows from the tapped one on and play; shown ones keep their windows.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes, results other than 200 and 201, and a missing intent are all
        // ignored.
        if (requestCode != REQUEST_CHANNELS || data == null || (resultCode != 200 && resultCode != 201)) return;
        Map<Integer, DeviceInfo> windows = getPlayerCores().getDeviceMap();
        int index = getPlayConfig().getFocusPosition();
        // Unchecked cast; channels are placed in the order the picker returns them.
        for (DeviceInfo channel : (List<DeviceInfo>) data.getSerializableExtra("selectedDevices")) {
            // A channel already in any window is skipped; containsValue compares using DeviceInfo
            // equality.
            if (windows.containsValue(channel)) continue;
            while (windows.containsKey(index)) index++;
            // Once the index reaches 64 the loop stops, and the remaining channels are dropped.
            if (index >= 64) break;
            windows.put(index, DeviceManager.getInstance().fillDeviceInfo(channel));
        }
        // Rebuilds the grid with the unchanged window count and focus, so the new windows take
        // their cells.
        getPlayConfig().changeWindowNum(getPlayConfig().getWindowNum(), getPlayConfig().getFocusPosition(), true, true, -1);
    }

    /** A device changed on its form: its windows take the new name and connection data and restart. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceUpdate(DeviceUpdateEvent event) {
        // The device's children are checked along with the device itself.
        List<DeviceInfo> channels = new ArrayList<>(event.getDevice().getChild());
        channels.add(event.getDevice());
        boolean changed = false;
        for (Map.Entry<Integer, DeviceInfo> window : getPlayerCores().getDeviceMap().entrySet()) {
            for (DeviceInfo channel : channels) {
                // Channels without an id never match. A window whose device id equals a channel's
                // id gets a refilled copy of that channel.
                if (channel.getDeviceId() != null && channel.getDeviceId().equals(window.getValue().getDeviceId())) {
                    getPlayerCores().getDeviceMap().put(window.getKey(), DeviceManager.getInstance().fillDeviceInfo(channel));
                    changed = true;
                }
            }
        }
        // Playback restarts only when at least one window was updated.
        if (changed) getPresenter().startPlay(0, getPlayConfig().getFocusPosition());
    }

    @Override
    public void onPageCountChanged(int windowNum) {
        // Reads pages and focus from the config; updateLayout then syncs the menus' window-count
        // selection.
        updateLayout(getPlayConfig().getLayoutPages(), getPlayConfig().getFocusPosition());
    }

    /** The grid has its cells: start the windows when asked to. */
    @Override
    public void onAutoPlayChanged(boolean autoPlay) {
        // Every window that has a player gets its picture fitted before any playback starts.
        for (Integer index : getPlayerCores().getPlayerMap().keySet()) {
            fitPreviewImage(index);
        }
        if (autoPlay) {
            getPresenter().startPlay(0, getPlayConfig().getFocusPosition());
        }
    }

    /** The window that the live view selects by itself after a page swipe updates the menu as a tap does. */
    @Override
    public void selectWindow(int index) {
        super.selectWindow(index);
        // Converts the global index into a page and a position on the page before passing it to
        // the presenter.
        getPresenter().onWindowSelected(getPlayConfig().getCurrentPage(), getPlayConfig().toPositionOnPage(index), index);
    }

    @Override
    public ImageView fitPreviewImage(int index) {
        return PlayCellUtils.fitPreviewImage(index, getPlayConfig());
    }

    @Override
    public void setCellPlayer(int index, int stateCode) {
        // Any zoom helper is released whenever a cell's player changes.
        releasePhotoHelper();
    }

    /** Digital zoom on the window's picture, while zoom is allowed. */
    @Override
    public void attachZoom(int index) {
        ImageView previewImage = PlayCellUtils.getPreviewImage(index, getPlayConfig());
        // Nothing happens unless zoom is allowed and the cell has a picture. The previous helper
        // is released first, so only one window can zoom at a time.
        if (previewImage == null || !zoomEnabled) return;
        releasePhotoHelper();
        photoHelper = new ImageViewAttacher(previewImage);
        photoHelper.setCallback(this);
    }

    @Override
    public void setAllMuted(boolean mute) {
        // Only muting is forwarded, and only to the bottom menu; unmuting leaves the sound button
        // as it is.
        if (mute && primaryListener != null) primaryListener.onSoundStateChanged(false);
    }

    /** All visible windows idle: offer "play all" instead of "stop all". */
    @Override
    public void setAllIdle(boolean allIdle) {
        // The bottom menu and the side menu both receive the same flag.
        if (primaryListener != null) primaryListener.onPlayStateChanged(!allIdle);
        if (tertiaryListener != null) tertiaryListener.onPlayStateChanged(!allIdle);
    }

    @Override
    public ImageView getImageView(int position) {
        // Same call as fitPreviewImage, so fetching a picture also refits it to its cell.
        return PlayCellUtils.fitPreviewImage(position, getPlayConfig());
    }

    @Override
    public ImageView getListImageView(int position) {
        return getImageView(position);
    }

    @Override
    public void showMessage(int resId) {
        showToast(resId);
    }

    @Override
    public void showSizeTag(int position, int size) {
        RelativeLayout layout = PlayCellUtils.getCellLayout(position, getPlayConfig());
        if (layout == null) return;
        TextView tag = layout.findViewById(R.id.preview_tv_size_tag);
        // A negative size removes the tag. Otherwise the tag is created on first use with a fixed
        // id, so that later calls find it and update its text.
        if (size < 0) {
            if (tag != null) layout.removeView(tag);
            return;
        }
        if (tag == null) {
            tag = new TextView(getActivity());
            tag.setId(R.id.preview_tv_size_tag);
            tag.setTextColor(getResources().getColor(R.color.play_play_state_text));
            layout.addView(tag);
        }
        tag.setText(String.valueOf(size));
    }

    /** Frame rate and bit rate of the focused window; 0, 0 hides the readout. */
    @Override
    public void showVideoInfo(int frameRate, int bitRate) {
        if (videoInfoText == null) return;
        if (frameRate == 0 && bitRate == 0) {
            videoInfoText.setVisibility(View.GONE);
        } else {
            videoInfoText.setVisibility(View.VISIBLE);
            videoInfoText.setText(getString(R.string.preview_video_info, frameRate, bitRate));
        }
    }

    @Override
    public void setTalkState(boolean talking) {
        if (primaryListener != null) primaryListener.onTalkStateChanged(talking);
    }

    @Override
    public void setVoiceState(boolean voiceOn) {
        if (primaryListener != null) primaryListener.onSoundStateChanged(voiceOn);
    }

    @Override
    public void setZoomEnabled(boolean enabled) {
        // An unchanged value returns early, so repeated calls do not recreate the zoom helper.
        if (zoomEnabled == enabled) return;
        zoomEnabled = enabled;
        // Turning zoom on attaches it to the focused window at once; turning it off releases the
        // helper.
        if (enabled) attachZoom(getPlayConfig().getFocusPosition());
        else releasePhotoHelper();
    }

    @Override
    public void setSmartLightState(int mode) {
        if (primaryListener != null) primaryListener.onSmartLightModeChanged(mode);
        // The child panel is synced only once it has a view, while the side menu is always
        // updated.
        if (bottomMenuPanel != null && bottomMenuPanel.getView() != null) bottomMenuPanel.syncLightSelection(mode);
        verticalMenu.setLightSelection(mode);
    }

    @Override
    public void onFocusChanged(int oldIndex, int newIndex) {
        moveSelection(oldIndex, newIndex);
        // Records the newly focused cell in shared app state as page, position on the page and
        // global index.
        AppState2.selectedCell = new PlayPosition(getPlayConfig().getCurrentPage(), getPlayConfig().toPositionOnPage(newIndex), newIndex);
        // The zoom helper follows the focus to the new window.
        if (zoomEnabled) attachZoom(newIndex);
    }

    @Override
    public void setRecordButtonState(int position, boolean recording) {
        if (primaryListener != null) primaryListener.onRecordStateChanged(recording);
    }

    /** 0 home, 1 stream, 2 direction, 3 smart light. */
    @Override
    public void showFuncPanel(int funcMode, int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape goes to the side menu; portrait goes to the bottom panel only once it has
            // a view, and otherwise nothing is shown.
            verticalMenu.showMenuPage(funcMode);
        } else if (bottomMenuPanel != null && bottomMenuPanel.getView() != null) {
            bottomMenuPanel.showMenuGroup(funcMode);
        }
    }

    /** Rebuilds the cells; each picture moves with its window's cached cell. */
    @Override
    public void refreshWindows(boolean rebuild) {
        // The grid applies the page change later rather than immediately.
        mPagedDragDropGrid.setCurrentPageDeferred(getPlayConfig().getCurrentPage());
        setCellIndex(getPlayConfig().getWindowNum() == 1 ? 1 : 0, getPlayConfig().getFocusPosition());
    }

    @Override
    public void onLayoutChanged(int lastPages, int pages) {
        // A page count of 0 marks the return to the normal layout, and PTZ mode is then turned off
        // in both the config and the menus.
        if (pages == 0 && getPlayConfig().isFullScreen()) {
            // Back to the normal layout: PTZ mode ends.
            getPlayConfig().setFullScreen(false);
            onPtzModeChanged(false);
        }
        refreshWindowLayouts();
    }

    @Override
    public void showDecoderUnsupported() {
        showToast(R.string.preview_decoder_unsupported);
    }

    @Override
    public void showTalkUnsupported() {
        showToast(R.string.preview_talk_unsupported);
    }

    @Override
    public void showDeviceInfo(DeviceInfo deviceInfo) {
        // Shows the device name and its address as ip:port; deviceInfo must be non-null.
        new AlertDialog.Builder(getActivity())
                .setTitle(deviceInfo.getDevicename())
                .setMessage(deviceInfo.getIpAddress() + ":" + deviceInfo.getPort())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void setScaleState(boolean proportion) {
        if (primaryListener != null) primaryListener.onCorridorModeChanged(proportion);
        // Every window with a player refits its picture to the new proportion setting.
        for (Integer index : getPlayerCores().getPlayerMap().keySet()) {
            fitPreviewImage(index);
        }
    }

    @Override
    public void setWindowRecordState(int position, boolean recording) {
        setCellRecording(position, recording);
        // The cell's marker always updates; the record button updates only when the window is the
        // focused one.
        if (position == getPlayConfig().getFocusPosition()) setRecordButtonState(position, recording);
    }

    @Override
    public void setStreamType(int streamType) {
        if (primaryListener != null) primaryListener.onStreamChanged(streamType);
        if (bottomMenuPanel != null && bottomMenuPanel.getView() != null) bottomMenuPanel.syncStreamSelection(streamType);
        verticalMenu.setStreamSelection(streamType);
    }

    @Override
    public void onAllStopped(boolean playingOnly) {
        // Marks both menus as idle, hides the readout and lets the screen turn off again.
        setAllIdle(true);
        showVideoInfo(0, 0);
        if (getActivity() != null) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void setCurrentPage(int page) {
        mPagedDragDropGrid.setCurrentPageDeferred(page);
    }

    @Override
    public void onWindowNumChanged(boolean autoPlay, int pageCount) {
        // Grid pages are set before the cells are rebuilt.
        setGridPage(autoPlay, pageCount);
        refreshWindows(true);
    }

    @Override
    public void updateLayout(int pages, int position) {
        int windowNum = getPlayConfig().getWindowNum();
        if (bottomMenuPanel != null && bottomMenuPanel.getView() != null) bottomMenuPanel.syncWindowCount(windowNum);
        // The child panel is synced only once it has a view, while the side menu is always
        // updated.
        verticalMenu.setWindowSelection(windowNum);
    }

    @Override
    public void onPtzModeChanged(boolean ptzOn) {
        if (secondaryListener != null) secondaryListener.onPtzStateChanged(ptzOn);
        if (primaryListener != null) primaryListener.onPtzStateChanged(ptzOn);
        // While PTZ is on the grid does not scroll, so flings steer the camera instead of turning
        // pages.
        mPagedDragDropGrid.setScrollAble(!ptzOn);
    }
}
