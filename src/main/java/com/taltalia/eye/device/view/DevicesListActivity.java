/*
 * Shows devices in an expandable list: loaded devices become groups of their child devices, and
 * when the user has collected devices, folder groups holding them come first. initData reads the
 * intent, sets up views and asks DeviceNodeManager for the device list; on success applyDataChange
 * rebuilds the groups from the loaded nodes and the database and binds the adapter.
 * selectedDevices is kept current through the DeviceSelectListener callbacks and sent back as the
 * activity result. Long-pressing a folder group or one of its children offers to delete collected
 * entries, after which the groups are rebuilt.
 */
package com.taltalia.eye.device.view;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.golite.eye.R;
import com.qing.mvpart.base.Presenter;
import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.entity.DeviceFolder;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.ExpandableGroup;
import com.taltalia.eye.entity.SelectableItem;
import com.taltalia.eye.db.DeviceDbService;
import com.taltalia.eye.device.adapter.DeviceExpandableAdapter;
import com.taltalia.eye.publico.base.TitlebarBaseActivity;
import com.taltalia.eye.publico.constant.ChoiceMode;
import com.taltalia.eye.publico.exception.ApiException;
import com.taltalia.eye.publico.listener.DeviceSelectListener;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.model.AccountInfo;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.utils.DeviceManager;
import com.taltalia.eye.utils.DeviceNodeManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

