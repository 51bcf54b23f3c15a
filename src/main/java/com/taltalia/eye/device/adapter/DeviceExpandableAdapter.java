/*
 * Two-level list: each ExpandableGroup is a header row and its SelectableItems are child channel
 * rows. setGroups must run before the list asks for counts, because groups starts null. Child rows
 * copy the group device's ucDevState, pick an icon from online state and the collected list, and
 * load a thumbnail from a per-device folder under channelRootDir. Outside SINGLE mode, a child's
 * checkbox toggles that item. A group's checkbox is drawn from how many children are selected, and
 * the group's expanded flag serves as its checked state. Clicking the group checkbox pushes that
 * flag to all of its children.
 */
package com.taltalia.eye.device.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.golite.eye.R;
import com.qing.mvpart.util.DensityUtil;
import com.taltalia.eye.App;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.ExpandableGroup;
import com.taltalia.eye.entity.PlayNode;
import com.taltalia.eye.entity.SelectableItem;
import com.taltalia.eye.publico.constant.ChoiceMode;
import com.taltalia.eye.publico.util.DirectoryUtil;
import com.taltalia.eye.publico.util.ExternalStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
@Deprecated
public class DeviceExpandableAdapter extends BaseExpandableListAdapter {
	/**
	 * Null until setGroups is called.
	 */
	private List<ExpandableGroup> groups;
	private String channelRootDir;
	/**
	 * Rewritten on each child bind and read only within that same call.
	 */
	private String devicePath;

	private Context context;
	private LayoutInflater inflater;
	/**
	 * 30 dp converted to pixels by DensityUtil, added to indent for child rows only.
	 */
	public int childIndentPx;
	private ChoiceMode selectMode;
	private int indent = 0;
	/**
	 * Only affects which icon a child row shows; null and empty both count as nothing collected.
	 */
	private List<SelectableItem> collectedChannels = null;
	private List<ExpandableGroup> collectedGroups = null;

	public DeviceExpandableAdapter(Context context, int indent,
			ChoiceMode selectMode) {
		this.context = context;
		this.indent = indent;
		this.selectMode = selectMode;
		// Root for the per-device thumbnail folders: external path, the app name, then a
		// dot-prefixed ".channels" folder with a trailing slash.
		channelRootDir = ExternalStorage.getInstance().getExternalPath() + "/"
				+ context.getString(R.string.app_name) + "/.channels/";
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		childIndentPx = DensityUtil.dp2px(context, 30.0F);
	}

	public List<ExpandableGroup> getGroups() {
		return groups;
	}

	public void setGroups(List<ExpandableGroup> groups) {
		this.groups = groups;
	}

	public void setCollected(List<SelectableItem> collectedChannels,
			List<ExpandableGroup> collectedGroups) {
		this.collectedChannels = collectedChannels;
		this.collectedGroups = collectedGroups;
	}

	public RelativeLayout createChildView(Context context) {
		return (RelativeLayout) inflater.inflate(
				R.layout.item_alarm_child_device, null);
	}

	public RelativeLayout createGroupView(Context context) {
		return (RelativeLayout) inflater.inflate(
				R.layout.item_alarm_device_group, null);
	}

