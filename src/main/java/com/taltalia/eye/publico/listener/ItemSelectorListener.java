/*
 * One-method callback reporting the current multi-selection each time it changes.
 */
package com.taltalia.eye.publico.listener;

/**
 * 多选数量变化监听：count 为已选数量，selected 为已选路径列表
 */
public interface ItemSelectorListener {

    void onSelectionChanged(int count, Object selected);
}
