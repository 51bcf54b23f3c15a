/*
 * Checkable entry that links a DeviceInfo owner to the ExpandableGroups it appears in and to a
 * DeviceSelectListener. Checking asks the listener through onSelect, which can refuse. It then
 * moves each group's expanded count, so a group reads as expanded once all its items are checked.
 * The listener must be set for any group update to happen.
 */
package com.taltalia.eye.entity;

import com.qing.mvpart.util.LogUtil;
import com.taltalia.eye.publico.listener.DeviceSelectListener;

import java.util.ArrayList;
import java.util.List;

public class SelectableItem {

    private boolean checked = false;
    /**
     * addGroup keeps one entry per group; ExpandableGroup does not override equals, so duplicates
     * are found by identity.
     */
    private List<ExpandableGroup> groups = new ArrayList<>();
    private DeviceInfo owner;

    private DeviceSelectListener listener;

    public SelectableItem() {

    }

    public SelectableItem(DeviceInfo owner) {
        this();
        this.owner = owner;
    }

    public boolean isChecked() {
        return checked;
    }

    public void addGroup(ExpandableGroup group) {
        if (!groups.contains(group)) {
            groups.add(group);
        }
    }

    public void setChecked(boolean checked, boolean updateGroups) {
        // Does nothing if the state is unchanged. With no listener, only the flag changes; groups
        // are touched only when updateGroups is true.
        if (this.checked != checked) {
            this.checked = checked;
            if (listener == null) {
                return;
            }
            if (updateGroups) {
                notifyGroups(checked);
            }
        }
    }

    public void toggle() {
        checked = !checked;
        if (listener == null) {
            return;
        }
        notifyGroups(checked);
    }

    /**
     * Requires a listener. Example: checking when onSelect returns false resets checked to false
     * and leaves every group untouched, while true raises each group's count by one. Unchecking
     * calls onDeselect and lowers every group's count.
     */
    public void notifyGroups(boolean checked) {
        boolean result = false;
        if (checked) {
            result = listener.onSelect(owner);
        } else {
            listener.onDeselect(owner);
        }
        if (!result) {
            this.checked = false;
        }
        for (ExpandableGroup parent : groups) {
            if (parent != null) {
                if (checked) {
                    if (result) parent.expand();
                } else {
                    parent.collapse();
                }
            } else {
                LogUtil.warn("parent == null");
            }
        }
    }

    public boolean isActive() {
        return this.checked;
    }

    public DeviceInfo getOwner() {
        return owner;
    }

    public void setListener(DeviceSelectListener listener) {
        this.listener = listener;
    }

}
