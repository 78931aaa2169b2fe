/*
 * Face detector built on an OpenCV CascadeClassifier that is loaded from a file path. detect runs
 * multi-scale detection on a grayscale Mat. setMinFaceSize, detect and release all synchronize on
 * the instance, so the size can change and the detector can be released from threads other than
 * the one detecting.
 */
package com.lannelix.facecn.face;

import android.util.Log;

import org.opencv.core.MatOfRect;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.objdetect.CascadeClassifier;

/**
 * 人脸检测器：用级联分类器在灰度图上检测人脸（Java实现，不需要 native 库）
 */
public class DetectionBasedTracker {

	private static final String TAG = "DetectionBasedTracker";

	private static final double SCALE_FACTOR = 1.1;
	private static final int MIN_NEIGHBORS = 3;

	private CascadeClassifier mClassifier;
	private int mMinFaceSize;

	/**
	 * @param cascadeName 级联分类器文件路径
	 * @param minFaceSize 最小人脸尺寸（像素），0 表示不限
	 */
	public DetectionBasedTracker(String cascadeName, int minFaceSize) {
		mClassifier = new CascadeClassifier(cascadeName);
		if (mClassifier.empty()) {
			Log.e(TAG, "Failed to load cascade classifier " + cascadeName);
		}
		mMinFaceSize = minFaceSize;
	}

	public synchronized void setMinFaceSize(int size) {
		mMinFaceSize = size;
	}

	/**
	 * 在灰度图 imageGray 中检测人脸，结果写入 faces
	 */
	public synchronized void detect(Mat imageGray, MatOfRect faces) {
		// After release, a failed load, or null or empty input, faces is reset to an empty set
		// instead of being left with older results.
		if (mClassifier == null || mClassifier.empty() || imageGray == null || imageGray.empty()) {
			faces.fromArray();
			return;
		}
		// An empty Size means there is no lower bound. For example, minFaceSize 80 skips any face
		// smaller than 80x80 pixels, and scale 1.1 shrinks the image 10% per pyramid level.
		Size minSize = mMinFaceSize > 0 ? new Size(mMinFaceSize, mMinFaceSize) : new Size();
		mClassifier.detectMultiScale(imageGray, faces, SCALE_FACTOR, MIN_NEIGHBORS, 0,
				minSize, new Size());
	}

	public synchronized void release() {
		mClassifier = null;
	}
}
