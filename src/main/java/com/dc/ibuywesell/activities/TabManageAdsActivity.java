/*
 * Runs the "manage ads" tab, where a ViewFlipper stacks the screens supplied by
 * AdManagerController (home, favorites, my ads, watchlist, market selection and the ad editor) and
 * the activity serves the numbered dialogs those screens open. Screens are pushed by onClick and
 * showAdEditor, and uploadAdRequestDone pops them. Dialog text goes through setDialogTitle into
 * two fields that onPrepareDialog copies into the cached dialog before each showing. Confirmed
 * input is passed on to the shared CreateAdMainLayout, to GlobalData or to AdManagerController.
 * Background tasks report back through uploadAdRequestDone and uploadAdRequestFailed, which close
 * the progress dialogs 4 and 31.
 */
package com.dc.ibuywesell.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.ViewFlipper;

import com.dc.ibuywesell.MainActivity;
import com.dc.ibuywesell.asynctasks.RequestMyAdsListTask;
import com.dc.ibuywesell.asynctasks.UpdateMarketRelatedTask;
import com.dc.ibuywesell.controlers.AdManagerController;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.MarketListItem;
import com.dc.ibuywesell.entities.WatchListItem;
import com.dc.ibuywesell.layouts.CreateAdMainLayout;
import com.dc.ibuywesell.listeners.WatchlistDurationTextWatcher;
import com.dc.ibuywesell.services.FavoriteAdsDbManager;
import com.dc.ibuywesell.utilities.NetworkService;
import com.dc.ibuywesell.views.MarketSelectionView;
import com.dc.ibuywesell.views.MyAdsView;
import com.dc.ibuywesell.views.WatchlistDialog;
import com.dc.ibuywesell.views.WatchlistView;
import com.zaldavik.R;
import com.twitter.android.Share;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Also acts as the click listener for the buttons on the flipper's first screen; onClick tells
 * them apart by view id.
 */
