/*
 * Rotates a bitmap through a matrix into a new bitmap, passing null through unchanged.
 */
package com.lannelix.facecn.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * 图片工具类
 */
public class ImageUtil {

	/**
	 * 按角度（顺时针）旋转图片，返回新的图片
	 */
	public static Bitmap getRotateBitmap(Bitmap bitmap, float rotateDegree) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(rotateDegree);
		// The final true filters pixels while rotating; for 90 or 270 degrees width and height
		// swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
				matrix, true);
	}
}
