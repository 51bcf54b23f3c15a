/*
 * Ordered list of ItemViews that can be appended to and have two positions swapped.
 */
package com.taltalia.eye.entity;

import com.qing.mvpart.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemList {
    private List<ItemViews> items =new ArrayList<ItemViews>();

    public void addItem(ItemViews item) {
        items.add(item);
    }

    public void swapItems(int itema,int itemb) {
        LogUtil.info(new Object[]{"items.size"+items.size()+"itema="+itema+";itemb="+itemb});
        // Indices are not checked here; after the sizes are logged, Collections.swap throws
        // IndexOutOfBoundsException if either lies outside the list.
        Collections.swap(items, itema, itemb);
    }
}
