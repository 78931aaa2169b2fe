/*
 * Vertical picker that draws adapter items around a centered current item and turns drags, flings
 * and taps into pixel offsets. Touch events go through a GestureDetector: drags feed doScroll
 * directly, while flings and taps start a Scroller that computeScroll drains into doScroll frame
 * by frame. doScroll folds whole row heights of the offset into currentItem, notifying change
 * listeners, and keeps the remainder as a sub-row offset used only for drawing. When motion ends,
 * justify animates the leftover offset to zero or to a neighbouring row, and finishScrolling
 * clears the offset and tells scroll listeners. setAdapter, setCurrentItem and setInterpolator
 * each stop any scroll first.
 */
package com.lannelix.facecn.timewheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.lannelix.facecn.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 滚轮选择控件：竖直排列适配器的条目，当前条目居中显示，
 * 可拖动、快速滑动，松手后停在某一条目上；循环模式下首尾相接。
 */
public class WheelView extends View {
	/** 可见条目数 */
	private static final int VISIBLE_ITEMS = 5;
	/** 文字大小(sp) */
	private static final int TEXT_SIZE = 20;
	/** 对齐动画时长(ms) */
	private static final int JUSTIFY_DURATION = 400;
	/** 小于该像素数的偏移直接对齐 */
	private static final int MIN_DELTA_FOR_SCROLLING = 1;
	/** 条目文字颜色 */
	private static final int ITEM_TEXT_COLOR = 0xFF555555;
	/** 当前条目文字颜色 */
	private static final int VALUE_TEXT_COLOR = 0xFF111111;
	/** 快速滑动的最大范围 */
	private static final int FLING_RANGE = Integer.MAX_VALUE / 2;

	/**
	 * Null counts as an empty list through getItemsCount.
	 */
	private WheelAdapter adapter = null;
	/**
	 * Index of the centered item, kept within 0..count-1 while items exist; with no items
	 * setCurrentItem stores any non-negative index as given.
	 */
	private int currentItem = 0;
	private boolean isCyclic = false;

	// 绘制
	private TextPaint itemPaint;
	/**
	 * Bold paint for the centered row; its font metrics also fix itemHeight.
	 */
	private TextPaint valuePaint;
	/**
	 * Row height in pixels; every offset, step and snap distance below is measured in it.
	 */
	private int itemHeight;
	private Drawable bgDrawable;
	private Drawable centerDrawable;

	// 滚动
	private int scrollingOffset = 0;
	/**
	 * Fraction of a pixel left over from the last drag step, added to the next one so slow drags
	 * are not lost to truncation.
	 */
	private float scrollRemainder = 0;
	/**
	 * True between the start and end notifications, so each gesture sends onScrollingStarted and
	 * onScrollingFinished once.
	 */
	private boolean isScrollingPerformed = false;
	/**
	 * Set while the Scroller drives the offset through computeScroll; onTouchEvent skips its own
	 * snap while it is set.
	 */
	private boolean isAnimating = false;
	/**
	 * Marks the running animation as a snap rather than a fling; computeScroll uses it to choose
	 * between justify and finishScrolling when the animation ends.
	 */
	private boolean isJustifying = false;
	/**
	 * Scroller Y already applied; each new animation resets it to 0 and computeScroll passes only
	 * the difference to doScroll.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private GestureDetector gestureDetector;

	// 监听
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initData(context);
	}

	private void initData(Context context) {
		// scaledDensity includes the user's font scale, so rows grow along with larger system
		// text.
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		float textSize = TEXT_SIZE * scaledDensity;

		itemPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setTextSize(textSize);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(ITEM_TEXT_COLOR);

		valuePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		valuePaint.setTextSize(textSize);
		valuePaint.setTextAlign(Paint.Align.CENTER);
		valuePaint.setColor(VALUE_TEXT_COLOR);
		valuePaint.setFakeBoldText(true);

		Paint.FontMetricsInt fm = valuePaint.getFontMetricsInt();
		// Row height is 1.8 times the text height, e.g. a 60 px ascent-to-descent span gives 108
		// px rows; zero metrics fall back to twice the text size.
		itemHeight = (int) ((fm.descent - fm.ascent) * 1.8f);
		if (itemHeight <= 0) {
			itemHeight = (int) (textSize * 2);
		}

		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press off, a finger held still before dragging still produces scroll
		// callbacks.
		gestureDetector.setIsLongpressEnabled(false);
		scroller = new Scroller(context);
	}

	/**
	 * 背景和中间选中框，第一次绘制时加载
	 */
	@SuppressWarnings("deprecation")
	private void initResourcesIfNecessary() {
		if (bgDrawable == null) {
			bgDrawable = getResources().getDrawable(R.drawable.wheel_bg);
		}
		if (centerDrawable == null) {
			centerDrawable = getResources().getDrawable(R.drawable.wheel_val);
		}
	}

