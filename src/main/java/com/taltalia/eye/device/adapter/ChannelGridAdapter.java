/*
 * Backs a grid with the channels of one ExpandableGroup, one cell per item. Each getView call
 * first copies the group device's ucDevState onto the channel's node. It then picks a status icon
 * from the online state and from whether the item is among the selected channels. Online channels
 * show a downsampled thumbnail from the first file in their channel directory, or a placeholder;
 * offline channels always show the offline placeholder. The checkbox is hidden in SINGLE mode and
 * otherwise mirrors the item's active flag.
 */
package com.taltalia.eye.device.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.golite.eye.R;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.ExpandableGroup;
import com.taltalia.eye.entity.SelectableItem;
import com.taltalia.eye.publico.constant.ChoiceMode;
import com.taltalia.eye.publico.util.FileHelper;
import com.taltalia.eye.service.PlayerUtils;

import java.io.File;

/**
 * Grid of one device group's channels. Selection state and choice mode are read from the
 * DeviceChannelAdapter passed in, so grid and list stay in step.
 */
public class ChannelGridAdapter extends BaseAdapter {
	/**
	 * Source of the cells; getCount and getChannel both read from it, so positions match the
	 * group's item order.
	 */
	private ExpandableGroup deviceGroup;
	private Context context;
	/**
	 * Queried on every bind for selected channels and choice mode; this adapter never writes to
	 * it.
	 */
	private DeviceChannelAdapter selection;

	public ChannelGridAdapter(Context context, ExpandableGroup deviceGroup, DeviceChannelAdapter selection) {
		this.context = context;
		this.deviceGroup = deviceGroup;
		this.selection = selection;
	}

	@Override
	public int getCount() {
		return deviceGroup.getItemCount();
	}

	/**
	 * Returns the channel item at the given position of the group.
	 */
	public SelectableItem getChannel(int position) {
		return deviceGroup.getItem(position);
	}

	@Override
	public Object getItem(int position) {
		return getChannel(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		GridViewHolder holder;
		// Inflates and caches the four child views only for a new cell; recycled cells reuse the
		// holder stored in their tag.
		if (contentView == null) {
			holder = new GridViewHolder();
			contentView = LayoutInflater.from(context).inflate(
					R.layout.device_grid_item_channel, null);
			holder.thumbnail = contentView
					.findViewById(R.id.device_iv_channel_thumbnail);
			holder.checkBox = contentView
					.findViewById(R.id.device_cb_channel);
			holder.statusIcon = contentView
					.findViewById(R.id.device_iv_type_status);
			holder.nameView = contentView
					.findViewById(R.id.device_tv_channel_name);
			contentView.setTag(holder);
		} else {
			holder = (GridViewHolder) contentView.getTag();
		}

		DeviceInfo channel = getChannel(position).getOwner();
		// When the group has a device, its ucDevState overrides the channel's before isShowOnLine
		// is read below; otherwise the channel keeps its own state.
		if (deviceGroup.getDevice() != null) {
			channel.getPlaynode().node.ucDevState = deviceGroup.getDevice().getPlaynode().node.ucDevState;
		}
		String channelPath = PlayerUtils.getChannelPath(context, channel.getDevicename());

		if (channel.getPlaynode().isShowOnLine()) {
			// hasSelectedChannels is checked before contains, so an empty selection falls straight
			// to the plain icon.
			if (selection.hasSelectedChannels()
					&& selection.getSelectedChannels().contains(getChannel(position))) {
				holder.statusIcon
						.setImageResource(R.drawable.devicelist_icon_channelcollectonline);
			} else {
				holder.statusIcon
						.setImageResource(R.drawable.devicelist_icon_channelonline);
			}
			// The file used is whichever name File.list returns first, and the platform does not
			// define that order.
			if (!FileHelper.isDirectoryEmpty(channelPath)) {
				String[] filenames = new File(channelPath).list();
				// The path is plain concatenation, so it only names the file if channelPath ends
				// with a separator.
				String f = channelPath
						+ new File(channelPath + filenames[0]).getName();
				// A sample size of 2 halves both sides, so a 640x480 image decodes at 320x240;
				// extractThumbnail then crops and scales it to 100x100.
				BitmapFactory.Options options = createOptions(2);
				Bitmap map = BitmapFactory.decodeFile(f, options);
				map = ThumbnailUtils.extractThumbnail(map, 100, 100);
				holder.thumbnail.setImageBitmap(map);
			} else {// There isn't a online pic
				holder.thumbnail.setImageResource(R.drawable.dev_adapter_online);
			}
		} else {
			if (selection.hasSelectedChannels()
					&& selection.getSelectedChannels().contains(getChannel(position))) {
				holder.statusIcon
						.setImageResource(R.drawable.device_btn_collect_channel_list);
			} else {
				holder.statusIcon
						.setImageResource(R.drawable.devicelist_icon_channel);
			}
			// Offline cells never touch the file system.
			holder.thumbnail.setImageResource(R.drawable.dev_adapter_offline);
		}

		holder.nameView.setText(channel.getDevicename());

		// In SINGLE mode the checkbox is hidden; in other modes it is redrawn from isActive on
		// each bind, so recycled cells show no stale ticks.
		if (selection.getSelectMode() == ChoiceMode.SINGLE) {
			holder.checkBox.setVisibility(View.GONE);
		} else {
			holder.checkBox.setVisibility(View.VISIBLE);
			holder.checkBox.setChecked(getChannel(position).isActive());
		}

		return contentView;
	}

	/**
	 * Builds decode options with the given inSampleSize and inPurgeable set.
	 */
	private BitmapFactory.Options createOptions(int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;
		options.inSampleSize = sampleSize;
		return options;
	}

	static class GridViewHolder {
		ImageView thumbnail;
		CheckBox checkBox;
		ImageView statusIcon;
		TextView nameView;
	}
}
