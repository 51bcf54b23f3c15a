/*
 * Feeds a sticky-header list of alarm messages. Each row shows the time, the parent device name,
 * the channel name, and an alarm type text chosen from the numeric event. Rows are grouped under
 * headers by each message's section number, and each header shows that message's YM text. Whether
 * a row looks already selected is read per row from DeviceDbService, keyed by alarm id.
 * removeAlarms and clearAlarms delete both list entries and those stored selections before
 * refreshing. Tapping a row's select icon hands the type text and the message to the
 * OnItemSelectorListener.
 */
package com.taltalia.eye.alarm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.golite.eye.R;
import com.qing.mvpart.util.ClickUtil;
import com.taltalia.eye.entity.AlarmMessage;
import com.taltalia.eye.db.DeviceDbService;
import com.taltalia.eye.publico.model.EditMode;
import com.taltalia.eye.publico.listener.OnItemSelectorListener;
import com.taltalia.eye.publico.widget.stickyListHeaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlarmListAdapter extends BaseAdapter implements
        SectionIndexer,
        StickyListHeadersAdapter {
	private List<AlarmMessage> alarms = new ArrayList<AlarmMessage>();
    private ItemHolder holder;
    private EditMode editMode;
    private LayoutInflater inflater;
    private Context context;
    private SparseArray<Object> selectedCache = new SparseArray<Object>();
    private SparseArray<AlarmMessage> pendingAlarms = new SparseArray<AlarmMessage>();
    private OnItemSelectorListener listener;
    @Override
	public Object getItem(int position) {
		return getAlarm(position);
	}
    public AlarmListAdapter(Context _ctx, List<AlarmMessage> _alarms, EditMode editMode) {
    	this.context = _ctx;
        // The caller's list is kept by reference, and clearAlarms and removeAlarms later modify
        // that same list.
        this.alarms = _alarms;
        this.inflater = LayoutInflater.from(context);
        this.editMode = editMode;
    }
	@Override
	public int getCount() {
		return alarms.size();
	}
	/**
	 * This swaps the list without calling notifyDataSetChanged, so the caller must refresh the
	 * view afterwards.
	 */
	public void setAlarms(List<AlarmMessage> _alarms) {
    	this.alarms = _alarms;
    }
    public void clearSelection() {
    	selectedCache.clear();
    }
	public void setOnItemSelectorListener(OnItemSelectorListener listener) {
		this.listener = listener;
	}
	public AlarmMessage getAlarm(int position) {
		return alarms.get(position);
	}
    @Override
    public View getView(int i, View view, ViewGroup viewgroup) {
    	holder = null;
        // New rows are inflated, and their child lookups are cached in the tag. Recycled rows
        // reuse the cached holder.
        if(view==null) {
            view = inflater.inflate(R.layout.item_alarmlist, viewgroup, false);
            holder = new ItemHolder();
            holder.timeText         = view.findViewById(R.id.tv_time);
            holder.devNameText      = view.findViewById(R.id.tv_devname);
            holder.channelNameText  = view.findViewById(R.id.tv_channelname);
			holder.alarmTypeText    = view.findViewById(R.id.tv_alarmtype);
			holder.selectImage      = view.findViewById(R.id.img_item_alarm_select);
            view.setTag(holder);
        } else {
            holder = (ItemHolder) view.getTag();
        }
		final AlarmMessage alarm = getAlarm(i);
		int alarm_event = alarm.getAlarm_event();
		// Events missing from the chain keep the empty string. For example, event 6 shows a blank
		// type and passes "" to the listener.
		String alarm_type = "";
		if (alarm_event == 2) {
			alarm_type = context.getString(R.string.channel_type3);
		} else if (alarm_event == 3) {
            alarm_type = context.getString(R.string.ALARM_TYPE_VIDEO_BLIND);
        } else if (alarm_event == 4) {
            alarm_type = context.getString(R.string.ALARM_TYPE_VIDEO_LOSS);
        } else if(alarm_event == 10) {
            alarm_type = context.getString(R.string.ALARM_TYPE_VIDEO_CROSS);
        } else if(alarm_event == 11) {
            alarm_type = context.getString(R.string.ALARM_TYPE_VIDEO_AREA);
        } else if (alarm_event == 5) {
            alarm_type = context.getString(R.string.channel_type4);
        } else if (alarm_event == 12) {
            alarm_type = context.getString(R.string.alarm_type_in);
        } else if (alarm_event == 13) {
            alarm_type = context.getString(R.string.alarm_type_out);
        } else if (alarm_event == 14) {
            alarm_type = context.getString(R.string.alarm_type_foget);
        } else if (alarm_event == 15) {
            alarm_type = context.getString(R.string.alarm_type_pickup);
        } else if (alarm_event == 16) {
            alarm_type = context.getString(R.string.alarm_type_move);
        } else if (alarm_event == 17) {
            alarm_type = context.getString(R.string.alarm_type_face);
        } else if (alarm_event == 19) {
            alarm_type = context.getString(R.string.alarm_type_loitering);
        } else if (alarm_event == 20) {
            alarm_type = context.getString(R.string.alarm_type_forbidden_parking);
        } else if (alarm_event == 21) {
            alarm_type = context.getString(R.string.alarm_type_gathering);
        }
		// The final copy lets the click listener below capture the type text.
		final String type = alarm_type;
		// The listener is replaced on every bind, so a recycled row reports the alarm it shows now
		// rather than one it showed before.
		holder.selectImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ClickUtil.isFastClick(v.getId())) {
					return;
				}
				listener.onItemSelected(type, alarm);
			}
		});
        String item_alarm_id = alarm.getAlarm_id();
        // A row counts as selected only when the stored id equals its own alarm id. A null result
        // and a different id both fall to the same color and the _pre icon.
        String select_alarm_id = DeviceDbService.getInstance(context).getAlarmSelect(item_alarm_id);
        int alarmTextColor;
        if(select_alarm_id != null){
            if (select_alarm_id.equals(item_alarm_id)) {
                alarmTextColor = Color.parseColor("#dfdfe1");
                holder.selectImage.setBackgroundResource(R.drawable.ico_alarminfor_select);
            } else {
                alarmTextColor = Color.parseColor("#ff4242");
                holder.selectImage.setBackgroundResource(R.drawable.ico_alarminfor_select_pre);
            }
        } else {
            alarmTextColor = Color.parseColor("#ff4242");
            holder.selectImage.setBackgroundResource(R.drawable.ico_alarminfor_select_pre);
        }
		// All four texts share one color, so the whole row changes together with its selection
		// state.
		holder.timeText.setText(alarm.getTime());
		holder.timeText.setTextColor(alarmTextColor);
		holder.devNameText.setText(alarm.getDev_parent_name());
        holder.devNameText.setTextColor(alarmTextColor);
		holder.channelNameText.setText(alarm.getDev_name());
        holder.channelNameText.setTextColor(alarmTextColor);
		holder.alarmTypeText.setText(alarm_type);
        holder.alarmTypeText.setTextColor(alarmTextColor);
        return view;
	}
	public void clearAlarms() {
		// The list is emptied in place, so the caller's list is emptied too. All stored selections
		// are cleared, not only those for listed alarms.
		alarms.removeAll(alarms);
        DeviceDbService.getInstance(context).clearAlarmSelect();
		notifyDataSetChanged();
	}
    

    public static class ItemHolder{
        private TextView timeText;
        private TextView devNameText;
        private TextView channelNameText;
		private TextView alarmTypeText;
		private ImageView   selectImage;
    }
    static class HeaderHolder{
        TextView headerText;
    }

	/**
	 * Each message removes at most the first list entry with the same time, channel name and
	 * event. Entries are matched on those fields, not on alarm id. For example, if two entries
	 * share all three values, one message removes only the earlier one. The stored selection of
	 * each removed entry is deleted as well.
	 */
	public void removeAlarms(SparseArray<AlarmMessage> messages) {
		AlarmMessage message;
		int size = messages.size();
        for( int i=0; i<size; i++) {
			message = messages.valueAt(i);
			String time = message.getTime();
			String channel = message.getDev_name();
			int alarmtype = message.getAlarm_event();
			for(int j=0;j<alarms.size();j++){
				AlarmMessage alarmMessage = alarms.get(j);
				if(alarmMessage.getTime().equals(time) &&
						alarmMessage.getDev_name().equals(channel) &&
						alarmMessage.getAlarm_event() == alarmtype){
					alarms.remove(alarmMessage);
					DeviceDbService.getInstance(context).removeAlarmSelect(alarmMessage.getAlarm_id());
					break;
				}
			}
		}
		clearSelection();
		// The caller's array is emptied here, so it is ready to collect the next selection.
		messages.clear();
		notifyDataSetChanged();
	}

	@Override
	public Object[] getSections() {
		return null;
	}


	@Override
	public int getSectionForPosition(int position) {
		// Positions at or past the end map to section 0 instead of throwing.
		return position < getCount()
				? getAlarm(position).getSection()
				: 0;
	}


	@Override
	public int getPositionForSection(int section) {
		// Every section maps to position 0.
		return 0;
	}
	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		HeaderHolder holder;
		if (convertView == null) {
			holder = new HeaderHolder();
			convertView = inflater.inflate(R.layout.item_alarm_header, parent, false);
			holder.headerText = convertView.findViewById(R.id.header);
			convertView.setTag(holder);
		} else {
			holder = (HeaderHolder) convertView.getTag();
		}

		// The header text comes from the YM field of the message at this position. Unlike
		// getHeaderId, this does not check the range.
		String headerText = getAlarm(position).YM;
		holder.headerText.setText(headerText);

		return convertView;
	}


	@Override
	public long getHeaderId(int position) {
		// This returns the same section number as getSectionForPosition, so headers and sections
		// group rows the same way.
		return position < getCount()
				? getAlarm(position).getSection()
				: 0;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
}
