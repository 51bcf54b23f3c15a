/*
 * Runs a playback screen of up to four windows in one of two modes. In record mode, each window
 * gets a PlayerCore that streams a searched file. In picture mode, the steps are: loadFiles
 * queries a file list, handleFileList schedules thumbnail downloads through loadThumbnails, a
 * worker thread waits for each thumbnail name to appear in the slot maps, and notifyFileReady
 * posts message 1110 so showFile decodes the picture on the main thread. Picture state is kept in
 * static maps keyed 0 to 3 and shared by the main thread, workers and download callbacks.
 * onSavedState must seed those maps first, because later code unboxes their values directly.
 */
package com.taltalia.eye.playback.view.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TVideoFile;
import com.golite.eye.R;
import com.hmy.popwindow.PopItemAction;
import com.hmy.popwindow.PopWindow;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.AndPermissionUtils;
import com.qing.mvpart.util.ClickUtil;
import com.qing.mvpart.util.DateUtil;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.base.player.PlayerStateHelper;
import com.taltalia.eye.time.DateTimeUtil;
import com.taltalia.eye.time.TimeShaftUtil;
import com.taltalia.eye.db.DeviceDbService;
import com.taltalia.eye.device.view.SelectPlaybackChannelActivity;
import com.taltalia.eye.entity.AlarmMessage;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.NeedStopPcManager;
import com.taltalia.eye.entity.PlayBackInfo;
import com.taltalia.eye.entity.PlayPosition;
import com.taltalia.eye.entity.PlayWindow;
import com.taltalia.eye.entity.QueryParams;
import com.taltalia.eye.executor.ExecutorManager;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.play.adapter.PlayAdapter;
import com.taltalia.eye.play.helper.PlayCellUtils;
import com.taltalia.eye.play.view.fragment.PlayWindowBaseFragment;
import com.taltalia.eye.playback.SpeedAdapter;
import com.taltalia.eye.playback.contract.PlaybackContract;
import com.taltalia.eye.playback.model.PlaybackModel;
import com.taltalia.eye.playback.model.entity.PlaybackSpeed;
import com.taltalia.eye.playback.presenter.PlaybackPresenter;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.config.PlaybackState;
import com.taltalia.eye.publico.constant.ChoiceMode;
import com.taltalia.eye.publico.listener.ControlBarListener;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.listener.impl.MenuOperationListener;
import com.taltalia.eye.publico.model.AbilityChannel;
import com.taltalia.eye.publico.model.SearchParam;
import com.taltalia.eye.publico.util.AppUtils;
import com.taltalia.eye.publico.util.ExternalStorage;
import com.taltalia.eye.publico.util.FileHelper;
import com.taltalia.eye.publico.widget.photoview.ImageViewAttacher;
import com.taltalia.eye.publico.widget.playwindow.DragDropGrid;
import com.taltalia.eye.publico.widget.playwindow.ItemClickListener;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeRegion;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeScaleShaft;
import com.taltalia.eye.service.PlayerUtils;
import com.taltalia.eye.utils.DeviceManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Playback screen with two modes, selected by the static PlaybackPresenter.isPictureMode. In
 * record mode each window holds a PlayerCore that streams a file. In picture mode each window
 * steps through downloaded JPEG thumbnails. Picture-mode state is kept per window in maps keyed 0
 * to 3.
 */
@SuppressLint("UseSparseArrays")
public class PlaybackFragment extends PlayWindowBaseFragment implements View.OnClickListener, PlayWindow.OnWindowNumChangeListener, PlaybackContract.View, ControlBarListener, TimeScaleShaft.ValueChangeListener {

    /**
     * Set true when the user steps with previous or next. While true, a worker handles only the
     * single file at its start position instead of walking the list. Resume, seek and stopPlayback
     * set it back to false. Being static, it outlives the fragment instance.
     */
    public static HashMap<Integer, Boolean> manualStopMap = new HashMap<>();
    /**
     * Index into the window's file list of the picture shown now. showFile and showLoadFailed
     * write it, and the step buttons move it. onResume reads 0 as "start this window from the
     * beginning". volatile covers only the field reference, not the map entries.
     */
    public static volatile HashMap<Integer, Integer> picIndexes = new HashMap<>();
    /**
     * True stops the window's scheduled download tasks and its worker loop at their next check.
     * onPause sets every window to true in picture mode, so a plain pause and resume leaves
     * pictures paused.
     */
    public static HashMap<Integer, Boolean> pausedMap = new HashMap<>();
    /**
     * True once handleFileList has received a non-empty file list for the window. Pause, stepping,
     * snapshot, seeking and the delete popup all check it before acting.
     */
    public static HashMap<Integer, Boolean> loadedMap = new HashMap<>();
    /**
     * Set by onTimeChanged so the running worker exits before a seek reload. Each new worker
     * clears it as its first step, and onActivityResult clears all four windows.
     */
    public static volatile HashMap<Integer, Boolean> cancelledMap = new HashMap<>();

    /**
     * Kept as fields so the dismiss methods can close the popup after a speed has been picked.
     */
    private PopWindow forwardPopWindow;
    private PopWindow rewindPopWindow;

    @Override
    public Presenter createPresenter() {
        return newPresenter();
    }

    /**
     * Each call builds a fresh presenter with a new PlaybackModel, passing this fragment twice.
     */
    public PlaybackPresenter newPresenter() {
        return new PlaybackPresenter(new PlaybackModel(), this, this);
    }

    // Names this screen uses for the base fragment's per-window data, window model and current player.
    NeedStopPcManager getPlayData() { return getPlayerCores(); }

    PlayWindow getPlayWindow() { return getPlayConfig(); }

    PlayerCore getCurrentPlayer() { return getCurrentPlayerCore(); }

    /**
     * The bound player is the one that pause, snapshot and the toolbar state read through
     * getCurrentPlayer. Passing null unbinds it.
     */
    void setCurrentPlayer(PlayerCore core) { bindPlayerCore(core); }

    /**
     * True while the play window is stopped (after stopPlayback, until a new pick or resume).
     */
    public boolean isPlayerStopped() {
        return getPlayWindow().isStopped();
    }

    /**
     * Built in onSavedState and added as a child fragment. Its show*Buttons methods switch the
     * toolbar between record and picture controls.
     */
    public PlayBackBottomMenuPanel bottomMenuPanel;
    private TimeScaleShaft timeScaleShaft;

    /**
     * Gap between scheduled thumbnail downloads. The k-th file after the start position is posted
     * with a delay of k times this value, so the third download waits 2000 ms.
     */
    private int postDelayMs = 1000;

    private Button scaleAdjustButton;

    /**
     * Target file index found by onTimeChanged in picture mode. It is a field because a runnable
     * reads it one second later.
     */
    private int seekIndex;

    /**
     * View fields injected by ButterKnife from fragment_playback.
     */
    @BindView(R.id.playback_ll_playback_params)
    LinearLayout llPlaybackParams;
    @BindView(R.id.playback_tv_type)
    TextView tvType;
    @BindView(R.id.playback_tv_start_time)
    TextView tvStartTime;
    @BindView(R.id.playback_tv_end_time)
    TextView tvEndTime;

    @BindView(R.id.playback_rg_navigation)
    RadioGroup rgNavigation;
    @BindView(R.id.playback_rb_record)
    RadioButton rbRecord;
    @BindView(R.id.playback_rb_photo)
    RadioButton rbPhoto;

    @BindView(R.id.playback_layout_navigation_bar)
    View layoutTopNavigationBar;
    @BindView(R.id.playback_fl_timer_shaft)
    FrameLayout flTimerShaft;

    /**
     * Search type sent in each SearchParam. 255 is the default, and showSearchParam labels any
     * value other than 1, 2 or 4 as "all".
     */
    private int fileType = 255;
    /**
     * Start position of the most recent loadFiles per window. A worker only shows files while this
     * still equals its own start, so a newer request with another start makes an older worker skip
     * its remaining files.
     */
    private HashMap<Integer, Integer> lastRequested = new HashMap<>();
    /**
     * Number of files in the window's list. It bounds showNextPicture and supplies the n in the
     * cell's "i/n" counter.
     */
    private HashMap<Integer, Integer> fileCounts = new HashMap<>();
    /**
     * Cell ImageViews filled by refreshCellViews. displayPicture and showLoadFailed draw into
     * them, so they must be filled before a picture arrives.
     */
    public HashMap<Integer, ImageView> pictureViews = new HashMap<>();
    /**
     * Per-window search range strings. loadFiles parses them into the query, and onActivityResult
     * sets them in picture mode.
     */
    public HashMap<Integer, String> startTimes = new HashMap<>();
    public HashMap<Integer, String> endTimes = new HashMap<>();
    /**
     * Start calendar of every file, keyed by file index. The picture-mode seek rebuilds it before
     * choosing a start index.
     */
    public HashMap<Integer, Calendar> calendars = new HashMap<>();

    /**
     * Runnables posted to mainHandler for each window, kept so clearTasks and cancelPendingTasks
     * can remove them before they run.
     */
    private ArrayList<Runnable> window0Tasks = new ArrayList<>();
    private ArrayList<Runnable> window1Tasks = new ArrayList<>();
    private ArrayList<Runnable> window2Tasks = new ArrayList<>();
    private ArrayList<Runnable> window3Tasks = new ArrayList<>();
    /**
     * QueryParams per window, holding the file list and time regions once the query answers. A
     * missing entry makes loadFiles query again.
     */
    private SparseArray<QueryParams> fileListsByWindow = new SparseArray<>();
    /**
     * Windows that setCellWindowState found without a device or got a negative string id. It is
     * cleared when a new device list is applied.
     */
    protected SparseBooleanArray emptyWindows = new SparseBooleanArray();
    /**
     * Cached thumbnail file names per window, keyed by file index. null means a download is
     * awaited, and "FAIL" means the download failed. Synchronized: the download callback writes
     * them while a picture worker polls them.
     */
    private Map<Integer, String> slot0Names = Collections.synchronizedMap(new HashMap<Integer, String>());
    private Map<Integer, String> slot1Names = Collections.synchronizedMap(new HashMap<Integer, String>());
    private Map<Integer, String> slot2Names = Collections.synchronizedMap(new HashMap<Integer, String>());
    private Map<Integer, String> slot3Names = Collections.synchronizedMap(new HashMap<Integer, String>());
    /**
     * Start calendar of each downloaded thumbnail, written only by the download success callback.
     * showSlotFile passes it on so the time shaft follows a step.
     */
    private HashMap<Integer, Calendar> slot0Times = new HashMap<>();
    private HashMap<Integer, Calendar> slot1Times = new HashMap<>();
    private HashMap<Integer, Calendar> slot2Times = new HashMap<>();
    private HashMap<Integer, Calendar> slot3Times = new HashMap<>();

    private boolean isResumed = true;

    /**
     * Set right after the channel selector is launched, so the onPause that follows tells the
     * presenter instead of hiding the shaft regions.
     */
    private boolean awaitingChannelResult = false;
    /**
     * Set by onAutoPlayChanged and cleared once message 837 has been handled.
     */
    private boolean pendingRefresh = false;
    private int menuContainerId = R.id.menu_layout_container;
    /**
     * Handed to the grid so that double tap and fling reach GestureListener.
     */
    private GestureDetector gestureDetector;

