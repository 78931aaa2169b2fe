/*
 * Teacher variant of the enrollment flow that reuses the parent capture screen. It reads the
 * target parent and options from the Intent, uses the teacher's or the parent-side face app
 * credentials, and switches to the back camera. commit gets FaceIDs the same way, then either
 * returns them to the caller when IsFirst is set, or creates or updates the person on the face
 * server.
 */
package com.lannelix.facecn.face;

import android.content.Intent;

import com.lannelix.facecn.R;
import com.lannelix.facecn.model.JsonResult;
import com.lannelix.facecn.util.FileUtil;
import com.lannelix.facecn.util.HttpSend;
import com.lannelix.facecn.util.URIencode;

/**
 * 老师为家长录入人脸，采集方式同家长录入：
 * 选定的家长（ChildrenID 为家长 ID）在人脸服务器上新建人员（以家长 ID 为 tag）或更新其人脸；
 * 新增家长时（IsFirst）只检测人脸，把 FaceID 和人脸图片文件返回给新增家长界面。
 */
public class TchFaceEnrollActivity extends GdrFaceEnrollActivity {

	private boolean mIsFirst = false;
	private String mEmployeeID;
	private String mPersonID;

	private String mCreatePersonUrl;
	private String mUpdatePersonUrl;

	@Override
	protected void initUrl() {
		Intent intent = getIntent();
		// Runs inside the parent onCreate after the views are found, so surfaceView is already set
		// here.
		mIsFirst = intent.getBooleanExtra("IsFirst", false);
		mEmployeeID = intent.getStringExtra("ChildrenID");
		mPersonID = intent.getStringExtra("IOSPersonID");

		String appID = mSP.getString("APPID_TCH", "");
		String app_token = mSP.getString("FACE_TOKEN_TCH", "");
		// Parent-side credentials replace the teacher's whenever the caller sets IsParentSide.
		if (intent.getBooleanExtra("IsParentSide", false)) {
			appID = mSP.getString("psAppID", "");
			app_token = mSP.getString("psAppToken", "");
		}
		mFaceDetectUrl = "http://" + "203.0.113.10" + ":"+ String.valueOf(8090) + "/Detect/ByImage?appid=" + appID
				+ "&token=" + URIencode.encodeURIComponent(app_token);
		mCreatePersonUrl = "http://" + "203.0.113.10" + ":" + String.valueOf(8090) + "/Person/Create?appid=" + appID
				+ "&token=" + URIencode.encodeURIComponent(app_token);
		mUpdatePersonUrl = "http://" + "203.0.113.10" + ":" + String.valueOf(8090) + "/Person/Update?appid=" + appID
				+ "&token=" + URIencode.encodeURIComponent(app_token);

		mSuccessMsg = R.string.msg_face_enroll_success;
		mFailMsg = R.string.msg_face_enroll_fail;
		// 老师用后置摄像头拍家长
		surfaceView.setBackCamera(true);
	}

	@Override
	protected void commit() throws Exception {
		String faceIDs = detectFaces();
		if (faceIDs == null) {
			myHandler.sendEmptyMessage(COMMIT_REQUEST_FAIL);
			return;
		}
		if (mIsFirst) {
			// Saves the front crop under a fixed file name and returns that name and the IDs
			// through mResultData, which the success handler passes to setResult.
			FileUtil.SaveImage(this, mFaceImages.get(0), "TempSnFace.jpg");
			mResultData.putExtra("FaceID", faceIDs);
			mResultData.putExtra("FaceImageFile", "TempSnFace.jpg");
			myHandler.sendEmptyMessage(COMMIT_REQUEST_SUCCESS);
			return;
		}

		String url;
		// Without an IOSPersonID, a new person is created with the parent ID as tag; otherwise the
		// existing person is updated with the new faces.
		if (mPersonID == null || mPersonID.isEmpty()) {
			url = mCreatePersonUrl + "&tag=" + mEmployeeID;
		} else {
			url = mUpdatePersonUrl + "&personID=" + mPersonID;
		}
		JsonResult result = JsonParse.parsePersonCreate(HttpSend.get(url + "&faceID=" + faceIDs));
		if (result.mCode == 0) {
			myHandler.sendEmptyMessage(COMMIT_REQUEST_SUCCESS);
		} else {
			mReqResult.mCode = String.valueOf(result.mCode);
			mReqResult.mErrorDesc = result.mDesc;
			myHandler.sendEmptyMessage(COMMIT_REQUEST_FAIL);
		}
	}
}
