/*
 * Backs a flat device list in which each row shows the device name and an icon chosen by device
 * type and online state. The drag handle in the row layout is always hidden. removeItem and
 * addDevice change the stored list in place and refresh. setDevices only swaps the reference, so
 * its caller must notify the adapter itself.
 */
package com.taltalia.eye.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.golite.eye.R;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.PlayNode;

import java.util.List;

public class DeviceListAdapter extends BaseAdapter {
	/**
	 * Stored by reference, so insertions and removals here also change the caller's list.
	 */
	private List<DeviceInfo> devices;
	private Context context;

	public DeviceListAdapter(List<DeviceInfo> devices,
			Context context) {
		this.devices = devices;
		this.context = context;
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	public void setDevices(List<DeviceInfo> devices) {
		this.devices = devices;
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		DeviceViewHolder holder = null;
		// Inflates and caches views only for a new row; recycled rows reuse the tagged holder.
		if (contentView == null) {

			holder = new DeviceViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.item_devicemanager_devlist, null);

			holder.nameView = contentView
					.findViewById(R.id.tv_dev_name);
			holder.statusIcon = contentView
					.findViewById(R.id.iv_icon);
			holder.dragHandle = contentView
					.findViewById(R.id.drag_handle);
			contentView.setTag(holder);
		} else {
			holder = (DeviceViewHolder) contentView.getTag();
		}
		holder.nameView.setText(devices.get(position).getDevicename());

		DeviceInfo device = devices.get(position);
		PlayNode playnode = device.getPlaynode();
		// DVR, directory and camera nodes share the DVR icons. Otherwise a device whose DeviceInfo
		// reports a directory gets the IPC icons, and any other device gets no icon set here.
		if (playnode.IsDvr() || playnode.IsDirectory() || playnode.isCamera()) {
			if (playnode.isShowOnLine()) {
				holder.statusIcon
					.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
			}else{
				holder.statusIcon
					.setImageResource(R.drawable.devicelist_icon_devicdvr);
			}
		} else if (device.isDirectory()) {
			if (playnode.isShowOnLine()) {
				holder.statusIcon
					.setImageResource(R.drawable.devicelist_icon_deviceipc_on);
			}else{
				holder.statusIcon
					.setImageResource(R.drawable.devicelist_icon_deviceipc);
			}
		}
		holder.dragHandle.setVisibility(View.GONE);
		return contentView;
	}

	private class DeviceViewHolder {
		private TextView nameView;
		private ImageView statusIcon;
		private ImageView dragHandle;
	}

	/**
	 * index must be within 0..size-1, or List.remove throws.
	 */
	public void removeItem(int index) {
		devices.remove(index);
		this.notifyDataSetChanged();
	}

	/**
	 * index may range from 0 to size; inserting at size appends.
	 */
	public void addDevice(DeviceInfo info, int index) {
		devices.add(index, info);
		this.notifyDataSetChanged();
	}
}
