/*
 * Caches the installed package's versionName in a static field once the process starts, so other
 * code can read it without a Context.
 */
package com.telvezo.youjia.update;

import android.app.Application;
import android.content.pm.PackageManager;

public class MyApplication extends Application {
	/** The package's versionName, read when the app starts. */
	public static String localVersion = "";

	@Override
	public void onCreate() {
		super.onCreate();
		// If the lookup fails, the trace is printed and localVersion stays at its initial value.
		try {
			localVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