	/**
	 * 设置适配器
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		stopScrolling();
		// Only an index past the end is lowered, and no change listener is called, e.g. index 30
		// with 29 items becomes 28.
		int count = getItemsCount();
		if (currentItem >= count) {
			currentItem = count > 0 ? count - 1 : 0;
		}
		// Measured width depends on the item texts, so a new list needs a fresh layout pass.
		requestLayout();
		invalidate();
	}

	/**
	 * 设置动画插值器(用于滚动对齐)
	 */
	public void setInterpolator(Interpolator interpolator) {
		// Stops first because any running animation belongs to the Scroller being replaced; the
		// new interpolator applies to flings as well as snaps.
		stopScrolling();
		scroller = new Scroller(getContext(), interpolator);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 当前条目的文字，没有条目时为 null
	 */
	public String getCurrentItemValue() {
		if (adapter == null) {
			return null;
		}
		return adapter.getItem(currentItem);
	}

	/**
	 * 设置当前条目；越界时循环模式取模，否则取最近的端点
	 */
	public void setCurrentItem(int index) {
		stopScrolling();
		int count = getItemsCount();
		// With no items the index is only stored (negatives become 0) and no listener fires.
		if (count == 0) {
			currentItem = index < 0 ? 0 : index;
			return;
		}
		// E.g. index 12 with 10 items becomes 2 when cyclic and 9 otherwise; listeners fire only
		// if the index actually changes.
		changeCurrentItem(normalizeIndex(index, count));
	}

	/**
	 * 是否循环滚动
	 */
	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void removeChangingListener(OnWheelChangedListener listener) {
		changingListeners.remove(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void removeScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.remove(listener);
	}

	private void notifyChangingListeners(int oldValue, int newValue) {
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, newValue);
		}
	}

