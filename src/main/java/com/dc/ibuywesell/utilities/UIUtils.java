/*
 * Static bitmap helper that returns its argument as it is.
 */
package com.dc.ibuywesell.utilities;

import android.graphics.Bitmap;

public class UIUtils {

	/*
	 * Returns the bitmap unchanged.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) 
	{
		return bitmap;
	}
}
