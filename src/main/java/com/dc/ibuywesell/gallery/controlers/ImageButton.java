/*
 * Concrete CustomButton for ad pictures. It launches the camera or the gallery with a request code
 * made of a GlobalData base id plus buttonId, from which the result handler can find this button
 * again. Storage, preview bytes and deletion are delegated to an ImageControler given through
 * setControler. The controler must be set before any dialog action or picture assignment, because
 * each of those calls it without a null check.
 */
package com.dc.ibuywesell.gallery.controlers;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.AttributeSet;

import com.dc.ibuywesell.activities.ImageViewActivity;
import com.dc.ibuywesell.data.GlobalData;
import com.zaldavik.R;

public class ImageButton extends CustomButton {

	ImageControler controler;

	public ImageButton(Context context, AttributeSet attrs){
		super(context,attrs);
	}

	@Override
	protected DialogInterface.OnClickListener previewResourceDialogClickListener() {
		return new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Preview bytes travel to ImageViewActivity as the ImageRequest extra. For an
				// editable server image, this call first waits for a download.
				Intent intent = new Intent(context, ImageViewActivity.class);
				byte[] _imageByteStream = controler.getPreviewImage(ImageButton.this);
				intent.putExtra("ImageRequest", _imageByteStream);
				context.startActivity(intent);
			}
		};
	}

	
	@Override
	protected DialogInterface.OnClickListener cameraCaptureDialogClickListener() {

		return new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent pictureActionIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				boolean isExternalStorageWritable = GlobalData.checkExternalStorageWritable();

				if(isExternalStorageWritable){
					ContentValues values = new ContentValues();
					// The title includes the current time in milliseconds, so each capture gets a
					// distinct name.
					values.put(MediaStore.Images.Media.TITLE, "IMG_100_"+String.valueOf(System.currentTimeMillis()));
					//save picture to external storage and send URI to the activity
					captureUri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				}
				// If storage was not writable, captureUri keeps whatever value it held before,
				// possibly null, and that is passed as the output target.
				pictureActionIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
				// For example, button 2 yields CAMERA_ID + 2, so a result handler can subtract
				// CAMERA_ID to recover the button.
				context.startActivityForResult(pictureActionIntent, GlobalData.CAMERA_ID + buttonId);
			}
		};
	}

	@Override
	protected DialogInterface.OnClickListener gallerySelectionDialogClickListener() {

		return new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent pictureActionIntent = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				pictureActionIntent.setType("image/*");
				context.startActivityForResult(pictureActionIntent, GlobalData.GALLERY_ID + buttonId);
			}
		};

	}

	@Override
	protected int getLayoutForButtons() {
		return R.layout.capture_picture_dialog;
	}

	/**
	 * Clears the stored data through the controler first and then shows the empty background.
	 */
	@Override
	protected void countinueDeleteProcess() {
		controler.deleteImage(ImageButton.this);

		this.setImageDrawable(getResources().getDrawable(R.drawable.gallery_ad_button_background));		
	}

	/**
	 * Shows the photo and marks the resource as set, so the next click offers preview or removal.
	 * It then stores the photo through the controler under this button's id.
	 */
	public void setPicDataToGlobalSetting(Bitmap photo){
		this.setImageBitmap(photo); 
		setHasResourceSet(true);
		controler.setGlobalPicDataImage(photo, buttonId);
	}

	public void setControler(ImageControler controler){
		this.controler = controler;
	}

	/**
	 * Acts only with an EditableImageButton controler. It shows a picture loaded from the server
	 * and stores only its thumbnail in the edit slot. It also marks the image as not locally set,
	 * so a preview downloads the full image and a delete also removes it on the server.
	 */
	public void initPicDataForEditMode(Bitmap pic){
		if(controler instanceof EditableImageButton){
			this.setImageBitmap(pic); 
			setHasResourceSet(true);
			globalData.setEditThumbImage(pic, buttonId);
			((EditableImageButton)controler).hasImageLocallySet = false;
		}
	}
}