	private void notifyScrollingListenersAboutStart() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingStarted(this);
		}
	}

	private void notifyScrollingListenersAboutEnd() {
		for (OnWheelScrollListener listener : scrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int normalizeIndex(int index, int count) {
		if (index >= 0 && index < count) {
			return index;
		}
		if (isCyclic) {
			index %= count;
			// Java's % keeps the sign of the dividend, so -3 % 10 is -3, and adding count gives 7.
			return index < 0 ? index + count : index;
		}
		return index < 0 ? 0 : count - 1;
	}

	private void changeCurrentItem(int index) {
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			// Listeners run after currentItem is updated, so getCurrentItemValue inside them
			// already returns the new item.
			notifyChangingListeners(old, currentItem);
			invalidate();
		}
	}

	/**
	 * 取第 index 项的文字，非循环模式越界返回 null
	 */
	private String getItemText(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return null;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return null;
			}
			index %= count;
			if (index < 0) {
				index += count;
			}
		}
		return adapter.getItem(index);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Width is the widest item plus twice the text size plus padding; height fits five rows,
		// e.g. 540 px with 108 px rows, plus padding, and resolveSize lets the parent's limits
		// win.
		int width = getMaxTextWidth() + (int) valuePaint.getTextSize() * 2
				+ getPaddingLeft() + getPaddingRight();
		width = Math.max(width, getSuggestedMinimumWidth());
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		height = Math.max(height, getSuggestedMinimumHeight());
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * 最长条目的宽度
	 */
	private int getMaxTextWidth() {
		int count = getItemsCount();
		if (count == 0) {
			return 0;
		}
		if (count > 500) {
			// 条目太多时按最大字数估算
			return (int) (adapter.getMaximumLength() * valuePaint.getTextSize());
		}
		// Otherwise each non-null item is measured with the bold paint, and the maximum is rounded
		// up.
		float max = 0;
		for (int i = 0; i < count; i++) {
			String text = adapter.getItem(i);
			if (text != null) {
				max = Math.max(max, valuePaint.measureText(text));
			}
		}
		return (int) Math.ceil(max);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		initResourcesIfNecessary();

		int width = getWidth();
		int height = getHeight();
		int top = getPaddingTop();
		int bottom = height - getPaddingBottom();
		int centerY = (top + bottom) / 2;

		if (bgDrawable != null) {
			bgDrawable.setBounds(0, 0, width, height);
			bgDrawable.draw(canvas);
		}
		if (centerDrawable != null) {
			// The highlight frame is one row tall, centered between the vertical paddings and as
			// wide as the padded area.
			centerDrawable.setBounds(getPaddingLeft(), centerY - itemHeight / 2,
					width - getPaddingRight(), centerY + itemHeight / 2);
			centerDrawable.draw(canvas);
		}
		if (getItemsCount() > 0) {
			drawItems(canvas, top, bottom, centerY);
		}
	}

	/**
	 * 以当前条目为中心绘制上下的条目，离中心越远越淡
	 */
	private void drawItems(Canvas canvas, int top, int bottom, int centerY) {
		canvas.save();
		// Clipping keeps rows shifted by scrollingOffset inside the padded area; restore at the
		// end undoes it.
		canvas.clipRect(getPaddingLeft(), top, getWidth() - getPaddingRight(), bottom);

		float x = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
		float halfHeight = (bottom - top) / 2f + itemHeight / 2f;
		// Rows drawn on each side: whole rows fitting in half the area plus two spare for rows
		// sliding in during a scroll, e.g. 540 px and 108 px rows give 2 + 2 = 4.
		int half = (bottom - top) / 2 / itemHeight + 2;
		Paint.FontMetrics fm = valuePaint.getFontMetrics();
		// Shift from a row's center to its text baseline, so each text is vertically centered on
		// y.
		float baseline = -(fm.ascent + fm.descent) / 2f;

		for (int i = -half; i <= half; i++) {
			String text = getItemText(currentItem + i);
			if (text == null) {
				continue;
			}
			// scrollingOffset moves every row together; positive values move rows down.
			float y = centerY + i * itemHeight + scrollingOffset;
			float distance = Math.abs(y - centerY);
			if (distance > halfHeight) {
				continue;
			}
			TextPaint paint;
			// Only the row within half a row of the center gets the bold dark paint.
			if (distance < itemHeight / 2f) {
				paint = valuePaint;
				paint.setColor(VALUE_TEXT_COLOR);
			} else {
				paint = itemPaint;
				paint.setColor(ITEM_TEXT_COLOR);
			}
			// Fades linearly with distance and never below 40 of 255, e.g. halfHeight 324 and a
			// row 216 px away give alpha 85.
			int alpha = (int) (255 * (1f - distance / halfHeight));
			paint.setAlpha(Math.max(40, Math.min(255, alpha)));
			canvas.drawText(text, x, y + baseline, paint);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Disabled or empty wheels leave the event to View's default handling.
		if (!isEnabled() || getItemsCount() == 0) {
			return super.onTouchEvent(event);
		}
		int action = event.getAction() & MotionEvent.ACTION_MASK;
		if (action == MotionEvent.ACTION_DOWN && getParent() != null) {
			// 不让外层(对话框里的滚动视图等)抢走手势
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		gestureDetector.onTouchEvent(event);
		// The detector runs first, so a fling or tap started by this same UP has already set
		// isAnimating and is not replaced by a snap here.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && !isAnimating) {
			justify();
		}
		return true;
	}

	private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onDown(MotionEvent e) {
			// 按下时停止正在进行的滚动
			if (isAnimating) {
				scroller.forceFinished(true);
				isAnimating = false;
				isJustifying = false;
			}
			// Drops any fraction left over from the previous drag.
			scrollRemainder = 0;
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			startScrolling();
			// distanceY is the previous minus the current position, hence the negation; e.g.
			// distanceY 2.7 moves -2 px and carries -0.7.
			float delta = -distanceY + scrollRemainder;
			int d = (int) delta;
			scrollRemainder = delta - d;
			doScroll(d);
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			startScrolling();
			lastScrollY = 0;
			// Flings in Y only, starting at 0; computeScroll feeds each change in Y to doScroll,
			// where the non-cyclic end stop happens.
			scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -FLING_RANGE, FLING_RANGE);
			// Marked as a fling, so computeScroll calls justify when it ends.
			isJustifying = false;
			isAnimating = true;
			invalidate();
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			// 点击上下的条目时滚动到该条目
			int centerY = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2;
			// Rows from the center to the tap, counting the current offset, e.g. a tap 220 px
			// below center with 108 px rows gives 2.
			int rows = Math.round((e.getY() - centerY - scrollingOffset) / itemHeight);
			if (rows == 0) {
				return false;
			}
			int target = currentItem + rows;
			if (!isCyclic && (target < 0 || target >= getItemsCount())) {
				return false;
			}
			startScrolling();
			// Moves rows up by that many rows and cancels the current offset; doScroll advances
			// currentItem as each row passes the center.
			startAnimation(-rows * itemHeight - scrollingOffset);
			return true;
		}
	};

	/**
	 * 按像素滚动：偏移超过一个条目高度就换当前条目
	 */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0) {
			scrollingOffset = 0;
			return;
		}
		scrollingOffset += delta;

		// Integer division truncates toward zero, so offset 250 with 108 px rows is 2 steps toward
		// earlier items and leaves 34, while any offset under one row changes nothing.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (isCyclic) {
			pos %= count;
			if (pos < 0) {
				pos += count;
			}
		} else if (pos < 0) {
			steps = currentItem;
			pos = 0;
		} else if (pos >= count) {
			steps = currentItem - count + 1;
			pos = count - 1;
		}

		// changeCurrentItem runs listeners, and one that calls setAdapter or setCurrentItem on
		// this view zeroes scrollingOffset through finishScrolling; the saved value keeps the
		// scroll position.
		int offset = scrollingOffset;
		changeCurrentItem(pos);
		scrollingOffset = offset - steps * itemHeight;

		if (!isCyclic) {
			// 两端最多越界半个条目，快速滑动到端点就停下
			int limit = itemHeight / 2;
			boolean hitEdge = false;
			if (currentItem == 0 && scrollingOffset > limit) {
				scrollingOffset = limit;
				hitEdge = true;
			}
			if (currentItem == count - 1 && scrollingOffset < -limit) {
				scrollingOffset = -limit;
				hitEdge = true;
			}
			// Only a fling is cut short at an edge; the next computeScroll then sees the Scroller
			// finished and calls justify to snap back from the overshoot of up to half a row.
			if (hitEdge && isAnimating && !isJustifying) {
				scroller.forceFinished(true);
			}
		}
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Called by the framework while drawing; it does nothing unless a fling or snap is
		// running.
		if (!isAnimating) {
			return;
		}
		boolean running = scroller.computeScrollOffset();
		if (running) {
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
		}
		if (running && !scroller.isFinished()) {
			// Asks for another frame, which calls computeScroll again.
			postInvalidate();
			return;
		}
		// 动画结束：快速滑动结束后对齐，对齐结束后完成滚动
		isAnimating = false;
		// A finished fling is followed by a snap, and a finished snap ends the scroll.
		if (isJustifying) {
			finishScrolling();
		} else {
			justify();
		}
	}

	/**
	 * 对齐到最近的条目
	 */
	private void justify() {
		if (getItemsCount() == 0) {
			finishScrolling();
			return;
		}
		int offset = scrollingOffset;
		int distance = -offset;
		// E.g. with 108 px rows, offset 40 animates -40 back to the same row, and offset 60
		// animates 48 to the row above, unless the wheel is non-cyclic and already at item 0.
		if (Math.abs(offset) > itemHeight / 2) {
			// 偏移过半则滚到相邻条目
			boolean canMove = isCyclic
					|| (offset > 0 ? currentItem > 0 : currentItem < getItemsCount() - 1);
			if (canMove) {
				distance = (offset > 0 ? itemHeight : -itemHeight) - offset;
			}
		}
		// A remaining distance of one pixel or less is not animated; finishScrolling simply zeroes
		// it.
		if (Math.abs(distance) > MIN_DELTA_FOR_SCROLLING) {
			startAnimation(distance);
		} else {
			finishScrolling();
		}
	}

	private void startAnimation(int distance) {
		lastScrollY = 0;
		scroller.forceFinished(true);
		// Starts from Y 0 to match lastScrollY, after any running animation is forced to end.
		scroller.startScroll(0, 0, 0, distance, JUSTIFY_DURATION);
		isJustifying = true;
		isAnimating = true;
		invalidate();
	}

	private void startScrolling() {
		if (!isScrollingPerformed) {
			isScrollingPerformed = true;
			notifyScrollingListenersAboutStart();
		}
	}

	private void finishScrolling() {
		isAnimating = false;
		isJustifying = false;
		// The offset is zeroed even if the rows are not aligned, and the end notification is sent
		// only if a start was sent.
		scrollingOffset = 0;
		if (isScrollingPerformed) {
			isScrollingPerformed = false;
			notifyScrollingListenersAboutEnd();
		}
		invalidate();
	}

	/**
	 * 立即停止滚动(不做对齐动画)
	 */
	private void stopScrolling() {
		if (scroller != null) {
			scroller.forceFinished(true);
		}
		finishScrolling();
	}
}