    /**
     * Main-thread dispatcher for the fragment's message codes. The no-argument constructor binds
     * it to the Looper of the thread that builds the fragment. Code 291 arrives from
     * stopPlayback's worker after every player has been stopped. 564 is a poll that reposts
     * itself. 837 restarts players. 1110 carries a finished thumbnail to display.
     */
    @SuppressLint("HandlerLeak")
    private Handler mainHandler = new Handler() {

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            int i = message.what;
            if (i != 291) {
                if (i != 564) {
                    if (i != 837) {
                        // Handled only in picture mode. The bundle keys match those set by
                        // notifyFileReady. The calendar is absent unless the window had focus, and
                        // then showFile leaves the time shaft where it is.
                        if (i == 1110 && PlaybackPresenter.isPictureMode) {
                            Calendar calendar1 = (Calendar) message.getData().getSerializable("calendar");
                            int position = message.getData().getInt("position");
                            String fileName = message.getData().getString("fileName");
                            Integer index = message.getData().getInt("index");
                            showFile(fileName, position, calendar1, index);
                        }
                    } else {
                        if (!PlaybackPresenter.isPictureMode) {
                            restartAllWindows();
                        }
                        pendingRefresh = false;
                    }
                } else {
                    // Keeps reposting 564 until restartSlot or onAutoPlayChanged sets
                    // restartPending. It then sends 837 once and clears the flag, so the restart
                    // runs one time per request.
                    if (getPlayWindow().restartPending) {
                        mainHandler.sendEmptyMessage(837);
                        getPlayWindow().restartPending = false;
                    } else {
                        mainHandler.sendEmptyMessage(564);
                    }
                }
            } else {
                // Only without needReplay does this release all players, empty the maps and reset
                // the window model. With stopAll, and while still attached, the grid returns to
                // four windows. Removing any queued 564 ends the poll.
                boolean needReplay = message.getData().getBoolean("needReplay");
                boolean stopAll = message.getData().getBoolean("stopAll");
                if (!needReplay) {
                    getPlayData().release();
                    getPlayData().getDeviceMap().clear();
                    getPlayData().getPlayerMap().clear();
                    getPlayWindow().reset();
                }
                LogUtil.info("handler StopAllCompleted");
                if (stopAll && isAdded()) {
                    getPlayWindow().changeWindowNum(4, getPlayWindow().getSingleIndex(), true, false, -1);
                }
                mainHandler.removeMessages(564);
            }
        }
    };

    /**
     * Switches mode only when the tapped button differs from the current mode. In either direction
     * stopPlayback runs before isPictureMode flips, because stopPlayback picks which state to tear
     * down from the current mode.
     */
    public RadioGroup.OnCheckedChangeListener navCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup arg0, int arg1) {
            switch (arg1) {
                case R.id.playback_rb_record:
                    if (!PlaybackPresenter.isPictureMode) {
                        return;
                    } else {
                        getPlayWindow().setHighlightIndex(-1);
                        timeScaleShaft.showAllRegions = false;
                        // Still in picture mode here, so stopPlayback clears the picture maps and
                        // file lists before the player and device maps are emptied.
                        stopPlayback(false, true);

                        getPlayData().getPlayerMap().clear();
                        getPlayData().getDeviceMap().clear();
                        PlaybackPresenter.isPictureMode = false;
                        bottomMenuPanel.showRecordButtons();
                        if (photoHelper != null) {
                            photoHelper.cleanup();
                            photoHelper = null;
                        }
                    }
                    break;
                case R.id.playback_rb_photo:
                    if (PlaybackPresenter.isPictureMode) {
                        return;
                    } else {
                        getPlayWindow().setHighlightIndex(-1);
                        timeScaleShaft.showAllRegions = true;
                        // Still in record mode here, so the players are stopped on the executor
                        // before picture mode takes over.
                        stopPlayback(false, true);

                        PlaybackPresenter.isPictureMode = true;
                        // The four cells are reset 300 ms later, after the stop above has had time
                        // to post its own updates.
                        mainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < 4; i++) {
                                    ((PlaybackPresenter) getPresenter()).handleErrorCode(i, 0);
                                }
                            }
                        }, 300);
                        bottomMenuPanel.showSeekButtons();
                        // A zoom helper is only attached in the single-window layout, on the
                        // focused window's image. In other layouts any helper is dropped.
                        if (getPlayWindow().getWindowNum() == 1) {
                            ImageView imgPlayback = getWindowView(getPlayWindow().getFocusPosition());
                            if (imgPlayback != null) {
                                photoHelper = new ImageViewAttacher(imgPlayback);
                                photoHelper.setCallback(PlaybackFragment.this);
                            }
                        } else {
                            if (photoHelper != null) {
                                photoHelper.cleanup();
                                photoHelper = null;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
            // Both branches end by refreshing the type icon and the search-parameter text for the
            // focused window. The early returns skip this.
            updateTypeIcon(PlaybackPresenter.isPictureMode);
            ((PlaybackPresenter) getPresenter()).refreshSearchParam(getPlayWindow().getFocusPosition(), false);
        }
    };

    @Deprecated
    private boolean legacyMode = false;

    /**
     * Sets up the title buttons and marks playback as entered. It seeds all four static maps,
     * because later code unboxes their values directly. It then asks for storage permission,
     * builds the gesture detector and grid, starts in four windows, and adds the bottom panel.
     */
    @Override
    public void onSavedState(Bundle savedInstanceState) {
        this.setLeftButton(R.drawable.selector_title_menu, this::onTitleMenuClick);
        this.setRightButton(R.drawable.selector_add_chanel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fast double taps are ignored so the selector is not opened twice.
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                openChannelSelector(ChoiceMode.MULTIPLE);
            }
        });
        AppState.isPlaybackEntered = true;

        // Picture state starts unloaded, unpaused, not stepped, not cancelled and at index 0 for
        // every window.
        for (int i = 0; i < 4; i++) {
            loadedMap.put(i, false);
            pausedMap.put(i, false);
            manualStopMap.put(i, false);
            cancelledMap.put(i, false);
            picIndexes.put(i, 0);
        }
        AndPermissionUtils.requestStoragePermission(getActivity(), new AndPermissionUtils.SimpleRequestPermission(getActivity()) {
            @Override
            public void onGranted() {
                if (ExternalStorage.getInstance().isExternalStorageMounted()) {
                    // Every thumbnail path is this directory plus file name plus ".jpeg". Without
                    // mounted storage it keeps its previous value and only a toast is shown.
                    AppState2.thumbnailDir = ExternalStorage.getInstance().getExternalPath() + "/" + getString(R.string.app_name) + "/" + "load_pic/";
                    FileHelper.createDirectory(AppState2.thumbnailDir);
                } else {
                    showToast(getString(R.string.no_sdcard));
                }
            }
        });

        gestureDetector = new GestureDetector(getActivity(), new GestureListener());
        initTimeShaftAndGrid();

        getPlayWindow().changeWindowNum(4, 0, false, true, -1);
        // The child fragment commit runs asynchronously, so bottomMenuPanel.getView() is only
        // usable after the transaction has executed.
        bottomMenuPanel = new PlayBackBottomMenuPanel();
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(menuContainerId, this.bottomMenuPanel);
        transaction.commit();
    }

    /**
     * The drawer is toggled only when the host is MainActivity, and does nothing otherwise.
     */
    private void onTitleMenuClick(View v) {
        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).toggleDrawer();
        }
    }

    @Override
    public void initListener() {
        rgNavigation.setOnCheckedChangeListener(navCheckListener);
        // Tapping the search-parameter strip focuses the current window and opens the
        // single-choice selector for it.
        llPlaybackParams.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (ClickUtil.isFastDoubleClick()) {
                    return;
                }
                onAddDeviceClick(getPlayWindow().getFocusPosition());
            }
        });

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_playback;
    }

    /**
     * Resets the scale to one tick per hour with a 60-minute label, the first step of the cycle in
     * onClick.
     */
    private void initScaleButton() {
        scaleAdjustButton = rootView.findViewById(R.id.scaleAdjustBtn);
        scaleAdjustButton.setOnClickListener(this);
        AppState2.ticksPerHour = 1;

        scaleAdjustButton.setText(60 + getString(R.string.minute));
    }

    private void initTimeShaftAndGrid() {

        initScaleButton();
        container = rootView.findViewById(menuContainerId);
        timeScaleShaft = rootView.findViewById(R.id.scalePanel);
        timeScaleShaft.setValueChangeListener(this);
        // The adapter shares the window model and per-window data with this fragment, and it is
        // rebuilt on every window-count change.
        adapter = new PlayAdapter(getActivity(), getPlayWindow(), getPlayData(), this, true, 1);
        mPagedDragDropGrid.setAdapter(adapter);
        mPagedDragDropGrid.setGestureScanner(gestureDetector);
        mPagedDragDropGrid.setOnItemClickListener(new ItemClickListener() {

            @Override
            public void onItemClick(ViewGroup parent, int page, int position, int curWindow) {
                onGridItemClick(page, position, curWindow);
            }
        });
        // Delete removes a window. Swap only applies in record mode. The busy flag is held while a
        // drag is running.
        mPagedDragDropGrid.setOnGestureDetectorListener(new DragDropGrid.GestureListener() {

            @Override
            public void onDelete(int position) {
                removeWindow(position);
            }

            @Override
            public void onSwap(int from, int to) {
                if (!PlaybackPresenter.isPictureMode) {
                    swapWindows(from, to);
                }
            }

            @Override
            public void onDragStart() {
                getPlayWindow().setBusy(true);
            }

            @Override
            public void onDragEnd() {
                getPlayWindow().setBusy(false);
            }

            @Override
            public void onDragCancel() {

            }

        });
        // Returning true for every event means the grid view's own onTouchEvent never sees touches
        // passed to this listener.
        mPagedDragDropGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    /**
     * Selects a grid cell. It updates the shared controls and the time shaft for that window, then
     * notifies the presenter. selectCell runs only when the clicked position differs from
     * AppState2.selectedCell.
     */
    private void onGridItemClick(int page, int position, int index) {
        // In picture mode the play button follows pausedMap, and the delete popup is offered only
        // for loaded windows.
        if (PlaybackPresenter.isPictureMode) {
            getPlayWindow().setPositionOnPage(position);
            if (!AppState2.selectedCell.equals(new PlayPosition(page, position, index))) {
                selectWindow(index);
            }
            if (loadedMap.get(index)) {
                if (pausedMap.get(index)) {
                    primaryListener.onPlayStateChanged(true);
                } else {
                    primaryListener.onPlayStateChanged(false);
                }
                mPagedDragDropGrid.setIsPopDeleteView(true);
                QueryParams params = fileListsByWindow.get(index);
                if (params != null) {
                    timeScaleShaft.setTimeShaftData(params.getTimeRegions());
                    // An empty file list returns before the presenter refresh at the end of the
                    // method.
                    if (params.getFileList().size() == 0) {
                        return;
                    }
                    // For example, with picIndexes at 3, the shaft moves to the start time of the
                    // fourth file in the list.
                    Calendar calendar = TimeShaftUtil.toStartCalendar(params.getFileList().get(picIndexes.get(index)));
                    timeScaleShaft.setCalendar(calendar);
                }
            } else {
                // An unloaded window shows no regions and the current time, with the play button
                // unpaused.
                mPagedDragDropGrid.setIsPopDeleteView(false);
                timeScaleShaft.setTimeShaftData(null);
                timeScaleShaft.setCalendar(Calendar.getInstance());
                primaryListener.onPlayStateChanged(false);
            }
        } else {
            // Delete is offered only when the window has a player with a device number and a
            // camera state other than 4.
            setCurrentPlayer(getPlayData().getPlayerMap().get(index));
            if (getCurrentPlayer() != null && getCurrentPlayer().PlayCoreGetCameraPlayerState() != 4
                    && !TextUtils.isEmpty(getCurrentPlayer().DeviceNo)) {
                mPagedDragDropGrid.setIsPopDeleteView(true);
            } else {
                mPagedDragDropGrid.setIsPopDeleteView(false);
            }

            // The shaft is cleared unless the window's player reports camera state 2.
            if (getCurrentPlayer() == null
                    || getCurrentPlayer().PlayCoreGetCameraPlayerState() != 2) {
                timeScaleShaft.setTimeShaftData(null);
                timeScaleShaft.setCalendar(Calendar.getInstance());
                primaryListener.onRecordStateChanged(false);
            }
            getPlayWindow().setPositionOnPage(position);
            // Toolbar states are copied from the player only when focus really moves to a new
            // cell. A stopped device or a missing player shows everything off.
            if (!AppState2.selectedCell.equals(new PlayPosition(page, position, index))) {
                selectWindow(index);
                DeviceInfo info = getPlayData().getDeviceMap().get(index);
                if (getCurrentPlayer() == null
                        || (info != null && info.isStop())) {
                    primaryListener.onSoundStateChanged(false);
                    primaryListener.onRecordStateChanged(false);
                    primaryListener.onPlayStateChanged(false);
                } else {
                    if (getCurrentPlayer() != null) {
                        if (getCurrentPlayer().GetIsVoicePause()) {
                            primaryListener.onSoundStateChanged(false);
                        } else {
                            primaryListener.onSoundStateChanged(true);
                        }
                        if (getCurrentPlayer().GetIsSnapVideo()) {
                            primaryListener.onRecordStateChanged(true);
                        } else {
                            primaryListener.onRecordStateChanged(false);
                        }
                        if (getCurrentPlayer().IsPausing) {
                            primaryListener.onPlayStateChanged(true);
                        } else {
                            primaryListener.onPlayStateChanged(false);
                        }
                    }
                }
                // Restores the speed stored for this window onto both speed buttons.
                applySpeed(getPlayData().getSpeed(index));
            }
        }
        ((PlaybackPresenter) getPresenter()).refreshSearchParam(index, false);
    }

    /**
     * In record mode this ends recording, stops the player and drops every per-window entry,
     * including speed and ability. In picture mode it only clears state for a loaded window.
     */
    private void removeWindow(int index) {
        if (!PlaybackPresenter.isPictureMode) {
            PlayerCore player = getPlayData().getPlayerMap().get(index);
            if (player != null && player.GetIsSnapVideo()) {
                ((PlaybackPresenter) getPresenter()).stopSnapVideo(player);
            }
            if (player != null) {
                player.SetbCleanLastView(true);
            }
            ((PlaybackPresenter) getPresenter()).stopPlayer(player);
            getPlayData().getPlayerMap().remove(index);
            getPlayData().getDeviceMap().remove(index);
            getPlayData().getPlayBackInfos().remove(index);
            getPlayData().getFtpFlags().delete(index);
            getPlayData().removeAbilityChannel(index);
            getPlayData().removeSpeed(index);
            applySpeed(getPlayData().getSpeed(index));
            setCurrentPlayer(null);
            ((PlaybackPresenter) getPresenter()).handleErrorCode(index, 0);
            setCellWindowState(index, -1, 4);
            updateTimeShaft(null, null);
            // The keep-screen-on flag is dropped once no player is left.
            if (getPlayData().getPlayerMap().size() == 0) {
                getActivity().getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
            // The cell and shaft reset is repeated 800 ms later, overwriting any cell state set in
            // between.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((PlaybackPresenter) getPresenter()).handleErrorCode(index, 0);
                    setCellWindowState(index, -1, 4);
                    updateTimeShaft(null, null);
                }
            }, 800);
        } else {
            if (!loadedMap.get(index)) {
                return;
            }
            // Marking the window unloaded and paused makes a running worker return at its next
            // check. The tasks are removed before and after the flags change.
            clearTasks(index);
            loadedMap.put(index, false);
            pausedMap.put(index, true);
            ((PlaybackPresenter) getPresenter()).handleErrorCode(index, 0);
            setCellWindowState(index, -1, 4);
            clearTasks(index);
            getPlayData().getDeviceMap().remove(index);
            picIndexes.put(index, 0);
            updateTimeShaft(null, null);
        }
    }

    /**
     * Every piece of per-window state follows the dragged item, including autoplay flags (default
     * true), playback info, device, FTP flag, ability and speed. Focus moves to the target.
     */
    protected void swapWindows(int from, int to) {

        boolean flag1 = getPlayData().autoPlayFlags.get(from, true);
        boolean flag2 = getPlayData().autoPlayFlags.get(to, true);
        getPlayData().autoPlayFlags.put(from, flag2);
        getPlayData().autoPlayFlags.put(to, flag1);
        getPlayData().swap(from, to);
        getPlayWindow().swap(from, to);
        swapPlayerInfo(from, to);
        int num = getPlayWindow().getWindowNum();
        LogUtil.info(("dragged=" + from + ";target = " + to + "mCurrentPos="
                + getPlayWindow().getPositionOnPage() + "currentPage" + getPlayWindow().getCurrentPage() + "windowNum=" + num));
        // Converts the absolute target into a position on the current page. For example, target 5
        // on page 1 with four windows gives 1.
        getPlayWindow().setPositionOnPage(to - getPlayWindow().getCurrentPage() * num);
        AppState2.selectedCell = new PlayPosition(getPlayWindow().getCurrentPage(), getPlayWindow().getPositionOnPage(),
                to);
        DeviceInfo info1 = getPlayData().getDeviceMap().get(from);
        DeviceInfo info2 = getPlayData().getDeviceMap().get(to);
        // A missing device on one side is removed on the other side, so an empty slot stays empty
        // after the swap.
        if (info2 != null) {
            getPlayData().getDeviceMap().put(from, info2);
        } else {
            getPlayData().getDeviceMap().remove(from);
        }
        if (info1 != null) {
            getPlayData().getDeviceMap().put(to, info1);
        } else {
            getPlayData().getDeviceMap().remove(to);
        }
        boolean ftp = getPlayData().getFtpFlags().get(from, false);
        boolean ftp2 = getPlayData().getFtpFlags().get(to, false);
        getPlayData().getFtpFlags().put(from, ftp2);
        getPlayData().getFtpFlags().put(to, ftp);

        AbilityChannel abilityChannel = getPlayData().getAbilityChannel(from);
        AbilityChannel abilityChannel2 = getPlayData().getAbilityChannel(to);

        getPlayData().setAbilityChannel(from, abilityChannel2);
        getPlayData().setAbilityChannel(to, abilityChannel);

        PlaybackSpeed speed1 = getPlayData().getSpeed(from);
        PlaybackSpeed speed2 = getPlayData().getSpeed(to);

        getPlayData().setSpeed(from, speed2);
        getPlayData().setSpeed(to, speed1);
        mPagedDragDropGrid.resetGrid();

        // The cast to AbstractMap is only used to get the key set; it throws at runtime if the
        // device map is not an AbstractMap subclass.
        Set<Integer> devices = ((AbstractMap<Integer, DeviceInfo>) getPlayData().getDeviceMap()).keySet();

        // Unless both windows report camera state 2, every device cell is repainted as loading or
        // idle, according to its autoplay flag.
        if (getPlayData().getPlayerMap().get(from) == null
                || getPlayData().getPlayerMap().get(from).PlayCoreGetCameraPlayerState() != 2
                || getPlayData().getPlayerMap().get(to) == null
                || getPlayData().getPlayerMap().get(to).PlayCoreGetCameraPlayerState() != 2) {
            for (int device : devices) {
                if (!PlaybackPresenter.isPictureMode) {
                    if (getPlayData().autoPlayFlags.get(device, true)) {
                        ((PlaybackPresenter) getPresenter()).handleErrorCode(device, 1);
                    } else {
                        ((PlaybackPresenter) getPresenter()).handleErrorCode(device, 0);
                    }
                }
            }
        }
        refreshCellViews();
    }

    /**
     * synchronized so two restarts cannot interleave the player creation with the flag set read by
     * the 564 poll, which is (re)started here so that it clears the flag after every search.
     */
    @Override
    public synchronized void restartSlot(int wndId) {
        preparePlayer(wndId);
        getPlayWindow().restartPending = true;
        mainHandler.removeMessages(564);
        mainHandler.sendEmptyMessage(564);
        playPositionMultiple(wndId);
    }

    /**
     * SparseArray.put stores null when the other side had no info, which is why later loops over
     * the infos skip null entries.
     */
    private void swapPlayerInfo(int from, int to) {
        PlayBackInfo info1 = getPlayData().getPlayBackInfos().get(from);
        getPlayData().getPlayBackInfos().put(from, getPlayData().getPlayBackInfos().get(to));
        getPlayData().getPlayBackInfos().put(to, info1);
    }

    /**
     * The scale button cycles AppState2.ticksPerHour 1 → 2 → 12 → 1, labelled 60, 30 and 5 minutes.
     */
    @Override
    public void onClick(View v) {

        // Cycles one, two and twelve ticks per hour. The shaft must recompute its offset before
        // redrawing at the new density.
        if (v == scaleAdjustButton) {
            if (1 == AppState2.ticksPerHour) {
                AppState2.ticksPerHour = 2;
                scaleAdjustButton.setText(30 + getString(R.string.minute));
            } else if (2 == AppState2.ticksPerHour) {
                AppState2.ticksPerHour = 12;
                scaleAdjustButton.setText(5 + getString(R.string.minute));
            } else if (AppState2.ticksPerHour == 12) {
                AppState2.ticksPerHour = 1;
                scaleAdjustButton.setText(60 + getString(R.string.minute));
            }

            timeScaleShaft.updateOffset();
            timeScaleShaft.invalidate();
        }
    }

    /**
     * Runs only once storage permission is granted. The presenter's window mode is set before
     * launch, and request code 100 is matched in onActivityResult.
     */
    public void openChannelSelector(final ChoiceMode mode) {
        AndPermissionUtils.requestStoragePermission(getActivity(), new AndPermissionUtils.SimpleRequestPermission(getActivity()) {
            @Override
            public void onGranted() {

                ((PlaybackPresenter) getPresenter()).setWindowMode(mode);
                // The selector receives the current device map and the mode, so it can show what
                // each window already holds.
                Intent channelIntent = new Intent(getActivity(), SelectPlaybackChannelActivity.class);
                channelIntent.putExtra("choiceMode", mode);
                channelIntent.putExtra("isFromPlayback", true);
                channelIntent.putExtra("selectDevs", getPlayData().getDeviceMap());
                channelIntent.putExtra("isPicMode", PlaybackPresenter.isPictureMode);
                if (mode == ChoiceMode.SINGLE) {
                    // Single choice passes the focused window's saved search parameters, which may
                    // be null. Multiple choice starts from the defaults.
                    channelIntent.putExtra("searchParam", (Serializable) getPlayData().getSearchParams().get(getPlayWindow().getFocusPosition()));
                } else {
                    channelIntent.putExtra("searchParam", SearchParam.getDefaultInstance());
                }
                startActivityForResult(channelIntent, 100);
                // Set after launch so the onPause that follows hands the pause to the presenter.
                awaitingChannelResult = true;
            }
        });
    }

    /**
     * Restores the mode UI, warns on mobile data, and binds the back or menu button. It then takes
     * one of three paths: after a selector result, on a picture-mode resume, or on a record-mode
     * start from arguments. Finally it restarts record players whose device was marked stopped.
     */
    @Override
    public void onResume() {
        super.onResume();

        // onHiddenChanged calls this when the fragment is shown again, and a hidden fragment must
        // not restart anything.
        if (isHidden()) {
            return;
        }
        if (PlaybackPresenter.isPictureMode) {
            bottomMenuPanel.showSeekButtons();
        } else {
            bottomMenuPanel.showRecordButtons();
        }
        setNavigationMode(PlaybackPresenter.isPictureMode);
        updateTypeIcon(PlaybackPresenter.isPictureMode);
        // The mobile-data warning is shown only when mobile data is not allowed, the network is
        // mobile and the tip has not been disabled.
        if (!AppState2.mobileDataAllowed && AppState.isPlaybackEntered) {
            if (AppUtils.isNetworkAvailable(getActivity()) && AppUtils.isMobileNetwork(getActivity())
                    && !AppUtils.isTipDisabled(getActivity())) {
                MainActivity.showNetworkWarningDialog(getActivity());
            }
        }
        getPlayWindow().setStopped(false);
        isResumed = true;
        showTitle = true;
        selectedIndex = -1;
        // The screen stays on while any player has a device number.
        for (PlayerCore core : getPlayData().getPlayerMap().values()) {
            if (core != null && core.DeviceNo != null) {
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
        // A live key view of the device map, so entries removed inside the loops below are no
        // longer visited.
        Set<Integer> devicesList = ((AbstractMap<Integer, DeviceInfo>) getPlayData().getDeviceMap()).keySet();
        refreshCellViews();
        ((PlaybackPresenter) getPresenter()).refreshSearchParam(getPlayWindow().getFocusPosition(), needsSearch);
        if (PlaybackState.openedFromPreview) {
            setLeftButton(R.drawable.publico_selector_btn_back, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    ((PlaybackPresenter) getPresenter()).jumpToPreview();
                }
            });
        } else {
            setLeftButton(R.drawable.selector_title_menu, new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if (getActivity() instanceof MainActivity) {
                        ((MainActivity) getActivity()).toggleDrawer();
                    }
                }
            });
        }
        // onActivityResult set this flag. It is consumed once, and all picture windows are
        // unpaused first.
        if (needsSearch) {
            for (int i = 0; i < 4; i++) {
                pausedMap.put(i, false);
            }
            needsSearch = false;
            for (int i : devicesList) {
                LogUtil.info("searchRemoteFile position = " + i);

                // A pausing record player ends the whole onResume here, so later windows are not
                // refreshed.
                if (getPlayData().getPlayerMap().get(i) != null && getPlayData().getPlayerMap().get(i).IsPausing) {
                    return;
                }
                if (!PlaybackPresenter.isPictureMode) {
                    if (getPlayData().autoPlayFlags.get(i, true)) {
                        ((PlaybackPresenter) getPresenter()).handleErrorCode(i, 1);
                    } else {
                        ((PlaybackPresenter) getPresenter()).handleErrorCode(i, 0);
                    }
                } else {
                    // Index 0 means start over, which clears the window's thumbnail caches and
                    // forces a fresh file query.
                    if (picIndexes.get(i) == 0) {
                        ((PlaybackPresenter) getPresenter()).handleErrorCode(i, 1);
                        if (i == 0) {
                            slot0Times.clear();
                            slot0Names.clear();
                        } else if (1 == i) {
                            slot1Times.clear();
                            slot1Names.clear();
                        } else if (2 == i) {
                            slot2Times.clear();
                            slot2Names.clear();
                        } else if (3 == i) {
                            slot3Times.clear();
                            slot3Names.clear();
                        }
                        DeviceInfo info = getPlayData().getDeviceMap().get(i);
                        loadFiles(info, i, 0, false, true);
                    } else {
                        int indexNum = picIndexes.get(i);
                        if (fileListsByWindow.get(i) != null) {
                            QueryParams params = fileListsByWindow.get(i);
                            if (params.getFileList() != null) {
                                // A saved index equal to the list size means the window has shown
                                // every file, for example index 10 of 10. The window is then
                                // emptied instead of reloaded.
                                if (indexNum == params.getFileList().size()) {
                                    getPlayData().getDeviceMap().remove(i);
                                    loadedMap.put(i, false);
                                } else {
                                    ((PlaybackPresenter) getPresenter()).handleErrorCode(i, 1);
                                    DeviceInfo info = getPlayData().getDeviceMap().get(i);
                                    loadFilesDefault(info, i, indexNum, false);
                                }
                            }
                        }
                    }
                }
            }
            return;
        }
        // Plain picture-mode resume without a new search. Index 0 or a missing index reloads from
        // scratch; otherwise the window resumes at its saved index unless pausedMap holds it
        // paused.
        if (PlaybackPresenter.isPictureMode) {
            timeScaleShaft.showAllRegions = true;
            for (int i : devicesList) {
                setRefreshShown(i, false);
                if (picIndexes.get(i) == null
                        || picIndexes.get(i) == 0) {
                    ((PlaybackPresenter) getPresenter()).handleErrorCode(i, 1);
                    DeviceInfo info = getPlayData().getDeviceMap().get(i);
                    loadFiles(info, i, 0, false, true);
                } else {
                    // onPause in picture mode sets every window paused, so after a plain pause and
                    // resume these windows come back showing their paused picture.
                    int indexResume = picIndexes.get(i);
                    boolean isPaused = pausedMap.get(i);
                    if (!isPaused) {
                        ((PlaybackPresenter) getPresenter()).handleErrorCode(i, 1);
                        DeviceInfo info = getPlayData().getDeviceMap().get(i);
                        loadFilesDefault(info, i, indexResume, false);
                    } else {
                        primaryListener.onPlayStateChanged(true);
                        setCellWindowState(i, R.string.pause, 6);
                    }
                }
            }
            return;
        }
        // When opened from preview, the arguments carry a device list and one search parameter.
        // The device map is cleared on the first item, and each device is searched with the same
        // range.
        if (PlaybackState.openedFromPreview) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                List<DeviceInfo> devices = (List<DeviceInfo>) arguments.getSerializable("devicelist");
                if (devices != null) {
                    SearchParam param = (SearchParam) arguments.getSerializable("searchParam");
                    DeviceInfo parentInfo;
                    DeviceInfo deviceInfo2;
                    for (int i = 0; i < devices.size(); i++) {
                        if (i == 0) {
                            getPlayData().getDeviceMap().clear();
                        }
                        parentInfo = devices.get(i);
                        if (parentInfo != null) {
                            parentInfo.setStop(false);
                            getPlayData().getDeviceMap().put(i, parentInfo);
                        }
                        ((PlaybackPresenter) getPresenter()).handleErrorCode(i, 1);
                        // The range and type are remembered so playOrResume can search again
                        // later.
                        startTime = param.getStartTime();
                        endTime = param.getEndTime();
                        fileType = param.getType();
                        deviceInfo2 = DeviceManager.getInstance().fillDeviceInfo(parentInfo);
                        ((PlaybackPresenter) getPresenter()).searchPlaybackFiles(i, deviceInfo2, param);
                    }
                }
            }
            if (arguments != null) {
                // Clearing the arguments stops the next resume from repeating this search.
                arguments.clear();
            }
        } else {
            loadFromAlarm();
        }
        // Devices that stopPlayback marked stopped via setTaskStop are unmarked here and their
        // players started again.
        for (int i : ((AbstractMap<Integer, PlayerCore>) getPlayData().getPlayerMap()).keySet()) {
            PlayerCore core = getPlayData().getPlayerMap().get(i);
            DeviceInfo info = getPlayData().getDeviceMap().get(i);
            if (info != null && info.isStop()) {
                info.setStop(false);

                playOrResume(core, i);
            }
        }
    }

    /**
     * The listener is detached while the radio button is set in code, so the change does not run
     * the mode-switch logic.
     */
    public void setNavigationMode(boolean flag) {
        rgNavigation.setOnCheckedChangeListener(null);
        if (flag) {
            rbPhoto.setChecked(true);
        } else {
            rbRecord.setChecked(true);
        }
        rgNavigation.setOnCheckedChangeListener(navCheckListener);
    }

    /**
     * Last search range. playOrResume and the selector result reuse it for new SearchParams.
     */
    String startTime = "";
    String endTime = "";
    /**
     * Set by every onActivityResult and cleared by the next onResume once the search has started.
     */
    private boolean needsSearch = false;

    /**
     * Builds a search from an alarm message for each passed device. The range starts 60 s before
     * the alarm time and ends three days after that, with type 255. Without a message it returns
     * at once.
     */
    public void loadFromAlarm() {
        AlarmMessage message;
        Bundle arguments = getArguments();
        if (arguments != null) {
            List<DeviceInfo> devices = (List<DeviceInfo>) arguments.getSerializable("devicelist");
            if (devices != null) {
                message = (AlarmMessage) arguments.getSerializable("messageInfo");
                if (message == null) {
                    return;
                }
                for (int i = 0; i < devices.size(); i++) {
                    if (i == 0) {
                        getPlayData().getDeviceMap().clear();
                    }
                    DeviceInfo parentDevice = devices.get(i);
                    if (parentDevice != null) {
                        parentDevice.setStop(false);
                        getPlayData().getDeviceMap().put(i, parentDevice);
                    }
                    ((PlaybackPresenter) getPresenter()).handleErrorCode(i, 1);
                    // parseTime returns milliseconds, so an alarm at 10:00:00 gives a start of
                    // 09:59:00.
                    long time = DateUtil.parseTime(message.getAlarm_time()) - 60000;
                    Date alarmDate = new Date(time);
                    startTime = DateUtil.formatTime(alarmDate);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(alarmDate);
                    // Calendar is lenient by default, so adding three to DATE rolls over month and
                    // year ends correctly.
                    calendar.set(Calendar.DATE, calendar.get(Calendar.DATE) + 3);
                    endTime = DateUtil.formatTime(calendar.getTime());
                    fileType = 255;
                    DeviceInfo deviceInfo = DeviceManager.getInstance().fillDeviceInfo(parentDevice);
                    // Focuses cell 0 before each search, so the shaft and toolbar describe the
                    // first window.
                    onGridItemClick(0, 0, 0);
                    SearchParam param = new SearchParam(fileType, startTime, endTime);
                    getPlayData().getSearchParams().put(i, param);
                    showSearchParam(getPlayData().getSearchParams().get(i));
                    ((PlaybackPresenter) getPresenter()).searchPlaybackFiles(i, deviceInfo, param);
                }
            }
        }
        if (arguments != null) {
            arguments.clear();
        }
    }

    /**
     * A player with a device number does nothing in player state 6. In camera state 1 it resumes.
     * Otherwise it reinitializes from the stored video file and marks the info for replay.
     */
    public void playOrResume(final PlayerCore player, int position) {
        if (player != null && !TextUtils.isEmpty(player.DeviceNo)) {
            if (player.GetPlayerState() == 6) {
                return;
            }
            if (player.PlayCoreGetCameraPlayerState() == 1) {
                player.Resume();
                primaryListener.onPlayStateChanged(false);
            } else {
                PlayBackInfo info = getPlayData().getPlayBackInfos().get(position);
                if (info != null) {
                    TVideoFile video = info.getVideoFile();
                    if (video != null) {
                        ((PlaybackPresenter) getPresenter()).initPlayerAsync(position, new Handler(), player, getPlayData().getDeviceMap().get(position), video);
                        // Marking replay lets the presenter start from the stored played time
                        // rather than from the file start.
                        info.setReplay(true);
                    }
                }
            }
        } else {
            // A player without a device number repeats the last search for the window. A missing
            // player resets the cell.
            if (player != null) {
                DeviceInfo device = getPlayData().getDeviceMap().get(position);
                SearchParam params = new SearchParam(fileType, startTime, endTime);
                ((PlaybackPresenter) getPresenter()).searchPlaybackFiles(position, device, params);
            } else {
                ((PlaybackPresenter) getPresenter()).handleErrorCode(position, 0);
                setCellWindowState(position, -1, 4);
            }
        }
    }

    /**
     * Removes every queued message and callback from mainHandler, which stops the 564 poll and
     * scheduled downloads. Each playback info is saved for replay from its current time.
     */
    @Override
    public void onPause() {
        super.onPause();
        showTitle = true;
        isResumed = false;
        mainHandler.removeCallbacksAndMessages(null);
        // When the pause comes from launching the selector, the presenter is told and the shaft
        // regions stay as they are.
        if (awaitingChannelResult) {
            ((PlaybackPresenter) getPresenter()).onChannelSelectStarted();
            awaitingChannelResult = false;
        } else {
            timeScaleShaft.showAllRegions = false;
        }
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (!PlaybackPresenter.isPictureMode) {
            timeScaleShaft.setTimeShaftData(null);
        }
        // getPlayBackInfos is a SparseArray, so it is walked by keyAt rather than by key range.
        for (int i = 0; i < getPlayData().getPlayBackInfos().size(); i++) {
            int keyAt = getPlayData().getPlayBackInfos().keyAt(i);
            PlayBackInfo info = getPlayData().getPlayBackInfos().get(keyAt);
            if (info != null) {
                info.setReplay(true);
                info.setPlayedTime(info.getCurrentTime());
            }
        }
        // Every picture window is left paused and not stepped, which onResume reads to decide what
        // to reload.
        if (PlaybackPresenter.isPictureMode) {
            cancelPendingTasks();
            for (int i = 0; i < 4; i++) {
                manualStopMap.put(i, false);
                pausedMap.put(i, true);
            }
        }

    }

    /**
     * Removes the pending runnables but keeps the lists, unlike clearTasks, which also empties
     * them.
     */
    private void cancelPendingTasks() {
        for (int i = 0; i < window0Tasks.size(); i++) {
            mainHandler.removeCallbacks(window0Tasks.get(i));
        }
        for (int i = 0; i < window1Tasks.size(); i++) {
            mainHandler.removeCallbacks(window1Tasks.get(i));
        }
        for (int i = 0; i < window2Tasks.size(); i++) {
            mainHandler.removeCallbacks(window2Tasks.get(i));
        }
        for (int i = 0; i < window3Tasks.size(); i++) {
            mainHandler.removeCallbacks(window3Tasks.get(i));
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fragment show and hide do not call onResume or onPause, so they are called by hand here.
        if (hidden) {
            onPause();
            getPlayData().release();
            getPlayData().getDeviceMap().clear();
            getPlayData().getPlayerMap().clear();
            timeScaleShaft.setTimeShaftData(null);
            getPlayWindow().reset();
            int i = 0;
            // The device map is already empty here, so in record mode stopPlayback returns at its
            // empty-device check and only resets flags and speed.
            stopPlayback(false, true);
            while (i < 4) {
                ((PlaybackPresenter) getPresenter()).handleErrorCode(i, 4);
                i++;
            }
        } else {
            onResume();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // needReplay true keeps file lists, indexes and players for the next start. stopAll marks
        // every device stopped, so onResume restarts them.
        stopPlayback(true, true);
        timeScaleShaft.showAllRegions = false;
    }

    /**
     * Runs on the executor thread from stopPlayback, and does nothing for a window without a
     * device.
     */
    void setTaskStop(int window, boolean pause) {
        DeviceInfo deviceInfo = getPlayData().getDeviceMap().get(window);
        if (deviceInfo != null) {
            deviceInfo.setStop(pause);
        }
    }

    /**
     * Marks the window model stopped first, because picture workers, showFile and the download
     * tasks all check that flag and bail out. needReplay keeps state for a later restart, and
     * stopAll marks devices stopped.
     */
    public void stopPlayback(boolean needReplay, boolean stopAll) {
        getPlayWindow().setStopped(true);
        if (PlaybackPresenter.isPictureMode) {
            primaryListener.requestRecordState(false);
            cancelPendingTasks();
            refreshCellViews();
            // A full stop forgets file lists, devices, counts and every picture flag, and resets
            // the four cells with code 4.
            if (!needReplay) {
                fileListsByWindow.clear();
                getPlayData().getDeviceMap().clear();
                for (int i = 0; i < 4; i++) {
                    fileCounts.remove(i);
                    picIndexes.put(i, 0);
                    manualStopMap.put(i, false);
                    pausedMap.put(i, false);
                    loadedMap.put(i, false);
                    cancelledMap.put(i, false);
                    ((PlaybackPresenter) getPresenter()).handleErrorCode(i, 4);
                }
            }
        } else {
            // Record mode drops search, autoplay and state flags and resets both speed buttons to
            // NORMAL.
            getPlayData().searchedFlags.clear();
            getPlayData().autoPlayFlags.clear();
            getPlayData().getStateMap().clear();
            applySpeed(PlaybackSpeed.NORMAL);
            if (getPlayWindow().isZoomMode()) {
                primaryListener.requestRecordState(false);
            }
            // With no device there is nothing to stop. This return also skips the keep-screen-on,
            // play-button and shaft steps at the end.
            if (getPlayData().getPlayerMap() == null || getPlayData().getDeviceMap().size() == 0) {
                return;
            }
            getPlayWindow().restartPending = false;
            primaryListener.onSoundStateChanged(false);
            // Players are stopped off the main thread. Message 291 hands the map cleanup back to
            // the handler only after every stop call has returned.
            ExecutorManager.getInstance().getCachedExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    for (Integer integer : ((AbstractMap<Integer, DeviceInfo>) getPlayData().getDeviceMap()).keySet()) {
                        if (stopAll) {
                            setTaskStop(integer, true);
                        }
                        PlayerCore playerCore = getPlayData().getPlayerMap().get(integer);
                        if (playerCore == null) {
                            continue;
                        }
                        if (playerCore.GetIsSnapVideo()) {
                            playerCore.SetSnapVideo(false);
                        }
                        playerCore.SetbCleanLastView(true);
                        ((PlaybackPresenter) getPresenter()).stopPlayer(playerCore);
                        LogUtil.info("playerCore.PlayCoreGetCameraPlayerState()=" + playerCore.PlayCoreGetCameraPlayerState());
                    }
                    // Message.obtain reuses a pooled message, and the flags travel in the bundle
                    // for the 291 branch.
                    Message msg = Message.obtain();
                    Bundle params = new Bundle();
                    params.putBoolean("needReplay", needReplay);
                    params.putBoolean("stopAll", stopAll);
                    msg.setData(params);
                    msg.what = 291;
                    mainHandler.sendMessage(msg);
                }
            });
        }
        getActivity().getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        primaryListener.onPlayStateChanged(false);
        // The shaft data is kept when a replay follows, so the regions are not redrawn empty.
        if (!needReplay) {
            timeScaleShaft.setTimeShaftData(null);
        }
    }

    /**
     * Closes the device database and releases players before the base class tears down the view.
     * The record state is reported from whether the screen mode is 1.
     */
    @Override
    public void onDestroyView() {
        isResumed = false;
        DeviceDbService.getInstance(getActivity()).closeDatabase();
        getPlayData().release();
        primaryListener.requestRecordState(getPlayWindow().getScreenMode() == 1);
        getPlayWindow().reset();
        super.onDestroyView();
    }

    /**
     * In record mode this prepares players for the windows. It then restarts the 564 poll, which
     * waits for restartPending.
     */
    @Override
    public void onPageCountChanged(int winId) {
        if (!PlaybackPresenter.isPictureMode) {
            preparePlayers(winId, true);

        }
        mainHandler.sendEmptyMessage(564);
    }

    @Override
    public void onAutoPlayChanged(boolean flag) {
        pendingRefresh = flag;
        // Setting restartPending lets a running 564 poll send 837, which restarts all players in
        // record mode.
        getPlayWindow().restartPending = true;
        if (!PlaybackPresenter.isPictureMode) {
            for (Integer integer : ((AbstractMap<Integer, PlayerCore>) getPlayData().getPlayerMap()).keySet()) {
                fitPreviewImage(integer);
            }
        } else {
            // loadedMap holds keys 0 to 3 from onSavedState, so all four picture windows are
            // refitted.
            for (Integer integer : loadedMap.keySet()) {
                fitPreviewImage(integer);
            }
        }
    }

    /**
     * Starts one window and switches the presenter to multiple-window mode.
     */
    private void playPositionMultiple(int position) {
        playPosition(false, false, position);
        ((PlaybackPresenter) getPresenter()).setWindowMode(ChoiceMode.MULTIPLE);
    }

    /**
     * Starts every window that has a player, then switches the presenter to multiple-window mode.
     */
    private void restartAllWindows() {
        for (Integer integer : ((AbstractMap<Integer, PlayerCore>) getPlayData().getPlayerMap()).keySet()) {
            playPosition(false, false, integer);
        }
        ((PlaybackPresenter) getPresenter()).setWindowMode(ChoiceMode.MULTIPLE);
    }

    /**
     * Starts or stops one window's player from its stored PlayBackInfo. It first syncs the toolbar
     * for that window.
     */
    public void playPosition(boolean flag, boolean stopped, int position) {
        DeviceInfo device = getPlayData().getDeviceMap().get(position);
        updateWindowState(position, device);
        PlayerCore core = getPlayData().getPlayerMap().get(position);
        LogUtil.info("play position=" + position);
        PlayBackInfo info = getPlayData().getPlayBackInfos().get(position);
        // Positions past the current page are skipped. For example, with four windows on page 0,
        // positions 4 and up return here.
        if (info == null || core == null
                || position >= getPlayWindow().getWindowNum() * (getPlayWindow().getCurrentPage() + 1)) {
            return;
        }
        TVideoFile file = info.getVideoFile();
        // && binds tighter than ||, so this branch runs when the device is stopped or the player
        // has a device number.
        if (device != null && device.isStop() || !TextUtils.isEmpty(core.DeviceNo)) {
            LogUtil.info("playing play position");
            // The player is only touched when it is not in camera state 2 and not in player state
            // 6. A stopped device stops the player; otherwise the file is started.
            if (core.PlayCoreGetCameraPlayerState() != 2 && core.GetPlayerState() != 6) {
                if (device != null && device.isStop()) {
                    ((PlaybackPresenter) getPresenter()).stopPlayer(core);
                } else if (!TextUtils.isEmpty(core.DeviceNo) && file != null) {
                    ((PlaybackPresenter) getPresenter()).initPlayerAsync(position, mainHandler, core, device, file);
                }
            }
        } else {
            // A player without a device number and a device that is not stopped is started
            // whenever a file is known.
            LogUtil.info("no play play position");
            if (file != null) {
                ((PlaybackPresenter) getPresenter()).initPlayerAsync(position, mainHandler, core, device, file);
            }
        }
    }

    /**
     * Syncs the sound, play and panel controls with one window. A null device turns the play and
     * sound buttons off for any window; the rest applies only to the focused one.
     */
    public void updateWindowState(int position, DeviceInfo device) {
        // The single layout compares against the single index. Other layouts compare against the
        // position on the page.
        boolean curPosition = getPlayWindow().getWindowNum() == 1 ? position == getPlayWindow().getSingleIndex()
                : position == getPlayWindow().getPositionOnPage();
        if (device == null) {
            primaryListener.onPlayStateChanged(false);
            primaryListener.onSoundStateChanged(false);
            return;
        }
        if (curPosition) {
            setCurrentPlayer(getPlayData().getPlayerMap().get(position));
            if (getCurrentPlayer() != null
                    && !getCurrentPlayer().GetIsVoicePause()) {
                LogUtil.debug("isStop=" + device.isStop());
            } else {
                primaryListener.onSoundStateChanged(false);
            }
            // In picture mode a player that is not pausing leaves the play button as it was.
            if (getCurrentPlayer() != null
                    && (getCurrentPlayer().IsPausing || PlaybackPresenter.isPictureMode)) {
                if (getCurrentPlayer().IsPausing) {
                    primaryListener.onPlayStateChanged(true);
                }
            } else {
                primaryListener.onPlayStateChanged(false);
            }
            // The panel is reported closed (true) unless a player exists and its device is marked
            // stopped.
            if (getCurrentPlayer() == null || !device.isStop()) {
                primaryListener.onPanelClosed(true);
            } else {
                primaryListener.onPanelClosed(false);
            }
        }
    }

    /**
     * Rebuilds the grid when the size changes or the window count changes, after moving focus to
     * the right page. Cell zoom and scrolling are then set by screen mode.
     */
    @Override
    public void onWindowNumChanged(int oldNum, int newNum, int position, boolean sizeChanged, boolean autoPlay, int level) {
        if (sizeChanged || (adapter != null && oldNum != newNum)) {
            getPlayWindow().getCellStates().clear();
            // Going to one window remembers the single index and the old count. All other windows'
            // infos are saved for replay, and the adapter gets level 4.
            if (newNum == 1) {
                if (oldNum != newNum) {
                    getPlayWindow().setSingleIndex(position);
                    getPlayWindow().setLastWindowNum(oldNum);
                    getPlayWindow().setPositionOnPage(0);
                    for (int i = 0; i < getPlayData().getPlayBackInfos().size(); i++) {
                        int keyAt = getPlayData().getPlayBackInfos().keyAt(i);
                        PlayBackInfo info = getPlayData().getPlayBackInfos().get(keyAt);
                        if (keyAt == position || info == null) {
                            continue;
                        }
                        info.setReplay(true);
                        info.setPlayedTime(info.getCurrentTime());
                    }
                    level = 4;
                }
                // With one window per page, the page number equals the window index.
                getPlayWindow().setCurrentPage(getPlayWindow().getSingleIndex());
                mPagedDragDropGrid.scrollToPage(getPlayWindow().getCurrentPage(), false);
                AppState2.selectedCell = new PlayPosition(getPlayWindow().getCurrentPage(), getPlayWindow().getPositionOnPage(),
                        position);
            }
            if ((oldNum != 1 && newNum != 1)) {
                if (oldNum != newNum) {

                    PlayerCore core = getPlayData().getPlayerMap().get(position);
                    // A playing window keeps focus on its own page. For example, position 6 with
                    // four windows gives page 1, offset 2. Otherwise an offset past the new count
                    // falls back to page 0.
                    if (core != null && !TextUtils.isEmpty(core.DeviceNo)) {
                        getPlayWindow().setPositionOnPage(position % newNum);
                        getPlayWindow().setCurrentPage(position / newNum);
                    } else {
                        if (getPlayWindow().getPositionOnPage() >= newNum) {
                            getPlayWindow().setPositionOnPage(0);
                            getPlayWindow().setCurrentPage(0);
                        } else {
                            getPlayWindow().setPositionOnPage(position % newNum);
                            getPlayWindow().setCurrentPage(position / newNum);
                        }
                    }
                    mPagedDragDropGrid.scrollToPage(getPlayWindow().getCurrentPage(), false);
                    AppState2.selectedCell = new PlayPosition(getPlayWindow().getCurrentPage(),
                            getPlayWindow().getPositionOnPage(), position);
                }
            }
            // Leaving the single layout puts focus back on the single window. For example, index 5
            // with four windows gives page 1, offset 1. The single index is then cleared to -1.
            if (oldNum == 1 && newNum != 1) {
                getPlayWindow().setPositionOnPage(getPlayWindow().getSingleIndex() % newNum);
                getPlayWindow().setCurrentPage(getPlayWindow().getSingleIndex() / newNum);
                mPagedDragDropGrid.scrollToPage(getPlayWindow().getCurrentPage(), false);
                AppState2.selectedCell = new PlayPosition(getPlayWindow().getCurrentPage(), getPlayWindow().getPositionOnPage(),
                        position);
                getPlayWindow().setSingleIndex(-1);
            }
            LogUtil.info("onnumChanged mCurrentPos=" + getPlayWindow().getPositionOnPage() + ";currentPage="
                    + getPlayWindow().getCurrentPage() + "position=" + position);

            // A new adapter is needed because the window count and the autoplay setting are fixed
            // when the adapter is built.
            adapter = new PlayAdapter(getActivity(), getPlayWindow(), getPlayData(), this,
                    autoPlay, level);
            mPagedDragDropGrid.setAdapter(adapter);
        }
        if (mPagedDragDropGrid == null) {
            return;
        }
        // Screen mode 2 with four windows resets the grid. With one window it drops zoom and locks
        // scrolling.
        if (getPlayWindow().getScreenMode() == 2) {
            if (newNum == 4) {
                mPagedDragDropGrid.resetGrid();
            } else if (newNum == 1) {
                if (photoHelper != null) {
                    photoHelper.cleanup();
                    photoHelper = null;
                }
                mPagedDragDropGrid.setScrollAble(false);
            }
        } else if (getPlayWindow().getScreenMode() == 0) {
            // Screen mode 0 locks scrolling and attaches a zoom helper to the image of the given
            // window.
            mPagedDragDropGrid.setScrollAble(false);
            RelativeLayout layout = (RelativeLayout) mPagedDragDropGrid.getGridChild(position);
            if (layout == null) return; // no window at this index (stop all passes -1)
            // The cell holds a ViewGroup whose first child is the preview ImageView.
            ViewGroup childView = (ViewGroup) layout.getChildAt(0);
            ImageView imageView = (ImageView) childView.getChildAt(0);
            photoHelper = new ImageViewAttacher(imageView);
            photoHelper.setCallback(this);
        }
    }

    /**
     * The busy flag is held while players are created or paused.
     */
    private void preparePlayers(int position, boolean sizeChange) {

        getPlayWindow().setBusy(true);
        int num = getPlayWindow().getWindowNum();
        // In multiple mode, windows that have a player are paused or resumed through pauseOthers.
        // Windows that have a device but no player get a new PlayerCore.
        if (((PlaybackPresenter) getPresenter()).getWindowMode() == ChoiceMode.MULTIPLE) {
            Set<Integer> keys = ((AbstractMap<Integer, PlayerCore>) getPlayData().getPlayerMap()).keySet();
            Integer integer[] = new Integer[keys.size()];
            ((AbstractMap<Integer, PlayerCore>) getPlayData().getPlayerMap()).keySet().toArray(integer);
            Arrays.sort(integer);
            for (int k = 0; k < 4; k++) {
                int pos = -1;
                if (AppUtils.contains(integer, k)) {
                    pos = k;
                }
                if (pos >= 0) {
                    pauseOthers(pos, getPlayData().getPlayerMap(),
                            getPlayWindow().getCurrentPage(), num);
                } else {
                    if (getPlayData().getDeviceMap().get(k) != null) {
                        if (getPlayData().getDeviceMap().get(k) instanceof DeviceInfo) {
                            getPlayData().getPlayerMap().put(k, new PlayerCore(getActivity()));
                        }
                    }
                }
            }
        } else if (((PlaybackPresenter) getPresenter()).getWindowMode() == ChoiceMode.SINGLE) {
            int pos;
            if (num == 1) {
                pos = getPlayWindow().getSingleIndex();
            } else {
                // Single mode works on the focused window's absolute index. For example, offset 2
                // on page 0 gives 2, and a player is created only if the window has none.
                pos = getPlayWindow().getPositionOnPage() + getPlayWindow().getCurrentPage() * num;
            }
            if (getPlayData().getDeviceMap().get(pos) != null) {
                if (getPlayData().getPlayerMap().get(pos) == null) {
                    getPlayData().getPlayerMap().put(pos, new PlayerCore(getActivity()));
                }
            }

        }

        LogUtil.info("playcore.size=" + getPlayData().getPlayerMap().size());
        getPlayWindow().setBusy(false);
    }

    /**
     * Replaces any player already stored for the window with a new PlayerCore, as long as the
     * window has a device.
     */
    private void preparePlayer(int position) {
        getPlayWindow().setBusy(true);
        if (getPlayData().getDeviceMap().get(position) != null) {
            getPlayData().getPlayerMap().put(position, new PlayerCore(getActivity()));
        }
        getPlayWindow().setBusy(false);
    }

    /**
     * In the single layout a player is paused unless its index equals the current page, which is
     * the shown window. In other layouts it is resumed.
     */
    private void pauseOthers(int curPosition,
                             ConcurrentHashMap<Integer, PlayerCore> playerMap,
                             int currentPage, int windowNum) {
        PlayerCore core = playerMap.get(curPosition);
        if (windowNum == 1) {
            if (curPosition != currentPage) {
                if (core != null) {
                    core.Pause();
                }
            }
        } else {
            if (core != null) {
                core.Resume();
            }
        }
    }

    @Override
    public ImageView fitPreviewImage(int winId) {
        return PlayCellUtils.fitPreviewImage(winId, getPlayWindow());
    }

    /**
     * Any zoom helper is released. State code 0 attaches a new one to the focused window.
     */
    @Override
    public void setCellPlayer(int winId, int stateCode) {
        releasePhotoHelper();
        if (stateCode == 0) {
            attachZoom(getPlayWindow().getFocusPosition());
        }
    }

    /**
     * Does nothing when the cell has no preview image yet. Otherwise the old helper is released
     * before the new one is bound.
     */
    @Override
    public void attachZoom(int winId) {
        ImageView previewImage = PlayCellUtils.getPreviewImage(winId, getPlayWindow());
        if (previewImage == null) {
            return;
        }
        releasePhotoHelper();
        photoHelper = new ImageViewAttacher(previewImage);
        photoHelper.setCallback(this);
    }

    /**
     * Windows outside 0 to 3 are ignored.
     */
    private void addTask(Runnable task, int window) {
        if (window == 0) {
            window0Tasks.add(task);
        } else if (window == 1) {
            window1Tasks.add(task);
        } else if (window == 2) {
            window2Tasks.add(task);
        } else if (window == 3) {
            window3Tasks.add(task);
        }
    }

    /**
     * Removes the window's pending runnables and forgets them. A worker thread that is already
     * running stops only through the paused, cancelled and stopped flags.
     */
    private void clearTasks(int window) {
        if (window == 0) {
            for (int i = 0; i < window0Tasks.size(); i++) {
                mainHandler.removeCallbacks(window0Tasks.get(i));
            }
            window0Tasks.clear();
        } else if (window == 1) {
            for (int i = 0; i < window1Tasks.size(); i++) {
                mainHandler.removeCallbacks(window1Tasks.get(i));
            }
            window1Tasks.clear();
        } else if (window == 2) {
            for (int i = 0; i < window2Tasks.size(); i++) {
                mainHandler.removeCallbacks(window2Tasks.get(i));
            }
            window2Tasks.clear();
        } else if (window == 3) {
            for (int i = 0; i < window3Tasks.size(); i++) {
                mainHandler.removeCallbacks(window3Tasks.get(i));
            }
            window3Tasks.clear();
        }
    }

    /**
     * Picture-mode loader for one window, starting at file index position. A null device returns
     * at once.
     */
    public void loadFiles(DeviceInfo deviceInfo, int window, int position,
                          boolean replay, boolean replayOne) {
        if (deviceInfo == null) {
            return;
        }
        // Recording the start position makes any older worker for this window skip its remaining
        // files.
        lastRequested.put(window, position);
        // replayOne forces a new query. Otherwise the cached list is reused when one exists.
        if (replayOne || fileListsByWindow.get(window) == null) {
            final QueryParams params = new QueryParams();
            params.setDeviceId(deviceInfo.getDeviceId());
            params.setStartTime(AppUtils.parseTime(startTimes.get(window)));
            params.setEndTime(AppUtils.parseTime(endTimes.get(window)));
            // The params are stored before the query answers, so handleFileList can put the
            // returned list into them.
            fileListsByWindow.put(window, params);
            DeviceManager.getInstance().queryFilesAsync(deviceInfo.getPlaynode().connecParams, params, new LoadListenerImpl() {
                @Override
                public void onSuccess(Object object) {
                    super.onSuccess(object);
                    handleFileList(deviceInfo, window, position, replay, (List<TVideoFile>) object);
                }

                @Override
                public void onFailure(Object error) {
                    super.onFailure(error);
                    if (isAdded()) {
                        // A failure is reported and the window emptied only when the user is not
                        // stepping by hand.
                        if (!manualStopMap.get(window)) {
                            showToast(String.format(getActivity().getString(R.string.no_result), deviceInfo.getDevicename()));
                            ((PlaybackPresenter) getPresenter()).handleErrorCode(window, 0);
                            getPlayData().getDeviceMap().remove(window);
                            loadedMap.put(window, false);
                        }
                    }
                }
            });
        } else {
            QueryParams params = fileListsByWindow.get(window);
            if (params != null) {
                handleFileList(deviceInfo, window, position, replay, params.getFileList());
            }
        }
    }

    /**
     * Reuses the cached file list when one exists.
     */
    public void loadFilesDefault(DeviceInfo deviceInfo, int window,
                                 int position, boolean replay) {
        loadFiles(deviceInfo, window, position, replay, false);
    }

    /**
     * Handles a non-empty file list in picture mode. It schedules downloads, marks the window
     * loaded, and starts a worker that shows each picture in turn.
     */
    private void handleFileList(final DeviceInfo deviceInfo, final int window, final int position, final boolean replay, final List<TVideoFile> result) {
        if (PlaybackPresenter.isPictureMode && result != null && result.size() > 0) {
            // The presenter checks device parameters once per parent device id. The id is added to
            // the set before the check runs.
            if (!((PlaybackPresenter) getPresenter()).getCheckingDevIds().contains(
                    deviceInfo.getParentDevId())) {
                ((PlaybackPresenter) getPresenter()).getCheckingDevIds().add(deviceInfo.getParentDevId());
                ((PlaybackPresenter) getPresenter()).checkDevParam(deviceInfo);
            }
            loadedMap.put(window, true);
            fileCounts.put(window, result.size());
            int delayIndex = 0;
            getPlayWindow().setStopped(false);
            QueryParams params = fileListsByWindow.get(window);
            if (params != null) {
                params.setFileList(result);
            }
            // The time regions are shown only when this window holds focus.
            if (window == getWindowIndex(getPlayWindow().getPositionOnPage(), false)) {
                timeScaleShaft.setTimeShaftData(params.getTimeRegions());
            }
            // Without replay, a download is scheduled for every file from position on. With
            // replay, only the file at position is downloaded, at once.
            if (!replay) {
                for (int i = position; i < result.size(); i++) {
                    final int fileIndex = i;
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            // Each task checks the flags when it runs, so pausing or cancelling
                            // also skips downloads that were already posted.
                            if (!pausedMap.get(window) && !cancelledMap.get(window)) {
                                loadThumbnails(deviceInfo, window, result, fileIndex, false);
                            }
                        }
                    };
                    // For example, position 2 with five files downloads files 2, 3 and 4 after 0,
                    // 1000 and 2000 ms.
                    mainHandler.postDelayed(runnable, postDelayMs * delayIndex);
                    addTask(runnable, window);
                    delayIndex++;
                }
            } else {
                loadThumbnails(deviceInfo, window, result, position, true);
            }

            fitPreviewImage(window);
            // Runs on a cached executor thread because it sleeps and polls between pictures.
            ExecutorManager.getInstance().getCachedExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // Clearing the flag here means a cancel only stops workers that see it before
                    // the next load starts.
                    cancelledMap.put(window, false);
                    // Walks the files from position onward. Each step returns when the window is
                    // stopped, cancelled or paused.
                    if (!manualStopMap.get(window)) {
                        for (int i = position; i < result.size(); i++) {
                            if (getPlayWindow().isStopped()) {
                                return;
                            }
                            if (cancelledMap.get(window)) {
                                return;
                            }
                            if (pausedMap.get(window)) {
                                return;
                            }
                            // Integer unboxes here, so the values, not the references, are
                            // compared.
                            if (lastRequested.get(window) == position) {
                                if (manualStopMap.get(window)) {
                                    return;
                                }
                                final TVideoFile file = result.get(i);
                                if (file == null) {
                                    return;
                                }
                                File last = new File(AppState2.thumbnailDir
                                        + file.FileName + ".jpeg");
                                // For a file not yet on disk, the slot name is marked null and
                                // polled every 100 ms, for up to 5 s, until the download callback
                                // fills it.
                                if (!last.exists()) {
                                    putSlotName(window, i, null);
                                    final long startTime = System.currentTimeMillis();
                                    boolean overTime = false;
                                    String fileName;
                                    // The timeout is measured before each sleep, so the wait ends
                                    // within about 100 ms after 5 s have passed.
                                    while ((fileName = getSlotName(window, i)) == null) {
                                        overTime = System.currentTimeMillis() - startTime > 5 * 1000;
                                        SystemClock.sleep(100);
                                        if (overTime || getPlayWindow().isStopped() || cancelledMap.get(window) || pausedMap.get(window) || manualStopMap.get(window)) {
                                            break;
                                        }
                                    }
                                    // On timeout "FAIL" is passed as the name. displayPicture then
                                    // finds no such file and shows the failure image.
                                    fileName = overTime ? "FAIL" : fileName;
                                    if (manualStopMap.get(window) || pausedMap.get(window) || getPlayWindow().isStopped() || cancelledMap.get(window)) {
                                        return;
                                    }
                                    notifyFileReady(last, window, file, fileName, i);
                                } else {
                                    // A thumbnail already on disk is shown under its own file name
                                    // without waiting.
                                    notifyFileReady(last, window, file, file.FileName, i);
                                }
                                // The one-second sleep sets the pace of the picture sequence.
                                SystemClock.sleep(1000);
                            }
                        }
                    } else {
                        // When stepping by hand, only the file at position is shown, and the wait
                        // ends on a name or on timeout.
                        final TVideoFile file = result.get(position);
                        if (file == null) {
                            return;
                        }
                        File last = new File(AppState2.thumbnailDir
                                + file.FileName + ".jpeg");
                        if (!last.exists()) {
                            putSlotName(window, position, null);
                            final long startTime = System.currentTimeMillis();
                            String fileName;
                            boolean overTime = false;
                            while ((fileName = getSlotName(window, position)) == null) {
                                overTime = System.currentTimeMillis() - startTime > 5 * 1000;
                                SystemClock.sleep(100);
                                if (overTime) {
                                    break;
                                }
                            }
                            fileName = overTime ? "FAIL" : fileName;
                            notifyFileReady(last, window, file, fileName, position);
                        } else {
                            notifyFileReady(last, window, file, file.FileName, position);
                        }
                    }
                }
            });
        }
    }

    // Waits until the file stops growing, then posts it for display.
    private void notifyFileReady(File file, int window, TVideoFile video, String fileName, int index) {
        // Runs on the worker thread and hands the picture to the main thread as message 1110.
        long actualLength;
        // Measures the length, sleeps 50 ms and repeats while the file is still growing. A missing
        // file has length 0 and passes at once.
        do {
            actualLength = file.length();
            SystemClock.sleep(50);
        } while (actualLength < file.length());
        Message msg = Message.obtain();
        Bundle params = new Bundle();
        // The start calendar is added only for the focused window, so only that window moves the
        // shaft.
        if (window == getWindowIndex(getPlayWindow().getPositionOnPage(), false)) {
            params.putSerializable("calendar",
                    TimeShaftUtil.toStartCalendar(video));
        }
        params.putInt("position", window);
        params.putString("fileName", fileName);
        params.putInt("index", index);
        msg.setData(params);
        msg.what = 1110;
        mainHandler.sendMessage(msg);
    }

    /**
     * null marks a download as awaited. Slots outside 0 to 3 are ignored.
     */
    private void putSlotName(int slot, int position, String fileName) {
        switch (slot) {
            case 0:
                slot0Names.put(position, fileName);
                break;
            case 1:
                slot1Names.put(position, fileName);
                break;
            case 2:
                slot2Names.put(position, fileName);
                break;
            case 3:
                slot3Names.put(position, fileName);
                break;
            default:
                break;
        }
    }

    private String getSlotName(int slot, int position) {
        if (slot == 0) {
            return slot0Names.get(position);
        } else if (1 == slot) {
            return slot1Names.get(position);
        } else if (2 == slot) {
            return slot2Names.get(position);
        } else if (3 == slot) {
            return slot3Names.get(position);
        } else {
            return null;
        }
    }

    /**
     * Set only by a successful download in this session. A picture that was already on disk has no
     * time here.
     */
    private Calendar getSlotTime(int slot, int position) {
        if (slot == 0) {
            return slot0Times.get(position);
        } else if (1 == slot) {
            return slot1Times.get(position);
        } else if (2 == slot) {
            return slot2Times.get(position);
        } else if (3 == slot) {
            return slot3Times.get(position);
        } else {
            return null;
        }
    }

    /**
     * Shows a step target straight from the cache when it has a real name. Otherwise it shows
     * progress and reloads that index with replay, which downloads just that file.
     */
    private void showSlotFile(DeviceInfo deviceInfo, int window, int position,
                              boolean replay) {
        String fileName = getSlotName(window, position);
        if (!TextUtils.isEmpty(fileName)
                && !"FAIL".equals(fileName) && replay) {
            Calendar calendar = getSlotTime(window, position);
            showFile(fileName, window, calendar, position);
        } else {
            reloadCurrent();
            loadFilesDefault(deviceInfo, window, position, replay);
        }
    }

    /**
     * Nothing is shown once the window model is stopped.
     */
    private void showFile(String fileName, int position, Calendar calendar,
                          int indexInCache) {
        if (getPlayWindow().isStopped()) {
            return;
        }
        // Draws when the window is not paused, or when the user is stepping by hand, which pauses
        // the window.
        if (!pausedMap.get(position) || manualStopMap.get(position)) {
            if (calendar != null) {
                timeScaleShaft.setCalendar(calendar);
            }
            // Recording the index keeps the step buttons and the "i/n" counter in line with the
            // picture on screen.
            picIndexes.put(position, indexInCache);
            if (isAdded()) {
                if (pausedMap.get(position)) {
                    setCellWindowState(position, R.string.pause, 6);
                } else {
                    setCellWindowState(position, R.string.playing, 2);
                }
            }
            displayPicture(position, fileName, indexInCache);
        }
    }

    private void displayPicture(int position, String fileName, int indexInCache) {
        // The cell views are refreshed once, on the first picture, so pictureViews holds the
        // current cells.
        if (((PlaybackPresenter) getPresenter()).isFirstLoad()) {
            ((PlaybackPresenter) getPresenter()).setFirstLoad(false);
            refreshCellViews();
        }
        setProgressShown(position, false);
        setRefreshShown(position, false);
        setProgressShown(position, false);
        String filePath = AppState2.thumbnailDir + fileName + ".jpeg";
        File dest = new File(filePath);
        if (dest.exists()) {
            ImageView imgview = pictureViews.get(position);
            ViewGroup.LayoutParams para = imgview.getLayoutParams();

            // The first decode reads only the size, and the second decodes with the chosen sample
            // size.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            // In zoom mode or with digital zoom on, the focused window decodes at its normal size
            // and other windows at sixteen times the sample size.
            if (!getPlayWindow().isZoomMode()
                    && !PlayBackBottomMenuPanel.digitalZoomActive) {
                options.inSampleSize = calculateInSampleSize(options,
                        para.width, para.height);
            } else {
                if (getWindowIndex(getPlayWindow().getPositionOnPage(), false) == position) {
                    options.inSampleSize = calculateInSampleSize(options,
                            para.width, para.height);
                } else {
                    options.inSampleSize = calculateInSampleSize(options,
                            para.width, para.height) * 16;
                }
            }

            options.inJustDecodeBounds = false;
            Bitmap bmp = BitmapFactory.decodeFile(filePath, options);
            imgview.setImageBitmap(bmp);
        } else {
            // A missing thumbnail file, including one named "FAIL", shows the failure image.
            showLoadFailed(position, indexInCache);
        }
    }

    /**
     * Picks the smaller of the rounded height and width ratios. For example, 1280x720 into 400x300
     * gives ratios 2 and 3, so 2. An image no larger than the target gives 1. SDK 16 and below
     * doubles the result.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int heightRatio = Math.round((float) height / (float) reqHeight);
            final int widthRatio = Math.round((float) width / (float) reqWidth);
            inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
        }
        if (Build.VERSION.SDK_INT <= 16) {
            return inSampleSize * 2;
        } else {
            return inSampleSize;
        }
    }

    /**
     * Asks DeviceManager to download one file's thumbnail. The callbacks fill the slot maps that
     * the worker polls.
     */
    private void loadThumbnails(final DeviceInfo deviceInfo, final int window,
                                final List<TVideoFile> result, final int fileIndex, boolean bAdd) {
        DeviceManager.getInstance().downloadPicture(deviceInfo.getPlaynode().connecParams, result.get(fileIndex), fileIndex, bAdd, this, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object object) {
                // Stores the start time before the name, so by the time the worker sees the name
                // the time is already there.
                String fileName = (String) object;
                if (window == 0) {
                    slot0Times.put(fileIndex,
                            TimeShaftUtil.toStartCalendar(result.get(fileIndex)));
                    slot0Names.put(fileIndex, fileName);
                } else if (1 == window) {
                    slot1Times.put(fileIndex,
                            TimeShaftUtil.toStartCalendar(result.get(fileIndex)));
                    slot1Names.put(fileIndex, fileName);
                } else if (2 == window) {
                    slot2Times.put(fileIndex,
                            TimeShaftUtil.toStartCalendar(result.get(fileIndex)));
                    slot2Names.put(fileIndex, fileName);
                } else if (3 == window) {
                    slot3Times.put(fileIndex,
                            TimeShaftUtil.toStartCalendar(result.get(fileIndex)));
                    slot3Names.put(fileIndex, fileName);
                }
            }

            // "FAIL" ends the worker's wait at once instead of after 5 s.
            @Override
            public void onFailure(Object error) {
                super.onFailure(error);
                if (window == 0) {
                    slot0Names.put(fileIndex, "FAIL");
                } else if (1 == window) {
                    slot1Names.put(fileIndex, "FAIL");
                } else if (2 == window) {
                    slot2Names.put(fileIndex, "FAIL");
                } else if (3 == window) {
                    slot3Names.put(fileIndex, "FAIL");
                }
            }
        }, window);
    }

    /**
     * The index and the playing or paused label are still updated, so the counter moves past the
     * failed picture.
     */
    private void showLoadFailed(int position, int indexInCache) {
        pictureViews.get(position).setImageResource(R.drawable.pic_load_fail);
        picIndexes.put(position, indexInCache);
        if (isAdded()) {
            if (pausedMap.get(position)) {
                setCellWindowState(position, R.string.pause, 6);
            } else {
                setCellWindowState(position, R.string.playing, 2);
            }
        }
    }

    /**
     * Caches the image view and cell layout for each existing cell. The grid child holds a
     * RelativeLayout whose first child is the ImageView. It must run again after the grid is
     * rebuilt.
     */
    public void refreshCellViews() {
        for (int i = 0; i < 4; i++) {
            if (PlayCellUtils.getCellLayout(i, getPlayWindow()) != null) {
                RelativeLayout layout = (RelativeLayout) ((ViewGroup) mPagedDragDropGrid.getGridChild(i)).getChildAt(0);
                ImageView imageView = (ImageView) layout.getChildAt(0);
                pictureViews.put(i, imageView);
                getPlayWindow().getCellLayouts().put(i, layout);
            }
        }
    }

    /**
     * Focuses the tapped window first, so the single-choice selector fills that window.
     */
    @Override
    public void onAddDeviceClick(int winId) {
        int page = getPlayWindow().getCurrentPage();
        int window = getPlayWindow().toPositionOnPage(winId);
        getPlayWindow().setPositionOnPage(window);
        onGridItemClick(page, window, winId);
        openChannelSelector(ChoiceMode.SINGLE);
    }

    /**
     * Only a return to four windows in picture mode rebuilds the cell labels. Loaded windows show
     * playing or paused, and the others are reset.
     */
    public void setWindowNum(int windowNum) {
        if (getPlayWindow() == null) {
            return;
        }
        int num = getPlayWindow().getWindowNum();
        LogUtil.info("selectWindow page = " + getPlayWindow().getCurrentPage() + ";position="
                + (num * getPlayWindow().getCurrentPage() + getPlayWindow().getPositionOnPage()));
        getPlayWindow().changeWindowNum(windowNum, getPlayWindow().getFocusPosition(), false, true, -1);
        if (windowNum != 4) {
            return;
        }
        if (PlaybackPresenter.isPictureMode) {
            refreshCellViews();
            for (int i = 0; i < 4; i++) {
                if (loadedMap.get(i)) {
                    if (!pausedMap.get(i)) {
                        setCellWindowState(i, R.string.playing, 2);
                        primaryListener.onPlayStateChanged(false);
                    } else {
                        setCellWindowState(i, R.string.pause, 6);
                        primaryListener.onPlayStateChanged(true);
                    }
                } else {
                    ((PlaybackPresenter) getPresenter()).handleErrorCode(i, 0);
                }
            }
        }
    }

    /**
     * In record mode this works only in player state 1 or 6 and sets the player's snap flag. In
     * picture mode it copies the focused thumbnail.
     */
    public void snapshot() {
        if (!PlaybackPresenter.isPictureMode) {
            if (getCurrentPlayer() == null
                    || !(getCurrentPlayer().GetPlayerState() == 1
                    || getCurrentPlayer().GetPlayerState() == 6)) {
                return;
            }
            AndPermissionUtils.requestStoragePermission(getActivity(), new AndPermissionUtils.SimpleRequestPermission(getActivity()) {
                @Override
                public void onGranted() {
                    getCurrentPlayer().SetSnapPicture(true);
                    showToast(getString(R.string.pic_saved));
                }
            });
        } else {
            boolean isLoaded = loadedMap.get(getWindowIndex(getPlayWindow().getPositionOnPage(), false));
            if (!isLoaded) {
                return;
            }
            AndPermissionUtils.requestStoragePermission(getActivity(), new AndPermissionUtils.SimpleRequestPermission(getActivity()) {
                @Override
                public void onGranted() {
                    try {
                        saveSnapshot();
                        showToast(getString(R.string.pic_saved));
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("picture is not found");
                    }

                }
            });
        }
    }

    public void saveSnapshot() throws Exception {
        int position = getWindowIndex(getPlayWindow().getPositionOnPage(), false);
        // The source is the thumbnail at the current index. A missing slot name makes the path
        // "null.jpeg", and the FileNotFoundException is caught by snapshot.
        String filename = AppState2.thumbnailDir + getSlotName(position, picIndexes.get(position)) + ".jpeg";
        FileInputStream hFile = new FileInputStream(filename);
        BufferedInputStream bis = new BufferedInputStream(hFile);
        Date date = new Date();
        // The target name is a timestamp down to milliseconds, so two snapshots rarely collide.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        String name = sdf.format(date);
        FileHelper.createDirectory(PlayerUtils.getImagePath(getActivity()));
        FileOutputStream hTargeFile = new FileOutputStream(PlayerUtils.getImagePath(getActivity()) + name + ".jpeg");
        BufferedOutputStream bos = new BufferedOutputStream(hTargeFile);
        // Copies in 4096-byte chunks until read returns -1.
        byte byteContent[] = new byte[4096];
        int len = 0;
        while ((len = bis.read(byteContent)) != -1) {
            bos.write(byteContent, 0, len);
        }
        bos.close();
        hTargeFile.close();
        bis.close();
        hFile.close();
    }

    /**
     * Record mode toggles the bound player's pause in player state 1 or 6. Picture mode pauses the
     * focused window or resumes it from its current index.
     */
    public void togglePause(boolean auto) {
        int position = getWindowIndex(getPlayWindow().getPositionOnPage(), false);
        if (!PlaybackPresenter.isPictureMode) {
            if (getCurrentPlayer() == null) {
                return;
            } else if (getCurrentPlayer().GetPlayerState() == 1
                    || getCurrentPlayer().GetPlayerState() == 6) {
                if (!getCurrentPlayer().IsPausing) {
                    getCurrentPlayer().Pause();
                    primaryListener.onPlayStateChanged(true);
                } else {
                    getCurrentPlayer().Resume();
                    primaryListener.onPlayStateChanged(false);
                }
            }
        } else {
            boolean isLoaded = loadedMap.get(position);
            if (!isLoaded) {
                return;
            }
            boolean isPaused = pausedMap.get(position);
            // Pausing also removes the posted download tasks. The worker returns at its next check
            // of pausedMap.
            if (!isPaused) {
                pausedMap.put(position, true);
                clearTasks(position);
                primaryListener.onPlayStateChanged(true);
                setCellWindowState(position, R.string.pause, 6);
            } else {
                // Resuming clears the stepping flag and reloads from the current index using the
                // cached list, so a new worker continues the sequence.
                pausedMap.put(position, false);
                manualStopMap.put(position, false);
                clearTasks(position);
                primaryListener.onPlayStateChanged(false);
                setProgressShown(position, true);
                int index = picIndexes.get(position);
                DeviceInfo info = getPlayData().getDeviceMap().get(position);
                loadFilesDefault(info, position, index, false);
            }
        }
    }

    /**
     * The stepping flag is set before the loaded check. A playing window is paused first, and then
     * the index moves back one.
     */
    public void showPrevPicture() {
        int position = getWindowIndex(getPlayWindow().getPositionOnPage(), false);
        int indexInCache = picIndexes.get(position);
        DeviceInfo deviceInfo = getPlayData().getDeviceMap().get(position);
        manualStopMap.put(position, true);
        boolean isLoaded = loadedMap.get(position);
        if (!isLoaded) {
            return;
        }
        boolean isPaused = pausedMap.get(position);
        if (!isPaused) {
            togglePause(true);
            // At index 0 the index stays where it is and only a toast is shown.
            if (indexInCache > 0) {
                picIndexes.put(position, --indexInCache);
                showSlotFile(deviceInfo, position, indexInCache, true);
            } else {
                showToast("It's already the first picture");
            }
        } else {
            if (indexInCache > 0) {
                picIndexes.put(position, --indexInCache);
                showSlotFile(deviceInfo, position, indexInCache, true);
            } else {
                showToast("It's already the first picture");
            }
        }
    }

    public void showNextPicture() {
        int position = getWindowIndex(getPlayWindow().getPositionOnPage(), false);
        int indexInCache = picIndexes.get(position);
        DeviceInfo info = getPlayData().getDeviceMap().get(position);
        manualStopMap.put(position, true);
        boolean isLoaded = loadedMap.get(position);
        if (!isLoaded) {
            return;
        }
        boolean isPaused = pausedMap.get(position);
        if (!isPaused) {
            togglePause(true);
            // The last valid index is the count minus one. For example, with 10 files, index 9 is
            // the last.
            if (indexInCache < fileCounts.get(position) - 1) {
                picIndexes.put(position, ++indexInCache);
                showSlotFile(info, position, indexInCache, true);
            } else {
                showToast("It's already the last picture");
            }
        } else {
            if (indexInCache < fileCounts.get(position) - 1) {
                picIndexes.put(position, ++indexInCache);
                showSlotFile(info, position, indexInCache, true);
            } else {
                showToast("It's already the last picture");
            }
        }
    }

    public void setMenuOperationListener(MenuOperationListener listener) {
        primaryListener = listener;
    }

    /**
     * Forgets the window's device and every per-window flag and range. The thumbnail slot caches
     * are kept.
     */
    private void resetSlot(int window) {
        getPlayData().getDeviceMap().remove(window);
        lastRequested.put(window, 0);
        fileCounts.put(window, 0);
        manualStopMap.put(window, false);
        picIndexes.put(window, 0);
        pausedMap.put(window, false);
        loadedMap.put(window, false);
        startTimes.put(window, null);
        endTimes.put(window, null);
        cancelledMap.put(window, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result triggers a search on the next onResume and clears all cancel flags.
        needsSearch = true;
        int oldPosition = 0;
        for (int i = 0; i < 4; i++) {
            cancelledMap.put(i, false);
        }
        primaryListener.onPlayStateChanged(false);
        if (requestCode == 100) {
            // Result 203 only restarts the 564 poll.
            if (resultCode == 203) {
                mainHandler.sendEmptyMessage(564);
                return;
            }
            if (data != null) {
                startTime = data.getStringExtra("startTime");
                endTime = data.getStringExtra("endTime");
                fileType = data.getIntExtra("fileType", 255);
                // In record mode, result 200 replaces all windows with the returned list, and
                // result 201 puts the first returned device into the focused window.
                if (!PlaybackPresenter.isPictureMode) {
                    if (resultCode == 200) {
                        getPlayData().autoPlayFlags.clear();
                        getPlayWindow().setStopped(false);
                        getPlayData().release();
                        getPlayData().getDeviceMap().clear();
                        getPlayData().getPlayerMap().clear();
                        emptyWindows.clear();
                        getPlayWindow().reset();
                        // The list is laid out from window 0, so a single-window view is first
                        // switched back to four.
                        if (getPlayWindow().getWindowNum() == 1) {
                            getPlayWindow().changeWindowNum(4, 0, false, true, -1);
                        }
                        List<DeviceInfo> devices = (List<DeviceInfo>) data.getSerializableExtra("selectedDevices");
                        for (int i = 0; i < devices.size(); i++) {
                            DeviceInfo device = devices.get(i);
                            if (device != null) {
                                device.setStop(false);
                                getPlayData().getDeviceMap().put(i, device);
                                getPlayData().getSearchParams().put(i, new SearchParam(fileType, startTime, endTime));
                            }
                        }
                        LogUtil.info("channel list size=" + devices.size());
                        // Only windows not yet searched are searched. The devices are filled in
                        // place before the query.
                        for (Integer integer : ((AbstractMap<Integer, DeviceInfo>) getPlayData().getDeviceMap()).keySet()) {
                            if (!getPlayData().searchedFlags.get(integer, false)) {
                                DeviceInfo device = getPlayData().getDeviceMap().get(integer);
                                DeviceManager.getInstance().fillDeviceInfo(device);
                                SearchParam param = new SearchParam(fileType, startTime, endTime);
                                ((PlaybackPresenter) getPresenter()).searchPlaybackFiles(integer, device, param);
                            }
                        }
                    } else if (resultCode == 201) {
                        getPlayWindow().setStopped(false);
                        List<DeviceInfo> devices = (List<DeviceInfo>) data.getSerializableExtra("selectedDevices");
                        if (devices == null || devices.size() <= 0) {
                            return;
                        }
                        // If the device already sits in another window, it is swapped into the
                        // focused window first, so one device never occupies two windows.
                        DeviceInfo selected = devices.get(0);
                        int position = getPlayWindow().getFocusPosition();
                        showLoading();
                        getPlayData().getSearchParams().put(position, new SearchParam(fileType, startTime, endTime));
                        // contains here checks the map's values, not its keys.
                        if (getPlayData().getDeviceMap().contains(selected)) {
                            for (Map.Entry<Integer, DeviceInfo> entry : getPlayData().getDeviceMap().entrySet()) {
                                DeviceInfo value = entry.getValue();
                                if (value != null && value.equals(selected)) {
                                    oldPosition = entry.getKey();
                                    break;
                                }
                            }
                            if (oldPosition != position) {
                                swapWindows(oldPosition, position);
                            }
                        }
                        DeviceInfo filledDevice = DeviceManager.getInstance().fillDeviceInfo(selected);
                        getPlayData().getDeviceMap().put(position, filledDevice);
                        // Deleting the autoplay flag lets the window fall back to the default of
                        // true.
                        getPlayData().autoPlayFlags.delete(position);
                        // The old player is closed and stopped on an RxJava io thread. The search
                        // then runs on the main thread only after that work has emitted.
                        Observable.create(new ObservableOnSubscribe<Object>() {
                            @Override
                            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                                PlayerCore core = getPlayData().getPlayerMap().get(position);
                                if (core != null) {
                                    getPlayData().getPlayerMap().remove(position);
                                    ((PlaybackPresenter) getPresenter()).closePlayer(core);
                                    ((PlaybackPresenter) getPresenter()).stopPlayer(core);
                                }
                                emitter.onNext(new Object());
                            }
                        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<Object>() {
                                    @Override
                                    public void onNext(Object object) {
                                        hideLoading();
                                        SearchParam param = new SearchParam(fileType, startTime, endTime);
                                        ((PlaybackPresenter) getPresenter()).searchPlaybackFiles(position, filledDevice, param);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        hideLoading();
                                    }

                                    @Override
                                    public void onComplete() {
                                    }

                                    @Override
                                    public void onSubscribe(Disposable disposable) {
                                    }
                                });
                    }
                } else {
                    // In picture mode, result 200 resets all four slots and assigns the list with
                    // per-window ranges. The files are loaded by onResume's needsSearch path.
                    getPlayData().release();
                    getPlayWindow().reset();
                    if (resultCode == 200) {
                        for (int i = 0; i < 4; i++) {
                            resetSlot(i);
                        }
                        getPlayData().getDeviceMap().clear();
                        if (getPlayWindow().getWindowNum() == 1) {
                            getPlayWindow().changeWindowNum(4, 0, false, true, -1);
                        }
                        List<DeviceInfo> devices = (List<DeviceInfo>) data.getSerializableExtra("selectedDevices");
                        for (int i = 0; i < devices.size(); i++) {
                            DeviceInfo device = devices.get(i);
                            getPlayData().getDeviceMap().put(i, device);
                            startTimes.put(i, startTime);
                            endTimes.put(i, endTime);
                            getPlayData().getSearchParams().put(i, new SearchParam(fileType, startTime, endTime));
                        }
                        primaryListener.onPlayStateChanged(false);
                    } else if (resultCode == 201) {
                        // Result 201 resets the focused slot, then stores the first device with
                        // the new range and type 255.
                        clearTasks(getPlayWindow().getFocusPosition());
                        resetSlot(getPlayWindow().getFocusPosition());
                        ((PlaybackPresenter) getPresenter()).handleErrorCode(getPlayWindow().getFocusPosition(), 0);
                        List<DeviceInfo> devices = (List<DeviceInfo>) data.getSerializableExtra("selectedDevices");
                        if (devices.size() <= 0) {
                            return;
                        }
                        DeviceInfo selected = devices.get(0);
                        int position;
                        if (getPlayWindow().getWindowNum() == 1) {
                            position = getPlayWindow().getSingleIndex();
                        } else {
                            position = getPlayWindow().getFocusPosition();
                        }
                        startTimes.put(position, startTime);
                        endTimes.put(position, endTime);
                        getPlayData().getDeviceMap().put(position, selected);
                        fileType = 255;
                        getPlayData().getSearchParams().put(position, new SearchParam(fileType, startTime, endTime));
                    }
                }
                // The screen stays on while the new selection plays.
                getActivity().getWindow().addFlags(
                        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        }
    }

    /**
     * Shows the progress indicator on the focused window and hides its refresh icon.
     */
    private void reloadCurrent() {
        setProgressShown(getPlayWindow().getFocusPosition(), true);
        setRefreshShown(getPlayWindow().getFocusPosition(), false);
    }

    /**
     * Called when the user drags the shaft. It seeks the focused record window, or restarts the
     * picture sequence at the file nearest the chosen time.
     */
    @Override
    public void onTimeChanged(Calendar calendar) {
        int position = getPlayWindow().getFocusPosition();
        boolean isPicMode = PlaybackPresenter.isPictureMode;
        int i = 0;
        if (!isPicMode) {
            PlayBackInfo info = getPlayData().getPlayBackInfos().get(position);
            if (info != null) {
                // Without ability flag 64, the seek goes file by file. Before the first file or in
                // a gap, it jumps to the next file's start; inside a file, it uses the offset;
                // past the end, it jumps to the end of the last file.
                if (!getPlayData().hasAbility(position, 64)) {
                    List<TVideoFile> list = info.getFileList();
                    Calendar lastEnd = null;
                    for (int k = 0; k < list.size(); k++) {
                        TVideoFile file = list.get(k);
                        Calendar fileStart = TimeShaftUtil.toStartCalendar(file);
                        Calendar fileEnd = TimeShaftUtil.toEndCalendar(file);
                        if (k == 0 && calendar.before(fileStart)) {
                            timeScaleShaft.setCalendar(fileStart);
                            seekToFile(position, 0L, file, info, k);
                            return;
                        }
                        // For files 10:00 to 10:10 and 10:20 to 10:30, dragging to 10:15 starts
                        // the second file at 0, and 10:25 seeks 300000 ms into it.
                        if (lastEnd != null && calendar.after(lastEnd) && calendar.before(fileStart)) {
                            timeScaleShaft.setCalendar(fileStart);
                            seekToFile(position, 0L, file, info, k);
                            return;
                        }
                        if (calendar.after(fileStart) && calendar.before(fileEnd)) {
                            long startMillis = fileStart.getTimeInMillis();
                            seekToFile(position, calendar.getTimeInMillis() - startMillis, file, info, k);
                            return;
                        }
                        // Reached only when no earlier check matched on the last file, so a time
                        // past every file seeks to the last file's full duration.
                        if (k == list.size() - 1) {
                            LogUtil.info("last seek\u5230\u6700\u540e\u4e00\u70b9");
                            timeScaleShaft.setCalendar(fileEnd);
                            seekToFile(position, TimeShaftUtil.getDuration(file), file, info, k);
                        } else {
                            lastEnd = fileEnd;
                        }
                    }
                    return;
                }
                // With the ability flag, the seek works on one continuous range, clamped at both
                // ends.
                Calendar rangeStart = DateTimeUtil.toCalendar(info.getStartTime());
                Calendar rangeEnd = DateTimeUtil.toCalendar(info.getEndTime());
                long offset = calendar.getTimeInMillis() - rangeStart.getTimeInMillis();
                if (calendar.before(rangeStart)) {
                    timeScaleShaft.setCalendar(rangeStart);
                    seekTo(position, 0L, info);
                } else if (calendar.after(rangeEnd)) {
                    timeScaleShaft.setCalendar(rangeEnd);
                    // Past the end, the seek stops 2000 ms short of the range length. For 10:00 to
                    // 11:00 that is 3598000 ms.
                    seekTo(position, rangeEnd.getTimeInMillis() - rangeStart.getTimeInMillis() - 2000L, info);
                } else {
                    timeScaleShaft.setCalendar(calendar);
                    seekTo(position, offset, info);
                }
            }
        } else {
            if (getPlayData().getDeviceMap().get(position) == null) {
                return;
            }
            // Stops the current sequence through clearTasks and the cancel flag, unpauses the
            // window, and shows progress while a new start index is chosen.
            if (loadedMap.get(position)) {
                clearTasks(position);
                cancelledMap.put(position, true);
                pausedMap.put(position, false);
                manualStopMap.put(position, false);
                primaryListener.onPlayStateChanged(false);
                reloadCurrent();
                QueryParams params = fileListsByWindow.get(position);
                if (params != null) {
                    List<TVideoFile> list = params.getFileList();
                    if (list != null && list.size() > 0) {
                        TVideoFile first = list.get(0);
                        TVideoFile last = list.get(list.size() - 1);
                        Calendar firstStart = TimeShaftUtil.toStartCalendar(first);
                        Calendar lastStart = TimeShaftUtil.toStartCalendar(last);
                        // A time at or before the first file's start restarts from index 0.
                        if (!calendar.before(firstStart) && !calendar.equals(firstStart)) {
                            if (calendar.after(firstStart) && calendar.before(lastStart)) {
                                calendars.clear();
                                for (int k = 0; k < list.size(); k++) {
                                    Calendar fileStart = TimeShaftUtil.toStartCalendar(list.get(k));
                                    calendars.put(k, fileStart);
                                }
                                // Picks the first file whose start is at or after the chosen time.
                                // With starts 10:00, 10:05, 10:10 and 10:15, a drag to 10:07 gives
                                // index 2.
                                for (; i < calendars.size() - 1; i++) {
                                    if (calendar.after(calendars.get(i))) {
                                        int next = i + 1;
                                        if (calendar.before(calendars.get(next)) || calendar.equals(calendars.get(next))) {
                                            seekIndex = next;
                                        }
                                    }
                                }
                                // The reload waits 1000 ms, which gives the old worker time to see
                                // the cancel flag before the new worker clears it.
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadFilesDefault(getPlayData().getDeviceMap().get(position), position, seekIndex, false);
                                    }
                                }, 1000L);
                            } else if (calendar.after(lastStart)) {
                                // Past the last start, the last file is chosen, with a toast when
                                // it is already showing.
                                seekIndex = list.size() - 1;
                                if (picIndexes.get(position) + 1 == fileCounts.get(position)) {
                                    showToast("It's already the last picture");
                                }
                                mainHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadFilesDefault(getPlayData().getDeviceMap().get(position), position, seekIndex, false);
                                    }
                                }, 1000L);
                            }
                        } else {
                            mainHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadFilesDefault(getPlayData().getDeviceMap().get(position), position, 0, false);
                                }
                            }, 1000L);
                        }
                    }
                }
            }
        }
    }

    /**
     * Acts only for a player with a device number, resuming it if paused. In camera state 2 or 4
     * it restarts the player on the target file.
     */
    public void seekToFile(int position, long time, TVideoFile file, PlayBackInfo info, int fileIndex) {
        PlayerCore core = getPlayData().getPlayerMap().get(position);
        if (core != null && !TextUtils.isEmpty(core.DeviceNo)) {
            if (core.IsPausing) {
                core.Resume();
                primaryListener.onPlayStateChanged(false);
            }
            if (2 == core.PlayCoreGetCameraPlayerState() || 4 == core.PlayCoreGetCameraPlayerState()) {
                ((PlaybackPresenter) getPresenter()).initPlayerAsync(position, mainHandler, core, getPlayData().getDeviceMap().get(position), file);
                // The seek time, played time and file index are stored on the info 50 ms after the
                // restart is requested.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        info.setSeekTime(time);
                        info.setPlayedTime(time);
                        info.setFileIndex(fileIndex);
                        info.setReplay(true);
                    }
                }, 50L);
            }
        }
    }

    /**
     * A working player only needs new seek values on its info. An idle player is restarted without
     * a file, and the values are set 50 ms later.
     */
    public void seekTo(int position, long time, PlayBackInfo info) {
        PlayerCore core = getPlayData().getPlayerMap().get(position);
        if (core != null && !TextUtils.isEmpty(core.DeviceNo)) {
            if (core.IsPausing) {
                core.Resume();
                primaryListener.onPlayStateChanged(false);
            }
            if (PlayerStateHelper.isWorking(core)) {
                info.setSeekTime(time);
                info.setPlayedTime(time);
                info.setReplay(true);
            } else if (PlayerStateHelper.isIdle(core)) {
                ((PlaybackPresenter) getPresenter()).initPlayerAsync(position, mainHandler, core, getPlayData().getDeviceMap().get(position), null);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        info.setSeekTime(time);
                        info.setPlayedTime(time);
                        info.setReplay(true);
                    }
                }, 50L);
            }
        }
    }

    /**
     * Cell views are refreshed first because the layout changes. Full screen hides the title, the
     * navigation and the parameter strip, and the shaft as well unless the screen mode is 2.
     */
    @Override
    protected void setFullScreenMode(boolean fullScreen) {
        refreshCellViews();
        if (fullScreen) {
            getTitlebar().setVisibility(View.GONE);
            if (getPlayWindow().getScreenMode() != 2) {
                timeScaleShaft.setVisibility(View.GONE);
                container.setVisibility(View.GONE);
                scaleAdjustButton.setVisibility(View.GONE);
            } else {
                setBottomMenuBackground(timeScaleShaft, true, false);
            }
            // Needs bottomMenuPanel's view to exist, which holds only after the child transaction
            // from onSavedState has run.
            setBottomMenuBackground(((ViewGroup) bottomMenuPanel.getView()).getChildAt(0), true, true);
            setMenuAbove(flTimerShaft, false);
            layoutTopNavigationBar.setVisibility(View.GONE);
        } else {
            setBottomMenuBackground(timeScaleShaft, false, false);
            setBottomMenuBackground(((ViewGroup) bottomMenuPanel.getView()).getChildAt(0), false, true);
            setMenuAbove(flTimerShaft, true);
            getTitlebar().setVisibility(View.VISIBLE);
            container.setVisibility(View.VISIBLE);
            scaleAdjustButton.setVisibility(View.VISIBLE);
            timeScaleShaft.setVisibility(View.VISIBLE);
            layoutTopNavigationBar.setVisibility(View.VISIBLE);
        }
        llPlaybackParams.setVisibility(!fullScreen ? View.VISIBLE : View.GONE);
        LogUtil.info("currentPage=" + getPlayWindow().getCurrentPage());
        mPagedDragDropGrid.scrollToPage(getPlayWindow().getCurrentPage(), false);
        // Restores scrolling according to the window model's lock.
        if (getPlayWindow().isScrollLocked()) {
            mPagedDragDropGrid.setScrollAble(false);
        } else {
            mPagedDragDropGrid.setScrollAble(true);
        }
    }

    /**
     * After rotation, the picture-mode cell labels are rebuilt from the loaded and paused flags.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (PlaybackPresenter.isPictureMode) {
            refreshCellViews();
            for (int i = 0; i < 4; i++) {
                if (loadedMap.get(i)) {
                    if (!pausedMap.get(i)) {
                        setCellWindowState(i, R.string.playing, 2);
                    } else {
                        setCellWindowState(i, R.string.pause, 6);
                    }
                }
            }
        }
    }

    @Override
    public void setBottomMenuBackground(View view,
                                        boolean isLandScape, boolean isFullScreen) {
        // Alpha is 255 by default, 150 in landscape full screen, and 100 in landscape otherwise.
        // In that last case only the alpha changes and the existing background is kept.
        int alpha = 0xFF;
        if (isLandScape) {
            if (isFullScreen) {
                view.setBackgroundColor(getResources().getColor(R.color.play_bottom_menu_bg_landscape));
                alpha = 150;
            } else {
                alpha = 100;
            }
        } else {
            if (isFullScreen) {
                view.setBackgroundColor(getResources().getColor(R.color.bottom_menu_bg));
            } else {
                view.setBackgroundColor(0xFFFFFFFF);
            }
        }
        view.getBackground().setAlpha(alpha);
    }

    /**
     * INVISIBLE keeps the shaft's layout space, so the views below do not move.
     */
    public void setTimeShaftVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        timeScaleShaft.setVisibility(visibility);
    }

    /**
     * Writes "device name  state" into the cell's name label and records the state per window. A
     * negative string id, or a window without a device, clears the label and marks the window
     * empty.
     */
    @Override
    public void setCellWindowState(int position, int stringId, int status) {
        RelativeLayout layout = getPlayWindow().getCellLayouts().get(position);
        if (layout == null) {
            layout = getCellLayout(position);
        }
        if (layout == null) {
            return;
        }
        ViewGroup anotherParent = (ViewGroup) layout.getParent();

        TextView textView = anotherParent.findViewById(R.id.device_name);
        DeviceInfo info = getPlayData().getDeviceMap().get(position);
        String preState = getPlayWindow().getCellStates().get(position);
        String state = "";
        if (stringId > 0) {
            state = getString(stringId);
        }

        PlaybackSpeed speed = getPlayData().getSpeed(position);
        // Status 2 adds the speed label, in brackets for mode 1 and in brackets with a minus for
        // mode -2.
        if (status == 2) {
            if (speed.getMode() == 1) {
                state += " (" + speed.getLabel() + ")";
            } else if (speed.getMode() == -2) {
                state += " (-" + speed.getLabel() + ")";
            }
        }

        if (info != null && stringId >= 0) {
            // An empty new state never overwrites a label that already shows something.
            if (!TextUtils.isEmpty(preState) && TextUtils.isEmpty(state)) {
                return;
            }
            // Status 4 or 7 clears the label only once, and returns if it is already empty.
            if (status == 4 || status == 7) {
                if (!"".equals(preState)) {
                    textView.setText("");
                    ((PlaybackPresenter) getPresenter()).getWindowModel().getCellStates().put(position, "");
                } else {
                    return;
                }
            } else {
                if (!PlaybackPresenter.isPictureMode) {
                    if (stringId < 0) {
                        textView.setText("");
                    } else {
                        textView.setText(info.getDevicename() + "  " + state);
                    }
                } else {
                    // Loaded picture windows show a blank state string instead of "playing", plus
                    // a counter. For example, index 2 of 10 shows "3/10". While cancelled, the
                    // label is left as it is.
                    if (loadedMap.get(position)) {
                        if (status == 2) {
                            state = getString(R.string.publico_blank);
                        }
                        if (fileCounts.get(position) != null) {
                            if (!cancelledMap.get(position)) {
                                textView.setText(info.getDevicename() + "  " + state
                                        + "     " + (picIndexes.get(position) + 1) + "/" + String.valueOf(fileCounts.get(position)));
                            }
                        } else {
                            textView.setText(info.getDevicename() + "  " + state);
                        }
                    } else {
                        textView.setText("");
                    }
                }
                getPlayWindow().getCellStates().put(position, state);
            }
        } else {
            textView.setText("");
            emptyWindows.put(position, true);
        }
    }

    /**
     * 视频/图片 切换
     */
    public void updateTypeIcon(boolean playbackOnly) {
        // setCompoundDrawables needs bounds, so the record-mode icon gets its intrinsic size.
        if (playbackOnly) {
            tvType.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.playback_icon_more_type);
            drawable.setBounds(0,0,drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            tvType.setCompoundDrawables(drawable, null, null, null);
        }
    }

    @Override
    public void showSearchParam(SearchParam param) {

        // Type 1, 2 or 4 gets its own label, and anything else, such as 255, shows "all".
        if (param == null) {
            return;
        }

        String strType;
        switch (param.getType()) {
            case 1:
                strType = getString(R.string.channel_type1);
                break;
            case 2:
                strType = getString(R.string.alarmmanager_menu);
                break;
            case 4:
                strType = getString(R.string.channel_type2);
                break;
            default:
                strType = getString(R.string.str_all);
                break;
        }
        tvType.setText(strType);

        if (!TextUtils.isEmpty(param.getStartTime())) {
            // A "date time" string split on one space goes onto two lines. Any other format leaves
            // the old text.
            String[] strArr1 = param.getStartTime().split(" ");
            if (strArr1.length == 2) {
                tvStartTime.setText(strArr1[0] + "\n" + strArr1[1]);
            }
        }

        if (!TextUtils.isEmpty(param.getEndTime())) {
            String[] strArr2 = param.getEndTime().split(" ");
            if (strArr2.length == 2) {
                tvEndTime.setText(strArr2[0] + "\n" + strArr2[1]);
            }
        }
    }

    @Override
    public void updateTimeShaft(List<TimeRegion> timeRegion, Calendar calendar) {
        updateTimeShaftWithFlag(timeRegion, calendar, false);
    }

    /**
     * With flag true, existing shaft data is kept and nothing changes. Otherwise data and calendar
     * are replaced.
     */
    @Override
    public void updateTimeShaftWithFlag(List<TimeRegion> timeRegion, Calendar calendar, boolean flag) {
        if (flag &&
                timeScaleShaft.getTimeShaftData() != null) {
            return;
        }
        timeScaleShaft.setData(timeRegion, calendar);
    }

    @Override
    public void setBottomMenuVisible(boolean flag) {
        getPlayListener().onPanelClosed(flag);
    }

    /**
     * The current speed goes to the adapter. A tap reports the chosen speed to the presenter, and
     * onForwardSpeedSelected closes the popup.
     */
    @Override
    public void showForwardSpeeds(PlaybackSpeed[] speeds, PlaybackSpeed currentSpeed) {
        View content = buildSpeedList(speeds, currentSpeed, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ((PlaybackPresenter) getPresenter()).applyForwardSpeed(speeds[position]);
            }
        });

        forwardPopWindow = new PopWindow.Builder(getActivity())
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .setTitle(R.string.playback_select_forward_speed)
                .addContentView(content)
                .addItemAction(new PopItemAction(getString(R.string.cancel), PopItemAction.PopItemStyle.Cancel))
                .create();
        forwardPopWindow.show();
    }

    /**
     * Same as the forward list, but the tap goes to applyRewindSpeed and the rewind popup.
     */
    @Override
    public void showRewindSpeeds(PlaybackSpeed[] speeds, PlaybackSpeed currentSpeed) {
        View content = buildSpeedList(speeds, currentSpeed, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                ((PlaybackPresenter) getPresenter()).applyRewindSpeed(speeds[position]);
            }
        });

        rewindPopWindow = new PopWindow.Builder(getActivity())
                .setStyle(PopWindow.PopWindowStyle.PopUp)
                .setTitle(R.string.playback_select_rewind_speed)
                .addContentView(content)
                .addItemAction(new PopItemAction(getString(R.string.cancel), PopItemAction.PopItemStyle.Cancel))
                .create();
        rewindPopWindow.show();
    }

    private View buildSpeedList(PlaybackSpeed[] speeds, PlaybackSpeed currentSpeed,
                                AdapterView.OnItemClickListener listener) {
        View content = View.inflate(getActivity(), R.layout.publico_include_list, null);
        ListView listView = content.findViewById(R.id.publico_lv_list);

        SpeedAdapter adapter = new SpeedAdapter(getActivity(), speeds, currentSpeed);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(listener);

        return content;
    }

    @Override
    public void dismissForwardPopup() {
        if (forwardPopWindow != null && forwardPopWindow.isShowing()) {
            forwardPopWindow.dismiss();
        }
    }

    @Override
    public void onForwardSpeedSelected(PlaybackSpeed speed) {
        dismissForwardPopup();
        applySpeed(speed);
    }

    @Override
    public void dismissRewindPopup() {
        if (rewindPopWindow != null && rewindPopWindow.isShowing()) {
            rewindPopWindow.dismiss();
        }
    }

    @Override
    public void onRewindSpeedSelected(PlaybackSpeed speed) {
        dismissRewindPopup();
        applySpeed(speed);
    }

    /**
     * Both speed buttons get the same speed, so each can update its own state.
     */
    @Override
    public void applySpeed(PlaybackSpeed speed) {
        getPlayListener().onForwardSpeedChanged(speed);
        getPlayListener().onRewindSpeedChanged(speed);
    }

    /**
     * Hour changes from the shaft need no handling on this screen.
     */
    @Override
    public void onHourChanged(float hour) {

    }

    @Override
    public void setAllIdle(boolean allIdle) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void setAllMuted(boolean isMuted) {

    }

    /**
     * In picture mode, a double tap toggles the menu in multiple windows, or returns from one
     * window to the previous count and drops zoom. In record mode it switches between one and four
     * windows.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (PlaybackPresenter.isPictureMode) {
                if (getPlayWindow().getWindowNum() != 1) {
                    bottomMenuPanel.toggleMenu();
                } else {
                    setWindowNum(getPlayWindow().getLastWindowNum());
                    if (photoHelper != null) {
                        photoHelper.cleanup();
                        photoHelper = null;
                    }
                }
                return true;
            }
            // The focused window's player is bound before the layout change, so the single view
            // belongs to it.
            setCurrentPlayer(getPlayData().getPlayerMap().get(getPlayWindow().getFocusPosition()));
            if (getPlayWindow().getWindowNum() != 1) {
                setWindowNum(1);
            } else {
                setWindowNum(4);
            }
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent arg0) {
            LogUtil.info("onSingleTapConfirmed");
            return true;
        }

        /**
         * Flings page the grid only in multiple windows. In the single layout they are consumed.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            LogUtil.info("velocityX=" + velocityX);
            if (getPlayWindow().getWindowNum() != 1) {
                return mPagedDragDropGrid.handleFling(velocityX);
            } else {
                LogUtil.info("Gesture velocityX=" + velocityX + ";velocityY");
                return true;
            }
        }
    }
}
