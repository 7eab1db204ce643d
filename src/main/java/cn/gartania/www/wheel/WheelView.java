/*
 * Item views come from the adapter into a LinearLayout that is never attached to a window;
 * buildItems fills it around currentItem, layoutItems measures it, and onDraw shifts the canvas so
 * the current row sits in the centre band. Touches go to a GestureDetector: drags feed doScroll
 * directly, flings drive a Scroller stepped by a posted Runnable, and justify snaps to the nearest
 * row when movement ends. currentItem plus scrollingOffset give the position, and itemsDirty marks
 * when the rows must be rebuilt.
 */
package cn.gartania.www.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择控件：显示当前项及其上下几项，拖动或甩动可换到别的项
 */
public class WheelView extends View {
	// 没有量出项高时使用的默认高度 (dp)
	private static final int DEFAULT_ITEM_HEIGHT = 36;
	// 甩动动画的间隔 (ms)
	private static final int FRAME_DELAY = 16;

	private WheelViewAdapter viewAdapter;
	/**
	 * Index of the row in the centre band, kept within 0..count-1 by setCurrentItem and
	 * resetItems.
	 */
	private int currentItem = 0;
	// 可见项数 (奇数)
	private int visibleItems = 3;
	// 拖动中的偏移，正数表示向下
	private int scrollingOffset = 0;
	/**
	 * Makes each gesture report one start and one finish to the scroll listeners.
	 */
	private boolean isScrolling = false;

	// 不挂在窗口上的项布局，由本控件绘制
	private LinearLayout itemsLayout;
	private boolean itemsDirty = true;
	// 项布局中第一行的索引及建布局时的项数，用来分出空项
	private int itemsFirst;
	private int itemsCount;

	private GestureDetector gestureDetector;
	private Scroller scroller;
	/**
	 * Scroller position at the previous fling frame; flingStep scrolls by the difference.
	 */
	private int lastScrollY;

