/*
 * Strategy interface that ImageButton calls to build preview bytes, store a picked bitmap by
 * button id, and delete a button's picture.
 */
package com.dc.ibuywesell.gallery.controlers;

import android.graphics.Bitmap;

public interface ImageControler {

	byte[] getPreviewImage(ImageButton button);

	void setGlobalPicDataImage(Bitmap pic, int buttonId);

	void deleteImage(ImageButton button);


}
