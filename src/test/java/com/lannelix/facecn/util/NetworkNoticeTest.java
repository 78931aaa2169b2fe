/*
 * Robolectric test of the toast shown on a network change, on a device with no mobile network
 * info. wifi() sets the wifi NetworkInfo on the shadow ConnectivityManager, resets ShadowToast and
 * broadcasts CONNECTIVITY_ACTION. The test first connects wifi, then drops it. The toast for the
 * drop must differ from the toast for the connection.
 */
package com.lannelix.facecn.util;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;

import com.lannelix.facecn.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The notice of a change of network, on a device with wifi and no mobile radio. */
public class NetworkNoticeTest extends AppTest {

	private static void wifi(ShadowConnectivityManager cm, DetailedState state) {
		cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(state,
				ConnectivityManager.TYPE_WIFI, 0, true, state == DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		// Resetting the toasts first means waitForToast sees only the toast from this broadcast.
		ShadowToast.reset();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Test
	public void losingWifiAfterHavingItIsToldAsNoNetwork() {
		ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE));
		// A null mobile entry means the only network the app can find is wifi.
		cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		wifi(cm, DetailedState.CONNECTED);
		String connected = waitForToast();
		wifi(cm, DetailedState.DISCONNECTED);
		assertNotEquals(connected, waitForToast());
	}
}
