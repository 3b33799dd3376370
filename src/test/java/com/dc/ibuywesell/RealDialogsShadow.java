/*
 * Passes three of Activity's managed-dialog calls straight to the platform's own code through
 * Shadow.directlyOn. Dialog creation and onPrepareDialog therefore follow Activity's real
 * sequence, while every other ShadowActivity behaviour stays as Robolectric provides it.
 */
package com.dc.ibuywesell;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Runs Activity's own managed dialogs, as a device does: a dialog is created before
 * onPrepareDialog sees it, and prepared again on every show. (Robolectric's ShadowActivity
 * prepares a dialog once, before its views exist.)
 */
@Implements(Activity.class)
public class RealDialogsShadow extends ShadowActivity {

	/**
	 * The shadowed activity, injected by Robolectric; each override invokes the real method on it
	 * with the same arguments.
	 */
	@RealObject
	private Activity activity;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return Shadow.directlyOn(activity, Activity.class, "showDialog", ClassParameter.from(int.class, id),
				ClassParameter.from(Bundle.class, args));
	}

	@Implementation
	protected void dismissDialog(int id) {
		Shadow.directlyOn(activity, Activity.class, "dismissDialog", ClassParameter.from(int.class, id));
	}

	@Implementation
	protected void removeDialog(int id) {
		Shadow.directlyOn(activity, Activity.class, "removeDialog", ClassParameter.from(int.class, id));
	}
}
