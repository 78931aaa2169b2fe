/*
 * Robolectric tests for the About screen's version check, update download and privacy-policy
 * dialogs. They drive the screen by clicking views and the latest dialog, and wait on UI state
 * with the waitFor and waitForToast helpers inherited from AppTest. The version and files served
 * for the update check are chosen per test through the facecn.stub.dir system property, which is
 * cleared after each test.
 */
package com.lannelix.facecn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.Settings;
import android.widget.TextView;

import com.lannelix.facecn.main.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class AboutTest extends AppTest {

	private AboutActivity open() {
		// setup takes the activity through create, start and resume, so the version check it
		// starts is already under way.
		return Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	/** Opens About while the update server serves ver.txt = version (no files at all for null). */
	private AboutActivity openWithServedVersion(String version) throws Exception {
		// Writes ver.txt with the given text and a 500-byte zero-filled FaceCN.apk under
		// download/FaceCN in a new temporary folder.
		File dir = Files.createTempDirectory("stub").toFile();
		if (version != null) {
			new File(dir, "download/FaceCN").mkdirs();
			Files.write(new File(dir, "download/FaceCN/ver.txt").toPath(), version.getBytes("UTF-8"));
			Files.write(new File(dir, "download/FaceCN/FaceCN.apk").toPath(), new byte[500]);
		}
		// Set before open, so the version check started by the activity reads this folder.
		System.setProperty("facecn.stub.dir", dir.getPath());
		return open();
	}

	@After
	public void serveTheStandInsOwnFiles() {
		// Cleared so that a later test calling only open does not see this test's folder.
		System.clearProperty("facecn.stub.dir");
	}

	@Test
	public void newerVersionIsDownloadedAndRefusedForItsSignature() throws Exception {
		// Relies on the default served files advertising a newer version, or the first wait never
		// ends.
		AboutActivity a = open();
		TextView version = (TextView) a.findViewById(R.id.tv_version_code);
		waitFor(() -> version.getText().toString().equals(a.getString(R.string.msg_have_new_version)));

		a.findViewById(R.id.btn_version_upgrade).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Downloaded, the app asks to be allowed to install unknown apps; the user allows it.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		// Once the download ends, the progress dialog is gone and the next showing dialog is the
		// prompt about installing unknown apps.
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		File apk = new File(Environment.getExternalStorageDirectory(), "LanneLix/FaceCN.apk");
		// The download is saved as LanneLix/FaceCN.apk on external storage and must be as long as
		// the file under stubs/server.
		assertEquals(new File("stubs/server/download/FaceCN/FaceCN.apk").length(), apk.length());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !ask.isShowing());
		// Allowing opens the unknown-sources settings screen; the test grants install permission
		// and returns RESULT_OK as if the user came back.
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
		shadowOf(a.getPackageManager()).setCanRequestPackageInstalls(true);
		shadowOf(a).receiveResult(settings, Activity.RESULT_OK, null);

		// No installer is started after the return; the refusal shows only as an Update log line
		// that mentions the signature.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertTrue(ShadowLog.getLogsForTag("Update").stream().anyMatch(l -> l.msg.contains("signature")));
	}

	@Test
	public void aDownloadThatCannotBeWrittenEndsItsProgressWithAToast() throws Exception {
		// A file stands where the download's folder goes.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "LanneLix").createNewFile());
		AboutActivity a = open();
		TextView version = (TextView) a.findViewById(R.id.tv_version_code);
		waitFor(() -> version.getText().toString().equals(a.getString(R.string.msg_have_new_version)));
		a.findViewById(R.id.btn_version_upgrade).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Taken right after OK, so it is the progress dialog, which must close once the failure
		// toast appears.
		Dialog progress = ShadowDialog.getLatestDialog();
		// A download that cannot be written reports the same message as an unreachable server.
		assertEquals(a.getString(R.string.msg_can_not_access_server), waitForToast());
		waitFor(() -> !progress.isShowing());
	}

	@Test
	public void sameVersionIsTheLatestAndNoAnswerCannotReachTheServer() throws Exception {
		AboutActivity a = openWithServedVersion("1.0\n");
		// The check shows a dialog while it runs, so a dialog that exists but is hidden means the
		// check has finished.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		// The trailing newline in ver.txt must not make 1.0 count as newer, and the screen still
		// shows 1.0.
		assertEquals("1.0", ((TextView) a.findViewById(R.id.tv_version_code)).getText().toString());
		a.findViewById(R.id.btn_version_upgrade).performClick();
		assertEquals(a.getString(R.string.msg_is_latest_version), waitForToast());
		// An older version of more parts is no newer either.
		ShadowDialog.reset();
		// reset above drops the earlier dialogs, so this wait sees only the new screen's dialog.
		AboutActivity older = openWithServedVersion("0.9.9\n");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("1.0", ((TextView) older.findViewById(R.id.tv_version_code)).getText().toString());

		// With no files served, the check fails with the cannot-reach toast; the returned activity
		// is not needed.
		openWithServedVersion(null);
		waitFor(() -> a.getString(R.string.msg_can_not_access_server).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void privacyPolicyOkStoresTheConsent() {
		AboutActivity a = open();
		a.findViewById(R.id.btn_function_introduction).performClick();
		Dialog policy = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) policy.findViewById(R.id.tv_private_content_1)).getText().length() > 0);
		// OK closes the dialog and stores PrivacyPolicy as true in the face_attendance
		// preferences, the file CommonData also uses for the device UUID.
		policy.findViewById(R.id.btnOK).performClick();
		assertFalse(policy.isShowing());
		assertTrue(a.getSharedPreferences("face_attendance", Context.MODE_PRIVATE).getBoolean("PrivacyPolicy", false));
	}

	@Test
	public void privacyPolicyRefusedTwiceClosesTheScreen() {
		AboutActivity a = open();
		a.findViewById(R.id.btn_function_introduction).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		// The second step's OK goes back to the policy; refusing both closes About.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
		// Dialog of the last refusal step; cancelling it closes the dialog and the screen without
		// storing consent.
		Dialog last = ShadowDialog.getLatestDialog();
		last.findViewById(R.id.btnCancel).performClick();
		assertFalse(last.isShowing());
		assertTrue(a.isFinishing());
		assertFalse(a.getSharedPreferences("face_attendance", Context.MODE_PRIVATE).getBoolean("PrivacyPolicy", false));
	}
}
