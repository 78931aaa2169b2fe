/*
 * A vertical index strip of A to Z and #. onDraw splits the padded height into 27 equal slots and
 * draws one letter centred in each. dispatchTouchEvent maps the touch y to a slot, reports each
 * newly entered letter, mirrors it in an optional overlay and highlights it, then clears all of
 * this on release or cancel. Both methods share choose as the highlighted index.
 */
package com.lannelix.facecn.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lannelix.facecn.R;

/**
 * 右侧字母索引条：A-Z、#，触摸时高亮并回调选中的字母
 */
public class SideBar extends View {
	// 触摸字母变化的监听
	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	// 索引字母
	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z", "#" };
	private static final int TEXT_COLOR = 0xFF666666;
	private static final int CHOOSE_COLOR = 0xFF3399FF;
	private int choose = -1;	// 当前选中的字母
	private Paint paint = new Paint();
	private float maxTextSize;
	private Drawable normalBackground;	// 布局里设置的背景，松手后恢复
	private TextView mTextDialog;	// 中间显示字母的浮层

	public SideBar(Context context) {
		super(context);
		init(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// The upper bound for the letter size is 14sp in pixels, so it follows the user's font
		// scale.
		maxTextSize = 14 * context.getResources().getDisplayMetrics().scaledDensity;
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		normalBackground = getBackground();
	}

	/**
	 * 设置显示当前字母的浮层
	 */
	public void setTextView(TextView mTextDialog) {
		this.mTextDialog = mTextDialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int top = getPaddingTop();
		int height = getHeight() - top - getPaddingBottom();
		float singleHeight = (float) height / LETTERS.length;
		float x = (getPaddingLeft() + getWidth() - getPaddingRight()) / 2f;
		// When slots are small, letters shrink to 80% of a slot. Example: 540 px of height gives
		// 20 px slots, so the text is at most 16 px.
		paint.setTextSize(Math.min(maxTextSize, singleHeight * 0.8f));
		Paint.FontMetrics fm = paint.getFontMetrics();
		// This offsets the baseline from the slot centre. Because ascent is negative, the result
		// moves the baseline down by half the glyph height and centres the letter vertically.
		float baseline = -(fm.ascent + fm.descent) / 2f;

		for (int i = 0; i < LETTERS.length; i++) {
			if (i == choose) {
				paint.setColor(CHOOSE_COLOR);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				paint.setColor(TEXT_COLOR);
				paint.setTypeface(Typeface.DEFAULT);
			}
			float y = top + singleHeight * i + singleHeight / 2 + baseline;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		final int action = event.getAction() & MotionEvent.ACTION_MASK;
		final int top = getPaddingTop();
		final int height = getHeight() - top - getPaddingBottom();
		// c is the touched slot. Example: with 540 px of height, a touch 100 px below the top
		// gives 100/540*27 = 5, which is the letter F.
		final int oldChoose = choose;
		// 触摸点对应的字母
		final int c = height > 0 ? (int) ((event.getY() - top) / height * LETTERS.length) : -1;

		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			setBackgroundDrawable(normalBackground);
			choose = -1;
			invalidate();
			if (mTextDialog != null) {
				mTextDialog.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			if (action == MotionEvent.ACTION_DOWN) {
				setBackgroundResource(R.drawable.sidebar_background);
				if (getParent() != null) {
					// Keeps the parent, such as a scrolling list, from taking over the gesture
					// while the finger slides along the strip.
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			// The callback fires only when the slot changes and lies inside the strip, so a drag
			// within one letter reports it once and touches past the bottom are ignored.
			if (oldChoose != c && c >= 0 && c < LETTERS.length) {
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[c]);
				}
				if (mTextDialog != null) {
					mTextDialog.setText(LETTERS[c]);
					mTextDialog.setVisibility(View.VISIBLE);
				}
				choose = c;
				invalidate();
			}
			break;
		}
		// Every event is consumed, so the strip receives the rest of the gesture.
		return true;
	}

	/**
	 * 设置触摸字母变化的监听
	 */
	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
