package com.lannelix.facecn;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lannelix.facecn.stubs.server.StubServer;
import com.lannelix.facecn.timewheel.WheelView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/** Base of the app's tests: the server stand-in, fresh from its seed, and waiting for the app. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		// Every test starts from the seeded data, so records written by an earlier test are gone.
		StubServer.reset();
		// ToastManager drops a text shown in the last 4 s: each test starts with none shown.
		Field shown = Class.forName("com.lannelix.facecn.base.ToastManager").getDeclaredField("sLastShown");
		shown.setAccessible(true);
		((Map<?, ?>) shown.get(null)).clear();
	}

	/** Runs the main looper until the condition holds, as the app's worker threads answer. */
	public static void waitFor(BooleanSupplier condition) {
		// The 15 s limit makes a condition that never holds fail the test instead of hanging it.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Worker threads post their answers to the main looper, and those run only when it is
			// idled, so idle before every check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				// The pause gives the worker threads time to answer between idles.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Waits for a toast and gives its text. */
	public static String waitForToast() {
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a dialog to show and gives it. */
	public static Dialog waitForDialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Scrolls the list to its last row, which loads the next page, and waits for that page. */
	public static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		// The footer shows while the next page loads and goes when the page arrives; waiting only
		// for none would pass before the load starts.
		waitFor(() -> list.getFooterViewsCount() == 1);
		waitFor(() -> list.getFooterViewsCount() == 0);
	}

	/** Turns the open date picker to 31 January of the year and then to February. */
	public static AlertDialog toFebruaryFromThe31st(int year) {
		// Year item 0 is 2015, so 2016 is item 1. Month item 0 is January and day item 30 is the
		// 31st; February comes last, so the picker must deal with a day past that month's end.
		AlertDialog picker = (AlertDialog) waitForDialog();
		((WheelView) picker.findViewById(R.id.yearwheel)).setCurrentItem(year - 2015);
		((WheelView) picker.findViewById(R.id.monthwheel)).setCurrentItem(0);
		((WheelView) picker.findViewById(R.id.daywheel)).setCurrentItem(30);
		((WheelView) picker.findViewById(R.id.monthwheel)).setCurrentItem(1);
		return picker;
	}

	/** Gives what the steps give, run with the servers out of reach, as when the network is down. */
	public static <T> T offline(Supplier<T> steps) {
		String port = System.getProperty("http.proxyPort");
		System.setProperty("http.proxyPort", "1");
		try {
			return steps.get();
		} finally {
			// Put back in finally, so a step that throws does not leave later tests offline.
			System.setProperty("http.proxyPort", port);
		}
	}

	/**
	 * Does the system's part for the shown SurfaceViews under view (Robolectric's holder is a
	 * fake): their surface is there (true, as when the screen shows) or goes (false).
	 */
	public static void surfaces(View view, boolean there) {
		// A surface comes only to views that are shown, as on a device; when surfaces go, every
		// SurfaceView loses its surface, shown or not.
		if (view instanceof SurfaceView && (!there || view.isShown())) {
			ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(view)).getFakeSurfaceHolder();
			if (there) {
				// Before layout the view is 0 x 0; the reported size is kept at least 1 x 1.
				holder.emitSurfaceChanged(PixelFormat.RGBA_8888, Math.max(1, view.getWidth()), Math.max(1, view.getHeight()));
			} else {
				// Iterates over a copy, so a callback that removes itself in surfaceDestroyed does
				// not change the list being looped.
				for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
					callback.surfaceDestroyed(holder);
				}
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				surfaces(((ViewGroup) view).getChildAt(i), there);
			}
		}
	}
}
