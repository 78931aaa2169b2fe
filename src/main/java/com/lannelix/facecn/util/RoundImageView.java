/*
 * ImageView that clips its drawing to rounded corners. init reads the horizontal and vertical
 * corner radii from attributes, defaulting to 5 dp, and prepares a DST_OUT paint. onDraw draws the
 * image into an offscreen layer, then erases the four corners outside a rounded rectangle with
 * that paint before the layer is composited.
 */
package com.lannelix.facecn.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.lannelix.facecn.R;

/**
 * 圆角图片：圆角的横向/纵向半径取自属性 roundWidth / roundHeight(默认 5dp)
 */
public class RoundImageView extends ImageView {
	private static final int DEFAULT_ROUND_DP = 5;
	/**
	 * Corner radii in pixels along x and y; when both are zero or less, rounding is off.
	 */
	private int roundWidth;
	private int roundHeight;
	private Paint maskPaint;
	private final Path maskPath = new Path();
	private final RectF rect = new RectF();

	public RoundImageView(Context context) {
		super(context);
		init(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		float density = context.getResources().getDisplayMetrics().density;
		// dp to px rounded to the nearest pixel, e.g. 5 dp at density 2.0 gives 10 px.
		roundWidth = (int) (DEFAULT_ROUND_DP * density + 0.5f);
		roundHeight = roundWidth;
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView);
			roundWidth = getSize(a, R.styleable.RoundAngleImageView_roundWidth, roundWidth, density);
			roundHeight = getSize(a, R.styleable.RoundAngleImageView_roundHeight, roundHeight, density);
			// recycle returns the TypedArray for reuse, so it must not be read afterwards.
			a.recycle();
		}

		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// 用 DST_OUT 抠掉四个角
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
	}

	/**
	 * 读尺寸属性；按 dimension 读，若写成整数则按 dp 处理
	 */
	private static int getSize(TypedArray a, int index, int defValue, float density) {
		TypedValue value = a.peekValue(index);
		// peekValue returns null when the attribute is not set.
		if (value == null) {
			return defValue;
		}
		if (value.type == TypedValue.TYPE_DIMENSION) {
			return a.getDimensionPixelSize(index, defValue);
		}
		if (value.type >= TypedValue.TYPE_FIRST_INT && value.type <= TypedValue.TYPE_LAST_INT) {
			// A bare integer is taken as dp, e.g. 8 at density 3.0 gives 24 px.
			return (int) (value.data * density + 0.5f);
		}
		// Any other type, such as a string, falls back to the default.
		return defValue;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Without a size or any radius, the image is drawn as usual with no layer.
		if (width <= 0 || height <= 0 || (roundWidth <= 0 && roundHeight <= 0)) {
			super.onDraw(canvas);
			return;
		}
		// 先画到离屏图层，再去掉圆角以外的部分
		int saveCount = canvas.saveLayer(0, 0, width, height, null, Canvas.ALL_SAVE_FLAG);
		super.onDraw(canvas);

		rect.set(0, 0, width, height);
		maskPath.reset();
		// With EVEN_ODD, the filled area is the part of the full rectangle outside the rounded
		// one, which is just the four corners.
		maskPath.setFillType(Path.FillType.EVEN_ODD);
		maskPath.addRect(rect, Path.Direction.CW);
		maskPath.addRoundRect(rect, roundWidth, roundHeight, Path.Direction.CW);
		canvas.drawPath(maskPath, maskPaint);

		// Restoring composites the layer, now with transparent corners, onto the canvas.
		canvas.restoreToCount(saveCount);
	}
}
