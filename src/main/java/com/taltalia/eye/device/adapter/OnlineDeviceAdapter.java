/*
 * Shows a list of OnlineDevice entries as list rows, each with the device's ip, a blank model
 * field and one fixed icon. getView reuses recycled rows through a holder stored in the row's tag,
 * so child lookups happen only when a row is first inflated.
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
import com.taltalia.eye.entity.OnlineDevice;

import java.util.List;

public class OnlineDeviceAdapter extends BaseAdapter {
	private List<OnlineDevice> items;

	private Context context;

	private class ItemViewHolder {
		private TextView ipText;

		private TextView modelText;

		private ImageView iconView;
	}

	public OnlineDeviceAdapter(final List<OnlineDevice> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * Only replaces the list reference; it does not call notifyDataSetChanged.
	 */
	public void setItems(final List<OnlineDevice> items) {
		this.items = items;
	}

	@Override
	public Object getItem(final int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(final int position) {
		// The position doubles as the id, so ids change when items shift.
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
                        final ViewGroup parent) {
		ItemViewHolder holder = null;
		// A null convertView means no recycled row exists, so one is inflated and its holder is
		// attached for reuse.
		if (convertView == null) {
			holder = new ItemViewHolder();
            convertView = LayoutInflater.from(context).inflate(
					R.layout.item_onlinesearchactivity_devlist, null);
            holder.ipText = convertView.findViewById(R.id.tv_ipaddress);
            holder.modelText = convertView.findViewById(R.id.tv_devmodel);
            holder.iconView = convertView.findViewById(R.id.iv_icon);
			convertView.setTag(holder);
		} else {
			holder = (ItemViewHolder) convertView.getTag();
		}
		OnlineDevice devInfo = items.get(position);
		holder.ipText.setText(devInfo.ip);
		
		holder.modelText.setText("");
		// Every row gets this same drawable, whatever the device data.
		holder.iconView.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
		return convertView;
	}
}
