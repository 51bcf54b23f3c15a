/*
 * Feeds an expandable list with device groups as group rows and their channels as children.
 * Channels appear either as one row each or as a single grid row per group. Check state lives in
 * the SelectableItem channels and in each group's expanded flag: the listeners toggle those
 * objects and call notifyDataSetChanged, and getGroupView works out the group checkbox again from
 * the counts on every draw. setDeviceGroups must be called before the list asks for counts, and
 * setSelection supplies the channels that get the collect icon. In single-choice mode checkboxes
 * are hidden, and a grid tap returns the picked device to the hosting Activity.
 */
package com.taltalia.eye.device.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.golite.eye.R;
import com.qing.mvpart.util.DensityUtil;
import com.taltalia.eye.entity.DeviceInfo;
import com.taltalia.eye.entity.ExpandableGroup;
import com.taltalia.eye.entity.SelectableItem;
import com.taltalia.eye.entity.PlayNode;
import com.taltalia.eye.publico.constant.ChoiceMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表的适配器
 */
@SuppressLint("InflateParams")
public class DeviceChannelAdapter extends BaseExpandableListAdapter {

	/**
	 * Width in pixels of the left padding for group rows. Child rows add itemIndent to it.
	 */
	private Context context;

	private int indent; // 左边距

	/**
	 * Public, so a caller may change it, but the change shows only on newly inflated channel rows,
	 * because padding is set only when a row is made.
	 */
	public int itemIndent;

	/**
	 * Not copied: the adapter reads the caller's list directly, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	private List<ExpandableGroup> deviceGroups;

	/**
	 * Checked with contains, so a match depends on SelectableItem equality, and null means no
	 * channel gets a collect icon.
	 */
	private List<SelectableItem> selectedChannels = null;

	private List<ExpandableGroup> selectedDevices= null;

	/**
	 * 0 shows one child row per channel. Any other value shows a single child row per group that
	 * holds a channel grid. It is changed only through setListMode.
	 */
	private int listMode = 0;

	private LayoutInflater inflater;

	/**
	 * SINGLE hides every checkbox and makes a grid tap close the screen, while any other mode
	 * shows checkboxes and only toggles.
	 */
	private ChoiceMode selectMode;

	/**
	 * When this is 0, checking a whole group skips channels whose owner has channelType 4. Any
	 * other value checks them as well.
	 */
	private int singleChannelMode = 0;

	public DeviceChannelAdapter(final Context context,
                              final int indent, ChoiceMode selectMode,int singleChannelMode) {
		this.context = context;
		this.indent = indent;
		this.selectMode = selectMode;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// itemIndent is 30dp converted to pixels. For example, at density 2 with indent 20, a
		// channel row starts 20 + 60 = 80px from the left.
		itemIndent = DensityUtil.dp2px(context, 30.0F);
		this.singleChannelMode = singleChannelMode;
	}

	/**
	 * Returns the very list given to setSelection, which may be null.
	 */
	public List<SelectableItem> getSelectedChannels() {
		return selectedChannels;
	}

	public ChoiceMode getSelectMode() {
		return selectMode;
	}

	/**
	 * Changes the mode without redrawing; setListMode is the public path that also notifies.
	 */
	private void setMode(final int mode) {
		listMode = mode;
	}

	public void setDeviceGroups(List<ExpandableGroup> groups) {
		deviceGroups = groups;
	}

	/**
	 * Either list may be null, and nothing is redrawn here, so the caller must notify before the
	 * icons change.
	 */
	public void setSelection(List<SelectableItem> channels, List<ExpandableGroup> devices) {
		selectedChannels = channels;
		selectedDevices = devices;
	}

	/**
	 * The layout follows the current listMode, so a view made here must be bound under the same
	 * mode.
	 */
	public View createChildView() {
		if (listMode == 0) {
            return inflater.inflate(R.layout.item_child_device, null);
		} else {
            return inflater.inflate(R.layout.device_explist_item_channel_grid, null);
		}

	}

