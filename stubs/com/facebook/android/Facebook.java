/*
 * Stand-in for the Facebook SDK's session class. A sign-in service is not rebuilt here: no
 * sign-in is offered, so authorize and dialog answer onCancel, only a stored token whose expiry is
 * ahead (0 = none) makes a valid session, and request fails with IOException.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.net.MalformedURLException;

public class Facebook {

	private static final String TAG = "FacebookStandIn";

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
		mAppId = appId;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/**
	 * The activity, permissions and request code are not used here, while the SDK starts a sign-in
	 * activity or dialog with them instead of cancelling at once.
	 */
	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		Log.i(TAG, "authorize for app " + mAppId + ": no sign-in service here");
		listener.onCancel();
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Log.i(TAG, "dialog " + action + ": no sign-in service here");
		listener.onCancel();
	}

	public String request(String graphPath) throws MalformedURLException, IOException {
		throw new IOException("no sign-in service here: " + graphPath);
	}
}