public class TabManageAdsActivity extends AdEditorActivity implements
		View.OnClickListener {
	
	/**
	 * Editor form, inflated once in initView and reused for every ad edit; the dialog callbacks
	 * write their results into it, so it must exist before any dialog is shown.
	 */
	private CreateAdMainLayout createAdMainTab;

	/**
	 * Supplies the screens by index (0 home, 1 favorites, 2 my ads, 3 watchlist, 4 market
	 * selection) and handles key presses, removals and view refreshes.
	 */
	private AdManagerController mAdManagerController;
	private ViewFlipper mViewFlipper;
	/**
	 * Used to hide the soft keyboard after a text dialog's OK button, because the focused EditText
	 * may leave it open.
	 */
	private InputMethodManager mInputMethodManager;

	/**
	 * Shared app state that holds the ad, watchlist item and currency data read by the dialogs;
	 * globalData below comes from the same getInstance call.
	 */
	private GlobalData mAppState = GlobalData.getInstance();

	/**
	 * Watchlist item id that the confirm dialog 29 removes from the favorites database; set
	 * through setWatchlistItemIdToRemove before that dialog is shown.
	 */
	private int mWatchlistItemToRemove = 0;

	GlobalData globalData = GlobalData.getInstance();

	/**
	 * Current title of the dialog
	 */
	private String mDialogTitle = "";

	/**
	 * Current text in edit text field
	 */
	private String mDialogEditText_Text = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manage_ads_basic_layout);

		// Views can only be looked up after setContentView, so initialisation runs after it.
		initView();
	}

	private void initView() {
		mViewFlipper = (ViewFlipper) findViewById(R.id.WatchlistViewFlipper);

		// Every later showNext or showPrevious slides with these animations.
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.translatein));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.translateout));

		mAdManagerController = new AdManagerController(this, mViewFlipper);

		// The home screen (index 0) becomes flipper child 0, the base that uploadAdRequestDone
		// returns to when it trims the stack.
		mViewFlipper.addView(mAdManagerController.getView(0));

		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Inflated with no parent, so it only appears when showAdEditor adds it to the flipper.
		createAdMainTab = (CreateAdMainLayout)View.inflate(this, R.layout.create_ad_main_layout, null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the controller's screens each time the tab returns to the foreground, for
		// example after another tab changed favorites.
		mAdManagerController.updateView();
	}

	/**
	 * Called when a key was pressed.
	 * 
	 * If the controller does not consume the key, the "back" key resets the
	 * search view and switches to the search tab.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller gets the key first, for example to step back through its own screens.
		// Only keys it does not consume reach the back-key handling or the superclass.
		boolean handled = true;

		if (!mAdManagerController.handleKeyPress(keyCode, event)) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				// The flag is raised before switching tabs so that the search tab clears its view
				// when it is shown.
				globalData.setResetSearchView(true); //to reset the search view
				globalData.mIBuyweSellActivity.getTabHost()
						.setCurrentTab(MainActivity.TAB_SEARCH);
			} else {
				handled = super.onKeyDown(keyCode, event);
			}

		}
		return handled;
	}

	/**
	 * Must be called before showDialog(29), whose Yes button removes the id stored here.
	 */
	public void setWatchlistItemIdToRemove(int watchlistItemId) {
		mWatchlistItemToRemove = watchlistItemId;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes are ranges, so one code per picture slot can be passed on: a code from
		// GALLERY_ID up to but not including 110 goes to the gallery handler, and a code from
		// CAMERA_ID up to but not including 210 goes to the camera handler. The code itself is
		// passed along so the editor knows which slot to fill. Any other code is ignored.
		if (requestCode >= GlobalData.GALLERY_ID
				&& requestCode < 110) {
			createAdMainTab.handleGallerySelectionPicture(data, requestCode);
		} else if (requestCode >= GlobalData.CAMERA_ID
				&& requestCode < 210) {
			createAdMainTab.handleCameraCapturePicture(resultCode, requestCode,
					data);
		}
	}

	/**
	 * Builds each dialog on its first showDialog(id). The Activity caches the result, so values
	 * that change between showings (title, prefilled text, currency) are set in onPrepareDialog
	 * and not only here. Ids 10, 18 and 36 call removeDialog on dismiss or selection, so they are
	 * rebuilt every time. An unknown id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;

		switch (id) {
		case 0:
		case 2:
			LayoutInflater factory = LayoutInflater.from(this);
			final EditText editText = (EditText) factory.inflate(
					R.layout.dialog_text_1, null);

			// The title set here is only the value at creation time; onPrepareDialog sets it again
			// before each later showing.
			dlg = new AlertDialog.Builder(this).setIcon(R.drawable.star_big_on)
					.setTitle(mDialogTitle)
					.setView(editText)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									/* User clicked OK so do some stuff */
									String value = editText.getText()
											.toString();
									createAdMainTab.handleDialogResult(value);
									mInputMethodManager.hideSoftInputFromWindow(
											editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();

			// Ids 0 and 2 share one layout and differ only in keyboard: id 0 takes free text, id 2
			// takes digits.
			if (id == 0) {
				editText.setLines(1);
				editText.setInputType(InputType.TYPE_CLASS_TEXT);
			} else {
				editText.setLines(1);
				editText.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			break;
		// Unlike 0 and 2, dialog_text_2 wraps the field in a LinearLayout, so the EditText is
		// found by id inside it. onPrepareDialog looks it up by the same id.
		case 1:
			LayoutInflater loginFactory = LayoutInflater.from(this);
			final LinearLayout layout = (LinearLayout) loginFactory.inflate(
					R.layout.dialog_text_2, null);
			final EditText editText2 = (EditText) layout
					.findViewById(R.id.dialog_1_edit);

			dlg = new AlertDialog.Builder(this).setIcon(R.drawable.star_big_on)
					.setTitle(mDialogTitle)
					.setView(layout)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									/* User clicked OK so do some stuff */
									String value = editText2.getText()
											.toString();
									createAdMainTab.handleDialogResult(value);
									mInputMethodManager.hideSoftInputFromWindow(
											editText2.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;

		// The tapped position indexes getCategoryList(), so that array and getStringCategoryList()
		// must keep the same order and length.
		case 3:
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.txt_select_category)
					.setItems(GlobalData.getStringCategoryList(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									/* User clicked */
									createAdMainTab.setCategoryItem(GlobalData.getCategoryList()[which]);
								}
							}).create();
			break;

		case 7:
			dlg = new AlertDialog.Builder(this)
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

		// Indeterminate progress shown while an ad uploads; uploadAdRequestDone and
		// uploadAdRequestFailed dismiss it by id.
		case 4:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dlg = progressDialog;
			progressDialog.setTitle(R.string.dialog_upload_ad_title);
			progressDialog.setMessage(getResources().getString(
					R.string.dialog_upload_ad_message));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			break;

		case 8:
			dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.star_big_on)
					.setTitle(R.string.dialog_upload_done_title)
					.setMessage(R.string.dialog_upload_done_message)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;

		case 9:
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.dialog_exit_app_title)
					.setMessage(R.string.dialog_exit_app_message)
					.setIcon(R.drawable.star_big_on)
					.setPositiveButton(R.string.alert_dialog_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Yes closes this activity.
									finish();
								}

							})

					.setNegativeButton(R.string.alert_dialog_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;

		case 10:
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.txt_select_location)
					.setItems(GlobalData.getStrLocatioList(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									/* User clicked */
									createAdMainTab
											.setLocationItem(GlobalData.getStrLocatioList()[which]);
								}
							}).create();
			// Removing the dialog on dismiss means the list is rebuilt from getStrLocatioList() on
			// the next showDialog(10), not shown from the cache.
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					removeDialog(10);
				}
			});
			break;

		case 11:
			dlg = new AlertDialog.Builder(this)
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

		case 12:
			dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.star_big_on)
					.setTitle(R.string.dialog_upload_failed_title)
					.setMessage(R.string.dialog_upload_image_failed_message)
					.setPositiveButton(R.string.alert_dialog_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							})
					.setNegativeButton(R.string.alert_dialog_no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
							}
						})
					.create();
			break;

		case 15: {
			LayoutInflater descriptionFactory = LayoutInflater.from(this);
			final EditText descriptionText = (EditText) descriptionFactory.inflate(
					R.layout.dialog_text_1, null);

			// Same flow as ids 0 and 2: OK hands the text to the editor through handleDialogResult
			// and hides the keyboard. Its field is also prefilled in onPrepareDialog.
			dlg = new AlertDialog.Builder(this).setIcon(R.drawable.star_big_on)
					.setTitle(mDialogTitle)
					.setView(descriptionText)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									String value = descriptionText.getText()
											.toString();
									createAdMainTab.handleDialogResult(value);
									mInputMethodManager.hideSoftInputFromWindow(
											descriptionText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();

			descriptionText.setLines(1);
			descriptionText.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		}

		case 17: {
			LayoutInflater priceFactory = LayoutInflater.from(this);
			final View dlgView = priceFactory.inflate(R.layout.dialog_price,
					null);
			final EditText priceText = (EditText) dlgView
					.findViewById(R.id.EditTextPrice);
			final CheckBox priceNegChk = (CheckBox) dlgView
					.findViewById(R.id.CheckBoxPriceNegotiable);
			priceText.setLines(1);
			priceText.setInputType(InputType.TYPE_CLASS_NUMBER);

			final Spinner priceCurrency = (Spinner) dlgView
					.findViewById(R.id.SpinnerCurrency);
			// The spinner positions follow getCurrencySymbolsList(), so the position passed to
			// handlePriceDialogResult indexes that list.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, GlobalData
							.getInstance().getCurrencySymbolsList());
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			priceCurrency.setAdapter(adapter);

			dlg = new AlertDialog.Builder(this).setIcon(R.drawable.star_big_on)
					.setTitle(mDialogTitle)
					.setView(dlgView)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									String value = priceText.getText()
											.toString();
									// The editor receives the raw price text, the negotiable flag
									// and the currency position together, in one call.
									createAdMainTab.handlePriceDialogResult(
											value, priceNegChk.isChecked(),
											priceCurrency
													.getSelectedItemPosition());
									mInputMethodManager.hideSoftInputFromWindow(
											priceText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
								}
							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;
		}

		case 18:
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.txt_condition)
					.setItems(GlobalData.getStrConditionList(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									/* User clicked */
									createAdMainTab
										.setConditionItem(which);
									
										// Removed after a pick and on cancel, so each opening
										// builds a new list.
										removeDialog(18);
									
									
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {

								public void onCancel(DialogInterface dialog) {
									removeDialog(18);
								}
							}).create();
			break;

		case 19:
			progressDialog = new ProgressDialog(this);
			dlg = progressDialog;
			progressDialog.setTitle(R.string.dialog_seaching_title);
			progressDialog.setMessage(getResources().getString(
					R.string.dialog_searching_message));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			break;

		case 20:
			progressDialog = new ProgressDialog(this);
			dlg = progressDialog;
			progressDialog.setTitle(R.string.dialog_request_buy_title);
			progressDialog.setMessage(getResources().getString(
					R.string.dialog_request_buy_message));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			break;

		case 24:
			dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.star_big_on)
					.setTitle(R.string.dialog_request_buy_done_title)
					.setMessage(R.string.dialog_request_buy_done_message)
					.setNeutralButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;

		case 27:
			dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.star_big_on)
					.setTitle(R.string.dialog_not_complete_title)
					.setMessage(R.string.dialog_not_complete_contact_message)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;

		case 28:
			dlg = new AlertDialog.Builder(this)
					.setIcon(R.drawable.star_big_on)
					.setTitle(R.string.dialog_request_buy_done_title)
					.setMessage(R.string.dialog_request_buy_done_failed_message)
					.setNeutralButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			break;

		case 29:

			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.title_remove)
					.setMessage(R.string.dialog_remove_favorite_item_message)
					.setIcon(R.drawable.star_big_on)
					.setPositiveButton(R.string.alert_dialog_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// Deletes the id stored by setWatchlistItemIdToRemove, then
									// refreshes the screens so the removed entry disappears.
									FavoriteAdsDbManager.get()
											.removeWatchlistItem(
													mWatchlistItemToRemove);
									mAdManagerController.updateView();
								}

							})

					.setNegativeButton(R.string.alert_dialog_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;

		case 30:

			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.title_remove)
					.setMessage(R.string.txt_remove_ad)
					.setPositiveButton(R.string.alert_dialog_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									/* User clicked Yes so do some stuff */
									mAdManagerController.removeAd(mAppState
											.getAdToRemove());
								}
							})

					.setNegativeButton(R.string.alert_dialog_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;

		case 31:
			progressDialog = new ProgressDialog(this);
			dlg = progressDialog;
			progressDialog.setTitle(R.string.title_upload_images);
			progressDialog.setMessage(getResources().getString(
					R.string.txt_uploading_new_images));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			break;

		case 33: {
			final View v = View.inflate(this, R.layout.watchlist_item_dialog,
					null);
			final EditText watch = (EditText) v
					.findViewById(R.id.EditTextWatchTerm);
			final EditText priceFrom = (EditText) v
					.findViewById(R.id.EditTextWatchPriceFrom);
			final EditText priceTo = (EditText) v
					.findViewById(R.id.EditTextWatchPriceTo);
			final EditText duration = (EditText) v
					.findViewById(R.id.EditTextWatchDuration);

			duration.addTextChangedListener(new WatchlistDurationTextWatcher(
					duration));
			final Spinner priceCurrency = (Spinner) v
					.findViewById(R.id.SpinnerCurrency);

			// The builder's OK listener is empty on purpose. The real handler is attached in
			// onShow, because a builder button dismisses the dialog on every click, and here the
			// dialog has to stay open when the form is incomplete.
			final AlertDialog watchListDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.txt_watchlist)
					.setView(v)
					.setPositiveButton(
							R.string.alert_dialog_ok,
							new android.content.DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
								}

							})
					.setNegativeButton(R.string.alert_dialog_cancel,
							new android.content.DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
								}

							}).create();
			watchListDialog
					.setOnShowListener(new DialogInterface.OnShowListener() {

						@Override
						public void onShow(DialogInterface dialog) {

							// The positive button only exists once the dialog is shown, so it is
							// looked up in onShow.
							Button b = watchListDialog
									.getButton(AlertDialog.BUTTON_POSITIVE);
							b.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {

									// Check if all fields are filled
									if (WatchlistDialog.isFormCompleted(
											TabManageAdsActivity.this, watch,
											priceFrom, priceTo, duration)) {
										// The values are written into the item held in GlobalData,
										// which onPrepareDialog also reads. The form check runs
										// first, so parsing the duration as a long relies on
										// isFormCompleted having accepted the field.
										mAppState.getWatchlistItemToEdit()
												.setValue(
														watch.getText()
																.toString());
										mAppState.getWatchlistItemToEdit()
												.setPriceFrom(
														priceFrom.getText()
																.toString());
										mAppState.getWatchlistItemToEdit()
												.setPriceTo(
														priceTo.getText()
																.toString());
										// The date is stamped with the current time whenever the
										// item is saved.
										SimpleDateFormat sdf = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss");
										mAppState.getWatchlistItemToEdit()
												.setDate(
														sdf.format(new Date()));
										mAppState.getWatchlistItemToEdit()
												.setDuration(
														Long.parseLong(duration
																.getText()
																.toString()));
										// The spinner position is mapped to a code through
										// getCurrencyList(), so that array must line up with
										// getCurrencySymbolsList(), which fills the spinner.
										mAppState.getWatchlistItemToEdit()
												.setCurrencyId(
														mAppState.getCurrencyList()[priceCurrency
																.getSelectedItemPosition()]
																.getCode());

										mAdManagerController
												.editWatch(mAppState
														.getWatchlistItemToEdit());
										// The fields are cleared before dismissing, so the cached
										// dialog does not show stale text when it opens again.
										resetWatchListDialog(v);
										mAdManagerController.updateView();

										watchListDialog.dismiss();

									} else {
										// An incomplete form leaves this dialog open and shows the
										// "not complete" alert 7 over it.
										showDialog(7);
									}

								}

							});
						}
					});
			dlg = watchListDialog;
			break;
		}
		case 34:
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.title_remove)
					.setMessage(R.string.dialog_remove_watchlist_item_message)
					.setPositiveButton(R.string.alert_dialog_yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									mAdManagerController
											.removeWatch(mAppState
													.getWatchListItemToRemove());
								}
							}).setNegativeButton(R.string.alert_dialog_no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;

		case 35:
			Log.i("market list strings: ", ""	+ Arrays.toString(globalData.getMarketListStrings()));
			// Not cancelable, so a market has to be picked. The position indexes getMarketList(),
			// which must match the order of getMarketListStrings(). The pick is stored as the
			// selected market, saved, and then UpdateMarketRelatedTask reloads the data that
			// depends on the market.
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.txt_select_location)
					.setItems(globalData.getMarketListStrings(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									MarketListItem marketListItem = globalData.getMarketList().get(which);
									setSelectedMarket(marketListItem);
									globalData.saveMarket(marketListItem.getMarket());
									new UpdateMarketRelatedTask(TabManageAdsActivity.this).execute();
								}
							}).setCancelable(false)
							.create();
			break;

		case 36:
			dlg = new AlertDialog.Builder(this)
					.setTitle(R.string.txt_ad_type)
					.setItems(GlobalData.getTypeListStr(),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {

									/* User clicked */
									createAdMainTab
										.setTypeItem(which);
										
										removeDialog(36);
									
									
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {

								public void onCancel(DialogInterface dialog) {
									removeDialog(36);
								}
							}).create();

			break;
		default:
			break;
		}

		return dlg;

	}

	/**
	 * Runs before every showing, including cached dialogs, and pushes the current title and text
	 * from setDialogTitle into them.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {

		switch (id) {
		case 0:
		case 1:
		case 2:
		case 15:

			// Ids 0, 1, 2 and 15 all contain an EditText with id dialog_1_edit, so one lookup
			// serves all four.
			EditText editText = (EditText) dialog
					.findViewById(R.id.dialog_1_edit);

			editText.setText(mDialogEditText_Text);
			dialog.setTitle(mDialogTitle);
			break;

		case 17:
			EditText price = (EditText) dialog.findViewById(R.id.EditTextPrice);
			price.setText(mDialogEditText_Text);

			CheckBox ck = (CheckBox) dialog
					.findViewById(R.id.CheckBoxPriceNegotiable);

			Spinner currencyAd = (Spinner) dialog
					.findViewById(R.id.SpinnerCurrency);

			// If we are editing an Ad
			if (mAppState.getAdToEdit() != null) {
				ck.setChecked(mAppState.getAdToEdit().mPriceNegotiable);
				currencyAd.setSelection(mAppState.getCurencyIndexById(mAppState
						.getAdToEdit().mCurencyId));
			}

			dialog.setTitle(mDialogTitle);
			break;

		case 33:
			Spinner currencyWatch = (Spinner) dialog
					.findViewById(R.id.SpinnerCurrency);
			String[] currencySymbolsList = GlobalData.getInstance()
					.getCurrencySymbolsList();
			// A new adapter is built every time, and the last currency is selected by default:
			// with five symbols, position 4 is selected.
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, currencySymbolsList);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			currencyWatch.setAdapter(adapter);
			currencyWatch.setSelection(currencySymbolsList.length - 1, true);

			final EditText watch = (EditText) dialog
					.findViewById(R.id.EditTextWatchTerm);
			final EditText priceFrom = (EditText) dialog
					.findViewById(R.id.EditTextWatchPriceFrom);
			final EditText priceTo = (EditText) dialog
					.findViewById(R.id.EditTextWatchPriceTo);
			final EditText duration = (EditText) dialog
					.findViewById(R.id.EditTextWatchDuration);

			// The fields are cleared first, then refilled only when a watchlist item with an id is
			// being edited, so a new entry starts with empty fields.
			WatchlistDialog.resetFields(watch, priceFrom, priceTo, duration);

			// If we are here before an edit
			if (mAppState.getWatchlistItemToEdit() != null
					&& !mAppState.getWatchlistItemToEdit().getItemId()
							.equals("")) {
				watch.setText(mAppState.getWatchlistItemToEdit().getValue());
				priceFrom.setText(mAppState.getWatchlistItemToEdit()
						.getPriceFrom());
				priceTo.setText(mAppState.getWatchlistItemToEdit().getPriceTo());
				duration.setText(String.valueOf(mAppState
						.getWatchlistItemToEdit().getDuration()));
				// The stored currency id is turned back into a spinner position, which replaces
				// the default selected above.
				currencyWatch.setSelection(mAppState.getCurencyIndexById(mAppState
						.getWatchlistItemToEdit().getCurrency()));
			}

			break;

		default:
			break;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnMyAds:

			// Screens are added to the flipper on demand and then shown with showNext, so each
			// button push grows the stack by one child.
			MyAdsView myAdsView = (MyAdsView) mAdManagerController.getView(2);
			mViewFlipper.addView(myAdsView);

			mViewFlipper.showNext();

			// My ads are requested only when the view has no data yet, either no dictionary or one
			// with no children. Otherwise the list already loaded is reused.
			if (myAdsView.mDictionary == null
					|| myAdsView.mDictionary.getNbrOfChildren() == 0) {
				new RequestMyAdsListTask(this, myAdsView).execute();
			}

			break;

		case R.id.BtnFavoriteAdsList:
			
			mViewFlipper.addView(mAdManagerController.getView(1));
			mViewFlipper.showNext();

			break;

		case R.id.BtnWatchlist:

			final WatchlistView watchlistView = (WatchlistView) mAdManagerController
					.getView(3);

			// Progress dialog 19 is shown before the network request starts.
			showDialog(19);

			mViewFlipper.addView(watchlistView);
			mViewFlipper.showNext();

			// The list is fetched off the UI thread, so progress dialog 19 shows meanwhile.
			new AsyncTask<Void, Void, List<WatchListItem>>() {
				@Override
				protected List<WatchListItem> doInBackground(Void... params) {
					NetworkService networkService = NetworkService.getInstance();
					return networkService.requestWatchList(TabManageAdsActivity.this,
							mAppState.mUserEmail, mAppState.mUserPasswordMD5);
				}

				@Override
				protected void onPostExecute(List<WatchListItem> watchListItems) {
					// The result is cast to ArrayList because setResult takes that type, so
					// requestWatchList is expected to return one.
					watchlistView.setResult((ArrayList<WatchListItem>) watchListItems);
				}
			}.execute();

			break;

		case R.id.BtnMarketSelect:

			MarketSelectionView marketSelectionView = (MarketSelectionView) mAdManagerController.getView(4);

			mViewFlipper.addView(marketSelectionView);

			mViewFlipper.showNext();

			break;
			
		default:
			break;
		}
	}

	/**
	 * Stores the values that onPrepareDialog applies to dialogs 0, 1, 2, 15 and 17. Call it before
	 * showDialog, or the previous title and text are shown.
	 */
	public void setDialogTitle(String title, String text) {
		mDialogTitle = title;
		mDialogEditText_Text = text;
	}
	
	public TabManageAdsActivity getThis() {
		return this;
	}

	/**
	 * Result 0 ends a full ad upload and result 1 ends an image upload, each closing its own
	 * progress dialog. Other values do nothing.
	 */
	public void uploadAdRequestDone(int return_msg) {

		if (return_msg == 0) {
			dismissDialog(4);
			
			// Expects flipper child 1 to be the MyAdsView, so its list can be reloaded after the
			// upload.
			MyAdsView view = (MyAdsView) mViewFlipper.getChildAt(1);

			new RequestMyAdsListTask(this, view).execute();
			Share.share(getThis());
			// The create-ad data and form are reset so that the next ad starts empty.
			GlobalData.getInstance().mCreateAdItem.reset();
			// Pops every screen above child 1. With four children, indices 3 and 2 are removed,
			// leaving the home and my-ads screens, and my ads is then displayed.
			int size = mViewFlipper.getChildCount();
			for (int i = size - 1; i > 1; i--) {
				mViewFlipper.removeViewAt(i);
			}

			mViewFlipper.setDisplayedChild(1);
			mAdManagerController.updateView();
			createAdMainTab.resetEditAdForm();
			showDialog(8);

		} else if (return_msg == 1) {
			// After an image upload, the flipper steps back one screen and the top child is
			// removed, which undoes the most recent push.
			dismissDialog(31);
			mViewFlipper.showPrevious();
			mViewFlipper.removeViewAt(mViewFlipper.getChildCount() - 1);

		}
	}

	/**
	 * Error code 99 shows the upload-failed alert, 98 shows the image-upload-failed alert, and any
	 * other code is only logged. Progress dialog 4 is dismissed first in every case.
	 */
	public void uploadAdRequestFailed(int error_code, int ad_id) {

		dismissDialog(4);
		if (error_code == 99) {
			showDialog(11);

		} else if (error_code == 98) {
			showDialog(12);
		} else {
			Log.i("iBuyweSell",
					"uploadAdRequestFailed unkown error code!");

		}

	}

	/**
	 * The editor is set up with this activity and the flipper before it is pushed, and
	 * uploadAdRequestDone pops it again.
	 */
	public void showAdEditor() {
		createAdMainTab.initLayout(this, mViewFlipper);
		mViewFlipper.addView(createAdMainTab);
		mViewFlipper.showNext();
	}

	/**
	 * Clears all four watchlist fields on the given dialog view.
	 */
	public void resetWatchListDialog(View v) {
		EditText watch = (EditText) v.findViewById(R.id.EditTextWatchTerm);
		watch.setText(null);
		EditText priceFrom = (EditText) v
				.findViewById(R.id.EditTextWatchPriceFrom);
		priceFrom.setText(null);
		EditText priceTo = (EditText) v.findViewById(R.id.EditTextWatchPriceTo);
		priceTo.setText(null);
		EditText duration = (EditText) v
				.findViewById(R.id.EditTextWatchDuration);
		duration.setText(null);
	}

	/**
	 * The selection is stored only in GlobalData. Saving it and refreshing related data are done
	 * by the caller in dialog 35.
	 */
	public void setSelectedMarket(MarketListItem marketListItem) {
		GlobalData.getInstance().setSelectedMarket(marketListItem);
		
	}

}
