/*
 * Checks the splash screen: once set up, it shows MyApplication.localVersion, here 1.0, and after
 * three seconds of main-looper time it starts the home screen and finishes itself.
 */
package com.telvezo.youjia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.telvezo.youjia.update.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends ServerBacked {

	@Test
	public void splashShowsTheVersionThenOpensHome() throws Exception {
		ServiceStartActivity splash = Robolectric.setupActivity(ServiceStartActivity.class);
		assertEquals("1.0", MyApplication.localVersion);
		assertEquals(MyApplication.localVersion, text(splash, R.id.start_version));

		// Moves the main looper's clock forward so the splash's delayed start of the home screen
		// runs without real waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent home = shadowOf(splash).getNextStartedActivity();
		assertEquals(ServiceHomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}
}
