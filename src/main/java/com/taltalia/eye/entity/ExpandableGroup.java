/*
 * Group of SelectableItems for an expandable list, optionally tied to a DeviceInfo and a title.
 * Items are added with addItem. expand and collapse move expandedCount up and down, and expanded
 * is recomputed so it is true only when the count equals the item count. setExpanded and
 * toggleExpanded set the flag directly, and the next expand or collapse overrides it.
 */
package com.taltalia.eye.entity;

import java.util.ArrayList;

public class ExpandableGroup {

    private ArrayList<SelectableItem> items = new ArrayList<>();
    private int expandedCount;

    private boolean expanded;
    private String title;
    private DeviceInfo device;

    public ExpandableGroup() {
        items = new ArrayList<>();
        expanded = false;
    }

    public ExpandableGroup(DeviceInfo device, String title) {
        this();
        this.device = device;
        this.title = title;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void toggleExpanded() {
        expanded = !expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public String getTitle() {
        return title;
    }

    public void expand() {
        // Called from SelectableItem.notifyGroups. The count has no bounds and can drop below
        // zero.
        expandedCount++;
        updateExpanded();
    }

    public void collapse() {
        expandedCount--;
        updateExpanded();
    }

    /**
     * Example: with 3 items, counts 0, 2 or 4 give false and only 3 gives true; an empty group
     * with count 0 counts as expanded.
     */
    private void updateExpanded() {
        if (expandedCount == items.size()) {
            expanded = true;
        } else if (expandedCount > 0 && expandedCount < items.size()) {
            expanded = false;
        } else {
            expanded = false;
        }
    }

    public int getExpandedCount() {
        return expandedCount;
    }

    public void addItem(SelectableItem item) {
        items.add(item);
    }

    public int getItemCount() {
        return items.size();
    }

    public DeviceInfo getDevice() {
        return device;
    }

    public SelectableItem getItem(int index) {
        return items.get(index);
    }
}
