/*
 * Shared base for the Robolectric tests. Before each test it starts StandInServer on a free
 * loopback port, routes plain HTTP through it with the JVM's proxy properties, logs the user out
 * and empties the image cache, and after each test it stops the server. The static helpers open
 * screens, wait on the main looper for toasts, dialogs and started activities while the app's
 * background threads run, and send requests through WcConnect the same way the app does.
 */
package com.telvezo.youjia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.telvezo.youjia.conmon.CommonData;
import com.telvezo.youjia.modle.RequestObject;
import com.telvezo.youjia.modle.ResponseObject;
import com.telvezo.youjia.parse.BaseParser;
import com.telvezo.youjia.parse.CouponParser;
import com.telvezo.youjia.parse.RequestBuilder;
import com.telvezo.youjia.util.PicLoad;
import com.telvezo.youjia.util.WcConnect;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.concurrent.Callable;

import standin.StandInServer;

/** Starts the stand-in server on loopback for each test and points the app's requests at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerBacked {
	/**
	 * The account the server already knows; logging in with it succeeds, and registering it is
	 * refused as taken.
	 */
	static final String USER = "13800000000";
	static final String PASSWORD = "123456";

	StandInServer server;

	/** The version the server answers; null for the manifest's. */
	String serverVersion() {
		return null;
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick a free port, which port() reads back.
		server = new StandInServer(0, serverVersion());
		// As the HTTP proxy, the server receives every HttpURLConnection request, whatever host
		// CommonData.URL names.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		CommonData.setsIsLogin(false);
		CommonData.setsUserId("");
		// Drops cached pictures so one test's images cannot answer for the next.
		PicLoad.imageLoader.releaseImageAll();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, while background work goes on, until the condition holds. */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Gives up after 15 seconds; fail throws, which ends both the loop and the test.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			// Runs tasks queued by background threads, such as Handler posts and toasts.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			// The pause lets background threads progress between checks.
			Thread.sleep(10);
		}
	}

	static void waitForToast(final String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for a dialog with this title and returns it. */
	static AlertDialog waitForDialog(final String title) throws Exception {
		// Only the latest dialog is checked, so an older dialog with this title does not count.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& title.equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle()));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Presses a button of the dialog with this title, as a person would. */
	static void press(String title, int which) throws Exception {
		// The click's queued work runs right away, so its effects are visible when this returns.
		waitForDialog(title).getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent waitForStarted(final Activity activity, final Class<?> screen) throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> {
			// getNextStartedActivity removes each intent from the queue, so screens of other
			// classes started meanwhile are dropped while waiting.
			started[0] = shadowOf(activity).getNextStartedActivity();
			return started[0] != null && screen.getName().equals(started[0].getComponent().getClassName());
		});
		return started[0];
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup takes the activity through create, start and resume, so the screen is showing when
		// it is returned.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Sets the login state directly, without going through the login screen.
	 */
	static void login() {
		CommonData.setsIsLogin(true);
		CommonData.setsUserId(USER);
	}

	/** Books a worker for the test user through the app's own request path; returns the bookId. */
	static String book(String employeeId, String smallClassId) throws Exception {
		// Every field but the worker and class is fixed; the server's reply carries the new
		// bookid.
		return call("bookPerson", new CouponParser(), "userId", USER, "userName", "张三", "phone", USER,
				"address", "解放碑1号", "otherRequest", "", "booktime", "2026-12-20 9:0:0",
				"employeeId", employeeId, "bigClassId", "1", "smallClassId", smallClassId,
				"payment", "0", "jzgsId", "3", "num", "0", "couponId", "0").bookid;
	}

	static ResponseObject call(String method, BaseParser parser,
			String... params) throws Exception {
		RequestObject request = new RequestObject();
		request.method = method;
		request.map = new HashMap<String, String>();
		// params alternate name and value, so an odd count throws on the missing last value.
		for (int i = 0; i < params.length; i += 2) {
			request.map.put(params[i], params[i + 1]);
		}
		// Blocks the test thread until the reply has been parsed.
		return WcConnect.doRequest(RequestBuilder.build(request), parser);
	}
}
