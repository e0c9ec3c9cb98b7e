/*
 * Drives the update path against a server that reports a newer version than the package's. The
 * home screen's version query leads to an offer dialog. Accepting it downloads the package and
 * starts its installer, while declining, or a failed download, starts nothing, and an unreachable
 * server brings no offer. Failures are made by pointing http.proxyPort at port 1 during a test.
 * Some tests capture System.out to read lines the app prints, restoring it in a finally block.
 */
package com.telvezo.youjia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.telvezo.youjia.update.UpdateService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

/** The server offers version 2.0 while the package is 1.0. */
public class UpdateTest extends ServerBacked {

	/**
	 * Reporting 2.0 against the package's 1.0 is what makes the home screen offer an update.
	 */
	@Override
	String serverVersion() {
		return "2.0";
	}

	private static void assertInstalls(Intent install) throws Exception {
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(Files.readAllBytes(new File("stubs/standin/files/app.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	/**
	 * A one-element array lets the lambda hand back what it polled; getNextStartedActivity removes
	 * the intent it returns, so the first non-null one must be kept.
	 */
	private static Intent waitForInstall() throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null);
		return started[0];
	}

	@Test
	public void acceptingTheOfferDownloadsAndInstallsTheNewVersion() throws Exception {
		ServiceHomeActivity home = open(ServiceHomeActivity.class, new Intent());
		press("软件版本更新", DialogInterface.BUTTON_POSITIVE);
		assertInstalls(waitForInstall());
	}

	@Test
	public void aFailedDownloadSaysSo() throws Exception {
		open(ServiceHomeActivity.class, new Intent());
		// Waiting for the offer first lets the version query pass through the working proxy, so
		// only the download meets the dead port.
		waitForDialog("软件版本更新");
		// nothing listens on port 1
		System.setProperty("http.proxyPort", "1");
		press("软件版本更新", DialogInterface.BUTTON_POSITIVE);
		waitForToast("下载失败");
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void noAnswerMakesNoOffer() throws Exception {
		// nothing listens on port 1
		System.setProperty("http.proxyPort", "1");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			open(ServiceHomeActivity.class, new Intent());
			// the version task's end
			waitFor(() -> printed.toString("UTF-8").contains("服务器端版本是"));
		} finally {
			System.setOut(out);
		}
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void decliningTheOfferCancels() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			open(ServiceHomeActivity.class, new Intent());
			press("软件版本更新", DialogInterface.BUTTON_NEGATIVE);
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString("UTF-8").contains("取消更新"));
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void checkVersionStartsTheUpdateService() throws Exception {
		// before the version task's answer, which would have shown its own offer
		ServiceHomeActivity home = Robolectric.buildActivity(ServiceHomeActivity.class).create().get();
		// Calling checkVersion directly shows the offer dialog, whose positive button is then
		// clicked at once.
		home.checkVersion();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE)
				.performClick();
		// Runs the click's posted work so that the started service intent is recorded.
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(home).getNextStartedService();
		assertEquals("家政服务", start.getStringExtra("app_name"));

		// Robolectric records startService without running it, so the service is built by hand
		// here and given flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, start).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) home
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals("家政服务", notification.extras.getString(Notification.EXTRA_TITLE));
		assertInstalls(waitForInstall());
	}
}
