/*
 * Drives the final page of the ad editor, where the user picks a place, attaches up to three
 * pictures and one video, and submits the ad. The host activity calls init, which runs initLayout;
 * initLayout gathers view references, then fills fields from the ad being edited, then wires the
 * click handlers. Activity results for pictures and video come back through the two handle
 * methods, which decode, scale and hand the media to the matching button. Submission copies the
 * form into the shared create-ad item in GlobalData and, for logged-in users, runs UploadAdTask,
 * which reports the network result back to the activity on the UI thread.
 */
package com.dc.ibuywesell.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.dc.ibuywesell.activities.AdEditorActivity;
import com.dc.ibuywesell.asynctasks.RequestAdImageListTask;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.AdItem;
import com.dc.ibuywesell.gallery.controlers.CreatableImageButton;
import com.dc.ibuywesell.gallery.controlers.EditableImageButton;
import com.dc.ibuywesell.gallery.controlers.ImageButton;
import com.dc.ibuywesell.gallery.controlers.ImageControler;
import com.dc.ibuywesell.gallery.controlers.VideoButton;
import com.dc.ibuywesell.layouts.CreateAdMainLayout;
import com.dc.ibuywesell.listeners.IbwsLocationListener;
import com.dc.ibuywesell.utilities.GPUtils;
import com.dc.ibuywesell.utilities.NetworkService;
import com.dc.ibuywesell.utilities.SharedPreferencesWrapper;
import com.zaldavik.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CreateAdSummaryView extends LinearLayout implements
		IbwsLocationListener, LocationListener {

	/**
	 * Shared singleton holding the create-ad item, the ad being edited and login state; the
	 * continue handler and UploadAdTask both read and write its mCreateAdItem.
	 */
	GlobalData globalData = GlobalData.getInstance();


	
	private TextView mPlace;
	private TextView mPlaceTitle;
	

	/**
	 * Receives the upload dialog and the upload result callbacks, while mParentActivity receives
	 * the place, incomplete-form and title dialogs and owns the image controllers.
	 */
	private AdEditorActivity activity;
	private AdItem mAdToEdit;


	private AdEditorActivity mParentActivity;

	 /**
	  * Starts as a CreatableImageButton and is swapped for an EditableImageButton in initFields
	  * when an existing ad is being edited.
	  */
	 ImageControler controler;
	 ImageButton imageButton1;
	 ImageButton imageButton2;
	 ImageButton imageButton3;
	 VideoButton videoButton;
	 
	 private CreateAdMainLayout parent;

	public CreateAdSummaryView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(AdEditorActivity createAdActivity, CreateAdMainLayout parent, ViewFlipper viewFlipper, AdEditorActivity activity, boolean isEditMode) {
		mParentActivity = createAdActivity;
		this.parent = parent;
		this.activity = activity;

		initLayout();
		
	}



	@Override
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}



	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	/**
	 * Shows the resolved place name in the place field, which the continue handler later copies
	 * into the ad.
	 */
	@Override
	public void setLocationInfo(Location location, String place, String postcode) {
		// set place:
		mPlace.setText(place);
	}

	@Override
	public void locationError(int status) {
		
	}

	////////////////////////////////////////////////////////////////////////////

	public void initLayout() {
		
		// determine what to do if we're editing an ad.
		
		mAdToEdit = globalData.getAdToEdit();
		
		Log.w("CreateAdMainTab.init()", "CALLED");
		
		// A non-null ad to edit switches the page into edit mode, here only relabelling the tab
		// title.
		if (mAdToEdit != null) {
			
			// change title of the tab
			TextView t = (TextView) findViewById(R.id.txtSearchTabTitle);
			t.setText(R.string.title_my_ads);
		}
		
		
		// get references:
		
		mPlaceTitle = (TextView) findViewById(R.id.create_ad_place_title);
		mPlace = (TextView) findViewById(R.id.create_ad_place_text);
		
		// References must be gathered before initFields and prepareButtonsListeners run, since
		// both dereference these views.
		controler = new CreatableImageButton(mParentActivity);

		imageButton1 = (ImageButton) findViewById(R.id.create_ad_picture_image_view1);
		// Button ids 0 to 2 and the video's 3 follow the same numbering as the request-code
		// offsets used in the gallery and camera handlers.
		imageButton1.buttonId=0;
		imageButton1.setControler(controler);

		imageButton2 = (ImageButton) findViewById(R.id.create_ad_picture_image_view2);
		imageButton2.buttonId=1;
		imageButton2.setControler(controler);
		
		
		imageButton3 = (ImageButton) findViewById(R.id.create_ad_picture_image_view3);
		imageButton3.buttonId=2;
		imageButton3.setControler(controler);

		// The video button gets no image controller; its media arrives only through
		// handleVideoCapture.
		videoButton = (VideoButton) findViewById(R.id.create_ad_video_image_view);
		videoButton.buttonId=3;
		
		initFields();
		
		// listeners:
		prepareButtonsListeners();

		
	}
	
	
	private void initFields() {
		
		// Initiate with values if we're "editing", not creating, an ad.
		
		if (mAdToEdit != null) {
			
			// The stored location id is turned back into a display name, the reverse of the
			// name-to-id lookup done on submit.
			mPlace.setText(GlobalData.getLocationNameFromId(mAdToEdit.mLoc_id)); 

			controler = new EditableImageButton(mParentActivity);
			
			imageButton1.setControler(controler);
			imageButton2.setControler(controler);
			imageButton3.setControler(controler);

			// Buttons are put back to their placeholder before the background task loads the ad's
			// existing pictures into them.
			resetImagebutton(imageButton1);
			resetImagebutton(imageButton2);
			resetImagebutton(imageButton3);
			
			List<ImageButton> imageButtons = new ArrayList<ImageButton>();
			imageButtons.add(imageButton1);
			imageButtons.add(imageButton2);
			imageButtons.add(imageButton3);
			
			new RequestAdImageListTask(mParentActivity, mAdToEdit).execute(imageButtons);

			String video = mAdToEdit.video;
			videoButton.initVideoResource(video);
			
			
			
		}
		
	}
	
	
	
	/**
	 * The place title, the place text and the surrounding layout all share one LocationSelector,
	 * so a tap on any of them opens the same place dialog.
	 */
	private void prepareButtonsListeners() {
		LinearLayout btnPlace = (LinearLayout) findViewById(R.id.create_ad_place_button);
	
		LocationSelector locationSelector = new LocationSelector();
		mPlaceTitle.setOnClickListener(locationSelector);
		mPlace.setOnClickListener(locationSelector);
		btnPlace.setOnClickListener(locationSelector);

		Button btnContinue = (Button) findViewById(R.id.create_ad_continue_button);
		btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty place shows dialog 7 and leaves the title red, as set by
				// isFormComplete; nothing is saved in that case.
				if(isFormComplete() == false)
					mParentActivity.showDialog(7);
				else
				{
					// Restores the normal title colour in case an earlier failed attempt turned it
					// red.
					mPlaceTitle.setTextColor(0xFF3D3D3D);

					AdItem adItem = globalData.mCreateAdItem;

					adItem.mPlace = mPlace.getText().toString();

					if (globalData.isLoggedIn()) {
						// The postcode is saved under a different preference key for logged-in and
						// logged-out users.
						SharedPreferencesWrapper.saveString(getContext(),"postcode", adItem.mPostcode);
					} else {
						SharedPreferencesWrapper.saveString(getContext(),"nliuserpostcode", adItem.mPostcode);
					}

					// The place name typed or picked is mapped back to a location id, so the text
					// must match a known location name for the id to resolve.
					adItem.mLoc_id = GlobalData.getLocationIdFromName(adItem.mPlace);
		
					if (mAdToEdit != null) {
						
						// inject the current ad's id into the giant "createAd item object"->
						// indicating we are editing the ad with that id, instead of creating a new one.
						adItem.setAdId(mAdToEdit.getAdId()); 
						
						// Tag "EditAd.Start"
						globalData.getLocalyticsSession().tagEvent("EditAd.Start");
						
					} else {			
						
						// Tag "CreateAd.Start"
						
						HashMap<String, String> locAttrs = new HashMap<String, String>();
						
						locAttrs.put("LoggedIn", String.valueOf(globalData.isLoggedIn()));
						globalData.getLocalyticsSession().tagEvent("CreateAd.Start", locAttrs);
					}
					

					// Only logged-in users reach the upload; for others the handler ends after
					// saving the postcode and tagging the event.
					if (globalData.isLoggedIn()== true) {				

						activity.showDialog(4);
						
						CheckBox cbFb = (CheckBox) findViewById(R.id.FCb);	
						boolean fbChecked = cbFb.isChecked();
						// Share choices are read from the checkboxes at submit time, so later
						// changes to them do not affect this upload.
						globalData.mCreateAdItem.setShareFb(fbChecked);
						
						CheckBox cbTw = (CheckBox) findViewById(R.id.TCb);	
						boolean twChecked = cbTw.isChecked();
						globalData.mCreateAdItem.setShareTw(twChecked);

				
						new UploadAdTask().execute();
					}
				}
			}
			
		});

	
	}
	

	/**
	 * Marks the place title red when the place is empty; the place is the only field checked.
	 */
	private boolean isFormComplete()
	{
		boolean ret=true;
		if(mPlace.getText().equals("")==true)
		{
			mPlaceTitle.setTextColor(Color.RED);
			ret=false;
		}
		return ret;
	}

	
	public void setLocationItem(String loc_item) {
		mPlace.setText(loc_item);
	}
	

	///////////////////////////////////////////////////////////////////////
	//// Listeners etc.
	///////////////////////////////////////////////////////////////////////
	

	private class LocationSelector implements OnClickListener{
		@Override
		public void onClick(View view) {
			Log.i("iBuyweSell", "pressed on location list...");
			// Dialog 10 is the place picker; its choice is expected to come back through
			// setLocationItem.
			mParentActivity.showDialog(10);
		}
	}
	

	///////////////////////////////////////////////////////////////////////
	//// AsyncTask methods upload AD
	///////////////////////////////////////////////////////////////////////
	
	private class UploadAdTask extends AsyncTask<Void, String, Void> {
		/**
		 * Results are stored in fields by doInBackground and read by onProgressUpdate, since the
		 * network calls cannot touch views.
		 */
		private int requestUploadAd;
		private boolean requestEditAd;
		private boolean isEditMode = false;

		@Override
		protected Void doInBackground(Void... params) {
			NetworkService networkService = NetworkService.getInstance();
			
			// An ad id other than -1 means an existing ad is being edited, as set by the continue
			// handler.
			if (globalData.mCreateAdItem.getAdId() != -1) {
				//Edit Ad in api
				isEditMode = true;

				requestEditAd = networkService.requestEditAd(activity, globalData.mCreateAdItem);
			}
			else {
				requestUploadAd = networkService.requestUploadAd(activity, globalData.mCreateAdItem);
			}
			
			
			// Sends the flow to onProgressUpdate on the UI thread, where the stored result is
			// reported to the activity.
			publishProgress();
			return null;
		}

		// CALLED ON UI-THREAD
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		// CALLED ON UI-THREAD
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		// CALLED ON UI-THREAD:
		@Override
		protected void onProgressUpdate(String... values) {
			
			if (isEditMode) {
				
				if(requestEditAd) { // ad has been edited successfully.
					activity.uploadAdRequestDone(0);
				}
				else {
					activity.uploadAdRequestFailed(99, globalData.mCreateAdItem.getAdId());
				}
				
			} else {
				
				// Negative upload codes are ignored, and so are codes other than 0, 1, 98 and 99
				// in the switch below.
				if(requestUploadAd > -1){

					// this flow is completed when the AD has been uploaded successfully
					// to API Server and we got the AD Id back.
					

					switch (requestUploadAd) {
						case 0:
							activity.uploadAdRequestDone(0);
							break;
						case 1:
							activity.uploadAdRequestDone(1);
							break;
						case 98:
							// Code 98 reports the ad id last held by NetworkService, while code 99
							// reports -1 as no ad was created.
							activity.uploadAdRequestFailed(98, NetworkService.getInstance().mAdId);
							break;
						case 99:
							activity.uploadAdRequestFailed(99, -1);
							break;
						default:
							break;
					}
					
				}
			}
			


			// Set after every outcome, success or failure, edit or upload.
			GlobalData.IS_NEW_MARKET_SELECTED = true;

		}


	}

	/**
	 * Clears the place, returns all four media buttons to their placeholder icons and empties the
	 * parent's dialog title.
	 */
	public void resetFields(){
		mPlace.setText("");
	    resetImagebutton(imageButton1);
	    resetImagebutton(imageButton2);
	    resetImagebutton(imageButton3);
	    resetVideobutton(videoButton);
	    mParentActivity.setDialogTitle("", "");
	}

	private void resetImagebutton(ImageButton imageButton) {
		Drawable drawable = getResources().getDrawable(R.drawable.gallery_ad_button_background);
		imageButton.setImageDrawable(drawable);
		// Marks the button as holding no media of its own, matching the placeholder just shown.
		imageButton.setHasResourceSet(false);
	}
	
	private void resetVideobutton(VideoButton videoButton) {
		Drawable drawable = getResources().getDrawable(R.drawable.camera_video_icon);
		videoButton.setImageDrawable(drawable);
		videoButton.setHasResourceSet(false);
	}
	
	
	public void handleGallerySelectionPicture(Intent data, int requestCode) {
		
		Bitmap image=null;
		
		// The request code carries the button number as an offset from GALLERY_ID; for example
		// GALLERY_ID plus 2 targets imageButton3.
		int id=requestCode-GlobalData.GALLERY_ID;
    	
    	if (data!=null){
			Uri uri = data.getData();
			if(uri!=null){
				// Offset 3 is the video, which is not decoded as a bitmap and is passed whole to
				// handleVideoCapture.
				if(id!=3){
				 image = getBitmapFromIntent(uri);
				}
				 
			     switch (id) {
				case 0:
					imageButton1.setPicDataToGlobalSetting(image);
					break;
				case 1:
					imageButton2.setPicDataToGlobalSetting(image);
					break;
				case 2:
					imageButton3.setPicDataToGlobalSetting(image);
					break;
				case 3:
					handleVideoCapture(data);
					break;	
				default:
					break;
			     }
			     
		     } else {
		     	Toast t = Toast.makeText(getContext(), "No Image is selected.", Toast.LENGTH_LONG);
				t.show();
		     }	
    	}
	}
	
	
    public void handleCameraCapturePicture(int resultCode, int requestCode, Intent data) {
    	int id=requestCode-GlobalData.CAMERA_ID;
    	Uri uri = null;
		// Some camera apps return no data URI, so a null here falls back below to the URI the
		// button stored before launching the camera.
		if (data != null) {
			Uri tempUri = data.getData();
			if (tempUri != null) {
				uri = tempUri;
	      	}
		} 
    	// A cancelled or failed capture leaves every button unchanged.
    	if (resultCode == Activity.RESULT_OK) {
    		Bitmap image=null;
    		switch (id) {
			case 0:
				if(uri==null)
					uri=imageButton1.captureUri;
				 image = getBitmapFromIntent(uri);
				 imageButton1.setPicDataToGlobalSetting(image);
				break;
			case 1:
				if(uri==null)
					uri=imageButton2.captureUri;
				 image = getBitmapFromIntent(uri);
				 imageButton2.setPicDataToGlobalSetting(image);
				break;
			case 2:
				if(uri==null)
					uri=imageButton3.captureUri;
				 image = getBitmapFromIntent(uri);
				 imageButton3.setPicDataToGlobalSetting(image);
				break;
			case 3:
				 handleVideoCapture(data);
				break;
			default:
				break;
			}
	   } 
	}
    


    private Bitmap getBitmapFromIntent(Uri uri) {
    	Bitmap image=null;
    	try {

			// A NullPointerException anywhere in this block, including a null decode result
			// reaching scaleBitmap, falls back to reading the URI path directly; any other failure
			// is logged and null is returned.
			String path=GPUtils.getRealPathFromURI(mParentActivity, uri);
			File file = new File(path);
			image = GPUtils.decodeFile(file);
			
			// scale it:
			image = scaleBitmap(image);

		} catch (NullPointerException e) {
			// fall back to reading the uri path directly
			Log.v("ManageImage-other", "another phone type");
			image = otherImageProcessing(uri);
		} catch (Exception e1) {
			Log.e("ManageImage-setupImage", "problem setting up the image",e1);
		}
    	return image;
    }
    
    /**
     * Decodes the file at the URI's own path and scales it, returning null if anything fails.
     */
    private Bitmap otherImageProcessing(Uri uri) {
		Bitmap bm = null;
		try {
			File file = new File(uri.getPath());
			bm = GPUtils.decodeFile(file);
			
			// scale it:
			bm = scaleBitmap(bm);
			
		} catch (Exception e) {
			Log.e("ManageImage-otherImageProcessing", "Cannot load image",e);
		}
		return bm;
	}
	
	/**
	 * Landscape images get width 640 and all others width 480, with height kept in proportion, so
	 * small images are enlarged too. For example 1280x960 becomes 640x480, 960x1280 becomes
	 * 480x640, and a 1000x1000 square becomes 480x480 because equal sides take the 480 branch.
	 */
	private Bitmap scaleBitmap(Bitmap bm) {
    	double width = bm.getWidth();
    	double height = bm.getHeight();
    	
    	double maxSide = 640;
    	double maxWH = width > height ? maxSide : 480;
    	double howManyPercent = 100 * maxWH / width;
    	
    	double newWidth = (howManyPercent * width) / 100;
    	double newHeight = (howManyPercent * height) / 100;
    	
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, (int) newWidth, (int) newHeight, true);
        return scaledBitmap;
    }
    
	public void handleVideoCapture(Intent data) {
    	// read the video (max 10 MB) and store it on the video button
    	if (data != null) {
    		Uri vid = data.getData();
    		try {
    			File videoFile = GPUtils.getFileFromUri(mParentActivity, vid);
    			// The limit is 10485760 bytes, which is 10 x 1024 x 1024; larger files show the
    			// too-large message and are not read.
    			if(videoFile.length()<10485760){
    				byte[] videoData = GPUtils.readArray(videoFile);
    				videoButton.captureUri=vid;
					videoButton.setVideoDataToGlobalSetting(videoData);
    			} else {
    				Toast t = Toast.makeText(getContext(), R.string.video_too_large_text, Toast.LENGTH_LONG);
    				t.show();
    			}
    		} catch (IOException e) {
    			e.printStackTrace();
    		} catch(OutOfMemoryError e) {
    			Toast t = Toast.makeText(getContext(), R.string.video_too_large_text, Toast.LENGTH_LONG);
    			t.show();
    		}
    	}
    }

}
