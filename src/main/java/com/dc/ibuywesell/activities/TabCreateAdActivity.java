/*
 * Runs the create-ad screen: a CreateAdMainLayout is inflated into a ViewFlipper, and the activity
 * feeds it picture results, key presses and the answers from numbered managed dialogs.
 * setDialogTitle must be called before a text or price dialog is shown, because onCreateDialog and
 * onPrepareDialog read the stored title and starting text. The upload callbacks either reset the
 * form after a successful upload or open a failure dialog, and the image-failure dialog can resend
 * the ad. BitmapCompress decodes picture bytes on a background thread into 60x60 thumbnails and
 * stores them in the shared GlobalData.
 */
package com.dc.ibuywesell.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dc.ibuywesell.MainActivity;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.layouts.CreateAdMainLayout;
import com.dc.ibuywesell.utilities.NetworkService;
import com.zaldavik.R;
import com.twitter.android.Share;

public class TabCreateAdActivity extends AdEditorActivity implements
		View.OnClickListener {

	/**
	 * Created once in initView; every dialog answer, key press and picture result is routed to it.
	 */
	private CreateAdMainLayout createAdMainLayout;
	/**
	 * The form is child 0. After a successful upload, any children added on top of it are removed.
	 */
	private ViewFlipper mViewFlipper;
	/**
	 * Title and starting text for the next text or price dialog. The text starts empty, so the
	 * first dialog opens blank unless setDialogTitle ran first.
	 */
	private String mDialogTitle;
	private String mDialogEditText_Text = "";

	private InputMethodManager mInputMethodManager;
	private MenuItem mListMyAds;
	GlobalData globalData = GlobalData.getInstance();
	/**
	 * Ad id from the last failed upload, kept so that the retry in dialog 12 can resend that ad.
	 * It stays -1 until a failure is reported.
	 */
	private int mUploadAdId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_create_ad_activity);
		this.initView();
	}

	@Override
	public void setDialogTitle(String title, String editText_text) {
		mDialogTitle = title;
		mDialogEditText_Text = editText_text;
	}

	private void initView() {

		mViewFlipper = (ViewFlipper) findViewById(R.id.CreateAdViewFlipper);

		createAdMainLayout = (CreateAdMainLayout) View.inflate(this,
				R.layout.create_ad_main_layout, null);
		// The ad-to-edit is cleared before initLayout, so the form is built with no ad set for
		// editing.
		GlobalData.getInstance().setAdToEdit(null);
		// The layout gets the activity and the flipper before it becomes the flipper's first
		// child.
		createAdMainLayout.initLayout(this, mViewFlipper);
		mViewFlipper.addView(createAdMainLayout);
		mInputMethodManager = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode >= GlobalData.GALLERY_ID
				&& requestCode < 110) {
			createAdMainLayout.handleGallerySelectionPicture(data, requestCode);
		} else if (requestCode >= GlobalData.CAMERA_ID
				&& requestCode < 210) {
			createAdMainLayout.handleCameraCapturePicture(resultCode,
					requestCode, data);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;

		// The layout handles the key first. Back only resets the form and jumps to the search tab
		// when the layout declines it, and back is then reported as consumed.
		if (!this.createAdMainLayout.handleKeyPress(keyCode, event)) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				this.globalData.setResetSearchView(true);
				this.createAdMainLayout.resetCreateAdForm();
				this.globalData.mIBuyweSellActivity.getTabHost().setCurrentTab(MainActivity.TAB_SEARCH);
			} else {
				// Keys other than back that the layout declines get the platform's default
				// handling.
				ret = super.onKeyDown(keyCode, event);
			}
		}

		return ret;
	}

	/**
	 * Always dismisses dialog 1, whichever editor fired, then hands the field text to the layout.
	 * Returning false leaves the editor's default action handling in place.
	 */
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		dismissDialog(1);
		String txt = v.getText().toString();
		this.createAdMainLayout.handleDialogResult(txt);

		return false;
	}

	@Override
	public void uploadAdRequestDone(int requestState) {

		if (requestState == 0) {
			dismissDialog(4);
			Share.share(this);
			GlobalData.getInstance().mCreateAdItem.reset();
			int count = this.mViewFlipper.getChildCount();
			// Counts down from the last child to index 1 so each removal leaves lower indexes in
			// place. With 3 children it removes index 2, then index 1, leaving the form alone.
			for (int i = count - 1; i > 0; i--) {
				this.mViewFlipper.removeViewAt(i);
			}
			this.mViewFlipper.setDisplayedChild(0);
			this.createAdMainLayout.resetCreateAdForm();
			showDialog(8);
		}
	}

	@Override
	public void uploadAdRequestFailed(int state, int ad_id) {
		mUploadAdId = ad_id;
		dismissDialog(4);
		if (state == 99) {
			showDialog(11);
		} else if (state == 98) {
			showDialog(12);
		} else {
			Log.i("iBuyweSell", "uploadAdRequestFailed unkown error code!");
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		LayoutInflater layoutInflater = null;
		final EditText editText;

		switch (id) {

		// Id 0 falls through into 2 and 15, so all three share a one-line edit dialog. Id 0 takes
		// text, while 2 and 15 take numbers.
		case 0:

		case 2:
		case 15:
			layoutInflater = LayoutInflater.from(TabCreateAdActivity.this);
			editText = (EditText) layoutInflater.inflate(
					R.layout.dialog_text_1, null);
			dialog = new AlertDialog.Builder(TabCreateAdActivity.this)
					.setIcon(R.drawable.star_big_on)
					.setTitle(mDialogTitle)
					.setView(editText)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									String txt = editText.getText().toString();

									TabCreateAdActivity.this.createAdMainLayout
											.handleDialogResult(txt);
									// The soft keyboard is hidden after the answer reaches the
									// layout.
									mInputMethodManager.hideSoftInputFromWindow(
											editText.getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			if (id == 0) {
				editText.setLines(1);
				editText.setInputType(InputType.TYPE_CLASS_TEXT);

			} else {
				editText.setLines(1);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);

			}
			break;

		// Two-line layout whose field is found by id. No input type is set here, so whatever the
		// layout file gives applies. onEditorAction also dismisses this dialog.
		case 1:
			layoutInflater = LayoutInflater.from(TabCreateAdActivity.this);
			LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(
					R.layout.dialog_text_2, null);
			editText = (EditText) linearLayout
					.findViewById(R.id.dialog_1_edit);
			dialog = new AlertDialog.Builder(TabCreateAdActivity.this)
					.setIcon(R.drawable.star_big_on)
					.setTitle(mDialogTitle)
					.setView(linearLayout)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									String txt = editText.getText().toString();
									TabCreateAdActivity.this.createAdMainLayout
											.handleDialogResult(txt);
									mInputMethodManager.hideSoftInputFromWindow(
											editText.getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);

								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;

		// Price dialog with a number field, a negotiable checkbox and a currency spinner. OK sends
		// the text, the checkbox state and the spinner position together. The spinner's adapter is
		// attached in onPrepareDialog, not here.
		case 17:

			layoutInflater = LayoutInflater.from(TabCreateAdActivity.this);
			View view = layoutInflater.inflate(R.layout.dialog_price,
					null);
			final EditText priceText = (EditText) view
					.findViewById(R.id.EditTextPrice);

			final CheckBox checkBox = (CheckBox) view
					.findViewById(R.id.CheckBoxPriceNegotiable);

			priceText.setLines(1);
			priceText.setInputType(InputType.TYPE_CLASS_NUMBER);
			final Spinner priceCurrencySpinner = (Spinner) view
					.findViewById(R.id.SpinnerCurrency);
			dialog = new AlertDialog.Builder(TabCreateAdActivity.this)
					.setIcon(R.drawable.star_big_on)
					.setTitle(mDialogTitle)
					.setView(view)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {
									String txt = priceText.getText().toString();
									TabCreateAdActivity.this.createAdMainLayout
											.handlePriceDialogResult(
													txt,
													checkBox.isChecked(),
													priceCurrencySpinner
															.getSelectedItemPosition());
									mInputMethodManager.hideSoftInputFromWindow(
											priceText.getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;

		// Informational only; OK just closes it.
		case 7:
			dialog = new AlertDialog.Builder(TabCreateAdActivity.this)
					.setIcon(R.drawable.star_big_on)
					.setTitle(R.string.dialog_not_complete_title)
					.setMessage(R.string.dialog_not_complete_message)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();

			break;

		// Confirms leaving; yes finishes this activity, no just closes the dialog.
		case 9:
			dialog = new AlertDialog.Builder(TabCreateAdActivity.this)
					.setTitle(R.string.dialog_exit_app_title)
					.setMessage(R.string.dialog_exit_app_message)
					.setIcon(R.drawable.star_big_on)
					.setPositiveButton(R.string.alert_dialog_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									TabCreateAdActivity.this.finish();
								}
							})
					.setNegativeButton(R.string.alert_dialog_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;

		// Indeterminate progress shown while an upload runs. Both upload callbacks dismiss it, and
		// the user can also cancel it.
		case 4:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setTitle(R.string.dialog_upload_ad_title);
			progressDialog
					.setMessage(getResources().getString(
							R.string.dialog_upload_ad_message));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			break;

		// Upload success notice. OK records the search tab as the current tab in GlobalData.
		case 8:
			dialog = new AlertDialog.Builder(TabCreateAdActivity.this)
					.setIcon(R.drawable.star_big_on)
					.setTitle(R.string.dialog_upload_done_title)
					.setMessage(R.string.dialog_upload_done_message)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									GlobalData.getInstance().setCurrentTab(MainActivity.TAB_SEARCH);
								}
							}).create();
			break;

		case 11:
			dialog = new AlertDialog.Builder(TabCreateAdActivity.this)
					.setIcon(R.drawable.star_big_on)
					.setTitle(R.string.dialog_upload_failed_title)
					.setMessage(R.string.dialog_upload_failed_message)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;

		// Image-upload failure with a retry. Yes calls requestUploadAd with null, 1 and the stored
		// ad id, then routes the returned state through the same callbacks. 0 completes, 99 fails
		// with id -1, and 98 fails again with the service's mAdId, which reopens this dialog. 1
		// goes to uploadAdRequestDone, which ignores it. Other values, including negatives, do
		// nothing.
		case 12:
			dialog = new AlertDialog.Builder(TabCreateAdActivity.this)
					.setIcon(R.drawable.star_big_on)
					.setTitle(R.string.dialog_upload_failed_title)
					.setMessage(R.string.dialog_upload_image_failed_message)
					.setPositiveButton(R.string.alert_dialog_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									NetworkService nwordservice = NetworkService
											.getInstance();
									int retState = nwordservice
											.requestUploadAd(
													TabCreateAdActivity.this,
													null,
													1, 
													mUploadAdId);
									if(retState>-1){
										switch(retState){
										case 0:
											uploadAdRequestDone(0);
											break;
										case 99:
											uploadAdRequestFailed(
													99, -1);
											break;
										case 98:
											uploadAdRequestFailed(
													98, 
													NetworkService.getInstance().mAdId);
											break;
										case 1:
											uploadAdRequestDone(
													1);
											break;
										}
									}
								}
							})
					.setNegativeButton(R.string.alert_dialog_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create();
			break;

		// The chosen location string goes to the layout. The dialog is removed on dismiss, so the
		// list is read again the next time it opens.
		case 10:
			dialog = new AlertDialog.Builder(TabCreateAdActivity.this)
					.setTitle(R.string.txt_select_location)
					.setItems(GlobalData.getStrLocatioList(),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int item) {
									TabCreateAdActivity.this.createAdMainLayout
											.setLocationItem(GlobalData
													.getStrLocatioList()[item]);
								}
							}).create();
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					TabCreateAdActivity.this
							.removeDialog(10);
				}
			});

			break;

		// The condition is passed as a list index. The dialog is removed on a choice or on cancel,
		// so it is rebuilt on every showing.
		case 18:
			dialog = new AlertDialog.Builder(TabCreateAdActivity.this)
					.setTitle(R.string.txt_condition)
					.setItems(GlobalData.getStrConditionList(),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int item) {
									TabCreateAdActivity.this.createAdMainLayout
											.setConditionItem(item);
									removeDialog(18);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							removeDialog(18);
						}
					}).create();
			break;

		// Same pattern as the condition dialog, for the ad type index.
		case 36:
			dialog = new AlertDialog.Builder(TabCreateAdActivity.this)
					.setTitle(R.string.txt_ad_type)
					.setItems(GlobalData.getTypeListStr(),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int item) {
									TabCreateAdActivity.this.createAdMainLayout
											.setTypeItem(item);
									removeDialog(36);
								}
							})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							removeDialog(36);
						}
					}).create();
			break;

		// Labels come from getStringCategoryList, but the value passed is getCategoryList()[item],
		// so both arrays must line up index for index. This dialog is not removed, so the list
		// built on first showing is reused.
		case 3:
			dialog = new AlertDialog.Builder(TabCreateAdActivity.this)
					.setTitle(R.string.txt_select_category)
					.setItems(GlobalData.getStringCategoryList(),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int item) {
									TabCreateAdActivity.this.createAdMainLayout
											.setCategoryItem(GlobalData
													.getCategoryList()[item]);
								}
							}).create();
			break;

		// Tells the user the terms were not accepted; OK just closes it.
		case 16:
			dialog = new AlertDialog.Builder(TabCreateAdActivity.this)
					.setIcon(R.drawable.star_big_on)
					.setTitle(R.string.dialog_signup_title)
					.setMessage(R.string.dialog_not_accept_terms_message)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		default:
			break;
		}

		return dialog;
	}

	@Override
	protected void onPrepareDialog(int dialog_id, Dialog dialog) {
		switch (dialog_id) {
		case 0:
		case 1:
		case 2:
		case 15:
			EditText editText = (EditText) dialog
					.findViewById(R.id.dialog_1_edit);
			editText.setText(this.mDialogEditText_Text);
			dialog.setTitle(mDialogTitle);
			break;
		case 17:
			final EditText priceText = (EditText) dialog
					.findViewById(R.id.EditTextPrice);

			priceText.setText(this.mDialogEditText_Text);
			dialog.setTitle(mDialogTitle);
			Spinner priceCurrencySpinner = (Spinner) dialog
					.findViewById(R.id.SpinnerCurrency);
			// A new adapter is built on each showing from the current currency symbols. The last
			// symbol is preselected: with 3 symbols, index 2.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, GlobalData
							.getInstance().getCurrencySymbolsList());
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			priceCurrencySpinner.setAdapter(adapter);
			String[] currencySymbolsList = GlobalData.getInstance()
					.getCurrencySymbolsList();
			priceCurrencySpinner.setSelection(currencySymbolsList.length - 1,
					true);

			break;
		default:
			break;
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		if (item == this.mListMyAds) {
			if (GlobalData.getInstance().isLoggedIn()) {
			}
		} else {
			// Items other than mListMyAds get the default handling, and its result is returned.
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	/**
	 * Decodes one image off the UI thread into a 60x60 thumbnail for slot idx. A null imgData,
	 * or bytes that do not decode, publish nothing.
	 */
	public class BitmapCompress extends AsyncTask<Void, String, Void> {
		private byte[] imgData;
		private int idx;
		/**
		 * Written on the background thread and read in onProgressUpdate on the UI thread, once
		 * publishProgress has signalled.
		 */
		private Bitmap thumb;

		public BitmapCompress(int idx, byte[] imgData) {
			this.idx = idx;
			this.imgData = imgData;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(String... values) {
			if (this.thumb != null) {
				notifyImageDecoded(idx, this.thumb);
			}

		}

		@Override
		protected Void doInBackground(Void... params) {

			if (this.imgData != null) {

				Bitmap bitmap = BitmapFactory.decodeByteArray(this.imgData, 0,
						this.imgData.length);
				Log.i("iBuyweSell", "DecodeBitmapTask.run() image bitmap= "
						+ bitmap);
				if (bitmap == null)
					return null;

				// Width and height are scaled separately, so the aspect ratio is not kept. For
				// example, 120x240 gives scales of 0.5 and 0.25, and both land on 60x60.
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();

				// scale the decoded image down to a 60x60 thumbnail
				float scaleWidth = 60.0F / width;
				float scaleHeight = 60.0F
						/ height;

				Matrix matrix = new Matrix();
				matrix.postScale(scaleWidth, scaleHeight);
				this.thumb = Bitmap.createBitmap(bitmap, 0, 0, width, height,
						matrix, true);
				// A 60x60 source comes back as the thumbnail itself.
				if (this.thumb != bitmap)
					bitmap.recycle();
				Log.i("iBuyweSell", "DecodeBitmapTask.run() thumb = "
						+ this.thumb);
				// This is reached only after a successful decode, so a failed decode publishes
				// nothing.
				publishProgress();
			}
			return null;
		}

	}

	/**
	 * Runs on the UI thread through onProgressUpdate and stores the thumbnail in GlobalData at
	 * slot idx.
	 */
	public void notifyImageDecoded(int idx, Bitmap img) {
		globalData.setThumbImage(img, idx);
	}


	@Override
	public void onClick(View v) {

	}
	

}
