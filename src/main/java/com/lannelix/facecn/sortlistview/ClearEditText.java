/*
 * An EditText that puts a clear icon in its right compound-drawable slot while it is focused and
 * not empty. init picks and sizes the icon, and focus and text changes toggle it. A tap released
 * over the icon empties the field, which then hides the icon again through onTextChanged.
 */
package com.lannelix.facecn.sortlistview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lannelix.facecn.R;

/**
 * 带清除按钮的输入框：获得焦点且有内容时右侧显示清除图标，点击图标清空内容
 */
public class ClearEditText extends EditText {
	// 右侧的清除图标
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		// 沿用 EditText 的默认样式
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		// 布局里设置的 drawableRight，没有则用默认图标
		Drawable clear = getCompoundDrawables()[2];
		if (clear == null) {
			clear = getResources().getDrawable(R.drawable.emotionstore_progresscancelbtn);
		}
		// setCompoundDrawables draws with the drawable's own bounds, so an icon without bounds
		// gets its intrinsic size, or a square the size of the text when that size is unknown.
		Rect bounds = clear.getBounds();
		if (bounds.isEmpty()) {
			int w = clear.getIntrinsicWidth();
			int h = clear.getIntrinsicHeight();
			int size = (int) getTextSize();
			clear.setBounds(0, 0, w > 0 ? w : size, h > 0 ? h : size);
		}
		mClearDrawable = clear;
		updateClearIcon(isFocused());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// 点在清除图标的范围内则清空
			float x = event.getX();
			// The icon occupies the band between the total right padding, which includes the
			// drawable, and the plain right padding. Example: a width of 300, a total right
			// padding of 50 and a right padding of 10 accept x between 250 and 290.
			boolean touchable = x > getWidth() - getTotalPaddingRight()
					&& x < getWidth() - getPaddingRight();
			if (touchable) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon(focused);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 父类构造时也会调用，那时图标还没初始化
		if (mClearDrawable != null) {
			updateClearIcon(isFocused());
		}
	}

	/**
	 * 有焦点且有内容时显示清除图标
	 */
	private void updateClearIcon(boolean focused) {
		setClearIconVisible(focused && length() > 0);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		Drawable right = visible ? mClearDrawable : null;
		// The drawables are set only when the right one actually changes, which avoids a relayout
		// on every keystroke.
		if (drawables[2] != right) {
			setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
		}
	}
}
