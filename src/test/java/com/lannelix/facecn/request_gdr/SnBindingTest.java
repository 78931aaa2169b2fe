package com.lannelix.facecn.request_gdr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;

import com.lannelix.facecn.AppTest;
import com.lannelix.facecn.R;
import com.lannelix.facecn.stubs.server.Store;
import com.lannelix.facecn.timewheel.WheelView;
import com.lannelix.facecn.util.HttpSend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SnBindingTest extends AppTest {

	/** The bind form of the guardian 赵丽 (P4, mother of 赵小宝), its relation wheel filled. */
	private SnBindingActivity open() {
		RuntimeEnvironment.getApplication().getSharedPreferences("face_attendance", 0).edit()
				.putString("HR_TOKEN", "tkP4_S1").putInt("ACCOUNT_CODE", 12).putString("EMPLOYEE_ID", "P4").commit();
		SnBindingActivity a = Robolectric.buildActivity(SnBindingActivity.class).setup().get();
		TextView relation = (TextView) a.findViewById(R.id.tv_sn_children_relation);
		waitFor(() -> relation.getText().toString().equals("爸爸"));
		return a;
	}

	private void bind(SnBindingActivity a, String code) {
		ShadowToast.reset();
		((EditText) a.findViewById(R.id.et_binding_code)).setText(code);
		a.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void codeAndRelationFromTheWheelBindTheChild() throws Exception {
		SnBindingActivity a = open();
		a.findViewById(R.id.ibtn_sn_children_relation_select).performClick();
		AlertDialog wheel = (AlertDialog) waitForDialog();
		((WheelView) wheel.findViewById(R.id.leave_type)).setCurrentItem(1);
		wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !wheel.isShowing());

		bind(a, "100104");
		assertEquals(a.getString(R.string.msg_commit_success), waitForToast());
		assertEquals(SnBindingActivity.SUCCESS_CODE, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
		assertTrue(HttpSend.get("http://203.0.113.10:6080/Children/GetMyChild?Token=tkP4_S1").contains("陈乐乐"));
		assertEquals("妈妈", Store.find("guardianChildren", "ChildrenID", "C4").getString("RelateName"));
	}

	@Test
	public void wrongCodeOrAChildBoundAlreadyShowTheServersFailure() {
		SnBindingActivity a = open();
		bind(a, "999999");
		assertEquals("提交失败:(6)绑定码无效", waitForToast());
		bind(a, "100103");
		assertEquals("提交失败:(7)已绑定该幼儿", waitForToast());
		assertTrue(!a.isFinishing());
		assertEquals(3, Store.all("guardianChildren", null, null).size());
		assertNull(Store.find("guardianChildren", "ChildrenID", "C4"));
	}
}