    public RelativeLayout createGroupView(Context context) {
        return (RelativeLayout) inflater.inflate(R.layout.item_device_group, null);
    }

    /**
     * deviceGroups must be set before the list is shown. Out-of-range positions throw.
     */
    public SelectableItem getChannel(int groupPosition, int childPosition) {
		return deviceGroups.get(groupPosition).getItem(childPosition);
	}

	@Override
	public long getChildId(final int groupPosition, final int childPosition) {
		// Position-based, like getGroupId; see hasStableIds.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition,
                             final int childPosition,
                             final boolean isLastChild,
                             View convertView,
                             final ViewGroup parent) {

        ChildHolder childHolder = null;
        GridHolder gridHolder = null;

        // Grid mode's single row stands for the whole group, which may have no channels.
        final SelectableItem channel = listMode == 0 ? getChannel(groupPosition, childPosition) : null;
        final ExpandableGroup deviceGroup = getDeviceGroup(groupPosition);
		// A fresh view is built for the current mode and its holder is stored as the tag, so later
		// binds skip the findViewById lookups.
		if (convertView == null) {
            convertView = createChildView();
			if (listMode == 0) { // list mode
                childHolder = new ChildHolder();
                childHolder.statusIcon = convertView
						.findViewById(R.id.iv_dev_type_status);
                childHolder.nameText = convertView
						.findViewById(R.id.tv_item_device);
                childHolder.checkBox = convertView
						.findViewById(R.id.cb_item_device);
                // Padding is applied only when the row is created, not on each bind.
                convertView.setPadding(indent + itemIndent, 0, 0, 0);
                convertView.setTag(childHolder);
			} else { // grid mode
                gridHolder = new GridHolder();
                gridHolder.gridChannels = convertView
						.findViewById(R.id.device_gv_channel_grid);
                convertView.setTag(gridHolder);
			}

		} else {
			// After setListMode, a recycled view can carry the other mode's holder. Such a view is
			// replaced, because casting its tag to this mode's holder would throw a
			// ClassCastException.
			if (listMode == 0) { // list mode
				if (convertView.getTag() instanceof ChildHolder) {
					childHolder = (ChildHolder) convertView
							.getTag();
				} else {
                    convertView = createChildView();
                    childHolder = new ChildHolder();
                    childHolder.statusIcon = convertView
							.findViewById(R.id.iv_dev_type_status);
                    childHolder.nameText = convertView
							.findViewById(R.id.tv_item_device);
                    childHolder.checkBox = convertView
							.findViewById(R.id.cb_item_device);
                    convertView.setPadding(indent + itemIndent, 0, 0, 0);
                    convertView.setTag(childHolder);
				}
			} else { // grid mode
				if (convertView.getTag() instanceof GridHolder) {
					gridHolder = (GridHolder) convertView
							.getTag();
				} else {
                    convertView = createChildView();
                    gridHolder = new GridHolder();
                    gridHolder.gridChannels = convertView
							.findViewById(R.id.device_gv_channel_grid);
                    convertView.setTag(gridHolder);
				}
			}

		}

		if (listMode == 0) {

			if (childHolder == null) {
				return convertView;
			}

			// Each channel must have an owner, because the owner's play node is read and written
			// below.
			final DeviceInfo ownerDevice = channel.getOwner();
			// The channel's owner takes the group device's state, so the channel icon matches the
			// group row. Groups without a device keep the owner's own state.
			if (deviceGroup.getDevice() != null) {
				ownerDevice.getPlaynode().node.ucDevState = deviceGroup
						.getDevice().getPlaynode()
						.node.ucDevState;
			}
			// The collect icons are used only when the channel is in selectedChannels. A null or
			// empty selection never matches.
			if (ownerDevice.getPlaynode().isShowOnLine()) {
				if (hasSelectedChannels()
						&& selectedChannels.contains(channel))
					childHolder.statusIcon
							.setImageResource(R.drawable.devicelist_icon_channelcollectonline);
				else
					childHolder.statusIcon
							.setImageResource(R.drawable.devicelist_icon_channelonline);
			} else {
				if (hasSelectedChannels()
						&& selectedChannels.contains(channel))
					childHolder.statusIcon
							.setImageResource(R.drawable.device_btn_collect_channel_list);
				else
					childHolder.statusIcon
							.setImageResource(R.drawable.devicelist_icon_channel);
			}
			// The row's label is the owning device's name.
			childHolder.nameText.setText(channel.getOwner()
					.getDevicename());

			// Single-choice mode shows no checkbox on channel rows.
			if (selectMode == ChoiceMode.SINGLE) {
				childHolder.checkBox.setVisibility(View.GONE);
			} else {
				childHolder.checkBox.setVisibility(View.VISIBLE);
				// The box shows the channel's isActive state, which ChannelCheckListener flips
				// through toggleChannel and a redraw.
				childHolder.checkBox.setChecked(channel.isActive());
                // The listener is rebuilt on every bind because a recycled row may now stand for
                // another position.
                childHolder.checkBox.setOnClickListener(new ChannelCheckListener(
						groupPosition, childPosition));
			}

		} else { // grid mode
			if (gridHolder == null) {
				return convertView;
			}

            // A new grid adapter is built on every bind, so the grid shows the current channel
            // states of this group.
            ChannelGridAdapter gridAdapter = new ChannelGridAdapter(context,
					deviceGroup, this);
            gridHolder.gridChannels.setAdapter(gridAdapter);
            gridHolder.gridChannels
					.setOnItemClickListener((adapterView, view, position, id) -> {
						// In single-choice mode, the picked channel is toggled and the screen
						// closes at once with its owner device. In multi-choice mode, the channel
						// is only toggled and the list redrawn.
						if (selectMode == ChoiceMode.SINGLE) {
							// The channel is toggled first, and then its owner, found again at the
							// same position, is sent back as the chosen device.
							getChannel(groupPosition, position).toggle();
							finishWithDevice(getChannel(
									groupPosition, position)
									.getOwner());
						} else {
							// position is the grid cell index, used as the channel index within
							// this group.
							toggleChannel(position, groupPosition);
						}
					});

		}

		return convertView;
	}

