/*
 * Image controller for editing an existing ad. hasImageLocallySet tracks where a button's picture
 * came from. It starts true; ImageButton.initPicDataForEditMode sets it false for images loaded
 * from the server, and setGlobalPicDataImage sets it back to true. Preview either reads the local
 * drawable or downloads the full image by index from the ad being edited. Delete also asks the
 * server to remove a server-side image before clearing GlobalData's edit slots.
 */
package com.dc.ibuywesell.gallery.controlers;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.AdImageObject;
import com.dc.ibuywesell.entities.AdItem;
import com.dc.ibuywesell.utilities.GPUtils;
import com.dc.ibuywesell.utilities.NetworkService;
import com.zaldavik.R;

import java.util.concurrent.ExecutionException;

public class EditableImageButton implements ImageControler{

	GlobalData globalData = GlobalData.getInstance();
	boolean hasImageLocallySet = true;
	private Context ctx;

	public EditableImageButton(Context context){
		ctx = context;
	}

	/**
	 * Starts from an empty array, so a missing local drawable, an interrupted wait or a failed
	 * download all return zero bytes rather than null. A download that produced no bitmap returns
	 * null.
	 */
	@Override
	public byte[] getPreviewImage(ImageButton imgButton){

		byte[] _imageByteStream = new byte[0];

		if(hasImageLocallySet){
			Drawable _drawable = imgButton.getDrawable();
			if (_drawable != null){
				_imageByteStream = GPUtils.convertByteArrayFromBitmap(((BitmapDrawable) _drawable).getBitmap());
			} 
		} else{
			// execute() runs onPreExecute at once on this thread. get() then blocks until
			// doInBackground returns its bytes.
			DownloadImageFromServer downloadTask =  new DownloadImageFromServer(ctx, imgButton.buttonId);
			downloadTask.execute();
			try {
				_imageByteStream = downloadTask.get();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				e.printStackTrace();
			}
		}

		return _imageByteStream;
	}

	@Override
	public void setGlobalPicDataImage(Bitmap pic, int buttonId){
		hasImageLocallySet = true;
		byte[] _picData = GPUtils.convertByteArrayFromBitmap(pic);
		globalData.setEditPicData(_picData, buttonId);
		globalData.setEditThumbImage(pic, buttonId);
	}

	@Override
	public void deleteImage(ImageButton button){

		// Server removal happens only for images that came from the server, and the request runs
		// on the calling thread. Only status code 5 counts as success, which also resets the
		// button to the empty background.
		if(!hasImageLocallySet){
			//delete from server
			NetworkService networkService = NetworkService.getInstance();
			AdItem adItem = globalData.getAdToEdit();

			if(adItem!=null){
				// The button id indexes the ad's image list, so it must be below that list's size.
				// A null list throws here.
				AdImageObject imageObject = adItem.getAdImagesObjects().get(button.buttonId);
				int statusCode = networkService.requestRemoveImage(ctx, globalData.mUserEmail, globalData.mUserPasswordMD5, adItem.getAdId(), imageObject.mID);
				int resId = R.string.image_didnt_removed_text;
				if(5==statusCode){
					resId = R.string.image_removed_success_text;
					button.setImageDrawable(ctx.getResources().getDrawable(R.drawable.gallery_ad_button_background));
				}
				Toast toast = Toast.makeText(ctx, resId,Toast.LENGTH_LONG);
				toast.show();
			}
		}
		// Runs whatever the server answered, so the local edit data is cleared even when server
		// removal failed.
		globalData.setEditPicData(null, button.buttonId);
		globalData.setEditThumbImage(null, button.buttonId);
	}

	/**
	 * Loads one full-size image of the ad being edited, chosen by index, and returns it as bytes.
	 * A progress dialog is shown from onPreExecute until onPostExecute.
	 */
	public class DownloadImageFromServer extends AsyncTask<Void, String, byte[]> {

		private int imageId;

		byte[] byteArrayBitmap = null;  
		private ProgressDialog mProgressDlg;

		public DownloadImageFromServer(Context ctx, int imageId){
			this.imageId = imageId; 
		}

		@Override
		protected byte[] doInBackground(Void... arg0) {

			NetworkService networkService = NetworkService.getInstance();

			AdItem adItem = globalData.getAdToEdit();
			// Uses mAdImage, the full image url, not the thumbnail. The ad being edited must be
			// set in GlobalData with its image list filled.
			String imageUrl = adItem.getAdImagesObjects().get(imageId).mAdImage;
			Bitmap bitmap = networkService.requestImageRequest(ctx, adItem, imageUrl);
			if(bitmap!=null){

				byteArrayBitmap = GPUtils.convertByteArrayFromBitmap(bitmap);
			}
			// Null when the request produced no bitmap.
			return byteArrayBitmap;
		}

		@Override
		protected void onPostExecute(byte[] result){
			mProgressDlg.dismiss();
			super.onPostExecute(result);

		}

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			// The dialog is indeterminate and not cancelable, so the user cannot dismiss it while
			// the download runs.
			mProgressDlg = ProgressDialog.show(ctx, ctx.getString(R.string.txt_splash_view_loading_title), ctx.getString(R.string.txt_splash_view_loading_text), true, false);
			mProgressDlg.show();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}


	}
}