@Deprecated
public class DevicesListActivity extends TitlebarBaseActivity implements
        ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener,
        ExpandableListView.OnGroupCollapseListener, ExpandableListView.OnGroupExpandListener, DeviceSelectListener {
    public ExpandableListView deviceListView;
    private DeviceExpandableAdapter adapter;
    private Button previewButton;
    private List<DeviceFolder> folders;
    private HashMap<Integer, DeviceInfo> selectedDeviceMap;
    private AccountInfo accountInfo = null;
    private DeviceInfo deviceParams = null;
    private List<DeviceInfo> devicesSnapshot = null;
    /**
     * The user's collected devices, reread on each rebuild; the long-press handler also reads it.
     */
    private List<DeviceInfo> collectedDevices = null;
    /**
     * Current selection in pick order: seeded from the intent, grown by onSelect up to maxSelect
     * and returned by toPreview.
     */
    private List<DeviceInfo> selectedDevices = new ArrayList();
    private boolean fromPlayback;
    private boolean fromAlarm;
    /**
     * All groups handed to the adapter: folder groups first when any device is collected, then one
     * group per device whose child list loaded.
     */
    private List<ExpandableGroup> treeItems = new ArrayList();
    /**
     * Kept in step with the local folderNames list in loadDeviceGroups, and read by the long-press
     * handler, which treats the first folderItems.size() groups as folders.
     */
    private List<ExpandableGroup> folderItems = new ArrayList();
    private ChoiceMode choiceMode;
    private AlertDialog alertDialog = null;
    /**
     * onSelect overwrites this with 4 or 64 before every check, and showMaxWarning prints the
     * value set last.
     */
    private int maxSelect = 32; // 最大选择数
    private long lastToastTime;

    @Override
    public int getLayoutId() {
        return R.layout.device_activity_device_list;
    }

    @Override
    public void initUi(Bundle savedInstanceState) {

    }

    @Override
    public Presenter createPresenter() {
        return null;
    }

    private LoadDeviceReceiver deviceReceiver;
    private boolean receiverRegistered = false;

    /**
     * Reruns applyDataChange on the activity in its activity field for each broadcast it receives.
     */
    public class LoadDeviceReceiver extends BroadcastReceiver {
        DevicesListActivity activity;

        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("BroadcastReceiver onReceive");
            activity.applyDataChange();
        }
    }

    @Override
    public void initListeners() {

    }

    /**
     * Order matters: readIntent sets choiceMode and fromPlayback, which initViews reads, and
     * initViews creates the adapter and list that applyDataChange needs when loading finishes.
     */
    @Override
    public void initData() {
        readIntent();
        initViews();
        loadDeviceData();
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (null != intent && null != intent.getExtras()) {
            choiceMode = (ChoiceMode) intent.getExtras().getSerializable("choiceMode");
            fromPlayback = intent.getBooleanExtra("isFromPlayback", false);
            fromAlarm = intent.getBooleanExtra("isFromAlarm", false);
            // When opened from an alarm, the incoming selection under 'selectDevs' is not read.
            if (!fromAlarm) {
                selectedDeviceMap = (HashMap<Integer, DeviceInfo>) intent.getSerializableExtra("selectDevs");
                if (null != selectedDeviceMap) {
                    Integer[] mKeySet = new Integer[selectedDeviceMap.keySet().size()];
                    selectedDeviceMap.keySet().toArray(mKeySet);
                    // Sorting the keys keeps the caller's key order, e.g. keys {5, 1, 3} add the
                    // devices stored under 1, 3 and 5 in that order.
                    Arrays.sort(mKeySet);
                    for (Integer mIndex : mKeySet) {
                        selectedDevices.add(selectedDeviceMap.get(mIndex));
                    }
                }
            }
            // Single choice always starts with an empty selection, even if devices were passed in.
            if (choiceMode == ChoiceMode.SINGLE) {
                selectedDevices.clear();
            }
        } else {
            choiceMode = ChoiceMode.SINGLE;
        }
    }

    private void initViews() {
        // The preview button is hidden in single mode and when opened from playback; otherwise the
        // layout's button is left as it is.
        if (choiceMode == ChoiceMode.SINGLE) {
            //单选设备，顶部按钮布局隐藏
            previewButton = findViewById(R.id.to_preview);
            previewButton.setVisibility(View.GONE);
            setTitle(getString(R.string.str_devlist));
        } else if (fromPlayback) {
            previewButton = findViewById(R.id.to_preview);
            previewButton.setVisibility(View.GONE);
            setTitle(getString(R.string.str_devlist));
        } else {
            setTitle(getString(R.string.str_devlist));
        }
        deviceListView = findViewById(R.id.device_list);

        // The adapter is built here but attached to the list only in applyDataChange, after data
        // arrives.
        adapter = new DeviceExpandableAdapter(this, 20, choiceMode);

        deviceListView.setOnChildClickListener(this);
        deviceListView.setOnGroupClickListener(this);
        deviceListView.setOnGroupCollapseListener(this);
        deviceListView.setOnGroupExpandListener(this);
    }

    private void loadDeviceData() {
        // Nothing is shown until this success callback runs applyDataChange; super.onSuccess runs
        // first so the base listener's handling precedes the rebuild.
        DeviceNodeManager.getInstance().loadDeviceList(true, new LoadListenerImpl(this) {
            @Override
            public void onSuccess(Object t) {
                super.onSuccess(t);
                applyDataChange();
            }
        });

    }

    /**
     * Rebuilds every group from scratch and hands them to the adapter. A collected child's single
     * SelectableItem goes into both its device group and its folder group, so its checked state is
     * shared between them; a child already in selectedDevices starts checked and opens its groups.
     */
    public void loadDeviceGroups() {
        folders = DeviceDbService.getInstance(getApplicationContext()).getFolders();
        devicesSnapshot = DeviceNodeManager.deviceNodes;
        LogUtil.d("changeData devicelist.size=" + devicesSnapshot.size());
        treeItems.clear();
        collectedDevices = DeviceDbService.getInstance(getApplicationContext()).getDevicesByUser(
                UserManager.getInstance(getApplicationContext()).getUsername());
        List<SelectableItem> deviceItems = new ArrayList();
        for (int i = 0; i < devicesSnapshot.size(); i++) {
            DeviceInfo devInfo = devicesSnapshot.get(i);
            ExpandableGroup group = new ExpandableGroup(devInfo, devInfo.getDevicename());
            try {

                // A null child list drops this device's group entirely, while an ApiException is
                // only logged and the group is still added.
                List<DeviceInfo> deviceList = DeviceManager.getInstance().searchChildDevices(devInfo,
                        accountInfo, deviceParams, new LoadListenerImpl());
                if (deviceList == null) {
                    LogUtil.d(devicesSnapshot.get(i).getDevicename() + " ChildList=null");
                    continue;
                }
                LogUtil.d(devicesSnapshot.get(i).getDevicename() + " ChildList.size=" + deviceList.size());
                for (int j = 0; j < deviceList.size(); j++) {
                    DeviceInfo child = deviceList.get(j);
                    SelectableItem item = new SelectableItem(child);
                    item.setListener(this);
                    // Collected children are gathered now and placed into folder groups once those
                    // groups exist further down.
                    if (collectedDevices.contains(child)) {
                        deviceItems.add(item);
                    }
                    if (selectedDevices.contains(child)) {
                        item.setChecked(true, false);
                        group.expand();
                    }
                    item.addGroup(group);
                    group.addItem(item);
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
            treeItems.add(group);
        }
        folderItems.clear();
        List<String> folderNames = new ArrayList<>();
        // A folder with no devices for this user gets no group. folderNames grows in step with
        // folderItems, so indexOf on a name gives its group, e.g. folders A (empty), B, C yield
        // groups [B, C] and B maps to 0.
        for (int i = 0; i < folders.size(); i++) {
            DeviceFolder folder = folders.get(i);
            String folderName = folder.getName();
            String loginName = UserManager.getInstance(getApplicationContext()).getUsername();
            List<DeviceInfo> deviceList = DeviceDbService.getInstance(getApplicationContext()).getDevices(loginName,
                    folderName);
            if (deviceList.isEmpty()) {
                continue;
            }
            ExpandableGroup group = new ExpandableGroup(null, folderName);
            folderItems.add(group);
            folderNames.add(folder.getName());
        }
        // Each collected child is matched to its database record to read its folder name and is
        // added to that folder's group; a folder name with no group is skipped.
        if (collectedDevices.size() > 0) {
            //创建收藏的
            for (SelectableItem childItem : deviceItems) {
                for (DeviceInfo devInfo : collectedDevices) {
                    if (childItem.getOwner().equals(devInfo)) {
                        int index = folderNames.indexOf(devInfo.getFolderName());
                        if (index >= 0) {
                            ExpandableGroup folderGroup = folderItems.get(index);
                            childItem.addGroup(folderGroup);
                            if (childItem.isChecked()) {
                                folderGroup.expand();
                            }
                            folderGroup.addItem(childItem);
                        }
                    }
                }
            }
            // Folder groups go in front, which the long-press check groupPosition <
            // folderItems.size() depends on.
            treeItems.addAll(0, folderItems);
            // Both branches pass the same collected items and folder groups to the adapter; only
            // the insertion into treeItems differs.
            adapter.setCollected(deviceItems, folderItems);
        } else {
            adapter.setCollected(deviceItems, folderItems);
        }
        adapter.setGroups(treeItems);
    }

    /**
     * Called after each load: rebuilds the groups, sets the adapter again so the list redraws from
     * them, and installs the long-press handler.
     */
    public void applyDataChange() {
        LogUtil.d("applyDataChange");
        loadDeviceGroups();
        deviceListView.setAdapter(adapter);
        LogUtil.d("getTreeNode.size=" + adapter.getGroups().size());
        deviceListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
                int itemType = ExpandableListView.getPackedPositionType(id);
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD
                        || itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    ExpandableListView list = (ExpandableListView) parent;
                    // Converts the flat row to group and child indices; a child index below zero
                    // means a group header was pressed.
                    long packPos = list.getExpandableListPosition(position);
                    final int groupPosition = ExpandableListView.getPackedPositionGroup(packPos);
                    final int childPosition = ExpandableListView.getPackedPositionChild(packPos);
                    // Only rows in the leading folder groups act, and only when the adapter
                    // reports collected items; with two folder groups, indices 0 and 1 qualify but
                    // 2, a device group, does not.
                    if (adapter.hasCollected() && groupPosition >= 0 && groupPosition < folderItems.size()) {
                        if (childPosition < 0) {
                            TextView tv = view.findViewById(R.id.tv_item_device);
                            // Type 0 takes the folder name from the header row's text and offers
                            // to clear the whole folder.
                            showCancelCollectDialog(0, getViewText(tv), null);
                        } else {
                            SelectableItem deviceItem = adapter.getChildAt(groupPosition, childPosition);
                            DeviceInfo devInfo = deviceItem.getOwner();
                            if (collectedDevices != null) {
                                // For a collected device, the pressed folder's title is set as its
                                // folder name, so the dialog's delete call receives that folder.
                                if (collectedDevices.indexOf(devInfo) > -1) {
                                    devInfo.setFolderName(folderItems.get(groupPosition).getTitle());
                                }
                                showCancelCollectDialog(1, null, devInfo);
                            }
                        }
                        // Returning true consumes the press; every other row falls through to
                        // false.
                        return true;
                    }
                }
                return false;
            }
        });

    }

    /**
     * Asks for confirmation; on OK, type 0 deletes every collected device in folderName and type 1
     * deletes deviceInfo's entry, while any other type deletes nothing but still rebuilds. Cancel
     * does nothing.
     */
    public void showCancelCollectDialog(final int type, final String folderName, final DeviceInfo deviceInfo) {
        String message;
        if (type == 0) {
            message = getString(R.string.is_cancel_all_collect);
        } else {
            message = getString(R.string.is_cancel_collect);
        }
        AlertDialog alertDialog = new AlertDialog
                .Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (type) {
                            case 0://删除Folder
                                DeviceDbService.getInstance(DevicesListActivity.this.getApplicationContext())
                                        .deleteDevicesInFolder(folderName);
                                break;
                            case 1://删除Device
                                DeviceDbService.getInstance(DevicesListActivity.this.getApplicationContext())
                                        .deleteDeviceInFolder(deviceInfo);
                                break;
                            default:
                                break;
                        }
                        // Rebuilding from the database drops the deleted entries;
                        // notifyDataSetChanged is enough because the same adapter stays attached.
                        loadDeviceGroups();
                        adapter.notifyDataSetChanged();

                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        // Must come before show, since window features cannot be requested after the dialog's
        // content is set.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.show();
    }

    /**
     * Returning false leaves expanding and collapsing to the list itself.
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return false;
    }

    public void onGroupCollapse(int groupPosition) {

    }

    /**
     * Opening a group collapses every other one, e.g. expanding group 2 of 4 collapses groups 0, 1
     * and 3.
     */
    public void onGroupExpand(int groupPosition) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (groupPosition != i) {
                deviceListView.collapseGroup(i);
            }
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // In single mode the tapped child is toggled and the screen finishes at once with result
        // code 201; other modes leave toggling to the adapter.
        if (choiceMode == ChoiceMode.SINGLE) {
            adapter.getChildAt(groupPosition, childPosition).toggle();
            toPreview(201);
        } else {
            adapter.toggleChild(childPosition, groupPosition);
        }
        return false;

    }

    /**
     * Accepts a device only while fewer than maxSelect are chosen: 4 from playback, otherwise 64.
     * From playback the fifth pick finds size 4, so it gets a warning and returns false.
     */
    @Override
    public boolean onSelect(DeviceInfo device) {
        if (fromPlayback) {
            maxSelect = 4;
        } else {
            maxSelect = 64;
        }

        if (selectedDevices.size() < maxSelect) {
            selectedDevices.add(device);
            return true;
        } else {
            showMaxWarning();
            return false;
        }
    }

    @Override
    public void onDeselect(DeviceInfo device) {
        // Removes the first equal entry; a device not in the list leaves it unchanged.
        selectedDevices.remove(device);
    }

    /**
     * Returns the selection with result code 200, but only when the clicked view is the preview
     * button.
     */
    public void toPreview(View view) {
        if (view.getId() == R.id.to_preview) {
            toPreview(200);
        }
    }

    /**
     * Puts selectedDevices in the result under 'selectedDevices' and finishes; the cast holds
     * because the list is an ArrayList.
     */
    private void toPreview(int resultCode) {
        LogUtil.d("selectedDevices.size=" + selectedDevices.size());
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("selectedDevices", (Serializable) selectedDevices);
        intent.putExtras(bundle);
        setResult(resultCode, intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (receiverRegistered) {
            unregisterReceiver(deviceReceiver);
            receiverRegistered = false;
        }
    }

    public void showMaxWarning() {
        // 限定时间内, 不再重复
        long currentTime = System.currentTimeMillis();
        // A warning within 1000 ms of the last one shown is dropped: calls at 5000 and 5800 show
        // one toast, and a call at 6100 shows a second, since 6100 - 5000 > 1000.
        if (currentTime - lastToastTime <= 1000) {
            return;
        } else {
            lastToastTime = currentTime;
        }
        // The message gets the limit set last by onSelect, not the starting 32.
        showToast(String.format(getString(R.string.max_32), Integer.toString(maxSelect)));
    }


}
