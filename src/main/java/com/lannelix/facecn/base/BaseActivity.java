/*
 * Base for the app's screens. onCreate opens the private preferences file "face_attendance" into
 * mSP, which subclasses read from onCreate onward. The progress, toast and prompt helpers post
 * their work to the UI thread, so worker threads can call them directly. A single mProgressDialog
 * is shared by showProgress and hideProgress, and onDestroy dismisses it so it does not outlive
 * the window.
 */
package com.lannelix.facecn.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.lannelix.facecn.R;

/**
 * 所有画面的基类：共享设定文件 "face_attendance"，以及可在任意线程调用的提示、进度条。
 */
public class BaseActivity extends Activity {

	/**
	 * Null until onCreate runs, so subclasses must call super.onCreate before reading preferences.
	 */
	protected SharedPreferences mSP;

	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSP = getSharedPreferences("face_attendance", MODE_PRIVATE);
	}

	@Override
	protected void onDestroy() {
		// A dialog still showing at destroy time would stay attached to a window that no longer
		// exists, so it is dismissed before the activity goes away.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	// The generic form of findViewById makes popup.showAtLocation(findViewById(..), ..) ambiguous.
	@Override
	public View findViewById(int id) {
		return super.findViewById(id);
	}

	// 进行进度条显示
	protected void showProgress(int textResID) {
		showProgress(getString(textResID));
	}

	// 进行进度条显示
	protected void showProgress(final String messageText) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// One dialog at a time, even when two threads show progress at once.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				// ProgressDialog.show needs a live window. Once the activity is finishing, no
				// dialog is created and mProgressDialog keeps its earlier, already dismissed
				// value.
				if (!isFinishing()) {
					mProgressDialog = ProgressDialog.show(BaseActivity.this, "", messageText);
				}
			}
		});
	}

	// 进度条消除
	protected void hideProgress() {
		runOnUiThread(new Runnable() {
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
			}
		});
	}

	// 显示提示
	protected void showToast(int textResID) {
		showToast(getString(textResID));
	}

	// 显示提示
	protected void showToast(final String messageText) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ToastManager.show(BaseActivity.this, messageText);
			}
		});
	}

	protected void showError(int textResID) {
		showError(getString(textResID));
	}

	// 错误提示框
	protected void showError(String messageText) {
		showPrompt(messageText);
	}

	// 信息提示框
	protected void showInfo(String messageText) {
		showPrompt(messageText);
	}

	private void showPrompt(final String messageText) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Uses the same guard as showProgress: after finishing starts no dialog is built
				// and the message is dropped.
				if (!isFinishing()) {
					new AlertDialog.Builder(BaseActivity.this).setTitle(R.string.msg_prompt)
							.setMessage(messageText).setPositiveButton(R.string.msg_ok, null).show();
				}
			}
		});
	}
}
