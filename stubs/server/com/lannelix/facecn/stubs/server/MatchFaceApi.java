/*
 * Part of the server stand-in (see StubServer): /Match/* of the face server. Face recognition is
 * what no served package does here, so matching is a plain image similarity.
 */
package com.lannelix.facecn.stubs.server;

import com.lannelix.facecn.stubs.Scene;
import com.lannelix.facecn.stubs.ShadowFaceDetector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MatchFaceApi {

	private static final int SIDE = 32;
	private static CascadeClassifier sCascade;

	/**
	 * Compares the posted picture with the enrolled faces of the appid's facePersons (those whose
	 * Tag is tag, or all when no tag is sent): Candidate [{Similarity (0..100), PersonID, Tag}] of
	 * those reaching Threshold, best first, or Code 3 when none does. Past the school's FaceExpire
	 * (or with none) every request gets Code 10001. The token is not checked: the app has none.
	 */
	public static String M1ToN(Req r) throws Exception {
		JSONObject school = Store.find("schools", "AppID", r.need("appid"));
		if (school == null) {
			throw new Api.Fail(2, "应用不存在");
		}
		if (school.optString("FaceExpire").compareTo(Store.now().substring(0, 10)) < 0) {
			throw new Api.Fail(10001, "人脸服务已过期");
		}
		Mat probe = r.image() == null ? null : face(r.image());
		if (probe == null) {
			throw new Api.Fail(1, "图片无法识别");
		}
		double threshold = r.get("Threshold").isEmpty() ? 0 : Double.parseDouble(r.get("Threshold"));
		String tag = r.get("tag");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject p : Store.all("facePersons", "AppID", school.getString("AppID"))) {
			if (!tag.isEmpty() && !tag.equals(p.optString("Tag"))) {
				continue;
			}
			double best = 0;
			JSONArray faces = p.optJSONArray("Faces");
			for (int i = 0; faces != null && i < faces.length(); i++) {
				byte[] jpeg = Store.photo(faces.getString(i));
				Mat enrolled = jpeg == null ? null : face(jpeg);
				if (enrolled != null) {
					best = Math.max(best, similarity(probe, enrolled));
				}
			}
			if (best >= threshold) {
				found.add(new JSONObject().put("Similarity", best).put("PersonID", p.getString("PersonID"))
						.put("Tag", p.optString("Tag")));
			}
		}
		if (found.isEmpty()) {
			throw new Api.Fail(3, "未找到匹配的人员");
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Double.compare(b.optDouble("Similarity"), a.optDouble("Similarity"));
			}
		});
		return Api.ok(new JSONObject().put("Candidate", new JSONArray(found)));
	}

	/**
	 * The picture's largest frontal face (the whole picture when the LBP cascade finds none) in
	 * grey, SIDE x SIDE, histogram-equalised; null when the bytes are no picture.
	 */
	static Mat face(byte[] picture) {
		if (!Scene.loadOpenCV()) {
			return null;
		}
		Mat grey = Imgcodecs.imdecode(new MatOfByte(picture), Imgcodecs.IMREAD_GRAYSCALE);
		if (grey.empty()) {
			return null;
		}
		if (sCascade == null) {
			sCascade = new CascadeClassifier(new File(ShadowFaceDetector.PROJECT_CASCADE).getAbsolutePath());
		}
		Mat region = grey;
		if (!sCascade.empty()) {
			MatOfRect faces = new MatOfRect();
			int min = Math.min(grey.rows(), grey.cols()) / 5;
			sCascade.detectMultiScale(grey, faces, 1.2, 4, 0, new Size(min, min), new Size());
			Rect largest = null;
			for (Rect f : faces.toArray()) {
				if (largest == null || f.area() > largest.area()) {
					largest = f;
				}
			}
			if (largest != null) {
				region = new Mat(grey, largest);
			}
		}
		Mat small = new Mat();
		Imgproc.resize(region, small, new Size(SIDE, SIDE), 0, 0, Imgproc.INTER_AREA);
		Imgproc.equalizeHist(small, small);
		small.convertTo(small, CvType.CV_32F);
		return small;
	}

	/** Normalised correlation of two faces, as 0..100 (a flat picture scores 0). */
	static double similarity(Mat a, Mat b) {
		Mat result = new Mat();
		Imgproc.matchTemplate(a, b, result, Imgproc.TM_CCOEFF_NORMED);
		double c = Core.minMaxLoc(result).maxVal;
		return Double.isNaN(c) || c < 0 ? 0 : Math.round(c * 1000) / 10.0;
	}
}
