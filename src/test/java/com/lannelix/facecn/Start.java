package com.lannelix.facecn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannelix.facecn.stubs.server.StubServer;
import com.lannelix.facecn.timewheel.WheelView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * Starts the app under Robolectric, as a user would use it: java ... com.lannelix.facecn.Start
 * [Activity] [item ...] (see README). It does the system's part: it starts the activities the app
 * starts and hands back their results.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		// Robolectric loads this class again in its sandbox: the items travel in a property.
		System.setProperty("facecn.start.items", String.join("\u0001", args));
		int failed = 0;
		for (Failure f : JUnitCore.runClasses(Start.class).getFailures()) {
			System.out.println(f.getTrace());
			failed++;
		}
		System.exit(failed);
	}

	private static class Screen {
		final ActivityController<? extends Activity> controller;
		final Intent intent;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, Intent intent, int requestCode) {
			this.controller = controller;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	private final Deque<Screen> mStack = new ArrayDeque<Screen>();
	private final Application mApp = RuntimeEnvironment.getApplication();
	private String mLastToast;
	private int mLogsShown;

	@Test
	public void run() throws Exception {
		System.out.println("server stand-in on 127.0.0.1:" + StubServer.start());
		String all = System.getProperty("facecn.start.items", "");
		String[] items = all.isEmpty() ? new String[0] : all.split("\u0001");
		int i = 0;
		Intent first = new Intent();
		String name = "main.UserLoginActivity";
		if (items.length > 0 && !items[0].contains(":") && !items[0].equals("back")) {
			name = items[i++];
		}
		first.setComponent(new ComponentName(mApp, "com.lannelix.facecn." + name));
		SharedPreferences.Editor prefs = mApp.getSharedPreferences("face_attendance", Context.MODE_PRIVATE).edit();
		for (; i < items.length && items[i].matches("(pref|extra|camera):.*"); i++) {
			String item = items[i];
			String kv = item.substring(item.indexOf(':') + 1);
			if (item.startsWith("camera:")) {
				System.setProperty("facecn.camera.scene", kv);
				continue;
			}
			String key = kv.substring(0, kv.indexOf('='));
			String value = kv.substring(kv.indexOf('=') + 1);
			boolean pref = item.startsWith("pref:");
			if (value.startsWith("int:")) {
				int v = Integer.parseInt(value.substring(4));
				if (pref) prefs.putInt(key, v); else first.putExtra(key, v);
			} else if (value.startsWith("bool:")) {
				boolean v = Boolean.parseBoolean(value.substring(5));
				if (pref) prefs.putBoolean(key, v); else first.putExtra(key, v);
			} else {
				if (pref) prefs.putString(key, value); else first.putExtra(key, value);
			}
		}
		prefs.commit();
		// The user has granted the permissions the app asks for.
		shadowOf(mApp).grantPermissions(mApp.getPackageManager()
				.getPackageInfo(mApp.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		launch(first, -1);
		settle(1500);
		show("start " + name);
		for (; i < items.length && !mStack.isEmpty(); i++) {
			step(items[i]);
			show(items[i]);
		}
	}

	private void step(String item) throws Exception {
		String kind = item.contains(":") ? item.substring(0, item.indexOf(':')) : item;
		String arg = item.substring(kind.length() == item.length() ? kind.length() : kind.length() + 1);
		Activity top = top();
		switch (kind) {
			case "click":
				View v = find(arg);
				v.performClick();
				break;
			case "row": {
				String[] p = arg.split(":");
				ViewGroup list = (ViewGroup) find(p[0]);
				int n = Integer.parseInt(p[1]);
				if (list instanceof AdapterView) {
					AdapterView<?> av = (AdapterView<?>) list;
					View row = av.getChildAt(n - av.getFirstVisiblePosition());
					av.performItemClick(row, n, av.getItemIdAtPosition(n));
				} else {
					list.getChildAt(n).performClick();
				}
				break;
			}
			case "menu": {
				// The item of the open popup menu (the "more" buttons), else of the options menu.
				PopupMenu pm = ShadowPopupMenu.getLatestPopupMenu();
				if (pm != null && shadowOf(pm).isShowing()) {
					pm.dismiss();
					shadowOf(pm).getOnMenuItemClickListener().onMenuItemClick(pm.getMenu().findItem(id(arg)));
				} else {
					shadowOf(top).clickMenuItem(id(arg));
				}
				break;
			}
			case "type": {
				String[] p = arg.split("=", 2);
				View t = find(p[0]);
				if (t instanceof WheelView) {
					// A wheel (the date pickers) turns to the item with that text.
					for (int i = 0; i < 1000 && !p[1].equals(((WheelView) t).getCurrentItemValue()); i++) {
						((WheelView) t).setCurrentItem(i);
					}
				} else {
					((TextView) t).setText(p[1]);
				}
				break;
			}
			case "button": {
				AlertDialog d = (AlertDialog) openDialog();
				int which = arg.equals("ok") ? AlertDialog.BUTTON_POSITIVE
						: arg.equals("cancel") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
				d.getButton(which).performClick();
				break;
			}
			case "back": {
				Dialog d = openDialog();
				if (d != null) {
					d.onBackPressed();
				} else {
					// The back key, which screens handle in onKeyDown.
					top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				}
				break;
			}
			case "push": {
				// A push of this message code, as the push service delivers it.
				Intent push = new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED").setPackage(mApp.getPackageName());
				mApp.sendBroadcast(push.putExtra("cn.jpush.android.MESSAGE", arg));
				break;
			}
			case "pref": {
				// Mid-run, as another login leaves it (e.g. the other role of the same person).
				String[] p = arg.split("=", 2);
				SharedPreferences.Editor e = mApp.getSharedPreferences("face_attendance", Context.MODE_PRIVATE).edit();
				if (p[1].startsWith("int:")) {
					e.putInt(p[0], Integer.parseInt(p[1].substring(4)));
				} else if (p[1].startsWith("bool:")) {
					e.putBoolean(p[0], Boolean.parseBoolean(p[1].substring(5)));
				} else {
					e.putString(p[0], p[1]);
				}
				e.commit();
				return;
			}
			case "open":
				mStack.peek().controller.pause();
				launch(new Intent().setComponent(new ComponentName(mApp, "com.lannelix.facecn." + arg)), -1);
				break;
			case "wait":
				settle((long) (Double.parseDouble(arg) * 1000));
				return;
			case "shot":
				screenshot(arg);
				return;
			default:
				throw new IllegalArgumentException("unknown step: " + item);
		}
		settle(1500);
	}

	/** Lets the worker threads answer and the main looper run, following started activities. */
	private void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			follow();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end && !mStack.isEmpty());
	}

	private void follow() throws Exception {
		if (mStack.isEmpty()) {
			return;
		}
		ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
		if (next != null) {
			shadowOf(mApp).getNextStartedActivity();
			ComponentName c = next.intent.getComponent();
			if (c == null) {
				System.out.println("  (outside the app: " + next.intent + ")");
				if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(next.intent.getAction())) {
					// The user lets the app install packages and comes back.
					shadowOf(mApp.getPackageManager()).setCanRequestPackageInstalls(true);
					shadowOf(top()).receiveResult(next.intent, Activity.RESULT_OK, null);
				}
			} else {
				top();
				mStack.peek().controller.pause();
				launch(next.intent, next.requestCode);
			}
		}
		// A screen that finished under another one just goes (its result is lost, as on a device).
		for (Screen s : mStack.toArray(new Screen[0])) {
			if (s != mStack.peek() && s.controller.get().isFinishing()) {
				mStack.remove(s);
				s.controller.destroy();
			}
		}
		while (!mStack.isEmpty() && top().isFinishing()) {
			Screen done = mStack.pop();
			done.controller.pause();
			AppTest.surfaces(done.controller.get().getWindow().getDecorView(), false);
			if (mStack.isEmpty()) {
				done.controller.stop().destroy();
				System.out.println("  (the app closed)");
				return;
			}
			Screen back = mStack.peek();
			back.controller.restart();
			if (done.requestCode >= 0) {
				ShadowActivity s = shadowOf(done.controller.get());
				shadowOf(back.controller.get()).receiveResult(done.intent, s.getResultCode(), s.getResultIntent());
			}
			back.controller.resume();
			AppTest.surfaces(back.controller.get().getWindow().getDecorView(), true);
			done.controller.stop().destroy();
			System.out.println("  (back to " + back.controller.get().getClass().getSimpleName() + ")");
		}
	}

	@SuppressWarnings("unchecked")
	private void launch(Intent intent, int requestCode) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Screen below = mStack.peek();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		if (below != null) {
			AppTest.surfaces(below.controller.get().getWindow().getDecorView(), false);
			below.controller.stop();
		}
		mStack.push(new Screen(c, intent, requestCode));
		AppTest.surfaces(c.get().getWindow().getDecorView(), true);
		System.out.println("  (opened " + cls.getSimpleName() + ")");
	}

	private Activity top() {
		return mStack.peek().controller.get();
	}

	private int id(String name) {
		int id = mApp.getResources().getIdentifier(name, "id", mApp.getPackageName());
		if (id == 0) {
			// A framework id, e.g. select_dialog_listview: the list of a dialog that lists items.
			id = mApp.getResources().getIdentifier(name, "id", "android");
		}
		if (id == 0) {
			throw new IllegalArgumentException("no id " + name);
		}
		return id;
	}

	/** The dialog of the current screen shown last that is still open. */
	private Dialog openDialog() {
		java.util.List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			Context c = shown.get(i).getContext();
			while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
				c = ((android.content.ContextWrapper) c).getBaseContext();
			}
			if (shown.get(i).isShowing() && c == top()) {
				return shown.get(i);
			}
		}
		return null;
	}

	private PopupWindow openPopup() {
		PopupWindow p = shadowOf(mApp).getLatestPopupWindow();
		return p != null && p.isShowing() ? p : null;
	}

	/** The view with this id name in the open popup, the open dialog or the current screen. */
	private View find(String name) {
		int id = id(name);
		View v = null;
		if (openPopup() != null) {
			v = openPopup().getContentView().findViewById(id);
		}
		if (v == null && openDialog() != null) {
			v = openDialog().findViewById(id);
		}
		if (v == null) {
			v = top().findViewById(id);
		}
		if (v == null) {
			throw new IllegalArgumentException("no view " + name + " on this screen");
		}
		return v;
	}

	private void show(String step) {
		System.out.println("== " + step);
		if (mStack.isEmpty()) {
			// The app's last toast, shown as it closed.
			toast();
			return;
		}
		System.out.println("screen " + top().getClass().getSimpleName());
		print(top().getWindow().getDecorView(), "  ");
		if (openDialog() != null) {
			System.out.println(" dialog:");
			print(openDialog().getWindow().getDecorView(), "  ");
		}
		if (openPopup() != null) {
			System.out.println(" popup:");
			print(openPopup().getContentView(), "  ");
		}
		// Error lines logged since the last step (one-line ones: the framework's come with a trace).
		List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
		for (; mLogsShown < logs.size(); mLogsShown++) {
			ShadowLog.LogItem l = logs.get(mLogsShown);
			if (l.type >= Log.ERROR && !l.msg.contains("\n")) {
				System.out.println(" log: E/" + l.tag + " " + l.msg);
			}
		}
		toast();
	}

	private void toast() {
		String toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && !toast.equals(mLastToast)) {
			System.out.println(" toast: " + toast);
		}
		mLastToast = toast;
	}

	private void print(View v, String indent) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		String name = v.getId() > 0 && (v.getId() >>> 24) == 0x7f ? v.getResources().getResourceEntryName(v.getId()) : "";
		if (v instanceof TextView && (((TextView) v).getText().length() > 0 || !name.isEmpty())) {
			String text = ((TextView) v).getText().toString().replace('\n', ' ');
			String check = v instanceof CompoundButton ? (((CompoundButton) v).isChecked() ? "[x] " : "[ ] ") : "";
			System.out.println(indent + check + (name.isEmpty() ? "" : "#" + name + " ") + text);
		} else if (!name.isEmpty() && !(v instanceof ViewGroup)) {
			System.out.println(indent + "#" + name + " (" + v.getClass().getSimpleName() + ")");
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			if (!name.isEmpty()) {
				System.out.println(indent + "#" + name + ":");
			}
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), name.isEmpty() ? indent : indent + "  ");
			}
		}
	}

	private void screenshot(String file) throws Exception {
		View root = top().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(b);
		root.draw(canvas);
		Dialog d = openDialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.translate((b.getWidth() - dv.getWidth()) / 2f, (b.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  (screenshot " + file + ")");
	}
}
