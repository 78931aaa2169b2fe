/*
 * Part of the server stand-in (see StubServer): /Detect/* of the face server. The face is looked
 * for with OpenCV's CascadeClassifier and the app's LBP frontal-face cascade.
 */
package com.lannelix.facecn.stubs.server;

import com.lannelix.facecn.stubs.Scene;
import com.lannelix.facecn.stubs.ShadowFaceDetector;

import org.json.JSONArray;
import org.json.JSONObject;
import org.opencv.core.Mat;
import org.opencv.core.MatOfByte;
import org.opencv.core.MatOfRect;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.opencv.objdetect.CascadeClassifier;

import java.io.File;

public class DetectFaceApi {

	private static CascadeClassifier sClassifier;

	/** Each face found in the posted picture is kept as a crop under a new FaceID of the app. */
	public static String ByImage(Req r) throws Exception {
		String appID = app(r);
		byte[] jpeg = r.image();
		if (jpeg == null) {
			throw new Api.Fail(1, "缺少图片");
		}
		Mat image = Imgcodecs.imdecode(new MatOfByte(jpeg), Imgcodecs.IMREAD_COLOR);
		Rect[] faces = find(image);
		if (faces.length == 0) {
			throw new Api.Fail(20001, "未检测到人脸");
		}
		JSONArray list = new JSONArray();
		for (Rect f : faces) {
			MatOfByte crop = new MatOfByte();
			Imgcodecs.imencode(".jpg", image.submat(f), crop);
			JSONObject face = Store.add("faces", new JSONObject().put("FaceID", Store.newId("F"))
					.put("AppID", appID).put("Photo", Store.savePhoto(crop.toArray())));
			list.put(new JSONObject().put("FaceID", face.getString("FaceID")));
		}
		return Api.ok(new JSONObject().put("Count", faces.length).put("Face", list));
	}

	/** The app id of a face-server request: a school's AppID, sent with that school's face token. */
	static String app(Req r) throws Api.Fail {
		String appID = r.need("appid");
		if (Store.find("schools", "AppID", appID) == null) {
			throw new Api.Fail(10002, "应用不存在");
		}
		if (!r.get("token").equals(faceToken(appID))) {
			throw new Api.Fail(10003, "token 无效");
		}
		return appID;
	}

	/** The face token of a school, which Account/Login hands out as AppToken. */
	static String faceToken(String appID) {
		return "ft" + appID;
	}

	/** The faces in a picture (none when it is no picture or OpenCV is missing). */
	static synchronized Rect[] find(Mat image) {
		if (image.empty() || !Scene.loadOpenCV()) {
			return new Rect[0];
		}
		if (sClassifier == null) {
			sClassifier = new CascadeClassifier(new File(ShadowFaceDetector.PROJECT_CASCADE).getAbsolutePath());
		}
		Mat gray = new Mat();
		Imgproc.cvtColor(image, gray, Imgproc.COLOR_BGR2GRAY);
		MatOfRect faces = new MatOfRect();
		sClassifier.detectMultiScale(gray, faces, 1.1, 3, 0, new Size(40, 40), new Size());
		return faces.toArray();
	}
}
