/*
 * Image controller for a new ad. It stores a picked picture in GlobalData's create slots, indexed
 * by button id, and turns the button's drawable into bytes for a preview. On delete it clears both
 * slots for that button.
 */
package com.dc.ibuywesell.gallery.controlers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.utilities.GPUtils;

public class CreatableImageButton implements ImageControler{

	GlobalData globalData = GlobalData.getInstance();
	private Context ctx;

	public CreatableImageButton(Context context){
		ctx = context;
	}

	/**
	 * Returns null and shows an error toast when the button has no drawable. Otherwise it casts
	 * the drawable to BitmapDrawable, so any other drawable type throws ClassCastException.
	 */
	@Override
	public byte[] getPreviewImage(ImageButton imgButton){

		byte[] _imageByteStream = null;

		Drawable drawable = imgButton.getDrawable();
		if (drawable != null){

			_imageByteStream = GPUtils.convertByteArrayFromBitmap(((BitmapDrawable) drawable).getBitmap());

		} else{
			GlobalData.showErrorToastText(ctx);
		}

		return _imageByteStream;
	}

	/**
	 * Writes both the byte form and the bitmap, so that later reads of either slot for this button
	 * agree.
	 */
	@Override
	public void setGlobalPicDataImage(Bitmap pic, int buttonId){
		byte[] _picData = GPUtils.convertByteArrayFromBitmap(pic);
		globalData.setPicData(_picData, buttonId);
		globalData.setThumbImage(pic, buttonId);
	}

	@Override
	public void deleteImage(ImageButton button){
		globalData.setPicData(null, button.buttonId);
		globalData.setThumbImage(null, button.buttonId);
	}

}
