/*
 * Checks CodeUtils.getAPNType against faked network states. typeOf builds a connected NetworkInfo
 * with the given type and extra info, installs it as the active network, and returns the type the
 * app computes.
 */
package com.elrivia.school.robot;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elrivia.checks.connect.CodeUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The network type decides whether requests go through the carrier's proxy (CMWAP). */
public class ConnectTest extends RobotTestBase {

	private int typeOf(int type, String extraInfo) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		shadowOf(info).setExtraInfo(extraInfo);
		shadowOf(cm).setActiveNetworkInfo(info);
		return CodeUtils.getAPNType(app);
	}

	@Test
	public void apnTypes() {
		assertEquals(CodeUtils.CMWAP, typeOf(ConnectivityManager.TYPE_MOBILE, "CMWAP"));
		// Both the upper-case CMWAP and the lower-case cmnet extra info are recognised.
		assertEquals(CodeUtils.CMNET, typeOf(ConnectivityManager.TYPE_MOBILE, "cmnet"));
		assertEquals(CodeUtils.WIFI, typeOf(ConnectivityManager.TYPE_WIFI, null));
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network at all, the result is NONET.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(CodeUtils.NONET, CodeUtils.getAPNType(app));
	}
}