	/**
	 * The result carries a one-element list under "selectedDevices" with result code 201. When the
	 * context is not an Activity, nothing is returned and nothing is closed.
	 */
	private void finishWithDevice(DeviceInfo device) {
		Intent resultIntent =new Intent();
		Bundle extras = new Bundle();
		ArrayList<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
		deviceList.add(device);
		// The list is stored as a Serializable, so it can travel in the bundle only if DeviceInfo
		// is serializable.
		extras.putSerializable("selectedDevices", deviceList);
		resultIntent.putExtras(extras);
		if (context instanceof Activity) {
			((Activity) context).setResult(
					201, resultIntent);
			((Activity) context).finish();
		}
	}

	/**
	 * Returns false for both a null and an empty selection.
	 */
	public boolean hasSelectedChannels() {
		return selectedChannels != null && selectedChannels.size() > 0;
	}

	/**
	 * The arguments are channel first and group second, the reverse of getChannel.
	 */
	public void toggleChannel(final int channelIndex,
			final int deviceIndex) {
		// Looks up by group first, so channelIndex 2 with deviceIndex 0 flips the third channel of
		// the first group.
		SelectableItem channel = getChannel(deviceIndex, channelIndex);
		channel.toggle();
		// Redraws every row, so the group checkbox counts are worked out again as well.
		notifyDataSetChanged();
	}

	@Override
	public int getChildrenCount(final int groupPosition) {
		// Grid mode packs every channel of a group into one child row, hence the count of 1.
		if (listMode == 0) {
			// A group with 5 channels, for example, has 5 child rows in list mode and 1 in grid
			// mode.
			return deviceGroups.get(groupPosition).getItemCount();
		}
		return 1;

	}