	private Paint centerPaint = new Paint();

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/**
	 * Any adapter data change clamps currentItem and marks the rows for rebuilding.
	 */
	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetItems();
		}

		@Override
		public void onInvalidated() {
			resetItems();
		}
	};

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press enabled, GestureDetector stops sending scrolls once a finger rests in
		// place; disabling it keeps slow drags working.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
		centerPaint.setColor(0x3300A0E9);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		// The old adapter is unregistered so its data changes no longer reset this wheel.
		if (this.viewAdapter != null) {
			this.viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		this.viewAdapter = viewAdapter;
		if (viewAdapter != null) {
			viewAdapter.registerDataSetObserver(dataObserver);
		}
		// 旧布局中的项属于旧适配器，不再复用
		itemsLayout = null;
		resetItems();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，超出范围时取最近的一项
	 */
	public void setCurrentItem(int index) {
		// With no adapter or no items the call does nothing, not even clearing the offset.
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0) {
			return;
		}
		// With 5 items, index 9 becomes 4 and -2 becomes 0.
		index = Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1));
		scrollingOffset = 0;
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// The row window is centred on currentItem, so a new index needs new rows.
			itemsDirty = true;
			// Listeners get only the old and new index, even when one call jumps several rows.
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private boolean hasItems() {
		return viewAdapter != null && viewAdapter.getItemsCount() > 0;
	}

	private void resetItems() {
		// Clamps after the adapter shrinks: current 7 with 5 items becomes 4, and with no items 0;
		// changing listeners are not told.
		if (viewAdapter != null && currentItem >= viewAdapter.getItemsCount()) {
			currentItem = Math.max(0, viewAdapter.getItemsCount() - 1);
		}
		scrollingOffset = 0;
		itemsDirty = true;
		requestLayout();
		invalidate();
	}

	/**
	 * 重建项布局：当前项上下各 visibleItems / 2 + 1 项，范围外为空项
	 */
	private void buildItems() {
		List<View> items = new ArrayList<View>();
		List<View> empties = new ArrayList<View>();
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
			itemsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		} else {
			// Old children are sorted by the index they held under the previous itemsFirst and
			// itemsCount, so real rows and empty rows go back to matching pools.
			for (int i = 0; i < itemsLayout.getChildCount(); i++) {
				int index = itemsFirst + i;
				(index >= 0 && index < itemsCount ? items : empties).add(itemsLayout.getChildAt(i));
			}
			itemsLayout.removeAllViews();
		}
		// 空项与普通项分开复用
		itemsCount = viewAdapter.getItemsCount();
		// With visibleItems 3 and currentItem 0 this is -2, and the loop runs from -2 to 2: five
		// rows, the top two empty.
		itemsFirst = currentItem - visibleItems / 2 - 1;
		// One extra row beyond the visible ones at each end lets a row that is partly scrolled
		// into view be drawn.
		for (int i = itemsFirst; i <= currentItem + visibleItems / 2 + 1; i++) {
			View view;
			if (i >= 0 && i < itemsCount) {
				// Needs a non-null adapter; buildItems is reached only from onMeasure and onDraw
				// after hasItems is true.
				view = viewAdapter.getItem(i, items.isEmpty() ? null : items.remove(0), itemsLayout);
			} else {
				view = viewAdapter.getEmptyItem(empties.isEmpty() ? null : empties.remove(0), itemsLayout);
			}
			itemsLayout.addView(view);
		}
		itemsDirty = false;
	}

	private void layoutItems(int widthSpec) {
		if (itemsDirty || itemsLayout == null) {
			buildItems();
		}
		// An unspecified height lets each row take its natural height; the layout sits at the
		// origin, and onDraw moves the canvas instead.
		itemsLayout.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemsLayout.layout(0, 0, itemsLayout.getMeasuredWidth(), itemsLayout.getMeasuredHeight());
	}

	private int getItemHeight() {
		if (itemsLayout != null && itemsLayout.getChildCount() > 0) {
			// The first child may be an empty row, so empty rows must measure like real ones.
			int h = itemsLayout.getChildAt(0).getMeasuredHeight();
			if (h > 0) {
				return h;
			}
		}
		// Fallbacks before rows are measured: 150 px of content over 3 items gives 50 px; below
		// that, 36 dp, which is 72 px at density 2. The divisions in onDraw and doScroll rely on
		// this height being positive.
		int content = getHeight() - getPaddingTop() - getPaddingBottom();
		if (content >= visibleItems) {
			return content / visibleItems;
		}
		return (int) (DEFAULT_ITEM_HEIGHT * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getPaddingLeft() + getPaddingRight();
		if (hasItems()) {
			// A MATCH_PARENT child spec: under an exact 300 px width with 20 px padding, rows are
			// measured at exactly 280 px.
			layoutItems(ViewGroup.getChildMeasureSpec(widthMeasureSpec, width, ViewGroup.LayoutParams.MATCH_PARENT));
			width += itemsLayout.getMeasuredWidth();
		}
		// Room for visibleItems rows, so 3 rows of 48 px ask for 144 px plus padding; resolveSize
		// then applies the parent's limits.
		int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!hasItems()) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Rows are laid out again when dirty or when the width differs from the one last measured.
		if (itemsDirty || itemsLayout == null || itemsLayout.getMeasuredWidth() != width) {
			layoutItems(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
		}
		int itemHeight = getItemHeight();
		// 控件比可见项高时多显示几项
		int need = (height / itemHeight) | 1;
		// need is forced odd by "| 1" so one row stays centred: 200 px at 48 px per row gives 4,
		// then 5. visibleItems only ever grows here.
		if (need > visibleItems) {
			visibleItems = need;
			layoutItems(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY));
		}

		// Top of the centre band: with 144 px of content and 48 px rows it lies 48 px below the
		// top padding.
		int centerTop = getPaddingTop() + (height - itemHeight) / 2;
		canvas.save();
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getPaddingLeft() + width, getPaddingTop() + height);
		// 中间一行为当前项
		canvas.drawRect(getPaddingLeft(), centerTop, getPaddingLeft() + width, centerTop + itemHeight, centerPaint);
		// currentItem is child visibleItems / 2 + 1 of the layout, because itemsFirst starts that
		// far above it, so shifting up by that many rows puts it in the band (2 rows, 96 px, for 3
		// visible 48 px rows); a positive scrollingOffset moves everything down.
		canvas.translate(getPaddingLeft(), centerTop - (visibleItems / 2 + 1) * itemHeight + scrollingOffset);
		itemsLayout.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || !hasItems()) {
			// Events are consumed even when the wheel is disabled or empty, so views behind it
			// never receive them.
			return true;
		}
		// Fed first so onFling can start the scroller before the up event is checked below.
		gestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// While a fling is running, flingStep justifies when it ends instead.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// 按下时停止甩动
			scroller.forceFinished(true);
			// Also cancels any posted frame, so an earlier fling cannot move the wheel after the
			// finger lands.
			removeCallbacks(flingStep);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the old position minus the new one, so it is negated to make downward
			// drags positive, like scrollingOffset.
			doScroll(Math.round(-distanceY));
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			// Bounds the fling to one full list height either way, ±480 px for 10 rows of 48 px;
			// doScroll stops it sooner at an end.
			int max = viewAdapter.getItemsCount() * getItemHeight();
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -max, max);
			postDelayed(flingStep, FRAME_DELAY);
			return true;
		}
	};

	private Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				int y = scroller.getCurrY();
				// computeScrollOffset advances the scroller to the current time, and only the
				// change since the last frame is scrolled.
				doScroll(y - lastScrollY);
				lastScrollY = y;
			}
			if (scroller.isFinished()) {
				// Snaps and reports the end of scrolling once the fling is over, including when
				// doScroll cut it short at an end.
				justify();
			} else {
				postDelayed(this, FRAME_DELAY);
			}
		}
	};

	/**
	 * 按偏移移动，满一项高即换当前项，两端不能越过
	 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so the remainder keeps the offset's sign: with
		// 48 px rows at item 5, an offset of 100 gives item 3 with 4 px left, and -100 gives item
		// 7 with -4 px.
		int pos = currentItem - scrollingOffset / itemHeight;
		int offset = scrollingOffset % itemHeight;
		// Pulling down past the first item, or up past the last, pins the wheel there with no
		// offset and stops any fling.
		if (pos <= 0 && offset >= 0 || pos < 0) {
			pos = 0;
			offset = 0;
			scroller.forceFinished(true);
		} else if (pos >= count - 1 && offset <= 0 || pos > count - 1) {
			pos = count - 1;
			offset = 0;
			scroller.forceFinished(true);
		}
		setCurrentItem(pos);
		// Stored after setCurrentItem, because that call clears scrollingOffset.
		scrollingOffset = offset;
		invalidate();
	}

	/**
	 * 停在最近的一项上
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		// More than half a row away snaps to the neighbour: with 48 px rows an offset of 30
		// scrolls 18 more and lands on the item above, while an offset of 20 is dropped and the
		// item stays.
		if (scrollingOffset > itemHeight / 2) {
			doScroll(itemHeight - scrollingOffset);
		} else if (scrollingOffset < -itemHeight / 2) {
			doScroll(-itemHeight - scrollingOffset);
		}
		scrollingOffset = 0;
		invalidate();
		finishScrolling();
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the gesture while the wheel moves.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingStarted(this);
			}
		}
	}

	private void finishScrolling() {
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener listener : scrollingListeners) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
