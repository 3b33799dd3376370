/*
 * Stand-in for Google Maps v1 (com.google.android.maps), a renderer that no registry serves: a
 * plain Activity whose subclasses say whether a route is shown.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
