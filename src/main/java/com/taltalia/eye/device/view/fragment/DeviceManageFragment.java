/*
 * Lists the user's devices from a static shared list, reloading them through DeviceNodeManager on
 * pull-to-refresh. A drag reorders a device and the new order is saved through DeviceManager. A
 * long press deletes a device and its cached channel files. The titlebar add button opens a small
 * dialog that launches either manual add or online search. Those activities, and a tap on a list
 * item, return through request code 100; their result can carry a device, which toPreview expands
 * into at most 64 channels and hands to MainActivity. Two one-shot flags decide whether onResume
 * starts a refresh.
 */
package com.taltalia.eye.device.view.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.LogUtil;
import com.qing.mvpart.util.ToastUtil;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.device.adapter.DeviceListAdapter;
import com.taltalia.eye.device.contract.DeviceSearchView;
import com.taltalia.eye.device.presenter.DeviceSearchPresenterImpl;
import com.taltalia.eye.device.view.AddDeviceActivity;
import com.taltalia.eye.device.view.SearchOnlineDevActivity;
import com.taltalia.eye.main.view.MainActivity;
import com.taltalia.eye.preview.view.fragment.PreviewFragment;
import com.taltalia.eye.publico.base.TitlebarBaseFragment;
import com.taltalia.eye.publico.config.AppState;
import com.taltalia.eye.publico.exception.ApiException;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.ExternalStorage;
import com.taltalia.eye.publico.widget.XRefreshView.XRefreshView;
import com.taltalia.eye.publico.widget.dslv.DragSortListView;
import com.taltalia.eye.utils.DeviceManager;
import com.taltalia.eye.utils.DeviceNodeManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DeviceManageFragment extends TitlebarBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, DeviceSearchView, MainActivity.ContentShowCompletedListener {

    private MainActivity mainActivity;
    private DragSortListView deviceListView;
    private DeviceListAdapter deviceAdapter;
    /**
     * Public and static, so other classes and every instance share it. The adapter is built from
     * this list and reset with it after each change, and the static helpers below read it.
     */
    public static List<DeviceInfo> devices = new ArrayList<>();
    /**
     * A snapshot of the device names, rebuilt from devices just before the add, search or item
     * activity is launched.
     */
    public static List<String> deviceNames = new ArrayList<>();
    private LinearLayout manualAddLayout;
    private LinearLayout onlineDevLayout;
    private Dialog addDialog;
    private XRefreshView refreshView;
    /**
     * Pull-to-refresh is turned off while a drag runs so the refresh view does not take the
     * gesture. On a drop, the item moves in the adapter, the move is recorded, and both
     * DeviceNodeManager node lists are rebuilt.
     */
    private DragSortListView.DragSortListener dragListener = new DragSortListView.DragSortListener() {
        @Override
        public void onDragStart() {
            LogUtil.debug("dslv", "禁用下拉刷新");
            refreshView.setPullRefreshEnable(false);
        }

        @Override
        public void onDrop(int start, int end) {
            // Dropping an item on its own position changes nothing, so it is skipped.
            if (start != end) {
                // The item is read before removeItem, because removal shifts the later positions.
                DeviceInfo deviceInfo = (DeviceInfo) deviceAdapter.getItem(start);
                deviceAdapter.removeItem(start);
                deviceAdapter.addDevice(deviceInfo, end);
                DeviceManager.getInstance().modifyDeviceOrder(1, new int[]{start, end});
                // The stored order is applied to the static devices list. A null result leaves
                // both node lists as they were; otherwise each list is replaced with the same
                // sorted contents.
                List<DeviceInfo> pendingSortDevices = DeviceManager.getInstance().sortByStoredOrder(devices);
                if (pendingSortDevices != null) {
                    DeviceNodeManager.deviceNodes.clear();
                    DeviceNodeManager.pendingNodes.clear();
                    DeviceNodeManager.deviceNodes.addAll(pendingSortDevices);
                    DeviceNodeManager.pendingNodes.addAll(pendingSortDevices);
                }
            }
        }

        @Override
        public void onDragEnd() {
            LogUtil.debug("dslv", "恢复下拉刷新");
            refreshView.setPullRefreshEnable(true);
        }
    };
    /**
     * Set when findViews schedules the automatic first refresh, so the first onResume does not
     * start a second one. onResume clears it every time.
     */
    private boolean autoRefreshPending = false;
    /**
     * Set when an activity returns result 100, so the onResume that follows skips the refresh.
     * onResume clears it every time.
     */
    private boolean returnedFromActivity = false;

    @Override
    public void initTitleBar(Bundle savedInstanceState) {
        setupTitlebarWithButton(getString(R.string.devmmanager_menu), R.drawable.selector_title_menu, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).toggleDrawer();
                }
            }
        });
        setRightButton(R.drawable.selector_add_dev, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAddDialog();
            }
        });
    }

    /**
     * Each call inflates a new dialog and rebinds manualAddLayout and onlineDevLayout, so onClick
     * compares against the views of the latest dialog.
     */
    private void showAddDialog() {
        LinearLayout contentView = (LinearLayout) getInflater().inflate(R.layout.add_device_dialog, null);
        manualAddLayout = contentView.findViewById(R.id.ll_manual_add);
        manualAddLayout.setOnClickListener(this);
        onlineDevLayout = contentView.findViewById(R.id.ll_online_dev);
        onlineDevLayout.setOnClickListener(this);
        addDialog = new Dialog(getActivity(), R.style.CustomDialogTheme);
        addDialog.setContentView(contentView);
        Window dialogWindow = addDialog.getWindow();
        Display d = getActivity().getWindowManager().getDefaultDisplay();
        int width = d.getWidth();
        int height = d.getHeight();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        // Position and size are fractions of the display, using integer division. For example, a
        // 1080x1920 display gives x=226, y=-576, width=594 and height=320.
        p.x = width*21/100;
        p.y = height*-30/100;
        p.width = width*55/100;
        p.height = height/6;
        dialogWindow.setAttributes(p);
        addDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_devmanagement;
    }

    @Override
    public Presenter createPresenter() {
        // createSearchPresenter returns null here, so the fragment has no presenter unless a
        // subclass overrides it.
        return createSearchPresenter();
    }

    public DeviceSearchPresenterImpl createSearchPresenter() {
        return null;
    }

    @Override
    public void initViews() {
        // The host is cast directly, so this fragment requires a MainActivity host.
        mainActivity = (MainActivity) getActivity();
        findViews();
        // Registers for the content-shown callback; onDataReady is that callback and does nothing
        // here.
        mainActivity.setOnContentShowCompletedListener(this);
        deviceAdapter = new DeviceListAdapter(devices, getActivity());
        deviceListView.setDropListener(dragListener);
        deviceListView.setAdapter(deviceAdapter);
        deviceListView.setOnItemClickListener(this);
        // Returning true consumes the long press, so no item click follows the delete prompt.
        deviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteConfirm(position, getActivity());
                return true;
            }
        });
    }

    @Override
    public void onDataReady() {

    }

    //删除设备
    protected void showDeleteConfirm(final int position, final Context context) {
        AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(getActivity());
        confirmBuilder.setTitle(getString(R.string.resure_delete)).setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The device is looked up when OK is pressed. The list position is used as an
                // index into the static devices list.
                final DeviceInfo deviceInfo = devices.get(position);

                DeviceManager.getInstance().deleteDevice(deviceInfo, context, new LoadListenerImpl(context) {
                    @Override
                    public void onSuccess(Object result) {
                        super.onSuccess(result);
                        ToastUtil.show(getString(R.string.delete_succeed));

                        // After a successful delete, the cached files go first; then the device is
                        // removed from the shared list and the adapter is refreshed. A failure
                        // only shows a toast.
                        clearDeviceCache(deviceInfo, getActivity());

                        devices.remove(deviceInfo);
                        deviceAdapter.setDevices(devices);
                        deviceAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFailure(Object result) {
                        super.onFailure(result);
                        ToastUtil.show(getString(R.string.delete_failed));
                    }
                });
            }
        }).setNegativeButton(getString(R.string.cancel), null);
        AlertDialog alertDialog = confirmBuilder.create();
        alertDialog.show();
    }

    /**
     * Builds "<external path>/<app name>/.channels/" and deletes this device's entries under it. A
     * missing directory ends at the exists check.
     */
    public static void clearDeviceCache(DeviceInfo deviceInfo, Context context) {
        String cachePath = ExternalStorage.getInstance().getExternalPath() + "/" +
                context.getString(R.string.app_name) + "/" + ".channels/";

        File file = new File(cachePath);
        deleteDeviceFiles(file, deviceInfo);
    }
    /**
     * Walks the tree depth first. Plain files are deleted wherever the walk reaches them,
     * including those directly under the root. A subdirectory is entered only when the first
     * space-separated token of its name equals the device name, e.g. "Cam1 ch01" for device
     * "Cam1". A directory is deleted after its contents unless it is the root, ".channels".
     */
    private static void deleteDeviceFiles(File file, DeviceInfo deviceInfo) {
        if (!file.exists()) {
            return;
        } else {
            if (file.isFile()) {
                file.delete();
            } else {
                File[] files = file.listFiles();

                for (File f :files) {
                    if (f.isDirectory()) {
                        String devName = f.getName().split(" ")[0];
                        if (devName.equals(deviceInfo.getDevicename())) {
                            deleteDeviceFiles(f, deviceInfo);
                        }
                    } else {
                        deleteDeviceFiles(f, deviceInfo);
                    }
                }

                if (!file.getName().equals(".channels")) {
                    file.delete();
                }
            }
        }
    }

    /**
     * clearCache is passed straight to DeviceNodeManager. On success the static list is cleared
     * and refilled in place, so every holder of that list sees the new devices. The refresh
     * animation stops on both success and failure.
     */
    public void loadDevices(boolean clearCache) {
        DeviceNodeManager.getInstance().loadDeviceList(clearCache, new LoadListenerImpl() {
            @Override
            public void onSuccess(Object result) {
                super.onSuccess(result);
                // Unchecked cast: the loader's success result must be a List of DeviceInfo.
                List<DeviceInfo> infos = (List<DeviceInfo>) result;
                devices.clear();
                devices.addAll(infos);
                deviceAdapter.setDevices(devices);
                deviceAdapter.notifyDataSetChanged();
                refreshView.stopRefresh();
            }

            @Override
            public void onFailure(Object result) {
                super.onFailure(result);
                LogUtil.error("Device List Load Failed!");
                refreshView.stopRefresh();
            }
        });
    }

    private void findViews() {
        deviceListView = rootView.findViewById(R.id.devlist);
        refreshView = rootView.findViewById(R.id.xrefreshview);
        refreshView.setXRefreshViewListener(new XRefreshView.XRefreshViewListener() {
            @Override
            public void onRefresh() {
                // Both pull and automatic refreshes reload with clearCache set to true.
                loadDevices(true);
            }
        });
        refreshView.setAutoRefresh(true);
        // The automatic refresh loads the first list, so this flag stops the first onResume from
        // starting another refresh.
        autoRefreshPending = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A refresh starts only on a resume that is neither the first one after view setup nor the
        // one right after an activity returned result 100. Both flags are cleared afterwards, so
        // each suppresses only one resume.
        if (!autoRefreshPending && !returnedFromActivity) {
            deviceAdapter.setDevices(devices);
            deviceAdapter.notifyDataSetChanged();
            refreshView.startRefresh();
        }
        returnedFromActivity = false;
        autoRefreshPending = false;
        // Pull-to-refresh is re-enabled on every resume, whichever branch ran.
        refreshView.setPullRefreshEnable(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding or showing a fragment does not run onPause or onResume, so the hidden state is
        // mapped onto them here. Showing the fragment again therefore goes through the refresh
        // check.
        if (hidden) {
            this.onPause();
        } else {
            this.onResume();
        }
    }

    @Override
    public void onClick(View view) {
        // Views are compared by identity with those of the latest dialog, which is dismissed once
        // the activity is started.
        if (view == manualAddLayout) {
            openManualAdd();
            addDialog.dismiss();
        } else if (view == onlineDevLayout) {
            openOnlineSearch();
            addDialog.dismiss();
        }
    }

    private void openOnlineSearch() {
        deviceNames = getDeviceNames();
        Intent intent = new Intent(getActivity(), SearchOnlineDevActivity.class);
        // Manual add, online search and item taps all use request code 100, so onActivityResult
        // handles their results the same way.
        startActivityForResult(intent, 100);
    }

    private void openManualAdd() {
        deviceNames = getDeviceNames();
        Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
        startActivityForResult(intent, 100);
    }

    /**
     * Returns a new list in the order of devices, keeping any duplicate names; it is empty when
     * there are no devices.
     */
    public static List<String> getDeviceNames() {
        List<String> deviceNames = new ArrayList<>();
        for (DeviceInfo d: devices) {
            deviceNames.add(d.getDevicename());
        }
        return deviceNames;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 100 with a non-null Intent and result code 100 is handled. The flag is set
        // even when no preview follows, which still suppresses the next onResume refresh.
        if (requestCode == 100 && data != null) {
            if (resultCode == 100) {
                returnedFromActivity = true;
                boolean toPreview = data.getBooleanExtra("preview", false);
                DeviceInfo deviceInfo = (DeviceInfo) data.getSerializableExtra("device");
                if (toPreview) {
                    toPreview(deviceInfo);
                }
            }
        }
    }

    private void toPreview(DeviceInfo deviceInfo) {
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
        // This local list hides the static devices field; from here on, devices means the child
        // channels.
        ArrayList<DeviceInfo> devices = null;
        try {
            devices = DeviceManager.getInstance()
                    .searchChildDevices(deviceInfo, null, null, new LoadListenerImpl());
        } catch (ApiException e) {
            e.printStackTrace();
            return;
        }

        ArrayList<DeviceInfo> newDevices = new ArrayList<DeviceInfo>();
        //限制最大通道个数
        int limitCnt = 64;
        // Keeps at most 64 channels. For example, 80 children become the first 64 and a toast is
        // shown; 64 or fewer are left unchanged.
        if (devices.size() > limitCnt) {
            for (int i = 0; i < limitCnt; i++) {
                newDevices.add(devices.get(i));
            }
            Toast.makeText(getActivity(), getString(R.string.max_preview_channel_num), Toast.LENGTH_SHORT).show();
            devices = newDevices;
        }

        for (DeviceInfo d : devices) {
            // Each child takes its connection details from the parent. P2P copies the link type,
            // serial and credentials. IP copies the link type, address, port and credentials. Any
            // other link type copies nothing. fillDeviceInfo runs on every child either way.
            if (deviceInfo.linktype == DeviceInfo.DEVICE_P2PLINK) {
                d.setLinkType(deviceInfo.linktype);
                d.setSerial(deviceInfo.serial);
                d.setUsername(deviceInfo.username);
                d.setPwd(deviceInfo.pwd);
            } else if (deviceInfo.linktype == DeviceInfo.DEVICE_IPLINK) {
                d.setLinkType(deviceInfo.linktype);
                d.setIpAddress(deviceInfo.address);
                d.setPort(deviceInfo.port);
                d.setUsername(deviceInfo.username);
                d.setPwd(deviceInfo.pwd);
            }
            DeviceManager.getInstance().fillDeviceInfo(d);
        }

        PreviewFragment pf = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("devicelist", devices);
        pf.setArguments(bundle);
        // The channel list travels under the "devicelist" key, and preview mode is flagged before
        // MainActivity switches to the preview.
        AppState.isPreviewMode = true;
        mainActivity.switchToPreview(pf);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Opens AddDeviceActivity with the tapped device in the "device" extra. Its result passes
        // through onActivityResult like an add, so it can also lead to a preview.
        Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
        DeviceInfo deviceInfo = devices.get(i);
        deviceNames = getDeviceNames();
        intent.putExtra("device", deviceInfo);
        startActivityForResult(intent, 100);
    }
}
