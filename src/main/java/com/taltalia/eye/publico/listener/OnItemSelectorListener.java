/*
 * Single-choice counterpart to ItemSelectorListener, called once for each picked list item.
 */
package com.taltalia.eye.publico.listener;

/**
 * 列表项选择监听：label 为该项的说明文字，item 为被选中的对象
 */
public interface OnItemSelectorListener {

    void onItemSelected(String label, Object item);
}
