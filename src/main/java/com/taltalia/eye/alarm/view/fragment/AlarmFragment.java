/*
 * Shows the user's alarm messages in a pull-to-refresh list with sticky headers and lets them
 * filter, delete, or open the device behind an alarm. loadAlarms builds an AlarmInfo and asks
 * AlarmManager for the list. Each of its callbacks replaces alarmList, hands it to the adapter and
 * then calls stopRefresh. The shared isFilterRefresh flag is set by onActivityResult and cleared
 * by the callbacks or stopRefresh, and it decides whether the pull header is reset. A row
 * selection reported by the adapter runs through onItemSelected, showTypeDialog and
 * bindDialogViews to openPreview or openPlayback, both of which resolve the device in
 * getDeviceForAlarm. initPage must run first, because it sets mainActivity, displayMode and every
 * view the other methods use.
 */
package com.taltalia.eye.alarm.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Player.Source.Date_Time;
import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.AndPermissionUtils;
import com.qing.mvpart.util.ClickUtil;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.entity.AlarmInfo;
import com.taltalia.eye.entity.AlarmMessage;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.alarm.adapter.AlarmListAdapter;
import com.taltalia.eye.alarm.presenter.AlarmManagementPresenter;
import com.taltalia.eye.alarm.contract.AlarmManagementView;
import com.taltalia.eye.alarm.view.AlarmManagementSettingActivity;
import com.taltalia.eye.db.DeviceDbService;
import com.taltalia.eye.device.view.SelectAlarmChannelActivity;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.playback.view.fragment.PlaybackFragment;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.base.TitlebarBaseFragment;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.constant.ChoiceMode;
import com.taltalia.eye.publico.event.AlarmNotifyEvent;
import com.taltalia.eye.publico.exception.ApiException;
import com.taltalia.eye.publico.listener.OnItemSelectorListener;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.model.EditMode;
import com.taltalia.eye.publico.widget.XRefreshView.XRefreshView;
import com.taltalia.eye.publico.widget.XRefreshView.listener.BottomLoadMoreListener;
import com.taltalia.eye.publico.widget.XRefreshView.listener.TopRefreshTimeListener;
import com.taltalia.eye.publico.widget.stickyListHeaders.StickyListHeadersListView;
import com.taltalia.eye.service.AlarmManager;
import com.taltalia.eye.utils.DeviceManager;
import com.taltalia.eye.utils.DeviceNodeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AlarmFragment extends TitlebarBaseFragment implements View.OnClickListener, AlarmManagementView, MainActivity.ContentShowCompletedListener, OnItemSelectorListener {
    private MainActivity mainActivity;
    private AlarmListAdapter alarmAdapter;
    private StickyListHeadersListView alarmListView;
    private ImageView settingButton, searchButton;
    private XRefreshView refreshView;
    /**
     * Updated by the scroll listener from totalItemCount. canLoadMore compares it with the last
     * visible position to tell whether the final row is on screen.
     */
    private int itemCount;//列表项目总数
    private Dialog typeDialog;//选择打开预览或者回看
    public Date_Time currentDate = new Date_Time();
    /**
     * The list shown in the list view. Each load callback points this field at the list it
     * receives, and the long-press handler indexes it by row position.
     */
    private List<AlarmMessage> alarmList = new ArrayList<>();
    /**
     * False while a load is running and after partial (half) data arrives; true only after
     * onSuccess. Once it is true, canLoadMore always answers false.
     */
    private boolean isDataLoaded = false;
    private int selectChannelRequestCode = 202;
    /**
     * Set only when a filtered search starts from the selector result, where pull refresh has been
     * disabled. It tells stopRefresh to leave the pull header alone once, because that load was
     * not started by a pull.
     */
    private boolean isFilterRefresh = false;
    /**
     * Handed to the adapter when it is built, so initPage sets it to Normal before calling
     * initListAndRefresh.
     */
    public EditMode displayMode;
    /**
     * The alarms passed to AlarmManager.deleteAlarms and then to adapter.removeAlarms. A long
     * press clears it and stores a single alarm at key 0.
     */
    private SparseArray<AlarmMessage> selectedAlarms = new SparseArray<>();
    /**
     * Filled by resetTimeRange and set to null in onDestroyView together with endTime.
     */
    public Date_Time startTime;
    public Date_Time endTime;

    @Override
    public void initTitleBar(Bundle savedInstanceState) {
        // The left title button opens the drawer only when the host is a MainActivity; with any
        // other host it does nothing.
        setupTitlebarWithButton(getString(R.string.alarmmanager_menu), R.drawable.selector_title_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MainActivity) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.toggleDrawer();
                }
            }
        });
        setRightButton(R.drawable.selector_delete_all, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.resure_delete_all))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs only on the positive button. The negative button has a null
                                // listener, so it just closes the dialog.
                                deleteAllAlarms();
                            }
                        }).setNegativeButton(getString(R.string.cancel), null).create().show();
            }
        });
    }

    @Override
    public void initPage() {
        // Casting here assumes the host is always a MainActivity; any other host throws
        // ClassCastException. The order matters: displayMode must be set before initListAndRefresh
        // builds the adapter.
        mainActivity = (MainActivity) getActivity();
        displayMode = EditMode.Normal;
        initListAndRefresh();
        resetTimeRange();
        mainActivity.setOnContentShowCompletedListener(this);
    }

    @Override public int getLayoutId() {
        return R.layout.fragment_alarm;
    }

    @Override public void onContentShowCompleted() {
    }


    public AlarmManagementPresenter createAlarmPresenter() {
        return new AlarmManagementPresenter() {};
    }



    /**
     * Delegates to createAlarmPresenter, so overriding that method changes the presenter the base
     * class receives.
     */
    @Override
    public Presenter createPresenter() {
        return createAlarmPresenter();
    }



    /**
     * An empty device id with null start and end and type 0 requests the unfiltered list, which is
     * what pull refresh and re-showing the fragment send. onHalfData and onLittleData may deliver
     * interim lists before onSuccess or onFailure ends the load.
     */
    private void loadAlarms(String devId, String start, String end, int type) {
        isDataLoaded = false;
        AlarmInfo alarmInfo = new AlarmInfo(devId, start, end, type);
        LogUtil.log("getAlarmInfo");
        AlarmManager.getInstance().getAlarmList(alarmInfo, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                isDataLoaded = true;
                LogUtil.log("data != null " + (data != null));

                if (data != null) {
                    // Unchecked cast: the manager must deliver a List of AlarmMessage, or the
                    // adapter code below fails with ClassCastException.
                    List<AlarmMessage> alarmMessageList = (List<AlarmMessage>) data;
                    // clear() empties the previous list object before the field is pointed at the
                    // new one. The adapter is then given the new list with setAlarms.
                    alarmList.clear();
                    alarmList = alarmMessageList;
                    LogUtil.log("data.size= " + alarmList.size());
                    alarmAdapter.setAlarms(alarmList);
                    alarmAdapter.notifyDataSetChanged();
                    // The flag is cleared before stopRefresh, so a final success always stops the
                    // refresh, resets the header and saves the refresh time.
                    isFilterRefresh = false;
                    LogUtil.logEvent("onSuccess");
                    stopRefresh();
                    // The EventBus notification is posted only here, after a full load that
                    // returned data.
                    EventBus.getDefault().post(new AlarmNotifyEvent(false));
                } else {
                    isFilterRefresh = false;
                    stopRefresh();
                }
            }

            @Override
            public void onHalfData(Object data) {
                super.onHalfData(data);
                LogUtil.logEvent("onHalfLoad");
                // isDataLoaded stays false after half data, so canLoadMore can still report true
                // when the last row is visible.
                isDataLoaded = false;
                LogUtil.logTimed("onHalfLoad current = " + System.currentTimeMillis());
                if (data != null) {
                    List<AlarmMessage> alarmMessageList = (List<AlarmMessage>) data;
                    alarmList.clear();
                    alarmList = alarmMessageList;
                    alarmAdapter.setAlarms(alarmList);
                    alarmAdapter.notifyDataSetChanged();
                }
                // The flag is not cleared first here. For a filtered load, this stopRefresh call
                // consumes isFilterRefresh and skips the header reset; a later callback then takes
                // the reset branch.
                stopRefresh();
            }

            @Override
            public void onLittleData(Object data) {
                super.onLittleData(data);
                LogUtil.logEvent("onLittleData");
                LogUtil.logTimed("onLittleData current = " + System.currentTimeMillis());
                if (data != null) {
                    List<AlarmMessage> alarmMessageList = (List<AlarmMessage>) data;
                    alarmList.clear();
                    alarmList = alarmMessageList;
                    alarmAdapter.setAlarms(alarmList);
                    alarmAdapter.notifyDataSetChanged();
                }
                // Unlike onHalfData, the flag is cleared first, so this stopRefresh always resets
                // the header.
                isFilterRefresh = false;
                stopRefresh();
            }

            @Override
            public void onFailure(Object error) {
                super.onFailure(error);
                // getString throws IllegalStateException when the fragment is detached. Catching
                // it lets the list still be emptied below.
                try {
                    showToast(getString(R.string.nodataerro));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // On failure the list, the adapter's selection and the shown rows are all emptied,
                // so no earlier result stays on screen.
                alarmList.clear();
                alarmAdapter.clearSelection();
                alarmAdapter.setAlarms(alarmList);
                alarmAdapter.notifyDataSetChanged();
                isFilterRefresh = false;
                stopRefresh();

            }
        }, getActivity().getApplicationContext(), false);
    }

    /**
     * 停止刷新及加载更多
     */
    public void stopRefresh() {
        LogUtil.logEvent("stopRefresh ");
        // Example: a filtered search sets the flag to true, and the first stopRefresh only sets it
        // back to false. Any other call stops the refresh and resets the header.
        if (isFilterRefresh) {
            isFilterRefresh = false;
        } else {
            // 刷新结束，隐藏头部，但是记录上次刷新时间
            refreshView.stopRefresh();
            refreshView.resetHeader();
            // initListAndRefresh restores this saved time with restoreLastRefreshTime, so the
            // header's last-refresh time survives recreating the view.
            AppState2.lastActiveTime = refreshView.getLastRefreshTime();
        }
        // 如果当前正在加载更多，则停止加载更多。
        if (refreshView.isLoadingMore)
            refreshView.stopLoadMore();
    }

    @Override public void onResume() {
        super.onResume();

    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The lifecycle methods are called directly here; in this class they only call super.
        if (hidden) {
            onPause();
        } else {
            // Showing the fragment again always reloads the unfiltered list (empty device id, no
            // time range, type 0), which replaces any search result and allows pulling again.
            refreshView.setPullRefreshEnable(true);
            loadAlarms("", null, null, 0);
            onResume();
        }
    }

    private void openChannelSelector() {
        Intent it = new Intent(getActivity(), SelectAlarmChannelActivity.class);
        // Single-choice mode means the result carries one device, which onActivityResult reads at
        // index 0.
        it.putExtra("choiceMode", ChoiceMode.SINGLE);
        it.putExtra("isFromAlarm", true);
        startActivityForResult(it, selectChannelRequestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is handled for this request code whenever the returned intent is not null.
        if ((requestCode == selectChannelRequestCode) && (data != null)) {
            isFilterRefresh = true;
            // A missing fileType gives 0, the same type the unfiltered load uses.
            int fileType = data.getIntExtra("fileType", 0);
            String start = data.getStringExtra("startTime");
            String end = data.getStringExtra("endTime");
            // selectedDevices must be a non-empty List of DeviceInfo, or get(0) throws.
            List<DeviceInfo> deviceInfoList = (List<DeviceInfo>) data.getSerializableExtra("selectedDevices");
            DeviceInfo deviceInfo = deviceInfoList.get(0);
            // Pull refresh stays off while filtered results are shown. Showing the fragment again
            // turns it back on and reloads the full list.
            refreshView.setPullRefreshEnable(false);
            loadAlarms(deviceInfo.getDeviceId(), start, end, fileType);
        }
    }

    private void resetTimeRange() {
        // Keeps the date fields that a new Date_Time holds by default and zeroes only the time of
        // day.
        startTime = new Date_Time();
        startTime.hour = 0;
        startTime.minute = 0;
        startTime.second = 0;
    }

    private void initListAndRefresh() {
        // rootView comes from the base fragment; each id looked up here must exist in
        // fragment_alarm.
        refreshView = rootView.findViewById(R.id.out_refreshview);
        alarmListView = rootView.findViewById(R.id.lv_alarm);
        settingButton = rootView.findViewById(R.id.iv_alarm_setting);
        settingButton.setOnClickListener(this);
        searchButton = rootView.findViewById(R.id.iv_search);
        searchButton.setOnClickListener(this);
        // The adapter starts with the current alarmList object and the mode set in initPage.
        alarmAdapter = new AlarmListAdapter(getActivity(), alarmList, displayMode);
        alarmAdapter.setOnItemSelectorListener(this);
        alarmListView.setAdapter(alarmAdapter);
        alarmListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                selectedAlarms.clear();
                // The row position indexes alarmList directly, and the single chosen alarm is
                // stored at key 0 for deleteSelectedAlarms.
                selectedAlarms.put(0, alarmList.get(position));
                new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.resure_delete))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteSelectedAlarms();
                            }
                        }).setNegativeButton(getString(R.string.cancel), null).create().show();
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });
        alarmListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap only marks the alarm as read and redraws the rows. Preview and playback
                // are opened through the adapter's selector callback.
                AlarmMessage alarmMessage = alarmAdapter.getAlarm(position);
                String deviceId = alarmMessage.getDev_id();
                // Alarms whose device id has no entry in App.deviceMap are ignored.
                if (!App.deviceMap.containsKey(deviceId))
                    return;
                // 未读报警标记为已读
                if (DeviceDbService.getInstance(getActivity()).getAlarmSelect(alarmMessage.getAlarm_id()) == null) {
                    DeviceDbService.getInstance(getActivity()).addAlarmSelect(alarmMessage.getAlarm_id());
                    alarmAdapter.notifyDataSetChanged();
                }
            }
        });
        // The load-more footer is turned off, and onLoadMore only hides its indicator after a
        // delay.
        refreshView.setPullLoadEnable(false);
        refreshView.restoreLastRefreshTime(AppState2.lastActiveTime);
        refreshView.setAutoRefresh(true);
        refreshView.setOnTopRefreshTime(new TopRefreshTimeListener() {
            @Override
            public boolean isTopReady() {
                // Pull-down refresh is allowed only while the first row is at the top.
                return alarmListView.getFirstVisiblePosition() == 0;
            }
        });
        refreshView.setOnBottomLoadMoreTime(new BottomLoadMoreListener() {
            @Override
            public boolean canLoadMore() {
                if(!isDataLoaded){
                    // Example: with 20 items and the last visible position at 19, this is true
                    // while data is still loading; once onSuccess sets isDataLoaded, it is false.
                    return alarmListView.getLastVisiblePosition() == (itemCount - 1);
                }
                return false;
            }
        });
        alarmListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                itemCount = totalItemCount;
            }
        });
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // A pull always reloads the full unfiltered list, whatever filter was used before.
                loadAlarms("", null, null, 0);
            }

            @Override
            public void onLoadMore() {
                // Nothing is fetched here. The Handler belongs to the main thread's looper, and
                // the load-more indicator is stopped after 2000 ms.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshView.stopLoadMore();
                    }
                }, 2000);
            }
        });
    }

    /**
     * 清空所有报警
     */
    private void deleteAllAlarms() {
        // The shown rows are cleared only after the manager reports success; a failure leaves them
        // and shows a toast.
        AlarmManager.getInstance().clearAlarmList(getActivity(),new LoadListenerImpl() {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                alarmAdapter.clearAlarms();
                showToast(getString(R.string.delete_succeed));
            }

            @Override
            public void onFailure(Object error) {
                super.onFailure(error);
                showToast(getString(R.string.delete_failed));
            }
        });

    }

    /**
     * Walks every root node in DeviceNodeManager.deviceNodes and asks DeviceManager for its child
     * devices. It returns the id of the first child whose name matches exactly, or null when none
     * matches. An ApiException for one node is printed and the search moves to the next node. name
     * must not be null, because equals is called on it.
     */
    public String getDeviceIdByName(String name) {
        for(DeviceInfo deviceInfo : DeviceNodeManager.deviceNodes) {
            try {
                List<DeviceInfo> deviceInfos = DeviceManager.getInstance().searchChildDevices(deviceInfo, null, null, new LoadListenerImpl());
                if (deviceInfos == null) {
                    continue;
                }
                for (DeviceInfo device : deviceInfos) {
                    if (name.equals(device.getDevicename())) {
                        return device.getDeviceId();
                    }
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        // Views are compared by identity with the fields stored in initListAndRefresh.
        if (v == settingButton) {
            startActivity(new Intent(getActivity(), AlarmManagementSettingActivity.class));
        } else if (v == searchButton) {
            openChannelSelector();
            //加载搜索界面
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Both are dropped with the view; initPage runs resetTimeRange again to rebuild startTime.
        startTime = null;
        endTime = null;
    }


    private void deleteSelectedAlarms() {
        // On success the adapter removes the same SparseArray entries that were sent for deletion.
        // Failure handling is left to LoadListenerImpl built with the activity.
        AlarmManager.getInstance().deleteAlarms(selectedAlarms, new LoadListenerImpl(getActivity()) {
            @Override
            public void onSuccess(Object data) {
                super.onSuccess(data);
                alarmAdapter.removeAlarms(selectedAlarms);
            }
        });
    }

    /**
     * 显示类型选择dialog
     */
    public void showTypeDialog(String alarmType, AlarmMessage alarmMessage) {
        // The layout is inflated without a parent, and the dialog window is sized afterwards.
        LinearLayout typeDialogView = (LinearLayout) getInflater().inflate(R.layout.alarminfo_select_type_dialog, null);
        bindDialogViews(typeDialogView, alarmMessage, alarmType);
        typeDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        typeDialog.setContentView(typeDialogView);
        Window dialogWindow = typeDialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams windowAttributes = dialogWindow.getAttributes();
        // Example: on a 1080 by 1920 screen, the dialog is 810 wide and 640 high.
        windowAttributes.width = AppState.screenWidth * 3 / 4;
        windowAttributes.height = AppState.screenHeight / 3;
        dialogWindow.setAttributes(windowAttributes);
        typeDialog.show();
    }

    @Override
    public void onItemSelected(String alarmType, Object item) {
        // The adapter must report an AlarmMessage as the item, or this cast throws.
        showTypeDialog(alarmType, (AlarmMessage) item);
    }

    public void bindDialogViews(View typeDialogView, final AlarmMessage alarmMessage, String alarmType) {
        TextView title = typeDialogView.findViewById(R.id.tv_dialog_alarm_title);
        title.setText(getString(R.string.alarmmanager_menu));
        TextView alarmInfo = typeDialogView.findViewById(R.id.tv_dialog_alarmInfo);
        TextView tvPreview = typeDialogView.findViewById(R.id.tv_dialog_alarm_previewFrg);
        TextView tvPlayBack = typeDialogView.findViewById(R.id.tv_dialog_alarm_playBackFrg);
        TextView tvCancel = typeDialogView.findViewById(R.id.tv_dialog_alarm_cancel);
        // The text is the device name followed by the alarm type in brackets, for example "name
        // [type]".
        alarmInfo.setText(alarmMessage.getDev_name() + " [" + alarmType + "]");
        tvPreview.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // isFastClick ignores repeated taps on the same view id. Each button checks it
                // before doing anything.
                if (ClickUtil.isFastClick(v.getId()))
                    return;
                // typeDialog always refers to the dialog most recently created by showTypeDialog.
                typeDialog.dismiss();
                openPreview(alarmMessage);
            }
        });

        tvPlayBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (ClickUtil.isFastClick(v.getId()))
                    return;

                typeDialog.dismiss();
                // The dialog closes first, and playback opens only from onGranted, after the
                // permission request succeeds.
                AndPermissionUtils.requestPermission(getActivity(), new AndPermissionUtils.SimpleRequestPermission(getActivity()) {
                    @Override
                    public void onGranted() {
                        openPlayback(alarmMessage);
                    }
                });
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (ClickUtil.isFastClick(v.getId()))
                    return;
                typeDialog.dismiss();
            }
        });
    }
    public void openPreview(AlarmMessage alarmMessage) {
        // mainActivity is fetched again if it is null, because these methods may run from the
        // dialog callbacks.
        if (mainActivity == null)
            mainActivity = (MainActivity) getActivity();
        DeviceInfo device = getDeviceForAlarm(alarmMessage);
        // As a tap on the row, an alarm whose device is not in App.deviceMap opens nothing.
        if (device == null)
            return;
        List<DeviceInfo> list = new ArrayList<>();
        list.add(device);
        // Preview gets a list with the one device under "devicelist". AppState.previewFromAlarm
        // records that the preview came from an alarm.
        Fragment previewFragment = new PreviewFragment();
        Bundle bundle =new Bundle();
        bundle.putSerializable("devicelist", (Serializable) list);
        previewFragment.setArguments(bundle);
        AppState.previewFromAlarm=true;
        mainActivity.switchToPreview(previewFragment);
    }

    public void openPlayback(AlarmMessage alarmMessage) {
        if (mainActivity == null)
            mainActivity = (MainActivity) getActivity();
        DeviceInfo device = getDeviceForAlarm(alarmMessage);
        if (device == null)
            return;
        List<DeviceInfo> list = new ArrayList<>();
        list.add(device);
        Fragment playbackFragment = new PlaybackFragment();
        Bundle bundle =new Bundle();
        bundle.putSerializable("devicelist", (Serializable) list);
        // Playback also gets the alarm itself under "messageInfo"; putSerializable needs
        // AlarmMessage to be Serializable.
        bundle.putSerializable("messageInfo", alarmMessage);
        playbackFragment.setArguments(bundle);
        mainActivity.switchToPlayback(playbackFragment);
    }

    /**
     * Returns null when the alarm's device id is not found in App.deviceMap. It also fills the
     * device details and marks the alarm as read, the same as a tap on the row.
     */
    public DeviceInfo getDeviceForAlarm(AlarmMessage alarmMessage) {
        String deviceId = alarmMessage.getDev_id();
        if (!App.deviceMap.containsKey(deviceId)) {
            return null;
        }
        DeviceInfo device = App.deviceMap.get(deviceId);
        // fillDeviceInfo completes the device's details before they are passed on, and the same
        // read marking as a row tap follows.
        DeviceManager.getInstance().fillDeviceInfo(device);
        if (DeviceDbService.getInstance(getActivity()).getAlarmSelect(alarmMessage.getAlarm_id()) == null) {
            DeviceDbService.getInstance(getActivity()).addAlarmSelect(alarmMessage.getAlarm_id());
            alarmAdapter.notifyDataSetChanged();
        }
        return device;
    }
}
