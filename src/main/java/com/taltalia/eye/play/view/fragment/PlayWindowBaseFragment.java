/*
 * Abstract base for fragments that show a paged grid of video windows and forward lifecycle,
 * paging and orientation events to a presenter. The presenter owns the window model (PlayWindow),
 * the provider of per-window player cores and devices (NeedStopPcManager) and the currently bound
 * core, which the fragment reads through getPlayConfig, getPlayerCores and getCurrentPlayerCore.
 * The PlayGridView methods add or remove per-cell overlays (add button, progress bar, refresh
 * button, record icon), set each cell's state text and rebuild the grid. Cell layouts are cached
 * in the window model by global window index. AppState and AppState2 hold the screen size, the
 * system UI visibility and the selected cell as global state.
 */
package com.taltalia.eye.play.view.fragment;

import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.golite.eye.R;
import com.qing.mvpart.util.ClickUtil;
import com.qing.mvpart.util.DeviceUtil;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.NeedStopPcManager;
import com.taltalia.eye.entity.PlayPosition;
import com.taltalia.eye.entity.PlayWindow;
import com.taltalia.eye.executor.ExecutorManager;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.play.adapter.PlayAdapter;
import com.taltalia.eye.play.contract.PlayContract;
import com.taltalia.eye.play.helper.PlayCellUtils;
import com.taltalia.eye.play.presenter.BasePlayPresenter;
import com.taltalia.eye.playback.presenter.PlaybackPresenter;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.base.TitlebarBaseFragment;
import com.taltalia.eye.publico.handler.ListenerHandler;
import com.taltalia.eye.publico.listener.Listener;
import com.taltalia.eye.publico.listener.ControlBarListener;
import com.taltalia.eye.publico.listener.impl.MenuOperationListener;
import com.taltalia.eye.publico.util.DateUtil;
import com.taltalia.eye.publico.widget.photoview.ImageViewAttacher;
import com.taltalia.eye.publico.widget.playwindow.PageChangeListener;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;
import com.taltalia.eye.publico.widget.playwindow.PlayCellLayout;
import com.taltalia.eye.service.PlayerUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class PlayWindowBaseFragment<P extends PlayContract.PlayPresenter> extends TitlebarBaseFragment<P> implements PlayContract.PlayGridView, ControlBarListener, PageChangeListener {
    protected final int defaultSize = 100;
    public static SparseBooleanArray windowFlags = new SparseBooleanArray();
    protected PlayAdapter adapter;
    protected boolean initialized = false;
    protected boolean autoPlay = true;
    protected boolean fullScreen = false;
    @Deprecated protected SparseBooleanArray deprecatedFlags = new SparseBooleanArray();
    protected MenuOperationListener primaryListener;
    protected MenuOperationListener secondaryListener;
    protected MenuOperationListener tertiaryListener;
    protected ViewGroup container;
    public int selectedIndex = -1;
    public boolean showTitle = true;
    @Deprecated protected SparseBooleanArray legacyFlags = new SparseBooleanArray();
    @BindView(R.id.gv_windows)
    protected PagedDragDropGrid mPagedDragDropGrid;
    App app;
    /**
     * Fetched from the App singleton once, in the constructor, and fixed for the fragment's
     * lifetime.
     */
    final PlayerClient playerClient;
    public ImageViewAttacher photoHelper;

    /**
     * Called by applyOrientation with true for landscape and false for portrait, after the
     * window's FLAG_FULLSCREEN has been set or cleared.
     */
    protected abstract void setFullScreenMode(boolean fullMode);

    public PlayWindowBaseFragment() {
        this.app = App.getInstance();
        this.playerClient = app.getPlayerClient();
    }

    @Override
    public void onRefresh() {
        // The global needRefresh flag is set before the presenter's refresh runs.
        AppState.needRefresh = true;
        getPresenter().onPlayRefresh();
    }

    @Override
    public void onSavedState(Bundle state) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Page changes of the grid come back to onPageChanged below.
        mPagedDragDropGrid.setOnPageChangedListener(this);
        // Only installed when hosted by MainActivity. The new visibility is copied into both
        // global holders before the grid is rebuilt, and the cached cell layouts are refreshed
        // after it, and the grid's needsScroll is set.
        if (getActivity() instanceof MainActivity) {
            getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    LogUtil.log(new Object[]{"VISIBILITY = " + visibility});
                    AppState.systemUiVisibility = visibility;
                    DeviceUtil.systemUiVisibility = visibility;
                    DateUtil.refreshSystemUi(getActivity());
                    if (mPagedDragDropGrid != null) {
                        // Single-window mode resets the grid; multi-window mode rebuilds it,
                        // passing true to rebuildGridWithScroll.
                        if (PlayCellUtils.isSingleMode(getPresenter().getWindowModel())) {
                            mPagedDragDropGrid.resetGrid();
                        } else {
                            mPagedDragDropGrid.rebuildGridWithScroll(true);
                        }
                        refreshWindowLayouts();
                        mPagedDragDropGrid.needsScroll = true;
                    }
                }
            });
        }
    }

    @Override
    public void onPageSelected(int page) {
    }

    /**
     * A swipe moved the grid to another page: the window model follows, the start pass plays that
     * page and frees the page left, and the window at the same place on the new page is selected.
     * When the app itself scrolled the grid to the model's page, nothing is left to do.
     */
    @Override
    public void onPageChanged(PagedDragDropGrid grid, int newPage, int oldPage) {
        if (getPlayConfig().getCurrentPage() == newPage)
            return;
        getPlayConfig().setCurrentPage(newPage);
        ((BasePlayPresenter) getPresenter()).startPlay(0, getPlayConfig().getFocusPosition());
        selectWindow(getPlayConfig().getFocusPosition());
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment neither re-applies orientation nor starts playback; otherwise the
        // layout is fixed for the current orientation before the presenter starts playing.
        if (isHidden())
            return;
        applyOrientation(getResources().getConfiguration().orientation);
        getPresenter().onPlayStart();
    }

    /**
     * Clears the cached cell state texts so the next setCellWindowState call writes them afresh,
     * and closes the MainActivity drawer if it is open. Then it makes AppState's width and height
     * agree with the orientation and sets or clears fullscreen. Orientations other than portrait
     * and landscape only clear the cache and the drawer.
     */
    public void applyOrientation(int orientation) {
        getPlayConfig().getCellStates().clear();
        if (getActivity() instanceof MainActivity) {
            if (((MainActivity) this.getActivity()).isDrawerOpen()) {
                ((MainActivity) this.getActivity()).toggleDrawer();
            }
        }
        switch (orientation) {
            case Configuration.ORIENTATION_PORTRAIT: {
                // In portrait height must be the larger side: width 1080 and height 1920 are kept,
                // while width 1920 and height 1080 are swapped.
                if (AppState.screenHeight < AppState.screenWidth) {
                    swapScreenSize();
                }
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setFullScreenMode(false);
                break;
            }
            case Configuration.ORIENTATION_LANDSCAPE: {
                if (AppState.screenHeight > AppState.screenWidth) {
                    swapScreenSize();
                }
                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                setFullScreenMode(true);
                break;
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Loading is flagged before the layout is redone for the new orientation.
        getPresenter().setLoading(true);
        applyOrientation(newConfig.orientation);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPresenter().onPlayStop();
    }

    @Override
    public void initListener() {
        // do nothing!
    }

    /**
     * Swaps the two global sizes without a temporary: with height 1080 and width 1920, height
     * becomes 3000, width becomes 3000 - 1920 = 1080, and height becomes 3000 - 1080 = 1920.
     */
    public void swapScreenSize() {
        AppState.screenHeight += AppState.screenWidth;
        AppState.screenWidth = AppState.screenHeight - AppState.screenWidth;
        AppState.screenHeight -= AppState.screenWidth;
    }

    /**
     * Binds the window's core as the presenter's current core, or null if the index has none. It
     * then drops the highlight from the previously selected cell in AppState2. The new cell is
     * highlighted and recorded as selected, with its page, position on page and global index, only
     * if its layout exists. Exceptions in that step are printed and swallowed.
     */
    public void selectWindow(int index) {
        bindPlayerCore(getPlayerCores().getPlayerMap().get(index));
        RelativeLayout layout = PlayCellUtils.getCellLayout(AppState2.selectedCell.index, getPlayConfig());
        if (layout != null) {
            layout.setBackgroundResource(R.drawable.play_sharp_round_rect_unselected_window);
        }
        try {
            RelativeLayout layout2 = PlayCellUtils.getCellLayout(index, getPlayConfig());
            if (layout2 != null) {
                AppState2.selectedCell = new PlayPosition(getPlayConfig().getCurrentPage(), getPlayConfig().toPositionOnPage(index), index);
                layout2.setBackgroundResource(R.drawable.play_sharp_round_rect_selected_window);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds or, with anchor 0, clears the ABOVE rule against the menu container; the menu's layout
     * params must be RelativeLayout.LayoutParams or the cast throws.
     */
    public void setMenuAbove(View menu, boolean above) {
        if (menu == null) return;
        if (above) {
            ((RelativeLayout.LayoutParams) menu.getLayoutParams()).addRule(RelativeLayout.ABOVE, R.id.menu_layout_container);
        } else {
            ((RelativeLayout.LayoutParams) menu.getLayoutParams()).addRule(RelativeLayout.ABOVE, 0);
        }
    }

    /**
     * Fullscreen uses the landscape color at alpha 100 of 255, about 39% opaque. Otherwise it uses
     * the day theme color or white, at full alpha.
     */
    public void setBottomMenuBackground(View v, boolean isFullScreenMode, boolean isDayTheme) {
        if (isFullScreenMode) {
            v.setBackgroundColor(getResources().getColor(R.color.play_bottom_menu_bg_landscape));
            v.getBackground().setAlpha(100);
        } else {
            if (isDayTheme) {
                v.setBackgroundColor(getResources().getColor(R.color.bottom_menu_bg));
            } else {
                v.setBackgroundColor(Color.WHITE);
            }
            v.getBackground().setAlpha(255);
        }
    }

    @Deprecated
    public int getWindowIndex(int index, boolean isGlobal) {
        int windowIndex = index;
        if (!isGlobal) {
            windowIndex = getPlayConfig().getWindowNum() * getPlayConfig().getCurrentPage() + index;
        }
        return windowIndex;
    }

    @Deprecated
    public boolean isCurrentReady() {
        return PlayerUtils.isReady(getCurrentPlayerCore());
    }

    public PlayWindow getPlayConfig() {
        return getPresenter().getWindowModel();
    }

    /**
     * Provider of player cores, devices and record states, each keyed by global window index.
     */
    public NeedStopPcManager getPlayerCores() {
        return getPresenter().getDeviceProvider();
    }

    public PlayerCore getCurrentPlayerCore() {
        return getPresenter().getPlayerCore();
    }

    public void bindPlayerCore(PlayerCore core) {
        getPresenter().setPlayerCore(core);
    }

    public int getPageSize() {
        return getPresenter().getWindowModel().getWindowNum();
    }

    public MenuOperationListener getPlayListener() {
        return primaryListener;
    }

    @Override
    public PagedDragDropGrid getGridView() {
        return mPagedDragDropGrid;
    }

    /**
     * In picture-mode playback the cell comes from the cached layouts map. Otherwise, or when the
     * cache has no entry, it is looked up through PlayCellUtils, and a missing cell makes the call
     * a no-op. Showing adds the button only if no view with R.id.adddeviceid exists yet; hiding
     * hides and detaches it.
     */
    @Override
    public void setAddButtonShown(int index, boolean needAdd) {
        RelativeLayout layout = null;
        if(this instanceof PlaybackFragment) {
            if(PlaybackPresenter.isPictureMode) {
                layout = getPlayConfig().getCellLayouts().get(index);
            }
        }

        if (layout == null) {
            layout = PlayCellUtils.getCellLayout(index, getPlayConfig());
        }

        if (layout == null)
            return;
        ImageView addView = layout.findViewById(R.id.adddeviceid);
        if (needAdd) {
            if (addView == null) {
                RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                // A third of the cell size, halved again with one window per page: a 600 px cell
                // gives 200 px, or 100 px in single-window mode.
                addParams.height = addParams.width = PlayCellUtils.computeCellSize(getActivity(), getPresenter().
                        getWindowModel()) / 3;
                if (getPresenter().getWindowModel().getWindowNum() == 1) {
                    addParams.width = addParams.width / 2;
                    addParams.height = addParams.height / 2;
                }
                addParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                addView = new ImageView(getActivity());
                addView.setId(R.id.adddeviceid);
                addView.setImageResource(R.drawable.selector_btn_addcam2);
                addView.setLayoutParams(addParams);
                // The click handler reads the window index back from this tag.
                addView.setTag(index);
                addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (ClickUtil.isFastClick())
                            return;

                        int p = (Integer) v.getTag();
                        onAddDeviceClick(p);
                    }
                });
                layout.addView(addView);
            }
        } else {
            if (addView != null) {
                // Once detached, the view is gone, so a later show call finds no view with this id
                // and builds a fresh one.
                addView.setVisibility(View.GONE);
                layout.removeView(addView);
            }
        }
    }

    /**
     * Receives the global window index stored on the tapped add button.
     */
    public abstract void onAddDeviceClick(int index);

    @Override
    public void setProgressShown(int index, boolean shown) {
        RelativeLayout layout = null;
        if(this instanceof PlaybackFragment) {
            if(PlaybackPresenter.isPictureMode) {
                layout = getPlayConfig().getCellLayouts().get(index);
            }
        }

        if (layout == null) {
            layout = PlayCellUtils.getCellLayout(index, getPlayConfig());
        }

        if (layout == null)
            return;
        ProgressBar progress = layout.findViewById(R.id.progressbarid);
        if (shown) {
            if (progress == null) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.height = params.width = PlayCellUtils.computeCellSize(getActivity(), getPresenter().
                        getWindowModel()) / 3;

                if (getPresenter().getWindowModel().getWindowNum() == 1) {
                    params.width = params.width / 2;
                    params.height = params.height / 2;
                }

                // MATCH_PARENT is -1, the same value as RelativeLayout.TRUE, so this simply turns
                // on centering.
                params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                progress = new ProgressBar(getActivity());
                progress.setId(R.id.progressbarid);
                progress.setLayoutParams(params);
                layout.addView(progress);
            }
        } else {
            if (progress != null) {
                progress.setVisibility(View.GONE);
                layout.removeView(progress);
            }
        }

    }


    @Override
    public void setRefreshShown(int index, boolean shown) {
        RelativeLayout layout = null;
        if(this instanceof PlaybackFragment) {
            if(PlaybackPresenter.isPictureMode) {
                layout = getPlayConfig().getCellLayouts().get(index);
            }
        }

        if (layout == null) {
            layout = PlayCellUtils.getCellLayout(index, getPlayConfig());
        }

        if (layout == null)
            return;
        ImageView refresh = layout.findViewById(R.id.refreshid);
        if (shown) {
            if (refresh == null) {
                RelativeLayout.LayoutParams addParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                addParams.height = addParams.width = PlayCellUtils.computeCellSize(getActivity(), getPresenter().
                        getWindowModel()) / 3;
                if (getPresenter().getWindowModel().getWindowNum() == 1) {
                    addParams.width = addParams.width / 2;
                    addParams.height = addParams.height / 2;
                }
                addParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                refresh = new ImageView(getActivity());
                refresh.setId(R.id.refreshid);
                refresh.setLayoutParams(addParams);
                refresh.setImageResource(R.drawable.selector_btn_refresh);
                refresh.setTag(index);
                ImageView preview = layout.findViewById(R.id.preview_image_id);
                if (preview != null) {
                    preview.setImageResource(R.color.black);
                }
                refresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Repeated clicks on the same view id are dropped.
                        if (ClickUtil.isRepeatClick(v.getId())) return;
                        int p = (Integer) v.getTag();
                        // Nothing happens if the window no longer has a player core.
                        final PlayerCore playerCore = getPlayerCores().getPlayerMap().get(p);
                        if (playerCore != null) {
                            // Stops the core through the presenter and, for each value the
                            // returned observable emits, plays the same core again with
                            // SetbCleanLastView(false).
                            getPresenter().stopPlayer(playerCore, true).subscribe(new Observer() {
                                @Override public void onSubscribe(Disposable d) {
                                }
                                @Override
                                public void onNext(Object startPlay) {
                                    startPlay((Boolean) startPlay);
                                }
                                @Override public void onError(Throwable e) {
                                }
                                @Override public void onComplete() {
                                }
                                private void startPlay(Boolean b) {
                                    playerCore.Play();
                                    playerCore.SetbCleanLastView(false);
                                }
                            });
                        }
                    }
                });
                layout.addView(refresh);
            }
        } else {
            if (refresh != null) {
                refresh.setVisibility(View.GONE);
                layout.removeView(refresh);
            }
        }
    }

    @Override
    public void setCellRecording(int windowIndex, boolean isRecording) {
        if (isRecording) {
            PlayCellUtils.addRecordIcon(getActivity(), windowIndex, getPresenter().getWindowModel());
        } else {
            PlayCellUtils.removeRecordIcon(windowIndex, getPresenter().getWindowModel());
        }
    }

    @Override
    public ImageView getPreviewImage(int index) {
        ImageView icon = PlayCellUtils.getPreviewImage(index, getPlayConfig());
        if(icon != null)
            return icon;

        return fitPreviewImage(index);
    }

    @Override
    public void clearCell(int index) {
        RelativeLayout layout;
        ImageView icon = getWindowView(index);
        if (icon == null)
            return;
        icon.setImageBitmap(null);
        layout = getWindowLayout(index);
        if (layout != null) {
            getPlayConfig().getCellLayouts().put(index, layout);
        }
    }

    @Override
    public void moveSelection(int oldIndex, int newIndex) {
        RelativeLayout oldLayout = PlayCellUtils.getCellLayout(oldIndex, getPlayConfig());
        if (oldLayout != null) {
            oldLayout.setBackgroundResource(R.drawable.play_sharp_round_rect_unselected_window);
        }
        RelativeLayout curLayout = PlayCellUtils.getCellLayout(newIndex, getPlayConfig());
        if (curLayout != null) {
            curLayout.setBackgroundResource(R.drawable.play_sharp_round_rect_selected_window);
        }
    }

    /**
     * Writes the device name plus a state message into the cell's name label, and caches the
     * suffix in the window model's cell states so that repeated calls can compare against it. A
     * positive state is a string resource id. The method returns early if the grid child at the
     * index is not a PlayCellLayout.
     */
    @Override
    public void setCellWindowState(int windowIndex, int state, int errCode) {
        PlayCellLayout windowLayout = getCellLayout(windowIndex);
        if(windowLayout == null)
            return;

        TextView deviceName = windowLayout.findViewById(R.id.device_name);
        deviceName.setTextColor(getResources().getColor(R.color.play_play_state_text));

        DeviceInfo devInfo = getPlayerCores().getDeviceMap().get(windowIndex);
        String cachedText = getPresenter().getWindowModel().getCellStates().get(windowIndex);
        // A negative state clears a non-empty cached label, and a window without a device is
        // always cleared. Example: state -1 with cached "stop" empties both the label and the
        // cache.
        if ((!TextUtils.isEmpty(cachedText) && state < 0) || (devInfo == null)) {
            getPresenter().getWindowModel().getCellStates().put(windowIndex, "");
            deviceName.setText("");
        } else if (TextUtils.isEmpty(cachedText) || state > 0) {
            // With a non-zero errCode the message for state is shown, or only the name if state is
            // not positive.
            if (errCode != 0) {
                deviceName.setText(devInfo.getDevicename() + "  " + (state > 0 ? getString(state) : ""));
                getPresenter().getWindowModel().getCellStates().put(windowIndex, state > 0 ? getString(state) : "");
            } else {
                if (!getPresenter().getWindowModel().isAllStopped()) {
                    if (devInfo.isStop()) {
                        deviceName.setText(devInfo.getDevicename() + "  " + getString(R.string.stop));
                        getPresenter().getWindowModel().getCellStates().put(windowIndex,
                                getString(R.string.stop));
                    } else {
                        // A single space marks a playing window; this check skips rewriting a
                        // label that already shows it.
                        if (!" ".equals(cachedText)) {
                            deviceName.setText(" ");
                            getPresenter().getWindowModel().getCellStates().put(windowIndex, " ");
                        }
                    }
                } else {
                    deviceName.setText(devInfo.getDevicename() + "  " + getString(R.string.stop));
                    getPresenter().getWindowModel().getCellStates().put(windowIndex,
                            getString(R.string.stop));
                }
            }
        }
    }
    /**
     * Grid children are indexed by global window index; anything that is not a PlayCellLayout
     * gives null.
     */
    protected PlayCellLayout getCellLayout(int index) {
        if (mPagedDragDropGrid.getGridChild(index) instanceof PlayCellLayout) {
            return (PlayCellLayout) mPagedDragDropGrid.getGridChild(index);
        }
        return null;
    }

    protected RelativeLayout getWindowLayout(int index) {
        return PlayCellUtils.getCellLayout(index, getPlayConfig());
    }

    protected ImageView getWindowView(int n) {
        return PlayCellUtils.getPreviewImage(n, getPlayConfig());
    }

    @Override
    public void setGridEnabled(boolean movable) {
        mPagedDragDropGrid.rebuildGridWithScroll(movable);
    }

    /**
     * Cleans up the zoom helper and drops it, so a second call does nothing.
     */
    public void releasePhotoHelper() {
        if (photoHelper != null) {
            photoHelper.cleanup();
            photoHelper = null;
        }
    }

    @Override
    public void setGridPage(boolean autoPlay, int pageCount) {
        adapter = new PlayAdapter(getActivity(), getPlayConfig(),
                getPlayerCores(), this, autoPlay, pageCount);
        mPagedDragDropGrid.setAdapterOnly(adapter);
    }

    @Override
    public void showPage(int index) {
        mPagedDragDropGrid.scrollToPage(index, false);
    }

    @Override
    public void setCellIndex(int groupIndex, int index) {
        switch (groupIndex) {
            case 0:
                mPagedDragDropGrid.rebuildGridWithScroll(true);
                break;
            case 1:
                mPagedDragDropGrid.rebuildGridWithScroll(false);
                break;
            case 2:
                mPagedDragDropGrid.rebuildGridWithScroll(true);
                break;
            default:
                break;
        }
        getPlayConfig().getPreviewViews().clear();
        for(Integer i: getPresenter().getDeviceProvider().getPlayerMap().keySet()){
            fitPreviewImage(i);
        }
    }

    @Override
    public void updateRecordState(int index, boolean bEnable) {
        setCellRecording(index, bEnable);
        getPlayListener().onRecordStateChanged(bEnable);
    }

    @Override
    public void setSoundState(boolean checked) {
        getPlayListener().onSoundStateChanged(checked);
    }

    /**
     * Runs the core's custom function on a cached executor thread, away from the calling thread.
     * It then sends the resulting bytes under key "result", with what = 1, to a ListenerHandler
     * that wraps callback. The handler is built on the calling thread before the task starts.
     */
    public static void callCustomFunc(final PlayerCore core, final int funcId, final byte[] data, Listener callback) {
        final Handler handler = new ListenerHandler(callback);
        ExecutorManager.getInstance().getCachedExecutor().execute(new Runnable() {
            @Override
            public void run() {
                byte[] bytes = core.CallCustomFunc(funcId, data);
                Message msg = Message.obtain();
                Bundle bundle = new Bundle();
                bundle.putByteArray("result", bytes);
                msg.setData(bundle);
                msg.what = 1;
                handler.sendMessage(msg);
            }
        });
    }

    /**
     * Walks the global indexes of the current page, e.g. 4 windows on page 1 gives 4 to 7. Each
     * cell's first child is resized and re-cached, so that the cached layouts match the grid after
     * a rebuild.
     */
    protected void refreshWindowLayouts() {
        if(mPagedDragDropGrid == null)
            return;

        int first = getPlayConfig().getWindowNum() * getPlayConfig().getCurrentPage();
        int last = first + getPlayConfig().getWindowNum();
        for (int i = first; i < last; i++) {
            if (mPagedDragDropGrid.getGridChild(i) instanceof PlayCellLayout) {
                PlayCellLayout cellLayout = (PlayCellLayout) mPagedDragDropGrid.getGridChild(i);
                if (cellLayout != null) {
                    RelativeLayout cell = (RelativeLayout) cellLayout.getChildAt(0);
                    if (cell != null) {
                        cellLayout.resizeCell(cell);
                        getPresenter().getWindowModel().getCellLayouts().put(i, cell);
                    }
                }
            }
        }
    }

    public void stopRecordIndicator(int windowIndex) {
        // -1 marks a window that is not recording. Only a recording window is reset and loses its
        // icon, so repeat calls are no-ops.
        if (getPlayerCores().getRecordStates().get(windowIndex, -1) != -1) {
            getPlayerCores().getRecordStates().put(windowIndex, -1);
            removeRecordIndicator(windowIndex);
        }
    }

    @Deprecated
    public void removeRecordIndicator(int windowIndex) {
        ImageView indicator = null;
        View v = mPagedDragDropGrid.getGridChild(windowIndex);
        if (v instanceof ViewGroup) {
            RelativeLayout cell = (RelativeLayout) ((ViewGroup) v).getChildAt(0);
            if (cell == null) return;
            indicator = cell.findViewById(R.id.iv_dev_record);
            if (indicator == null) return;
            indicator.setVisibility(View.GONE);
            cell.removeView(indicator);
            getPlayConfig().getCellLayouts().put(windowIndex, cell);
        }
    }

    public void clearRecordIndicators(){
        // Size is read once. stopRecordIndicator only writes -1 under keys that already exist, so
        // the keys and size stay fixed during the walk; the map is then cleared.
        int size = getPlayerCores().getRecordStates().size();
        for(int i = 0; i < size; i++){
            stopRecordIndicator(getPlayerCores().getRecordStates().keyAt(i));
        }
        getPlayerCores().getRecordStates().clear();
    }

}
