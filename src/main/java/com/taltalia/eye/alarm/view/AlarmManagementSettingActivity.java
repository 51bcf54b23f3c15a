/*
 * Shows the account's devices as an expandable list, with one group per device and its channels as
 * children, and opens the alarm detail screen for a tapped channel. initTitle builds the list view
 * and then requests the device list. Once that load succeeds, refreshAdapter rebuilds the groups
 * from DeviceNodeManager.deviceNodes and the local folder database and attaches the adapter. A
 * group click checks the device's connection mode to decide whether the group may expand.
 * Expanding one group collapses all the others.
 */
package com.taltalia.eye.alarm.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;

import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.entity.DeviceFolder;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.ExpandableGroup;
import com.taltalia.eye.entity.PlayNode;
import com.taltalia.eye.entity.SelectableItem;
import com.taltalia.eye.alarm.adapter.DeviceTreeAdapter;
import com.taltalia.eye.publico.model.AccountInfo;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.exception.ApiException;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.utils.DeviceManager;
import com.taltalia.eye.utils.DeviceNodeManager;
import com.taltalia.eye.db.DeviceDbService;

import java.util.ArrayList;
import java.util.List;

public class AlarmManagementSettingActivity extends TitlebarBaseActivity implements ExpandableListView.OnChildClickListener,
        ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener,
        ExpandableListView.OnGroupExpandListener {
    private ExpandableListView deviceList;
    private AccountInfo accountInfo = null;
    private DeviceInfo selectedDevice = null;
    private List<DeviceInfo> deviceInfos = null;
    private List<DeviceInfo> selectedDevices = null;
    private DeviceTreeAdapter adapter;
    private List<DeviceFolder> folders;
    /**
     * Groups handed to the adapter. The list is cleared and refilled on every loadDeviceList call,
     * so it holds only the result of the latest load.
     */
    private List<ExpandableGroup> groups = new ArrayList<ExpandableGroup>();
    private LoadDeviceReceiver deviceReceiver;
    /**
     * Guards onDestroy so unregisterReceiver runs only after a registration, because Android
     * throws for a receiver that was never registered.
     */
    private boolean receiverRegistered = false;
    private List<ExpandableGroup> sharedGroups = new ArrayList<ExpandableGroup>();

    @Override
    public int getLayoutId() {
        return R.layout.alarm_activity_list_alarm_setting;
    }

    @Override
    public Presenter createPresenter() {
        return null;
    }

    @Override
    public void initData() { }

    @Override
    public void initTitle(Bundle state) {
        setTitle(getString(R.string.alarm_settings));
        initViews();
        // The views must exist before loading starts, because the success callback calls
        // refreshAdapter, which uses adapter and deviceList.
        loadDevices();
    }

    @Override
    public void initListeners() {
    }

    private void loadDevices() {
        // The load is asynchronous. The list is filled only inside onSuccess, by way of
        // refreshAdapter.
        DeviceNodeManager.getInstance().loadDeviceList(true, new LoadListenerImpl(AlarmManagementSettingActivity.this) {
            @Override
            public void onSuccess(Object response) {
                super.onSuccess(response);
                refreshAdapter();
            }
        });
    }

    private void initViews() {
        deviceList = findViewById(R.id.device_list);
        adapter = new DeviceTreeAdapter(this, 20);
        deviceList.setOnChildClickListener(this);
        deviceList.setOnGroupClickListener(this);
        deviceList.setOnGroupCollapseListener(this);
        deviceList.setOnGroupExpandListener(this);
    }


    /**
     * Rebuilds the groups from scratch. Each device in DeviceNodeManager.deviceNodes becomes a
     * group that holds its child channels as SelectableItems. The folder table is then scanned for
     * folders that hold devices under the current username. Only the device groups are given to
     * the adapter here; setting the adapter on the list is left to refreshAdapter.
     */
    public void loadDeviceList() {
        folders = DeviceDbService.getInstance(getApplicationContext()).getFolders();
        deviceInfos = DeviceNodeManager.deviceNodes;
        groups.clear();
        List<DeviceInfo> deviceGroupList = new ArrayList<DeviceInfo>();
        for (int i = 0; i < deviceInfos.size(); i++) {

            ExpandableGroup group = new ExpandableGroup(deviceInfos.get(i), deviceInfos.get(i).getDevicename());
            try {
                DeviceInfo parentDevice = deviceInfos.get(i);
                deviceGroupList = DeviceManager.getInstance().searchChildDevices(
                        parentDevice, accountInfo, selectedDevice, new LoadListenerImpl());
                // A null child list skips the rest of the loop body, including groups.add, so that
                // device gets no group at all. An ApiException, by contrast, still reaches
                // groups.add, and the group keeps whatever children were attached before the
                // throw.
                if (deviceGroupList == null)
                    continue;
                // Child channels take over the online state of their parent device
                int state = parentDevice.getPlaynode().node.ucDevState;
                for (int j = 0; j < deviceGroupList.size(); j++) {
                    deviceGroupList.get(j).getPlaynode().node.ucDevState = state;
                    // Each child is linked in both directions: the item records its group, and the
                    // group holds the item.
                    SelectableItem selectableItem = new SelectableItem(deviceGroupList.get(j));
                    selectableItem.addGroup(group);
                    group.addItem(selectableItem);
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
            groups.add(group);
        }
        sharedGroups.clear();

        List<String> sharedNames = new ArrayList<String>();
        for (int i = 0; i < folders.size(); i++) {
            DeviceFolder folder = folders.get(i);
            String parentName = folder.getName();
            String accountName = UserManager.getInstance(getApplicationContext()).getUsername();
            List<DeviceInfo> folder_devices = DeviceDbService.getInstance(getApplicationContext())
                    .getDevices(accountName, parentName);
            // Only folders that hold at least one device for the current user produce an entry in
            // sharedGroups. The adapter call below receives just the device groups.
            if (!folder_devices.isEmpty()) {
                ExpandableGroup sharedGroup = new ExpandableGroup(null, parentName);
                sharedGroups.add(sharedGroup);
                sharedNames.add(folder.getName());
            }
        }
        adapter.setGroupList(groups);
    }

    /**
     * Rebuilds the data first and then sets the adapter again, so the list draws from the new
     * group list. This runs after each successful load and from LoadDeviceReceiver.
     */
    public void refreshAdapter() {
        LogUtil.log("applyDataChange");
        loadDeviceList();
        deviceList.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(receiverRegistered) {
            unregisterReceiver(deviceReceiver);
            receiverRegistered = false;
        }
    }

    @Override
    public void onGroupCollapse(int index) {

    }

    /**
     * Keeps at most one group open: every other group index is collapsed whenever a group expands.
     */
    @Override
    public void onGroupExpand(int index) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (index != i) {
                deviceList.collapseGroup(i);
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // The child's owner DeviceInfo is sent as the "device" extra, which
        // AlarmSettingDetailActivity.parseIntent reads back with getSerializableExtra.
        DeviceInfo selectdevice = adapter.getChildItem(groupPosition,
                childPosition).getOwner();
        Intent intent = new Intent(this, AlarmSettingDetailActivity.class);
        intent.putExtra("device", selectdevice);
        startActivity(intent);
        // Returning false reports the click as unhandled, so the list's default child-click
        // handling still runs.
        return false;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v,
                                int groupPosition, long id) {
        // Returning true consumes the click, which stops ExpandableListView from expanding the
        // group. Only connection mode 2 returns false and lets the group open. Mode 0 also shows
        // an unsupported-device toast. Mode 1, any other mode, or a missing play node all keep the
        // group closed.
        DeviceInfo selectedDevice = adapter.getGroupItem(groupPosition).getDevice();
        PlayNode node = selectedDevice.getPlaynode();
        if (node == null) {
            return true;
        } else {
            int connMode = selectedDevice.getPlaynode().node.iConnMode;
            switch (connMode) {
                case 1:
                    return true;
                case 0:
                    this.showToast(R.string.alarm_IPDevice_unsupported);
                    return true;
                case 2:
                    return false;
            }
        }
        return true;
    }

    /**
     * Rebuilds the list on any intent it receives, by calling refreshAdapter on the activity
     * stored in its activity field.
     */
    public class LoadDeviceReceiver extends BroadcastReceiver {
        AlarmManagementSettingActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.log("BroadcastReceiver onReceive");
            activity.refreshAdapter();
        }
    }
}
