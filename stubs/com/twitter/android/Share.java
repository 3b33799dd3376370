/*
 * Stand-in for a sharing service that is not rebuilt here: share logs and returns.
 */
package com.twitter.android;

import android.app.Activity;
import android.util.Log;

public class Share {

	public static void share(Activity activity) {
		Log.i("ShareStandIn", "share from " + activity.getClass().getSimpleName());
	}
}
