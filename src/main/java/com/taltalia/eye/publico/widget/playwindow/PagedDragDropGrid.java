/*
 * Hosts one DragDropGrid inside a horizontal scroll view and moves between pages by scrolling to
 * multiples of its own measured width. Each constructor reads the XML background when attrs are
 * given, creates the grid, and sets up a tap detector whose confirmed single taps call the
 * hide/show listener. The adapter, listeners and gesture detector are kept here so setAdapter,
 * rebuildGridWithScroll and resetGrid can wire a freshly created grid with them. Layout sizes the
 * grid by compat mode, stores a computed top offset in AppState2.currentDeviceIndex, and runs any
 * deferred page scroll. Drag scrolling happens only when scrollable is set; handleFling and the
 * page methods change pages by scrolling in code.
 */
package com.taltalia.eye.publico.widget.playwindow;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.golite.eye.R;
import com.qing.mvpart.util.DensityUtil;
import com.qing.mvpart.util.DeviceUtil;
import com.taltalia.eye.publico.config.AppState2;
import com.taltalia.eye.publico.listener.HideOrShowListener;
import com.taltalia.eye.publico.util.DateUtil;

public class PagedDragDropGrid extends HorizontalScrollView implements TouchInterceptController {
	
	/**
	 * Zero-based page index, changed by scrollToPage or, without scrolling, by
	 * setCurrentPageDeferred.
	 */
	private int currentPage = 0;
	private PlayCellAdapter adapter;
	private DragDropGrid grid;
	private PageChangeListener pageChangeListener;
	private ItemClickListener itemClickListener;
	private GestureDetector gestureDetector;
	private DragDropGrid.GestureListener gestureListener;

	public DragDropGrid getGrid() {
		return grid;
	}

	/**
	 * Fed from dispatchTouchEvent, before interception or children see the event, so taps anywhere
	 * over the view are detected.
	 */
	private GestureDetector tapDetector;
	
	private HideOrShowListener hideOrShowListener;
	