	public ExpandableGroup getDeviceGroup(int groupPosition) {
		return deviceGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		// deviceGroups must be set first, or this throws as soon as the list asks for the count.
		return deviceGroups.size();
	}

	@Override
	public long getGroupId(final int groupPosition) {
		return groupPosition;
	}

	/**
	 * Flips the group's expanded flag, then sets every channel's checked state to match the new
	 * value.
	 */
	class GroupCheckListener implements View.OnClickListener {
        private int groupPosition;

        GroupCheckListener(int groupPosition) {
            this.groupPosition = groupPosition;
        }

        @Override
        public void onClick(final View v) {

            // getGroupView resets this flag on each draw, so the flip starts from the state the
            // checkbox last showed.
            deviceGroups.get(groupPosition).toggleExpanded();
            final int childCount = deviceGroups.get(groupPosition)
                    .getItemCount();
            boolean expanded = deviceGroups.get(groupPosition)
                    .isExpanded();
            // For example, checking a 3-channel group in which one owner has CHANNEL_TYPE_ZERO,
            // with singleChannelMode 0, checks 2 channels and leaves the third as it was.
            for (int i = 0; i < childCount; i++) {
                SelectableItem channel = getChannel(
                        groupPosition, i);
                // When checking, channels whose owner has channelType 4 are skipped unless
                // singleChannelMode is non-zero. Unchecking always clears every channel.
                if (expanded && channel.getOwner().channelType == DeviceInfo.CHANNEL_TYPE_ZERO) {
                    if (singleChannelMode == 0) {
                        continue;
                    }
                }
                channel.setChecked(expanded, true);
            }

            // The redraw makes getGroupView work out the box again from the new counts.
            notifyDataSetChanged();

        }

    }

    /**
     * Holds positions rather than the item, so it must be rebuilt whenever a row is rebound, as
     * getChildView does.
     */
    public class ChannelCheckListener implements View.OnClickListener {
        private int groupIndex;

        private int childIndex;

        ChannelCheckListener(final int group, final int child) {
            this.groupIndex = group;
            this.childIndex = child;
        }

        @Override
        public void onClick(final View v) {
            // Passes the child first to match toggleChannel's reversed argument order.
            toggleChannel(childIndex, groupIndex);
        }

    }

