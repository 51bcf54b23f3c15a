/*
 * Playback screen container that looks up its children once inflated and shows or hides three of
 * them as a group: the menu, the time scale shaft and its adjust button. It registers itself with
 * the window grid, so the grid's hide-or-show callbacks toggle those three views.
 */
package com.taltalia.eye.publico.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.golite.eye.R;
import com.taltalia.eye.publico.listener.HideOrShowListener;
import com.taltalia.eye.publico.widget.playwindow.PagedDragDropGrid;
import com.taltalia.eye.publico.widget.timescaleshaft.TimeScaleShaft;

public class PlayBackLayout extends RelativeLayout implements HideOrShowListener {
	private ViewGroup menuContainer;
	private TimeScaleShaft scaleShaft;
	private Button scaleAdjustButton;
	private PagedDragDropGrid windowGrid;
	private View navigationBar;


	/**
	 * Starts true, so the first non-animated callback hides the views and the next one shows them
	 * again.
	 */
	private boolean visible = true;

	public PlayBackLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PlayBackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayBackLayout(Context context) {
		super(context);
	}

	@Override
	public void onHideOrShow(boolean animate) {
		// Only the non-animated callback toggles; when animate is true nothing changes here.
		if (!animate) {
			visible=!visible;
			int visibility;
			// GONE rather than INVISIBLE, so the hidden views give up their layout space.
			if (visible) visibility=View.VISIBLE;
			else visibility=View.GONE;
			menuContainer.setVisibility(visibility);
			scaleShaft.setVisibility(visibility);
			scaleAdjustButton.setVisibility(visibility);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// If the grid id is not found, setHideOrShowListener throws NullPointerException. If a
		// menu id is not found, onHideOrShow throws later.
		menuContainer=findViewById(R.id.menu_layout_container);
		scaleShaft=findViewById(R.id.scalePanel);
		scaleAdjustButton=findViewById(R.id.scaleAdjustBtn);
		windowGrid= findViewById(R.id.gv_windows);
		windowGrid.setHideOrShowListener(this);
		navigationBar=findViewById(R.id.playback_layout_navigation_bar);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
}