	public SelectableItem getChildAt(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getItem(childPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildAt(groupPosition, childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		SelectableItem child = getChildAt(groupPosition, childPosition);
		ExpandableGroup parentGroup = getGroupAt(groupPosition);

		if (convertView == null) {
			convertView = createChildView(context);
		}

		// Set indentation based on depth
		convertView.setPadding(indent + childIndentPx, 0, 0, 0);

		CheckBox checkBox = convertView
				.findViewById(R.id.cb_item_device);
		TextView nameView = convertView
				.findViewById(R.id.tv_item_device);
		TextView subNameView = convertView
				.findViewById(R.id.tv_sub_item_device);
		TextView ifOnline = convertView
				.findViewById(R.id.tvIfOnLine);
		ImageView channelPic = convertView
				.findViewById(R.id.iv_pic);
		ImageView ivDevice = convertView
				.findViewById(R.id.iv_dev_type_status);

		// Display pic
		DeviceInfo dev = child.getOwner();

		// Same override as in the grid: a group with a device imposes its state on the child
		// before isShowOnLine is read.
		if (parentGroup.getDevice() != null) {
			dev.getPlaynode().node.ucDevState = parentGroup.getDevice().getPlaynode().node.ucDevState;
		}

		// Ends with "/", so appending a bare file name below yields a full path.
		devicePath = this.channelRootDir + dev.getDevicename().toString()
				+ "/";

		// get online pic
		String f = null;
		BitmapFactory.Options options;
		Bitmap map;
		if (dev.getPlaynode().isShowOnLine()) {
			// 收藏
			if (hasCollected() && collectedChannels.contains(child)) {
				ivDevice.setImageResource(R.drawable.devicelist_icon_channelcollectonline);
			} else {
				ivDevice.setImageResource(R.drawable.devicelist_icon_channelonline);
			}
			if (!DirectoryUtil.isDirectoryEmpty(devicePath)) {
				String[] filenames = new File(devicePath).list();
				// Uses the first name File.list returns, and File.list gives no defined order.
				f = devicePath + new File(devicePath + filenames[0]).getName();
				options = createOptions(2);
				// Sample size 2 decodes at half width and height before the 100x100 crop.
				map = BitmapFactory.decodeFile(f, options);
				map = ThumbnailUtils.extractThumbnail(map, 100, 100);
				channelPic.setImageBitmap(map);
			} else {// There isn't a online pic
				channelPic.setImageResource(R.drawable.dev_adapter_online);
			}
			ifOnline.setText(R.string.online_device);
		} else {
			// 收藏
			if (hasCollected() && collectedChannels.contains(child)) {
				ivDevice.setImageResource(R.drawable.device_btn_collect_channel_list);
			} else {
				ivDevice.setImageResource(R.drawable.devicelist_icon_channel);
			}
			ifOnline.setText(R.string.offline_dev);
			channelPic.setImageResource(R.drawable.dev_adapter_offline);
		}

		// With a device, the row shows only the channel name. Without one, the row is headed by
		// the parent device's name from App.deviceMap, with the channel name underneath.
		if (parentGroup.getDevice() != null) {
			subNameView.setVisibility(View.GONE);
			nameView.setText(child.getOwner().getDevicename());
		} else {
			String id = dev.getParentDevId();
			DeviceInfo info = App.deviceMap.get(id);
			String parentDevice = info.getDevicename();

			subNameView.setVisibility(View.VISIBLE);
			subNameView.setText(child.getOwner().getDevicename());
			nameView.setText(parentDevice);
		}

		if (selectMode == ChoiceMode.SINGLE) {
			checkBox.setVisibility(View.GONE);
		} else {
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(child.isActive());
			// A fresh listener per bind captures the current positions, so a recycled row toggles
			// the child it now shows.
			checkBox.setOnClickListener(new ChildCheckListener(groupPosition,
					childPosition));
		}

		return convertView;
	}

	private BitmapFactory.Options createOptions(int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = sampleSize;
		return options;
	}

	/**
	 * Guards the contains checks above against a null or empty list.
	 */
	public boolean hasCollected() {
		return collectedChannels != null && collectedChannels.size() > 0;
	}

	/**
	 * Argument order is child then group, the reverse of getChildAt.
	 */
	public void toggleChild(int childPosition, int groupPosition) {
		getChildAt(groupPosition, childPosition).toggle();
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groups.get(groupPosition).getItemCount();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupAt(groupPosition);
	}

	public ExpandableGroup getGroupAt(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ExpandableGroup group = getGroupAt(groupPosition);

		if (convertView == null) {
			convertView = createGroupView(context);
		}

		RelativeLayout rlLayout = convertView
				.findViewById(R.id.rl_devlist_item);
		// Group rows only get the base indent; children add childIndentPx.
		rlLayout.setPadding(indent, 0, 0, 0);

		CheckBox checkBox = convertView
				.findViewById(R.id.cb_item_device);
		TextView nameView = convertView
				.findViewById(R.id.tv_item_device);
		nameView.setText(group.getTitle());
		ImageView arrowImg = convertView
				.findViewById(R.id.iv_groupindicator);
		ImageView stateImg = convertView
				.findViewById(R.id.iv_dev_type_status);

		if (isExpanded) {
			arrowImg.setImageResource(R.drawable.icon_arrowlistdown);
		} else {
			arrowImg.setImageResource(R.drawable.icon_arrowlistright);
		}

		// deal with top state image.
		DeviceInfo dev = group.getDevice();
		// A group with no device gets the collect-folder icon. A device that is neither DVR/camera
		// nor a directory gets no state icon set here.
		if (null != dev) {
			PlayNode playnode = dev.getPlaynode();
			if (playnode.IsDvr() || playnode.isCamera()) {
				if (playnode.isShowOnLine()) {
					stateImg.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
				}else{
					stateImg.setImageResource(R.drawable.devicelist_icon_devicdvr);
				}
			} else if (dev.isDirectory()) {
				if (playnode.isShowOnLine()) {
					stateImg.setImageResource(R.drawable.devicelist_icon_deviceipc_on);
				}else{
					stateImg.setImageResource(R.drawable.devicelist_icon_deviceipc);
				}
			}
		}else{
			stateImg.setImageResource(R.drawable.devicelist_icon_collectfile2);
		}

		// over deal top image.

		if (selectMode == ChoiceMode.SINGLE) {
			checkBox.setVisibility(View.GONE);
		} else {
			checkBox.setVisibility(View.VISIBLE);
			// For example, 3 of 5 gives a checked box with the partial drawable and expanded true;
			// 5 of 5 gives the full drawable; 0 of any total (including an empty group) unchecks
			// it.
			int selectedCount = group.getExpandedCount();
			int total = group.getItemCount();
			Drawable right = null;
			if (selectedCount == total && total != 0) {
				right = context.getResources().getDrawable(
						R.drawable.btn_singlebox_all);
				checkBox.setChecked(true);
				group.setExpanded(true);
			} else if (selectedCount > 0 && selectedCount < total) {
				checkBox.setChecked(true);
				right = context.getResources().getDrawable(
						R.drawable.btn_singlebox_notall);
				group.setExpanded(true);
			} else if (selectedCount == 0) {
				checkBox.setChecked(false);
				right = context.getResources().getDrawable(
						R.drawable.btn_singlebox_n);
				group.setExpanded(false);
			} else {
				// Any other count leaves the right drawable null.
				group.setExpanded(false);
			}

			// The right drawable is set on every multi-choice bind, replacing whatever a recycled
			// row carried.
			checkBox.setCompoundDrawablesWithIntrinsicBounds(null, null, right,
					null);
			checkBox.setOnClickListener(new GroupCheckListener(groupPosition));
		}

		return convertView;
	}

	class GroupCheckListener implements View.OnClickListener {
		private int groupIndex;

		GroupCheckListener(int groupIndex) {
			this.groupIndex = groupIndex;
		}

		@Override
		public void onClick(View v) {
			// Binding has already synced this flag to the child count, so toggling flips what the
			// row last showed: all or some selected becomes none, and none becomes all.
			groups.get(groupIndex).toggleExpanded();

			int count = groups.get(groupIndex).getItemCount();
			boolean groupState = groups.get(groupIndex).isExpanded();
			for (int i = 0; i < count; i++) {

				getChildAt(groupIndex, i).setChecked(groupState, true);
			}
			// Redraws both the group's tri-state box and each child's checkbox.
			DeviceExpandableAdapter.this.notifyDataSetChanged();
		}
	}

	class ChildCheckListener implements View.OnClickListener {
		private int groupIndex;
		private int childIndex;

		ChildCheckListener(int groupIndex, int childIndex) {
			this.groupIndex = groupIndex;
			this.childIndex = childIndex;
		}

		@Override
		public void onClick(View v) {
			toggleChild(childIndex, groupIndex);
		}
	}

	/**
	 * Every child row reports itself as clickable.
	 */
	@Override
	public boolean isChildSelectable(int i, int j) {
		return true;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}
}
