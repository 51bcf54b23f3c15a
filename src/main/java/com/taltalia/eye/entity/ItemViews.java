/*
 * Pairs a RelativeLayout container with its ImageView icon, kept privately with no accessors.
 */
package com.taltalia.eye.entity;

import android.widget.ImageView;
import android.widget.RelativeLayout;

public class ItemViews {
    private RelativeLayout container;
    private ImageView icon;

    public ItemViews(RelativeLayout container, ImageView icon) {
        super();
        this.container = container;
        this.icon = icon;
    }

}
