/*
 * Feeds an expandable list of device groups and their channel items. A group row shows a title and
 * an icon chosen from the group's DeviceInfo type and online state. A child row shows its owner's
 * device name and an icon chosen from the PlayNode online and defence flags. All data comes from
 * the ExpandableGroup list passed to setGroupList, and every count and lookup dereferences that
 * list, so it must be set before the list view queries the adapter. The row checkboxes are hidden,
 * but each still carries a listener that toggles a child item or a group's expansion and then
 * refreshes the whole list.
 */
package com.taltalia.eye.alarm.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.ExpandableGroup;
import com.taltalia.eye.entity.PlayNode;
import com.taltalia.eye.entity.SelectableItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows are inflated without a parent (see inflateChildView), which is the case the suppressed lint
 * check reports.
 */
@SuppressLint("InflateParams")
public class DeviceTreeAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * This is computed once in the constructor as 30 dp in pixels, and it is added to groupPadding
     * only for child rows.
     */
    public int indentWidth;
    private int groupPadding = 0;
    private ArrayList<SelectableItem> checkedDevices = null;
    private List<ExpandableGroup> filteredGroups = null;
    private List<ExpandableGroup> groupList;

    public DeviceTreeAdapter(Context context, int groupPadding) {
        this.context = context;
        this.groupPadding = groupPadding;
        // The inflater is taken from the context passed in, and all row views are built from it.
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        indentWidth = DensityUtil.dpToPx(context, 30.0F);
    }

    public void setGroupList(List<ExpandableGroup> mList) {
        this.groupList = mList;
    }

    public RelativeLayout inflateChildView(Context context) {
        // With a null root, no parent applies the layout's root layout params. The cast requires
        // the layout's root element to be a RelativeLayout.
        return (RelativeLayout) inflater.inflate(R.layout.item_alarm_child, null);
    }

    public RelativeLayout inflateGroupView(Context context) {
        return (RelativeLayout) inflater.inflate(R.layout.item_alarm_group, null);
    }

    public SelectableItem getChildItem(int groupPosition, int childPosition) {
        return groupList.get(groupPosition).getItem(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        SelectableItem item = getChildItem(groupPosition, childPosition);
        if (convertView == null) {
            convertView = inflateChildView(context);
        }
        // Padding is reset on every bind, because a recycled view may come from another row. A
        // child's left offset is groupPadding plus indentWidth; for example, 20 plus 60 gives 80
        // px.
        convertView.setPadding(groupPadding + indentWidth, 0, 0, 0);
        CheckBox cb = convertView.findViewById(R.id.cb_item_device);
        TextView tv = convertView.findViewById(R.id.tv_item_device);
        tv.setText(item.getOwner().getDevicename());

        ImageView type_statuse = convertView.findViewById(R.id.iv_dev_type_status);
        DeviceInfo node_deviceInfo = item.getOwner();
        // An online channel shows the alarm icon when defence is set and the plain online icon
        // otherwise. An offline channel shows the collect icon only when checkedDevices contains
        // the item.
        if (node_deviceInfo.getPlaynode().isShowOnLine()) {
            if (node_deviceInfo.getPlaynode().isDefence()) {
                type_statuse.setImageResource(R.drawable.devicelist_icon_channelonlinealarm);
            } else {
                type_statuse.setImageResource(R.drawable.devicelist_icon_channelonline);
            }
        } else {
            // hasCheckedDevices handles the null case, so contains is reached only on a non-empty
            // list.
            if (hasCheckedDevices() && checkedDevices.contains(item)) {
                type_statuse.setImageResource(R.drawable.device_btn_collect_channel_list);
            } else {
                type_statuse.setImageResource(R.drawable.devicelist_icon_channel);
            }
        }

        cb.setChecked(item.isActive());
        // The checkbox is hidden, but its checked state and listener are still refreshed on each
        // bind, so a recycled view matches its current item.
        cb.setVisibility(View.GONE);
        cb.setOnClickListener(new ChildCheckListener(groupPosition, childPosition));
        return convertView;

    }

    public boolean hasCheckedDevices() {
        return (checkedDevices != null) && (checkedDevices.size() > 0);
    }

    /**
     * The positions are captured when the row is bound, and each getChildView call builds a new
     * listener with the current positions.
     */
    class ChildCheckListener implements View.OnClickListener {
        private int groupPosition;
        private int childPosition;

        ChildCheckListener(int groupPosition, int childPosition) {
            this.groupPosition = groupPosition;
            this.childPosition = childPosition;
        }

        @Override
        public void onClick(View v) {
            toggleChildChecked(childPosition, groupPosition);
        }
    }

    /**
     * The parameters are ordered child then group, the reverse of getChildItem. Callers must
     * follow this order.
     */
    public void toggleChildChecked(int childPosition, int groupPosition) {
        getChildItem(groupPosition, childPosition).toggle();
        notifyDataSetChanged();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groupList.get(groupPosition).getItemCount();
    }

    public ExpandableGroup getGroupItem(int groupPosition) {
        return groupList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groupList.size();
    }

    class GroupCheckListener implements View.OnClickListener {
        private int groupPosition;

        GroupCheckListener(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        @Override
        public void onClick(View v) {
            // The group's expansion is toggled first. Every child's checked state is then set to
            // the new expanded value; for example, collapsing a group of three children unchecks
            // all three.
            groupList.get(groupPosition).toggleExpanded();
            int count = groupList.get(groupPosition).getItemCount();
            boolean expand = groupList.get(groupPosition).isExpanded();
            for (int i = 0; i < count; i++) {
                getChildItem(groupPosition, i).setChecked(expand, true);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        ExpandableGroup group = getGroupItem(groupPosition);

        if (convertView == null) {
            convertView = inflateGroupView(context);
        }
        RelativeLayout relative_item = convertView.findViewById(R.id.rl_devlist_item);
        relative_item.setPadding(groupPadding, 0, 0, 0);

        CheckBox cb = convertView.findViewById(R.id.cb_item_device);
        TextView tv = convertView.findViewById(R.id.tv_item_device);
        tv.setText(group.getTitle());
        ImageView groupImageArrow = convertView.findViewById(R.id.iv_groupindicator);
        ImageView type_statuse = convertView.findViewById(R.id.iv_dev_type_status);

        ImageView group_divider = convertView.findViewById(R.id.group_divider);
        // Only the first group hides its divider, so no line appears above the top of the list.
        if (groupPosition == 0) {
            group_divider.setVisibility(View.GONE);
        } else {
            group_divider.setVisibility(View.VISIBLE);
        }
        groupImageArrow.setVisibility(View.GONE);
        DeviceInfo groupDeviceInfo = group.getDevice();
        // A group without a DeviceInfo gets the collect icon. A DVR or camera gets the dvr icons,
        // and a directory gets the ipc icons, each in an online and an offline form.
        if (null != groupDeviceInfo) {
            PlayNode node_deviceInfo = groupDeviceInfo.getPlaynode();
            if (node_deviceInfo.IsDvr() || node_deviceInfo.isCamera()) {
                if (node_deviceInfo.isShowOnLine()) {
                    type_statuse.setImageResource(R.drawable.devicelist_icon_devicdvr_on);
                } else {
                    type_statuse.setImageResource(R.drawable.devicelist_icon_devicdvr);
                }
            } else if (groupDeviceInfo.isDirectory()) {
                if (node_deviceInfo.isShowOnLine()) {
                    type_statuse.setImageResource(R.drawable.devicelist_icon_deviceipc_on);
                } else {
                    type_statuse.setImageResource(R.drawable.devicelist_icon_deviceipc);
                }
            }
        } else {
            type_statuse.setImageResource(R.drawable.devicelist_icon_collectfile2);
        }

        // The group checkbox mirrors the group's expanded flag, not a selection.
        cb.setChecked(group.isExpanded());
        cb.setVisibility(View.GONE);
        cb.setOnClickListener(new GroupCheckListener(groupPosition));
        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return getChildItem(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions, which hasStableIds reports as stable.
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return getGroupItem(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row is selectable, so the list delivers child clicks for all items.
        return true;
    }

}
