package com.lannelix.facecn.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.model.HrRecord;
import com.lannelix.facecn.stubs.server.Store;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SignInApprovalTest extends AppTest {

	@Test
	public void teacherOpensADaysSignInAndConfirmsTwoInBatch() throws Exception {
		for (int i = 1; i <= 3; i++) {
			Store.add("records", new JSONObject().put("RecordID", "TC" + i).put("ChildrenID", "C" + i)
					.put("GuardianID", "P3").put("DateTime", Store.now().substring(0, 10) + " 09:0" + i + ":00")
					.put("Photo", "child1.png").put("RecordCode", 2).put("LodgingType", 0).put("Status", 0));
		}
		RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", Context.MODE_PRIVATE).edit()
				.putString("HR_TOKEN", "tkP2_S1").putString("EMPLOYEE_ID", "P2").putInt("ACCOUNT_CODE", 4).commit();
		SignInApprovalActivity day = Robolectric.buildActivity(SignInApprovalActivity.class).setup().get();
		ListView unapproved = (ListView) ((ViewGroup) day.findViewById(R.id.vf_flow_approval)).getChildAt(0)
				.findViewById(R.id.tl_hr_record);
		waitFor(() -> unapproved.getAdapter() != null && unapproved.getAdapter().getCount() == 3);
		unapproved.performItemClick(unapproved.getAdapter().getView(0, null, unapproved), 0, 0);
		Intent detail = shadowOf(day).getNextStartedActivity();
		assertEquals(SignInRecordDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("TC1", ((HrRecord) detail.getParcelableExtra("RECORD")).mRecordID);

		day.findViewById(R.id.btn_more).performClick();
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		more.getContentView().findViewById(R.id.btn_batch_approve).performClick();
		Intent batchIntent = shadowOf(day).getNextStartedActivity();
		SignInBatchApprovalActivity batch = Robolectric.buildActivity(SignInBatchApprovalActivity.class, batchIntent)
				.setup().get();
		ListView rows = (ListView) batch.findViewById(R.id.tl_record);
		for (int i = 0; i < 2; i++) {
			rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
		}
		batch.findViewById(R.id.btn_receive).performClick();
		waitForDialog().findViewById(R.id.btn_request_commit).performClick();
		String toast = waitForToast();
		assertEquals(batch.getString(R.string.msg_total) + batch.getString(R.string.msg_request_commit) + "2,"
				+ batch.getString(R.string.msg_commit_success) + "2" + batch.getString(R.string.msg_approval_unit) + ","
				+ batch.getString(R.string.msg_commit_fail) + "0" + batch.getString(R.string.msg_approval_unit), toast);
		assertEquals(3, Store.find("records", "RecordID", "TC1").getInt("Status"));
		assertEquals(0, Store.find("records", "RecordID", "TC2").getInt("RecordCode"));
		assertEquals(0, Store.find("records", "RecordID", "TC3").getInt("Status"));

		batch.findViewById(R.id.btn_return).performClick();
		shadowOf(day).receiveResult(batchIntent, shadowOf(batch).getResultCode(), shadowOf(batch).getResultIntent());
		assertEquals(1, unapproved.getAdapter().getCount());

		// Opened again, the day lists the confirmed records as approved.
		SignInApprovalActivity again = Robolectric.buildActivity(SignInApprovalActivity.class).setup().get();
		ListView first = (ListView) ((ViewGroup) again.findViewById(R.id.vf_flow_approval)).getChildAt(0)
				.findViewById(R.id.tl_hr_record);
		waitFor(() -> first.getAdapter() != null && first.getAdapter().getCount() == 1);
		again.findViewById(R.id.btn_approved).performClick();
		ListView approved = (ListView) ((ViewGroup) again.findViewById(R.id.vf_flow_approval)).getChildAt(1)
				.findViewById(R.id.tl_hr_record);
		assertEquals(2, approved.getAdapter().getCount());
	}
}
