package com.dc.ibuywesell.listeners;

import android.graphics.Bitmap;

/**
 * Interface to notify objects about decoded images
 */
public interface ImageDecodeListener {
	/**
	 * Notifies a listener about a decoded Bitmap bmp for image with the id of image.
	 */
	public void notifyImageDecoded(int image, Bitmap bmp);
}
