package com.dc.ibuywesell.listeners;

import android.graphics.Bitmap;

import com.dc.ibuywesell.entities.AdItem;

/**
 * Used to notify listeners about finished image requests. 
 */
public interface RequestImageListener {
	/**
	 * Notifies a listener which instance of an AdItem (ai) has successfully finished loading the image bmp.
	 */
	public void imageRequestDone(AdItem ai, Bitmap bmp);
	
	/**
	 * Notifies the listener that an image requests has failed.
	 * 
	 * @param status May be an identifier which describes the error reason
	 */
	public void imageRequestFailed(int status);

}
