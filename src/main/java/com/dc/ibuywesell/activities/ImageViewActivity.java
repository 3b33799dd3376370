/*
 * Displays an image passed as raw bytes in the launching intent's "ImageRequest" extra. The bytes
 * are decoded into a bitmap on creation, and the screen closes with an error toast when they are
 * absent.
 */
package com.dc.ibuywesell.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.dc.ibuywesell.data.GlobalData;
import com.zaldavik.R;

public class ImageViewActivity extends Activity {
	GlobalData globalData = GlobalData.getInstance();
	
	ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_view_layout);
		
		initView();
	}
	
	private void initView() {
		///////////////////////////////////////////////////////////////////////////
  	  	// Get the image bytes from the bundle
		///////////////////////////////////////////////////////////////////////////
		byte[] imageByte = null;
		imageView = (ImageView) findViewById(R.id.imagePreview);
		Bundle extras = getIntent().getExtras();
		if (extras != null){
			imageByte = extras.getByteArray("ImageRequest");
		}
		
		// This covers both a missing extras bundle and a missing key. Finishing closes the
		// activity instead of leaving an empty view.
		if (imageByte == null){
			GlobalData.showErrorToastText(this);
			finish();
		}
		else{
			// decodeByteArray returns null for bytes that are not a decodable image, which leaves
			// the view blank.
			Bitmap myBitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);
			imageView.setImageBitmap(myBitmap);			
		}		
	}

	@Override
	public void onBackPressed() {
		finish();
	}
}