	private void initTapDetector(){
		tapDetector=new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
		
			// Fires only once a tap is known not to start a double tap; hideOrShowListener must be
			// set before the first such tap.
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				//传入是否为兼容模式
				hideOrShowListener.onHideOrShow(DeviceUtil.isCompatMode(getContext()));
				return super.onSingleTapConfirmed(e);
			}
		});
	}
	
	public void setHideOrShowListener(HideOrShowListener hideOrShowListener) {
		this.hideOrShowListener = hideOrShowListener;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector only observes, so the event still goes through normal dispatch and is not
		// consumed here.
		if(tapDetector!=null){
			tapDetector.onTouchEvent(ev);
		}
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * backgroundRes must be read before the grid is created. It is 0 (no background) when the XML
	 * has no android:background resource, and in constructors without attrs.
	 */
	private void createGrid(){
		grid = new DragDropGrid(getContext());
		grid.setBackgroundResource(backgroundRes);
		// Callers that rebuild remove all views first, because a HorizontalScrollView accepts only
		// one direct child.
		addView(grid);
	}
	
	public View getGridChild(int index){
		return grid.getChildAt(index);
	}
	
	public int getCellIndex(int row, int col){
		return grid.getItemIndex(row, col);
	}
	
	private void readBackgroundRes(AttributeSet attrs){
		// Only a resource reference yields an id; any other value falls back to 0.
		backgroundRes = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "background", 0);
	}
	
	private int backgroundRes;
	
	public PagedDragDropGrid(Context context) { 
		super(context);
		hideScrollBars();
		createGrid();
		initTapDetector();
	}
	
	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		// backgroundRes is read before createGrid, which applies it to the new grid.
		readBackgroundRes(attrs);
		hideScrollBars();
		createGrid();
		initTapDetector();
	}
	
	/**
	 * The adapter is only stored here; the grid gets it later through setAdapter or a rebuild.
	 */
	public PagedDragDropGrid(Context context, PlayCellAdapter adapter) { //包含适配器的构造函数
		super(context);
		this.adapter = adapter;
		hideScrollBars();
		createGrid();
		initTapDetector();
	}
	
	public PagedDragDropGrid(Context context, AttributeSet attrs, PlayCellAdapter adapter) {
		super(context, attrs);
		readBackgroundRes(attrs);
		this.adapter = adapter;
		hideScrollBars();
		createGrid();
		initTapDetector();
	}

	public PagedDragDropGrid(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		readBackgroundRes(attrs);
		hideScrollBars();
		createGrid();
		initTapDetector();
	}
	
	public PagedDragDropGrid(Context context, AttributeSet attrs, int defStyle, PlayCellAdapter adapter) {
		super(context, attrs, defStyle);
		readBackgroundRes(attrs);
		this.adapter = adapter;
		hideScrollBars();
		createGrid();
		initTapDetector();
	}
	
	public int[] getWindowLocation(){
		// Returns {0, 0} when there is no grid, otherwise the grid's top-left corner in window
		// coordinates.
		int[] pos = new int[] {0, 0};
		if (grid == null)
			return pos;

		grid.getLocationInWindow(pos);
		return pos;
	}
	
	public void hideScrollBars(){
		// Sets the inside-overlay scroll bar style; it does not switch scroll bars off.
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	}
	
	public void setOnPageChangedListener(PageChangeListener listener) {
		this.pageChangeListener = listener;
	}
	
	public void setOnItemClickListener(ItemClickListener listener) {
		// Kept so that a rebuilt grid can be given the same listener.
		itemClickListener = listener;
		grid.setOnItemClickListener(listener);
	}
	public void setGestureScanner(GestureDetector gestureDetector){
		this.gestureDetector=gestureDetector;
		grid.setGestureScanner(gestureDetector);
	}
	public void setIsPopDeleteView(boolean isPopDeleteView) {
		grid.setIsPopDeleteView(isPopDeleteView);
	}
	
	public void setOnGestureDetectorListener(DragDropGrid.GestureListener gestureListener){
		this.gestureListener=gestureListener;
		grid.setOnGestureDetectorListener(gestureListener);
	}
	
	private boolean scrollable;
	
	public void setScrollAble(boolean scrollable){
		this.scrollable = scrollable;
	}
	
	/**
	 * Wires the adapter, this container and the stored click listener into the current grid;
	 * setAdapterOnly stores the adapter for the next rebuild and for hasNextPage without touching
	 * the grid.
	 */
	public void setAdapter(PlayCellAdapter adapter) {
		this.adapter = adapter;
		grid.setAdapter(adapter);
		grid.setContainer(this);
		grid.setOnItemClickListener(itemClickListener);
	}

	public void setAdapterOnly(PlayCellAdapter adapter) {
		this.adapter = adapter;
	}
	/**
	 * 移除再加载布局，滑动和非滑动转换时使用
	 */
	public void rebuildGridWithScroll(boolean scrollable){
		// The old grid and its state are dropped; the new one is given every stored listener, so
		// listeners set earlier survive the rebuild.
		removeAllViews();
		createGrid();
		setScrollAble(scrollable);
		// This view's drag scrolling and the grid's own flag are set to the same value.
		grid.setScrollAble(scrollable);
		grid.setAdapter(adapter);
		grid.setContainer(this);
		grid.setOnItemClickListener(itemClickListener);
		grid.setOnGestureDetectorListener(gestureListener);
		grid.setGestureScanner(gestureDetector);
	}

	/**
	 * 重启布局
	 */
	public void resetGrid(){
		removeAllViews();
		createGrid();
		// This turns drag scrolling off for this view but leaves the new grid's own scroll flag
		// unset.
		setScrollAble(false);
		grid.setAdapter(adapter);
		grid.setContainer(this);
		grid.setOnItemClickListener(itemClickListener);
		grid.setOnGestureDetectorListener(gestureListener);
		grid.setGestureScanner(gestureDetector);
	}


	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		super.onInterceptTouchEvent(ev);
		// The gesture detector sees every event that passes through interception, including events
		// that go on to children.
		if(gestureDetector!=null){
			gestureDetector.onTouchEvent(ev);
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Refusing the event stops drag scrolling, so pages then change only through scrollToPage.
		if (scrollable)
			return super.onTouchEvent(ev);
		else
			return false;
	}


	public void scrollToPage(int page, boolean animate) {
		// Each page is one measured width; for example width 1080 and page 2 give x = 2160. Before
		// measurement the width is 0 and every page maps to x = 0.
		int x = getMeasuredWidth() * page;
		// onPageSelected fires on every call, even for the current page; onPageChanged fires only
		// when the index differs and receives the old index before it is overwritten.
		if (pageChangeListener != null)
			pageChangeListener.onPageSelected(page);
		if (animate)
			smoothScrollTo(x, 0);
		else
			scrollTo(x, 0);

		if (this.currentPage != page) {
			if (pageChangeListener != null)
				pageChangeListener.onPageChanged(this, page, currentPage);
			this.currentPage = page;
		}
		
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
	}

	/**
	 * The bound is checked on the target, so on page 0 nothing happens.
	 */
	public void showPrevPage() {
		int target = currentPage - 1;
		if (hasPrevPage()) {
			scrollToPage(target, true);
			
		}
	}

	public void showNextPage() {
		int target = currentPage + 1;
		if (hasNextPage()) {
			scrollToPage(target, true);
			
		}
	}

	@Override
	public int getCurrentPage() {
		return this.currentPage;
	}

	@Override
	public void allowParentIntercept() {
		requestDisallowInterceptTouchEvent(false);
	}

	@Override
	public void blockParentIntercept() {
		requestDisallowInterceptTouchEvent(true);
	}

	public boolean hasNextPage() {
		// getCount acts as the page count; with 3, next is allowed from pages 0 and 1 only. An
		// adapter must be set first.
		return currentPage + 1 < adapter.getCount();
	}

	public boolean hasPrevPage() {
		return currentPage - 1 >= 0;
	}
	
	//下次布局完成后是否需要滚动到当前页
	public boolean needsScroll = false;
	
	public void setCurrentPageDeferred(int page) {
		// Sets the index without scrolling or notifying listeners; the next unlocked onLayout
		// scrolls there after 100 ms.
		currentPage = page;
		needsScroll = true;
	}
	
	/**
	 * While true, onLayout returns at once, so the grid keeps its last bounds and a pending
	 * deferred scroll waits.
	 */
	public boolean layoutLocked = false;
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		if (layoutLocked)
			return;
		
		int screenWidth = DeviceUtil.getScreenWidth(getContext()); 
		int screenHeight = DeviceUtil.getScreenHeight(getContext());
		
		int titleFrameHeight=(int)getContext().getResources().getDimension(R.dimen.title_height);
		int bottomMenuHeight=(int)getResources().getDimension(R.dimen.bottom_menu_height);
		int layoutHeight=bottom-top;
		
		int standardHeight=0;
		// Starts as a square of screen width; only the non-compat branch makes it the full screen
		// height.
		int gridHeight=screenWidth;//方格高度
		if (DeviceUtil.isCompatMode(getContext())) //判断是否为兼容模式
		{
			standardHeight=screenWidth; //方格高度=窗口宽度
			//兼容模式距离top距离 = 标题栏高度+（ViewGroup布局高度-底部菜单栏高度-播放窗口方格高度）/2+12dp
			standardHeight += titleFrameHeight+(layoutHeight-bottomMenuHeight-gridHeight)/2+DensityUtil.dp2px(getContext(), 12);
			// Example in px: width 1080, title 150, layout 1800, bottom menu 200, 12 dp = 36,
			// status bar 60 give 1080 + 150 + (1800 - 200 - 1080) / 2 + 36 + 60 = 1586.
			standardHeight+=DateUtil.getStatusBarHeight(getContext());
		} else {
			standardHeight=screenHeight; //非兼容模式方格高度占满全屏
			gridHeight=screenHeight;
		}
		AppState2.currentDeviceIndex=standardHeight; //计算出距离top放置的高度，作为AppState2.currentDeviceIndex
		
		// The grid keeps its own measured width, while its height is set to gridHeight regardless
		// of the bounds passed in.
		int deviceWidth = grid.getMeasuredWidth();
		grid.layout(0, 0, deviceWidth,gridHeight); //为子视图DragDropGrid布局
		
		if (needsScroll)
		{
			// Cleared first so later layout passes do not queue repeated scrolls.
			needsScroll = false;
			scrollToCurrentPageDelayed();
		}
		
	}

	public void scrollToCurrentPageDelayed() {
		// The Handler posts to the calling thread's looper, so the scroll runs after this layout
		// pass has returned.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// currentPage is read when this runs; the index is unchanged, so only
				// onPageSelected fires, not onPageChanged.
				scrollToPage(currentPage, false);
			}
		}, 100);

	}
	
	/**
	 * Handles a fling gesture.
	 * 
	 * @param velocityX
	 *            Fling velocity in pixel per second on the X-axis. A negative
	 *            value shows the next page, a positive one the previous page.
	 * 
	 * @return True if the fling gesture is handled and consumed, false
	 *         otherwise.
	 */
	public boolean handleFling(float velocityX) {
		// The 500 px/s threshold works both ways: -800 shows the next page, 300 is not handled. A
		// handled fling returns true even when no page lies that way.
		if (velocityX < -500) {
			showNextPage();
			return true;
		}

		if (velocityX > 500) {
			showPrevPage();
			return true;
		}

		return false;
	}
}
