/*
 * Checks a list of permissions and, when some runtime ones are not yet granted, adds a Fragment
 * without a view that requests them. Control returns through VerifyPermissionsCallback: at once
 * when nothing is needed, otherwise from the fragment's result, after which the fragment removes
 * itself. Only permissions at the dangerous protection level are checked; others are treated as
 * granted.
 */
package com.lannelix.facecn.util;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限检查：申请尚未授予的权限，结果由一个无界面的 Fragment 接收后回调。
 */
public class PermissionChecker {

	private static final int REQUEST_CODE = 1;

	public interface VerifyPermissionsCallback {
		void onPermissionAllGranted();

		void onPermissionDeny(String[] permissions);
	}

	public void verifyPermissions(Activity activity, String[] permissions, VerifyPermissionsCallback callback) {
		List<String> needed = new ArrayList<String>();
		for (String permission : permissions) {
			if (isRuntime(activity, permission)
					&& activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				needed.add(permission);
			}
		}
		if (needed.isEmpty()) {
			callback.onPermissionAllGranted();
			return;
		}
		RequestFragment fragment = new RequestFragment();
		// Fields are set before the fragment is added, so onCreate, which runs after the commit,
		// sees them.
		fragment.mPermissions = needed.toArray(new String[0]);
		fragment.mCallback = callback;
		// commitAllowingStateLoss lets the transaction go through even after the activity's state
		// has been saved.
		activity.getFragmentManager().beginTransaction().add(fragment, "PermissionChecker").commitAllowingStateLoss();
	}

	// 仅“危险”权限需要运行时申请（如安装未知应用不在其列）
	private static boolean isRuntime(Activity activity, String permission) {
		try {
			// Names the package manager does not know count as not runtime, so they are never
			// requested or reported as denied.
			PermissionInfo info = activity.getPackageManager().getPermissionInfo(permission, 0);
			return info.getProtection() == PermissionInfo.PROTECTION_DANGEROUS;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static class RequestFragment extends Fragment {
		String[] mPermissions;
		VerifyPermissionsCallback mCallback;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// A fragment recreated by the framework has null fields, and then nothing is
			// requested.
			if (mPermissions != null) {
				requestPermissions(mPermissions, REQUEST_CODE);
			}
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			List<String> denied = new ArrayList<String>();
			for (int i = 0; i < permissions.length; i++) {
				// A permission without a granted result at its index is reported as denied.
				if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
					denied.add(permissions[i]);
				}
			}
			if (denied.isEmpty()) {
				mCallback.onPermissionAllGranted();
			} else {
				mCallback.onPermissionDeny(denied.toArray(new String[0]));
			}
			// Removes itself after the callback, so each fragment serves a single request.
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
