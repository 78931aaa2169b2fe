/*
 * Robolectric tests of editing a pupil, from the detail screen through the update form and back.
 * openDetail() builds StudentManageDetailActivity with a Children record under "RECORD" and
 * returns once the guardian list shows one row. The test presses update and builds the form from
 * the intent the detail started. It stands in for FaceCapActivity by saving an image file and
 * delivering its result. It then edits the fields, submits, and checks the toast, the form's
 * result, the Store row for C1 and the detail after the result is relayed to it.
 */
package com.lannelix.facecn.request_tch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.face.FaceCapActivity;
import com.lannelix.facecn.model.Children;
import com.lannelix.facecn.stubs.server.Store;
import com.lannelix.facecn.util.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class StudentManageTest extends AppTest {

	/** 张小明 (C1) as the class list hands it on. */
	static Children zhangXiaoMing() {
		// The fields are set directly. The starting gender 1 and lodging 0 differ from what the
		// test later picks, so a saved 2 and 1 can only come from the edit.
		Children c = new Children();
		c.mChildrenID = "C1";
		c.mChildrenName = "张小明";
		c.mCardID = "A001";
		c.mBindingCode = "100101";
		c.mGender = 1;
		c.mLodgingType = 0;
		c.mAppID = "S1";
		return c;
	}

	@Test
	public void pupilEditedWithAPhotoFromFaceCapIsSaved() throws Exception {
		StudentManageDetailActivity d = openDetail();
		d.findViewById(R.id.btn_update).performClick();
		// The recorded intent builds the update form here, and later routes the form's result back
		// to the detail.
		ShadowActivity.IntentForResult update = shadowOf(d).getNextStartedActivityForResult();
		StudentManageUpdateActivity a = Robolectric.buildActivity(StudentManageUpdateActivity.class, update.intent).setup().get();
		assertEquals("张小明", ((EditText) a.findViewById(R.id.et_student_name)).getText().toString());

		// The photo button starts FaceCapActivity for the code whose result the form reads.
		a.findViewById(R.id.ibtn_image_select).performClick();
		ShadowActivity.IntentForResult cap = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(FaceCapActivity.class.getName(), cap.intent.getComponent().getClassName());
		assertEquals(StudentManageUpdateActivity.REQUEST_FACE_CODE, cap.requestCode);
		// A 60 by 60 blue bitmap is saved under TempSnFace.jpg, the same name passed as
		// "FaceImageFile", so the form finds the picture by that name.
		Bitmap face = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		face.eraseColor(Color.BLUE);
		FileUtil.SaveImage(a, face, "TempSnFace.jpg");
		// receiveResult hands the form the FaceCapActivity result code and intent, as if the
		// capture screen had finished.
		shadowOf(a).receiveResult(cap.intent, FaceCapActivity.RESULT_CODE, new Intent().putExtra("FaceImageFile", "TempSnFace.jpg"));

		((EditText) a.findViewById(R.id.et_student_name)).setText("张晓明");
		((EditText) a.findViewById(R.id.et_card_no)).setText("B009");
		((RadioButton) a.findViewById(R.id.radio_girl)).setChecked(true);
		((RadioButton) a.findViewById(R.id.radio_lodging_in)).setChecked(true);
		a.findViewById(R.id.btn_ok).performClick();
		// The success toast is awaited before the result and the Store row are read.
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());

		assertEquals(StudentManageUpdateActivity.SUCCESS_CODE, shadowOf(a).getResultCode());
		assertEquals("张晓明", ((Children) shadowOf(a).getResultIntent().getParcelableExtra("Record")).mChildrenName);
		// The Store row shows what the submit sent: radio_girl saved as Gender 2 and
		// radio_lodging_in as lodging 1.
		JSONObject c = Store.find("children", "ChildrenID", "C1");
		assertEquals("张晓明", c.getString("Name"));
		assertEquals("B009", c.getString("CardNo"));
		assertEquals(2, c.getInt("Gender"));
		assertEquals(1, c.getInt("lodging"));
		// The Photo name has changed from child1.png, and Store holds a picture under the new
		// name.
		assertNotEquals("child1.png", c.getString("Photo"));
		assertNotNull(Store.photo(c.getString("Photo")));

		// The detail shows the change.
		shadowOf(d).receiveResult(update.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		// After the form's result reaches the detail, the detail shows the new name, card and
		// lodging.
		assertEquals("张晓明", ((TextView) d.findViewById(R.id.tv_student_name)).getText().toString());
		assertEquals("B009", ((TextView) d.findViewById(R.id.tv_card_no)).getText().toString());
		assertEquals(d.getString(R.string.msg_lodging_in), ((TextView) d.findViewById(R.id.tv_lodging)).getText().toString());
		// Going back tells the class that the pupil changed.
		d.findViewById(R.id.btn_hr_return).performClick();
		// The detail's result code tells the screen that opened it that the pupil changed.
		assertEquals(StudentManageDetailActivity.UPDATE_CHILDREN_REQUEST, shadowOf(d).getResultCode());
	}

	/** The detail of 张小明 as the teacher opens it from the class, with its guardian list read. */
	static StudentManageDetailActivity openDetail() {
		// Runs before the detail is built, so whatever it prepares is in place at setup.
		GuarderManageTest.teacher();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), StudentManageDetailActivity.class)
				.putExtra("RECORD", zhangXiaoMing());
		StudentManageDetailActivity d = Robolectric.buildActivity(StudentManageDetailActivity.class, i).setup().get();
		LinearLayout guardians = (LinearLayout) d.findViewById(R.id.ll_guarder);
		// Waits for the single guardian row, so the guardian list has been read when the detail is
		// returned.
		waitFor(() -> guardians.getChildCount() == 1);
		return d;
	}
}