    /**
     * Ids are the positions themselves, so an id names the same item only while the lists keep
     * their order.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {

        final ExpandableGroup deviceGroup = getDeviceGroup(groupPosition);
        // Group rows keep no holder, so their views are looked up again on every bind.
        if (convertView == null) {
            convertView = createGroupView(context);
        }
        RelativeLayout rl_listitem = convertView
                .findViewById(R.id.rl_devlist_item);
        // Group rows use indent alone, so channel rows sit itemIndent further to the right.
        rl_listitem.setPadding(indent, 0, 0, 0);

        CheckBox cb_item = convertView
                .findViewById(R.id.cb_item_device);
        TextView tv_item = convertView
                .findViewById(R.id.tv_item_device);
        tv_item.setText(deviceGroup.getTitle());

        ImageView iv_groupIndicator = convertView
                .findViewById(R.id.iv_groupindicator);
        ImageView iv_status = convertView
                .findViewById(R.id.iv_dev_type_status);
        // The arrow follows the list's own expanded state passed in, which is separate from the
        // ExpandableGroup flag used for checking.
        if (isExpanded) {
            iv_groupIndicator.setImageResource(R.drawable.icon_arrowlistdown);
        } else {
            iv_groupIndicator.setImageResource(R.drawable.icon_arrowlistright);
        }

        DeviceInfo device = deviceGroup.getDevice();
        if (device!=null) {
            PlayNode playnode = device.getPlaynode();
            // DVRs and cameras share one icon pair chosen by online state, while other devices get
            // the second pair only when isDirectory is true.
            if (playnode.IsDvr() || playnode.isCamera()) {
                if (playnode.isShowOnLine()) {
                    iv_status
                            .setImageResource(R.drawable.devicelist_icon_devicdvr_on);
                } else {
                    iv_status
                            .setImageResource(R.drawable.devicelist_icon_devicdvr);
                }
            } else {
                if (device.isDirectory()) {
                    if (playnode.isShowOnLine()) {
                        iv_status
                                .setImageResource(R.drawable.devicelist_icon_deviceipc_on);
                    } else {
                        iv_status
                                .setImageResource(R.drawable.devicelist_icon_deviceipc);
                    }

                }
            }
        }else//收藏文件夹
        {
            iv_status
                    .setImageResource(R.drawable.devicelist_icon_collectfile2);
        }
        if (selectMode == ChoiceMode.SINGLE) {
            cb_item.setVisibility(View.GONE);
        } else {
            cb_item.setVisibility(View.VISIBLE);
            // The group checkbox is derived from how many of its channels are expanded. With 4
            // channels, 4 of 4 shows the full box, 2 of 4 the partial box and 0 of 4 the empty
            // box. An empty group, 0 of 0, also gets the empty box.
            final int expandedCount = deviceGroup.getExpandedCount();
            final int itemCount = deviceGroup.getItemCount();
            Drawable topDrawable = null;
            boolean groupExpanded;
            if (expandedCount == itemCount && itemCount != 0) {
                topDrawable = context.getResources().getDrawable(
                        R.drawable.btn_singlebox_all);
                cb_item.setChecked(true);
                groupExpanded = true;
            } else if (expandedCount > 0 && expandedCount < itemCount) {
                topDrawable = context.getResources().getDrawable(
                        R.drawable.btn_singlebox_notall);
                cb_item.setChecked(true);
                groupExpanded = true;
            } else if (expandedCount == 0) {
                topDrawable = context.getResources().getDrawable(
                        R.drawable.btn_singlebox_n);
                cb_item.setChecked(false);
                groupExpanded = false;
            } else {
                // Reached only when expandedCount is above itemCount or negative: no drawable is
                // set and the checked state stays as it was.
                groupExpanded = false;
            }

            // Storing the derived state makes the next GroupCheckListener click invert it. A full
            // or partial group is cleared, and an empty group is checked.
            deviceGroup.setExpanded(groupExpanded);
            // The state image goes on the right of the box and replaces any drawable from an
            // earlier bind, and null removes it.
            cb_item.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    topDrawable, null);
            // A new listener on every bind ties the click to this row's current position.
            cb_item.setOnClickListener(new GroupCheckListener(groupPosition));

        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(final int groupPosition,
			final int childPosition) {
		// Every child row can be selected, so the list's child-click callbacks fire in both modes.
		return true;
	}

	/**
	 * Redraws only on an actual change, so repeated calls with the same mode do nothing.
	 */
	public void setListMode(final int mode) {
		if (listMode != mode) {
			setMode(mode);
			// The redraw is needed because getChildrenCount and the row layout both change with
			// the mode.
			notifyDataSetChanged();
		}
	}

	/**
	 * Takes effect at the next group checkbox click. Nothing is redrawn here.
	 */
	public void setSingleChannelMode(int mode) {
		this.singleChannelMode = mode;
	}

	/**
	 * Caches the three views of a list-mode row, and its type also marks which mode a recycled row
	 * was built for.
	 */
	static class ChildHolder {
        ImageView statusIcon;

        TextView nameText;

        CheckBox checkBox;
    }

    /**
     * The grid-mode counterpart of ChildHolder: a tag of this type marks a row built for grid
     * mode.
     */
    static class GridHolder {
        GridView gridChannels;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns the ExpandableGroup at the position, whereas getGroupId returns the position
        // itself.
        return getDeviceGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // In grid mode the only child is position 0, which maps to the group's first channel and
        // throws for an empty group.
        return getChannel(groupPosition, childPosition);
    }

}
