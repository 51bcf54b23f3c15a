/*
 * Backs a dialog list of text choices in which one row is marked. Each row shows its label, and
 * the right-hand icon appears only on the row whose position equals selectedIndex. Because
 * selectedIndex is public and read on every bind, a caller that changes it must refresh the list
 * for the mark to move.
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

public class ChoiceListAdapter extends BaseAdapter {
	
	private Context context;
	/**
	 * Any value outside 0..count-1, such as -1, leaves every row unmarked.
	 */
	public int selectedIndex;
	private String[] items;
	private int[] values;
	private ChoiceViewHolder holder;

	private class ChoiceViewHolder {
		private TextView label;
		private ImageView icon;
		public ChoiceViewHolder() {

		}
	}

	public ChoiceListAdapter(Context context,
			String[] datas,int selectedIndex) {
		this.context = context;
		this.items = datas;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		
		return getItemText(position);
	}
	
	public String getItemText(int p){
		return this.items[p];
	
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		
		holder = null;

		// Inflating with parent and false applies the parent's layout params without attaching the
		// row.
		if (contentView == null) {
			contentView = LayoutInflater.from(context).inflate(
					R.layout.adddev_dialog_item, parent, false);

			holder = new ChoiceViewHolder();
			holder.label = contentView.findViewById(R.id.tv_left);
			holder.icon = contentView.findViewById(R.id.iv_right);
			contentView.setTag(holder);
		} else {
			holder = (ChoiceViewHolder) contentView.getTag();
		}

		if(items == null){
			holder.label.setText(values[position]+"");
			
		}else{
			holder.label.setText(items[position]);
		}
		
		// The visibility is set in both branches, so a recycled row never keeps an earlier row's
		// icon.
		if (selectedIndex == position)
			holder.icon.setVisibility(View.VISIBLE);
		else
			holder.icon.setVisibility(View.GONE);

		return contentView;
	}

}
