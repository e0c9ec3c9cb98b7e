package com.telvezo.youjia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part. Opens the launcher as Android would, waits out the splash,
 * opens the home screen it starts and writes a picture of it to target/home.png. Run by the
 * README's start command; surefire's default includes leave it out of the tests.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends ServerBacked {

	@Test
	public void start() throws Exception {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.telvezo.youjia", ServiceStartActivity.class.getName());
		// setup runs create, start and resume, as a launch would.
		ServiceStartActivity splash = Robolectric.buildActivity(ServiceStartActivity.class, launcher)
				.setup().get();
		// Runs three seconds of looper time so the splash starts the home screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// The home screen is built from the intent the splash started, so its extras are kept.
		ActivityController<ServiceHomeActivity> home = Robolectric.buildActivity(
				ServiceHomeActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		// One more second for work the home screen posts on opening.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View screen = home.get().getWindow().getDecorView();
		// Needs the decor view laid out, because a width or height of 0 makes createBitmap throw.
		// NATIVE graphics mode is what makes draw produce real pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// Relative to the working directory, so the target folder must exist there.
		File file = new File("target/home.png").getAbsoluteFile();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 has no effect.
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("home screen: " + file);
	}
}
