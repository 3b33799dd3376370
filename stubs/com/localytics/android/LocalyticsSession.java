/*
 * Stand-in for an analytics service that is not rebuilt here: each event is logged.
 */
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class LocalyticsSession {

	private static final String TAG = "AnalyticsStandIn";

	public LocalyticsSession(Context context) {
	}

	public void tagEvent(String event) {
		Log.i(TAG, event);
	}

	public void tagEvent(String event, Map<String, String> attributes) {
		Log.i(TAG, event + " " + attributes);
	}

	public void close() {
		Log.i(TAG, "close");
	}

	public void upload() {
		Log.i(TAG, "upload");
	}
}
