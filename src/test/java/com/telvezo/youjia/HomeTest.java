/*
 * Checks that the home screen's hotline dials and records the call, that keys other than back are
 * passed on, and that the back-key exit dialog logs the user out and finishes every open screen.
 */
package com.telvezo.youjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;

import com.telvezo.youjia.conmon.CommonData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends ServerBacked {

	@Test
	public void theHotlineCallsAndRecordsTheCall() throws Exception {
		login();
		ServiceHomeActivity home = open(ServiceHomeActivity.class, new Intent());
		home.findViewById(R.id.home_call).performClick();
		// The call intent starts at once, while the call record reaches the server in the
		// background, hence the wait below.
		Intent call = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals(Uri.parse("tel:4000000000"), call.getData());
		waitFor(() -> server.calls.size() == 1);
		assertEquals(USER, server.calls.get(0).getString("userId"));
	}

	@Test
	public void keysOtherThanBackKeepTheirUse() throws Exception {
		KeyEvent volume = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP);
		// false means the key was not consumed, so the system still handles it.
		assertFalse(open(ServiceHomeActivity.class, new Intent())
				.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
		// a screen with WcActivity's own handling
		assertFalse(open(ServiceRegistActivity.class, new Intent())
				.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, volume));
		// Neither key press opened an exit dialog.
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void theExitTipsLogOutAndCloseTheScreens() throws Exception {
		login();
		ServiceLoginActivity login = open(ServiceLoginActivity.class, new Intent());
		ServicePersonCentre centre = open(ServicePersonCentre.class, new Intent());
		// Back opens the exit dialog; confirming it also finishes the login screen opened earlier.
		centre.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		press("你确定要退出程序？", DialogInterface.BUTTON_POSITIVE);
		assertTrue(login.isFinishing());
		assertTrue(centre.isFinishing());
		assertEquals("", CommonData.getsUserId());
		assertFalse(CommonData.issIsLogin());
	}
}
