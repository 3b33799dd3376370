/*
 * Abstract base activity declaring three callbacks that subclasses implement for dialog titles and
 * ad-upload results.
 */
package com.dc.ibuywesell.activities;

import android.app.Activity;

public abstract class AdEditorActivity extends Activity {

	public abstract void setDialogTitle(String title, String description);
	public abstract void uploadAdRequestDone( int success );
	public abstract void uploadAdRequestFailed( int code, int field_id );

}
