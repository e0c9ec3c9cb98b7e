package com.telvezo.youjia.util;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the activities that are alive; each one adds itself on create and removes itself on
 * destroy.
 */
public class ExitApplication {
	/**
	 * Created lazily; getInstance is synchronized so two threads cannot make two instances.
	 */
	private static ExitApplication instance;
	/**
	 * Activities stay referenced until they are removed through getActivityList().
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Returns the live list, so changes made by callers edit it directly.
	 */
	public List<Activity> getActivityList() {
		return activityList;
	}
}
