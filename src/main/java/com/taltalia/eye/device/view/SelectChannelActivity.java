/*
 * Lets the user pick device channels from an expandable list and returns them to the calling
 * screen as an activity result. initView reads the intent extras (choice mode, caller flags,
 * preselected devices). initListeners builds the adapter and wires the list and tab listeners.
 * initData loads the device list, and refreshList then rebuilds the groups through loadChannels.
 * Each SelectableItem gets this activity as its listener, so onSelect and onDeselect keep
 * selectedChannels, the list that toPreview puts in the result.
 */
package com.taltalia.eye.device.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.golite.eye.R;
import com.qing.mvpart.mvp.Presenter;
import com.qing.mvpart.util.DeviceUtil;
import com.qing.mvpart.util.LogUtil;
import com.qing.mvpart.util.ToastUtil;
import com.taltalia.eye.device.adapter.DeviceChannelAdapter;
import com.taltalia.eye.device.contract.DeviceContract;
import com.taltalia.eye.device.model.DeviceModelImpl;
import com.taltalia.eye.device.presenter.DeviceContractPresenter;
import com.taltalia.eye.db.DeviceDbService;
import com.taltalia.eye.entity.DeviceFolder;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.ExpandableGroup;
import com.taltalia.eye.entity.SelectableItem;
import com.taltalia.eye.main.bean.MenuKey;
import com.taltalia.eye.publico.constant.ChoiceMode;
import com.taltalia.eye.publico.listener.DeviceSelectListener;
import com.taltalia.eye.publico.listener.impl.LoadListenerImpl;
import com.taltalia.eye.publico.model.AccountInfo;
import com.taltalia.eye.publico.base.BaseActivity;
import com.taltalia.eye.publico.util.UserManager;
import com.taltalia.eye.utils.DeviceManager;
import com.taltalia.eye.utils.DeviceNodeManager;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class SelectChannelActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener, ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnGroupExpandListener, DeviceContract.DeviceView, DeviceSelectListener {

	@BindView(R.id.device_iv_back)
	ImageView ivBack;
	@BindView(R.id.device_iv_add)
	ImageView ivAdd;
	@BindView(R.id.device_iv_confirm)
	ImageView ivConfirm;
	@BindView(R.id.device_rg_option)
	RadioGroup rgOption;
	@BindView(R.id.device_rb_option_channel_list)
	RadioButton rbOptionDevice;
	@BindView(R.id.device_rb_option_collect_channel)
	RadioButton rbOptionCollectChannel;
    @BindView(R.id.device_iv_show_mode)
    ImageView ivShowMode;
	@BindView(R.id.device_elv_channel_list)
	ExpandableListView elvChannelList;
    @BindView(R.id.device_bt_to_preview)
    Button btToPreview;

	private DeviceChannelAdapter channelAdapter;

    /**
     * Preselected devices from the intent, keyed by integer position; loadSelectedDevices copies
     * them into selectedChannels in ascending key order.
     */
    private HashMap<Integer, DeviceInfo> selectedDevs;
    /**
     * SINGLE finishes after one tap with code 201; any other value lets selections build up until
     * confirm. If the intent has extras but no choiceMode entry, this stays null and is handled
     * like multi-select.
     */
    private ChoiceMode choiceMode;

	private AccountInfo callback = null;

	private DeviceInfo currentChannel = null;

	private boolean receiverRegistered = false;
	private LoadDeviceReceiver deviceReceiver;

	private List<DeviceInfo> allDevices = null;
	private List<DeviceFolder> folders;
	private List<DeviceInfo> collectedChannels = null;
	private List<ExpandableGroup> channelGroups = new ArrayList<>();
	private List<ExpandableGroup> folderGroups = new ArrayList<>();
	/**
	 * Current selection in the order the channels were chosen; toPreview puts this same list into
	 * the result.
	 */
	private List<DeviceInfo> selectedChannels = new ArrayList<>();

	/**
	 * 0 shows one group per device and 1 shows favourite folders; the radio tabs switch it and
	 * copy it into the adapter.
	 */
	private int optionMode = 0;
    /**
     * Toggled between 0 and 1 by the show-mode button and passed to channelAdapter.setListMode.
     */
    private int showMode = 0;

	/**
	 * Passed to getChildDevices when each device's channel list is built.
	 */
	private boolean checkZeroChannel = false;
	private boolean fromPlayback;
	private boolean fromAlarm;

	private AlertDialog dialog = null;

	/**
	 * Time of the last limit toast; it starts at 0, so the first tip always shows.
	 */
	private long lastToastTime;
	/**
	 * onSelect overwrites this before each check, with 4 when opened from playback and 64
	 * otherwise, and the limit toast shows the value.
	 */
	private int maxSelectCount = 32;

	public class LoadDeviceReceiver extends BroadcastReceiver {

		SelectChannelActivity activity;

		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.info("BroadcastReceiver onReceive");
			// Rebuilds the list on any broadcast, without reading the intent.
			activity.refreshList();
		}
	}

	@Override
	public Presenter createPresenter() {
		return createDevicePresenter();
	}

	public DeviceContractPresenter createDevicePresenter() {
		return new DeviceContractPresenter(new DeviceModelImpl(), this);
	}

	@Override
	public int getLayoutId() {
		return R.layout.device_activity_select_channel;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		// Must run first, because the visibility rules below and the adapter built in
		// initListeners both depend on choiceMode.
		readIntentExtras();
		// Single mode hides confirm and preview because a tap returns at once. In multi mode a
		// playback caller gets the confirm icon and other callers the preview button, and both
		// return the same selection.
		if (choiceMode == ChoiceMode.SINGLE) {
			ivBack.setVisibility(fromPlayback ? View.VISIBLE : View.INVISIBLE);
			ivConfirm.setVisibility(View.INVISIBLE);
			btToPreview.setVisibility(View.GONE);
		} else { // 多选模式
			ivBack.setVisibility(fromPlayback ? View.VISIBLE : View.GONE);
			ivConfirm.setVisibility(fromPlayback ? View.VISIBLE : View.GONE);
			btToPreview.setVisibility(fromPlayback ? View.GONE : View.VISIBLE);
		}
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			choiceMode = (ChoiceMode) intent.getExtras().getSerializable("choiceMode");
			fromPlayback = intent.getBooleanExtra("isFromPlayback", false);
			fromAlarm = intent.getBooleanExtra("isFromAlarm", false);
			checkZeroChannel = intent.getBooleanExtra("checkZeroChannelAbility", false);
			// Alarm callers pass no preselection, so selectedDevs stays null and selectedChannels
			// starts empty.
			if (!fromAlarm) {
                selectedDevs = (HashMap<Integer, DeviceInfo>) intent.getSerializableExtra("selectDevs");
				loadSelectedDevices();
			}
			if (choiceMode == ChoiceMode.SINGLE) {
				// 单选时要清空记忆
				selectedChannels.clear();
			}
		} else {
			// 未传入choiceMode默认单选
			choiceMode = ChoiceMode.SINGLE;
		}
	}

	private void loadSelectedDevices() {
		// Discards whatever was picked in this session and rebuilds the list only from the
		// intent's map.
		selectedChannels.clear();
		if(selectedDevs != null) {
			Integer[] keyArray = new Integer[selectedDevs.keySet().size()];
			selectedDevs.keySet().toArray(keyArray);
			// Sorting fixes the order: keys {3, 0, 1} add the devices stored at 0, 1, then 3.
			Arrays.sort(keyArray);
			for (Integer pos : keyArray) {
				selectedChannels.add(selectedDevs.get(pos));
			}
		}
	}

	@Override
	public void initListeners() {
		// Built here because it needs choiceMode, which readIntentExtras sets.
		channelAdapter = new DeviceChannelAdapter(this, 20, choiceMode, optionMode);
		elvChannelList.setOnChildClickListener(this);
		elvChannelList.setOnGroupClickListener(this);
		elvChannelList.setOnGroupCollapseListener(this);
		elvChannelList.setOnGroupExpandListener(this);

		elvChannelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The item id of an ExpandableListView row is a packed position, so its type can
				// be read from it; the flat position is then converted into group and child
				// indexes.
				int type = ExpandableListView.getPackedPositionType(id);
				if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP
						|| type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					long packedPos = ((ExpandableListView) adapterView).getExpandableListPosition(position);
					int groupPos = ExpandableListView.getPackedPositionGroup(packedPos);
					int childPos = ExpandableListView.getPackedPositionChild(packedPos);

					// The long press is consumed only in favourites mode with a selection present.
					// A folder row (childPos < 0) asks to remove the whole folder, named by its
					// tv_item_device text, and a channel row is swallowed with no action. Every
					// other case returns false and keeps the default behaviour.
					if (channelAdapter.hasSelectedChannels()) {
						if (groupPos >= 0 && optionMode != 0) {
							if (childPos < 0) {
								TextView tvDeviceName = view.findViewById(R.id.tv_item_device);
								showCancelCollectDialog(0, tvDeviceName.getText().toString(),
										null);
							}
							return true;
						}
					}
				}
				return false;
			}
		});

		rgOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.device_rb_option_channel_list:
					// Each tab acts only on a real change: it resets selectedChannels to the
					// intent's preselection and rebuilds the groups for the new mode.
					if (optionMode != 0) {
						optionMode = 0;
						channelAdapter.setSingleChannelMode(optionMode);
						loadSelectedDevices();
						refreshList();
					}
					break;
				case R.id.device_rb_option_collect_channel:
					if (optionMode != 1) {
						optionMode = 1;
						channelAdapter.setSingleChannelMode(optionMode);
						loadSelectedDevices();
						refreshList();
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	public void initData() {
		loadChannelData();
	}

	private void loadChannelData() {
		DeviceNodeManager.getInstance().loadDeviceList(true, new LoadListenerImpl(this) {
			@Override
			public void onSuccess(Object o) {
				super.onSuccess(o);
				// Skips the refresh when the activity is finishing, so a late callback doesn't
				// rebuild views of a closing screen.
				if (!SelectChannelActivity.this.isFinishing()) {
					SelectChannelActivity.this.refreshList();
				}
			}
		});
	}

    @OnClick({R.id.device_iv_back, R.id.device_iv_add, R.id.device_iv_confirm, R.id.device_ll_show_mode,
            R.id.device_bt_to_preview })
	public void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.device_iv_back:
			finish();
			break;
		case R.id.device_iv_confirm:
		// Both return the multi-select result with code 200; single-select returns through
		// onChildClick with code 201.
		case R.id.device_bt_to_preview:
			toPreview(200);
			break;
		case R.id.device_iv_add:
			// Posts a MenuKey naming DeviceManageFragment on the default EventBus; a playback
			// caller also receives RESULT_OK with no data.
			EventBus.getDefault().post(new MenuKey("DeviceManageFragment"));
			if (fromPlayback) {
				setResult(Activity.RESULT_OK);
			}
			finish();
			break;
        case R.id.device_ll_show_mode:
            // Flips showMode between 0 and 1, swaps the icon and tells the adapter; the groups are
            // not rebuilt.
            if (showMode == 0) {
                showMode = 1;
                ivShowMode.setImageResource(R.drawable.device_btn_show_mode_thumbnail);
            } else {
                showMode = 0;
                ivShowMode.setImageResource(R.drawable.device_btn_show_mode_list);
            }
            channelAdapter.setListMode(showMode);
            break;

		default:
			break;
		}
	}

	private void toPreview(int resultCode) {
		LogUtil.info("selectedDevices.size=" + selectedChannels.size());
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The cast holds because selectedChannels is an ArrayList, which is Serializable; the
		// caller reads the list under selectedDevices.
		bundle.putSerializable("selectedDevices", (Serializable) selectedChannels);
		intent.putExtras(bundle);
		setResult(resultCode, intent);
		finish();
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Runs on attach and on each configuration change the activity receives, so the panel is
		// resized after rotation.
		updateWindowLayout();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateWindowLayout();
	}

	private void updateWindowLayout() {
		Window window = getWindow();
		View decor = window.getDecorView();
		WindowManager.LayoutParams lp = (WindowManager.LayoutParams) decor.getLayoutParams();
		// Multiplying before dividing matters, because 3 / 5 alone is 0 in integer math. A
		// landscape screen 1080 pixels high gets a full-width panel 648 pixels high, anchored
		// bottom-left. In portrait the panel takes 3/5 of the width at full height, anchored
		// top-left.
		if (DeviceUtil.isLandscape(this)) {
			lp.gravity = Gravity.START | Gravity.BOTTOM;
			lp.x = 1;
			lp.y = 1;
			lp.width = DeviceUtil.getScreenWidth(this);
			lp.height = DeviceUtil.getScreenHeight(this) * 3 / 5;
		} else {
			lp.x = 1;
			lp.y = 1;
			lp.gravity = Gravity.START | Gravity.TOP;
			lp.width = DeviceUtil.getScreenWidth(this) * 3 / 5;
			lp.height = DeviceUtil.getScreenHeight(this);
		}
		// Pushes the changed params to the decor view that is already attached.
		getWindowManager().updateViewLayout(decor, lp);
	}

	/**
	 * Rebuilds both group lists from the shared node list and the database. Mode 0 shows one group
	 * per device that has a child list; mode 1 shows only non-empty favourite folders. A channel
	 * item can sit in its device group and a folder group, and addGroup records each group it
	 * joins.
	 */
	public void loadChannels() {
		// Reads the shared static node list directly, so it holds whatever DeviceNodeManager
		// loaded last.
		allDevices = DeviceNodeManager.deviceNodes;
		folders = DeviceDbService.getInstance(getApplicationContext()).getFolders();
		collectedChannels = DeviceDbService.getInstance(getApplicationContext()).getDevicesByUser(
				UserManager.getInstance().getUsername());

		// Holds every channel equal to an entry in the user's collected list, in either mode;
		// these are placed into folder groups further down.
		List<SelectableItem> collectItems = new ArrayList<>();

		channelGroups.clear();
		for (int i = 0; i < allDevices.size(); i++) {
			DeviceInfo deviceInfo = allDevices.get(i);

			ExpandableGroup group = new ExpandableGroup(deviceInfo, deviceInfo.getDevicename());
			// A device whose child list is null gets no group at all.
			List<DeviceInfo> channels = DeviceManager.getInstance().getChildDevices(deviceInfo, checkZeroChannel);

			if (channels == null) {
				LogUtil.info(allDevices.get(i).getDevicename() + " ChildList=null");
			} else {
				LogUtil.info(allDevices.get(i).getDevicename() + " ChildList.size=" + channels.size());
				for (int j = 0; j < channels.size(); j++) {
				    DeviceInfo mChannel = channels.get(j);
					SelectableItem item = new SelectableItem(mChannel);
					item.setListener(this);
					// 添况所有收藏的设备
					if (collectedChannels.contains(mChannel)) {
						collectItems.add(item);
					}
					// 根据设备默认选中
					if (optionMode == 0 && selectedChannels.contains(mChannel)) {
						item.setChecked(true, false);
						// 默认展开
						group.expand();
					}
					item.addGroup(group);
					group.addItem(item);
				}
				// 单设备模式时将所有设备添加到ChannelAdapter
				if (optionMode == 0) {
					channelGroups.add(group);
				}
			}
		}

		// 多设备模式时将所有收藏添加到ChannelAdapter
		// 1. 首先加载收藏列表
		folderGroups.clear();
		// Kept parallel to folderGroups, so indexOf on a folder name gives the index of the
		// matching group.
		List<String> folderNames = new ArrayList<>();
		// 建立标签的ExpandableGroup
		for (int j = 0; j < folders.size(); j++) {
			DeviceFolder deviceFolder = folders.get(j);
			String folderName = deviceFolder.getName();
			String userKey = UserManager.getInstance().getUsername();
			// 新建folder
			if (!DeviceDbService.getInstance(getApplicationContext()).getDevices(userKey, folderName).isEmpty()) {
				ExpandableGroup folderGroup = new ExpandableGroup(null, folderName);
				folderGroups.add(folderGroup);
				folderNames.add(deviceFolder.getName());
			}
		}
		if (collectedChannels.size() > 0) {
			for (SelectableItem item : collectItems) {
				// An item joins one folder for each collected entry equal to its channel, so a
				// channel saved in two folders appears in both. Entries whose folder has no group
				// are skipped.
				for (DeviceInfo collectedChannel : collectedChannels) {
					if (item.getOwner().equals(collectedChannel)) {
						int index = folderNames.indexOf(collectedChannel.getFolderName());
						if (index >= 0) {
							ExpandableGroup folderGroup = folderGroups.get(index);
							item.addGroup(folderGroup);
							// 默认展开
							if (item.isChecked()) {
								folderGroup.expand();
							}
							folderGroup.addItem(item); // 添加到标签中
						}
					}
				}
			}

			// 多设备模式时将所有收藏置顶
			if (optionMode == 1) {
				// A folder can still be empty when none of its saved devices matched a listed
				// channel. Such groups are dropped before the rest go to the top of the list, and
				// the removal also changes the folderGroups passed to setSelection.
				for (Iterator<ExpandableGroup> items = folderGroups.iterator(); items.hasNext(); ) {
					ExpandableGroup folder = items.next();
					if (folder == null || folder.getItemCount() <= 0) {
						LogUtil.warn("删去通道个数为0的group");
						items.remove();
					}
				}
				channelGroups.addAll(0, folderGroups);
			}
			// Both branches pass the same collected items and folder groups, so the adapter gets
			// the favourites even in device mode.
			channelAdapter.setSelection(collectItems, folderGroups);
		} else {
			channelAdapter.setSelection(collectItems, folderGroups);
		}

		// In mode 0 these are the device groups; in mode 1 they are the non-empty folder groups.
		channelAdapter.setDeviceGroups(channelGroups);

	}

	public void refreshList() {
		loadChannels();

		// Reattaching the adapter makes the list read the rebuilt groups; the delete dialog calls
		// notifyDataSetChanged instead.
		elvChannelList.setAdapter(channelAdapter);
	}

	/**
	 * 取消设备收藏对话框
	 */
	// type 0：取消整个分组的收藏，1：取消单个通道的收藏
	public void showCancelCollectDialog(final int type, final String deviceName, final DeviceInfo deviceInfo) {
		String message;
		if (type == 0) {
			message = getString(R.string.is_cancel_all_collect);
		} else {
			message = getString(R.string.is_cancel_collect);
		}
		AlertDialog dialog = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT).setMessage(message)
				.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						switch (type) {
						case 0:
							DeviceDbService.getInstance(getApplicationContext()).deleteDevicesInFolder(deviceName);
							break;
						case 1:
							DeviceDbService.getInstance(getApplicationContext()).deleteDeviceInFolder(deviceInfo);
							break;

						default:
							break;
						}
						// After the delete, the groups are rebuilt from the database and the same
						// adapter is notified.
						loadChannels();
						channelAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		// 去掉标题框
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.show();
	}

	public void toPreview(View v) {
		// Handles only to_preview, returning the selection with code 200; other views are ignored.
		switch (v.getId()) {
		case R.id.to_preview:
			toPreview(200);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The flag keeps the code from unregistering a receiver that was never registered, which
		// Android rejects with IllegalArgumentException.
		if (receiverRegistered) {
			unregisterReceiver(deviceReceiver);
			receiverRegistered = false;
		}
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		// Keeps one group open at a time: expanding a group collapses every other index.
		for (int index = 0; index < channelAdapter.getGroupCount(); index++) {
			if (groupPosition != index) {
				elvChannelList.collapseGroup(index);
			}
		}
	}

	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		// Returning false lets the list expand or collapse the group itself.
		return false;
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		if (choiceMode == ChoiceMode.SINGLE) {
		    // 单选
            channelAdapter.getChannel(groupPosition, childPosition).toggle();
			toPreview(201);
		} else {
			// This adapter method takes the child position first.
			channelAdapter.toggleChannel(childPosition, groupPosition);
		}
		return false;
	}

    @Override
    public boolean onSelect(DeviceInfo channel) {
        // With the playback limit of 4 and four channels chosen, a fifth call shows the tip and
        // returns false, which rejects the check.
        if (fromPlayback) {
            maxSelectCount = 4;
        } else {
            maxSelectCount = 64;
        }
        if (selectedChannels.size() < maxSelectCount) {
            // 选中列表
            selectedChannels.add(channel);
            return true;
        } else {
            showMaxCountTip();
            return false;
        }
    }

    @Override
    public void onDeselect(DeviceInfo channel) {
        // Removes the first equal entry; a channel that isn't in the list leaves it unchanged.
        selectedChannels.remove(channel);
    }

	public void showMaxCountTip() {
		long now = System.currentTimeMillis();
		// Allows one toast per second: after a toast at time t, a call at t+800 ms returns early
		// and a call at t+1200 ms shows again.
		if(now - lastToastTime <= 1000){
			return;
		}
		lastToastTime = now;
		// maxSelectCount fills the format placeholder of the string.
		ToastUtil.show(String.format(getString(R.string.max_32), Integer.toString(maxSelectCount)));
	}
}
