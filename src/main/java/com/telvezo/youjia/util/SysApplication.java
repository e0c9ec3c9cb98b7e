package com.telvezo.youjia.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Collects the screens that exit() closes together.
 */
public class SysApplication {
	private static SysApplication instance;
	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized SysApplication getInstance() {
		if (instance == null) {
			instance = new SysApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** Finishes every activity added so far; the process itself keeps running. */
	public void exit() {
		// finish() only schedules destruction, so the loop does not change the list. Clearing
		// afterwards drops the references.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
