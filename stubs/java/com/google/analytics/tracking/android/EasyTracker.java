package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Plain stand-in for Google Analytics v3's EasyTracker, which no registry serves: an analytics
 * service is not rebuilt here, so every page's start and stop calls are accepted and dropped.
 */
public class EasyTracker {
	private static final EasyTracker INSTANCE = new EasyTracker();

	public static EasyTracker getInstance(Context context) {
		return INSTANCE;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
