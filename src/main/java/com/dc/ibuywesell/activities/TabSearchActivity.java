/*
 * Runs the search screen on a map-capable activity: it inflates a SearchMainLayout that does most
 * of the UI work, and it builds the numbered dialogs opened through showDialog. Dialogs are built
 * once in onCreateDialog and refreshed in onPrepareDialog. The exception is the location picker,
 * which is discarded on dismiss so it is rebuilt each time. Picking a market saves it and starts a
 * background task that reloads the lists tied to that market, then gives the new categories to the
 * layout. Shared state such as the watch item being edited, the selected ad and the currency and
 * market lists lives in the GlobalData singleton. The activity also forwards fling gestures to the
 * layout and sends GPS and network status from the location settings screen back to a
 * SearchAroundMeController.
 */
package com.dc.ibuywesell.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Spinner;

import com.dc.ibuywesell.adapters.MarketSelectionAdapter;
import com.dc.ibuywesell.adapters.ShareProviderAdapter;
import com.dc.ibuywesell.controlers.SearchAroundMeController;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.MarketListItem;
import com.dc.ibuywesell.entities.WatchListItem;
import com.dc.ibuywesell.layouts.SearchMainLayout;
import com.dc.ibuywesell.listeners.WatchlistDurationTextWatcher;
import com.dc.ibuywesell.utilities.NetworkService;
import com.dc.ibuywesell.views.WatchlistDialog;
import com.google.android.maps.MapActivity;
import com.zaldavik.R;

import java.util.Arrays;

/**
 * The gesture listener methods below only pass flings on; the other gesture callbacks do nothing.
 */
public class TabSearchActivity extends MapActivity implements GestureDetector.OnGestureListener{
	/**
	 * The singleton is taken once at construction, and each dialog reads its lists from it when
	 * the dialog is created or clicked.
	 */
	private GlobalData globalData = GlobalData.getInstance();
	/**
	 * This is read only when dialog 22 is first created. The activity keeps managed dialogs, so a
	 * listener set after that first showing does not reach the dialog.
	 */
	private DialogInterface.OnCancelListener mCancelListener;
	private SearchMainLayout searchMainLayout;
	private SearchAroundMeController mSearchAroundMe;
	/**
	 * Kept in a field so the market grid's click listener can dismiss the dialog. It is assigned
	 * in case 35 before the dialog can be shown, so the listener finds it set.
	 */
	private AlertDialog marketSelectionDialog;
	
	/**
	 * Marks the return from the system location settings so onActivityResult can tell it apart
	 * from other results.
	 */
	private static final int NETWORK_REQUEST_CODE = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		searchMainLayout =  (SearchMainLayout) View.inflate(this, R.layout.search_main_layout, null);
		setContentView(searchMainLayout);
		// The layout is initialised only after it has become the content view.
		searchMainLayout.initLayout();


	}

	/**
	 * The layout gets the first chance at every key. If it does not consume the key, Back opens
	 * exit dialog 9 and returns true, so the default Back handling does not close the activity
	 * right away.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean rv = true;
		
		if(!searchMainLayout.handleKeyPress(keyCode, event)) {
			if(keyCode == KeyEvent.KEYCODE_BACK) {
				// ask before closing the app
				showDialog(9);
			} else {
				// Keys other than Back that the layout ignores fall through to the default
				// handling, and its result is returned.
				rv = super.onKeyDown(keyCode, event);
			}
		}
		

		
		return rv;
	}
	
	/**
	 * Must be called before dialog 22 is first shown, or the listener is never attached.
	 */
	public void setDialogOnCancelListener(DialogInterface.OnCancelListener listener) {
		mCancelListener = listener;
	}

	/**
	 * Runs before every showing, while onCreateDialog runs only the first time. So the watchlist
	 * form is cleared and the term is filled again from the current watch item on each showing.
	 */
	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        
        switch (id) {
        case 33: // add to watchlist
        	WatchListItem watchlistItemToEdit = globalData.getWatchlistItemToEdit();
        	
        	EditText watch = (EditText)dialog.findViewById(R.id.EditTextWatchTerm);
        	// With no item to edit, the term field gets no new text here.
        	if(watchlistItemToEdit != null) {
				watch.setText(watchlistItemToEdit.getValue());
        	}
				
        	EditText priceFrom = (EditText)dialog.findViewById(R.id.EditTextWatchPriceFrom);
        	priceFrom.setText(null);
        	
        	EditText priceTo = (EditText)dialog.findViewById(R.id.EditTextWatchPriceTo);
        	priceTo.setText(null);
        	
        	EditText duration = (EditText)dialog.findViewById(R.id.EditTextWatchDuration);
        	duration.setText(null);
        	
        	
        	WatchlistDialog.resetFields(watch, priceFrom, priceTo, duration);

        	// The symbols follow the currency list of the market chosen since the dialog was built.
        	Spinner priceCurrency = (Spinner)dialog.findViewById(R.id.SpinnerCurrency);
        	ArrayAdapter<String> currencyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, globalData.getCurrencySymbolsList());
        	currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	priceCurrency.setAdapter(currencyAdapter);
        	// Selects the last symbol. With 4 symbols, for example, index 3 is selected.
        	priceCurrency.setSelection((globalData.getCurrencySymbolsList().length - 1), true);
            break;
        }
	}
	
    /**
     * Called once per id until removeDialog discards that dialog. Ids not listed return null.
     */
    protected Dialog onCreateDialog(int id) {
    	Dialog dlg;
    	switch (id) {
    	case 19: // searching
			ProgressDialog progressDialog = new ProgressDialog(this);
	        dlg = progressDialog;
	        progressDialog.setTitle(getResources().getString(R.string.dialog_seaching_title));
	        progressDialog.setMessage(getResources().getString(R.string.dialog_searching_message));
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(true);
        	break;
    	
    	case 20: // requesting buy now
			progressDialog = new ProgressDialog(this);
	        dlg = progressDialog;
	        progressDialog.setTitle(getResources().getString(R.string.dialog_request_buy_title));
	        progressDialog.setMessage(getResources().getString(R.string.dialog_request_buy_message));
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(true);
        	break;
        	
    	case 21: // loading category list
			progressDialog = new ProgressDialog(this);
	        dlg = progressDialog;
	        progressDialog.setTitle(getResources().getString(R.string.dialog_load_category_list_title));
	        progressDialog.setMessage(getResources().getString(R.string.dialog_load_category_list_message));
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(true);
        	break;
        	
    	case 23: // failed to locate, yes/no
	        dlg = new AlertDialog.Builder(this)
	        .setIcon(R.drawable.star_big_on)
	        .setTitle(R.string.dialog_locate_user_error_title)
	        .setMessage(R.string.dialog_locate_user_error_message)
	        .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	        })
	        .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	        })
	        .create();
    		break;
    		
    	case 22: // locating user
			progressDialog = new ProgressDialog(this);
	        dlg = progressDialog;
	        progressDialog.setTitle(R.string.dialog_locate_user_title);
	        progressDialog.setMessage(getString(R.string.dialog_locate_user_message));
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(true);
	        // The listener is captured at this moment, so later calls to setDialogOnCancelListener
	        // do not change this dialog.
	        progressDialog.setOnCancelListener(mCancelListener);
    		break;
    		
    	case 24: // buy now request done
	        dlg = new AlertDialog.Builder(this)
	        .setIcon(R.drawable.star_big_on)
	        .setTitle(R.string.dialog_request_buy_done_title)
	        .setMessage(R.string.dialog_request_buy_done_message)
	        .setNeutralButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	        })
	        .create();
    		break;
    		
    	case 28: // buy now request failed
	        dlg = new AlertDialog.Builder(this)
	        .setIcon(R.drawable.star_big_on)
	        .setTitle(R.string.dialog_request_buy_done_title)
	        .setMessage(R.string.dialog_request_buy_done_failed_message)
	        .setNeutralButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	        })
	        .create();
    		break;
    		
    	case 7: // form not complete
	        dlg = new AlertDialog.Builder(this)
	        .setIcon(R.drawable.star_big_on)
	        .setTitle(R.string.dialog_not_complete_title)
	        .setMessage(R.string.dialog_not_complete_message)
	        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	        })
	        .create();
    		break;
    		
    	case 27: // contact form not complete
	        dlg = new AlertDialog.Builder(this)
	        .setIcon(R.drawable.star_big_on)
	        .setTitle(R.string.dialog_not_complete_title)
	        .setMessage(R.string.dialog_not_complete_contact_message)
	        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	        })
	        .create();
    		break;
    		
    	case 26: // failed to locate, ok only
	        dlg = new AlertDialog.Builder(this)
	        .setIcon(R.drawable.star_big_on)
	        .setTitle(R.string.dialog_unable_to_location_title)
	        .setMessage(R.string.dialog_unable_to_location_message)
	        .setNeutralButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            }
	        })
	        .create();
    		break;
    		
    	case 33: // add to watchlist
    		// The view is inflated once and reused on later showings, and onPrepareDialog updates
    		// its fields.
    		View v = View.inflate(this, R.layout.watchlist_item_dialog, null);
    		
        	WatchListItem watchlistItemToEdit = globalData.getWatchlistItemToEdit();
        	
        	final EditText watch = (EditText)v.findViewById(R.id.EditTextWatchTerm);
        	if(watchlistItemToEdit != null) {
				watch.setText(watchlistItemToEdit.getValue());
        	}
				
        	final EditText priceFrom = (EditText)v.findViewById(R.id.EditTextWatchPriceFrom);
        	final EditText priceTo = (EditText)v.findViewById(R.id.EditTextWatchPriceTo);
        	
        	final EditText duration = (EditText)v.findViewById(R.id.EditTextWatchDuration);
        	// The duration watcher is attached only here, because the same EditText stays with the
        	// cached dialog.
        	duration.addTextChangedListener(new WatchlistDurationTextWatcher(duration));
        	
        	final Spinner priceCurrency = (Spinner)v.findViewById(R.id.SpinnerCurrency);
        	
            ArrayAdapter<String> currencyAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, globalData.getCurrencySymbolsList());
            currencyAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            priceCurrency.setAdapter(currencyAdapter);
            // The last currency symbol is selected at creation, as onPrepareDialog also does on
            // each showing.
            priceCurrency.setSelection((globalData.getCurrencySymbolsList().length - 1), true);
    		
	        // The builder's positive listener does nothing because the button's click handler is
	        // replaced in onShow.
	        final AlertDialog watchListDialog = new AlertDialog.Builder(this)
	        .setTitle(R.string.txt_watchlist)
	        .setView(v)
	        .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	
	            }
	        })
	        .setNegativeButton(R.string.alert_dialog_cancel, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	// Cancelling moves the layout's view flipper back one step.
	            	searchMainLayout.goBackInViewFlipper();
	            }
	        })
	        .create();

	        // replace the positive button handler so the dialog stays open while the form is incomplete
	        watchListDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				
				// Runs on every showing. getButton returns the button only once the dialog is
				// shown, so the handler is installed here and not at build time.
				public void onShow(DialogInterface dialog) {
			        Button b = watchListDialog.getButton(Dialog.BUTTON_POSITIVE);
			        b.setOnClickListener(new View.OnClickListener() {
	
			            public void onClick(View view) {
			            	if( WatchlistDialog.isFormCompleted(TabSearchActivity.this, watch, priceFrom, priceTo, duration) 
			            	) {

			                	// Copies the form into the shared watch item. The item must be
			                	// non-null; case 25 sets it before opening this dialog.
			                	globalData.getWatchlistItemToEdit().setValue(watch.getText().toString());
			                	globalData.getWatchlistItemToEdit().setPriceFrom(priceFrom.getText().toString());
			                	globalData.getWatchlistItemToEdit().setPriceTo(priceTo.getText().toString());
			                	// The duration text must be a number here, because Long.parseLong
			                	// throws NumberFormatException otherwise.
			                	globalData.getWatchlistItemToEdit().setDuration(Long.parseLong(duration.getText().toString()));
			                	// The spinner position indexes the currency list, so the symbol
			                	// list and the currency list must share order and length. For
			                	// example, position 2 takes the code of getCurrencyList()[2].
			                	globalData.getWatchlistItemToEdit().setCurrencyId(globalData.getCurrencyList()[priceCurrency.getSelectedItemPosition()].getCode());
			            			
			            		// The dialog is closed before the watch request is sent and the
			            		// flipper goes back a step.
			            		watchListDialog.dismiss();
			            		
			                	NetworkService service = NetworkService.getInstance();
			                	service.requestPlaceWatch(TabSearchActivity.this, globalData.mUserID, globalData.getWatchlistItemToEdit());
			                	searchMainLayout.goBackInViewFlipper();
			            			
			            		
			            	} else {
			            		// An incomplete form opens alert 7 on top, and the watchlist
			            		// dialog stays open for correction.
			            		showDialog(7);
			            	}
			                
			            }
			        });
				}
			});
	        dlg = watchListDialog;
        	break;
        	
		case 25: // no search result found, yes/no
	        dlg = new AlertDialog.Builder(this)
	        .setIcon(R.drawable.star_big_on)
	        .setTitle(R.string.dialog_no_search_result_found_title)
	        .setMessage(R.string.dialog_no_search_result_found_message)
	        .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int whichButton) {
	            	// Starts a new watch item from the search's free text with fixed default
	            	// values, so dialog 33 opens with the term already filled in.
	            	globalData.setWatchlistItemToEdit(
	            			new WatchListItem("", GlobalData.getInstance().mSearchItem.getFreeText(),  "", "", 1, 5l, ""));
	            	showDialog(33);
	            }
	        })
	        .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            	searchMainLayout.goBackInViewFlipper();
	            }
	        })
	        .create();
			break;    		
    		
		case 10: // select location
			
			dlg = new AlertDialog.Builder(this)
			.setTitle(R.string.txt_select_location)
			.setItems(GlobalData.getStrLocatioList(), new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	// The tapped index is turned back into the location name and then its id, both
			    	// taken from the same location list.
			    	String loc_name = GlobalData.getStrLocatioList()[which];
			    	int loc_id = GlobalData.getLocationIdFromName(loc_name);
			    	
			    	searchMainLayout.setNewLocation(loc_id, loc_name);
			    }
			}).create();
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					// Discarding the dialog on dismiss makes the next showDialog(10) call
					// onCreateDialog again, so the item list is read fresh from GlobalData.
					TabSearchActivity.this.removeDialog(10);
				}
			});
    		break;
    		
		case 9: // close app
	        dlg = new AlertDialog.Builder(this)
			 .setTitle(R.string.dialog_exit_app_title)
			 .setMessage(R.string.dialog_exit_app_message)
		     .setIcon(R.drawable.star_big_on)
		     .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int whichButton) {
		        	 // Yes closes the activity; No only closes the dialog.
		        	 finish();
		         }
		     })
		     .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
		         public void onClick(DialogInterface dialog, int whichButton) {
		             /* User clicked Cancel */
		         }
		     })
		    .create();
    		break;
    		
		case 32: // share listing
			GlobalData.getShareProvidersList();
			final ShareProviderAdapter adapter = new ShareProviderAdapter(this, R.layout.search_list_item, GlobalData.getShareProvidersList(), getPackageManager());
			dlg = new AlertDialog.Builder(this)
			.setTitle(R.string.title_tip_friend)
			.setAdapter(adapter, new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog, int which) {
			    	// The chosen share target is turned into an explicit component, so ACTION_SEND
			    	// goes straight to that activity and no chooser appears.
			    	ResolveInfo info = adapter.getItem(which);
			    	
			    	ActivityInfo activity = info.activityInfo;
			    	ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
	            	Intent i = new Intent(Intent.ACTION_SEND);
	            	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	            	i.setComponent(name);
	            	i.setType("text/plain");

	            
	            	// The plain-text body is a label line, a fixed site line, the ad heading, and
	            	// the price directly followed by the currency symbol.
	            	StringBuilder sb = new StringBuilder();
	            	sb.append("Tip\n");
	            	sb.append("http://www.shopmarket.example\n");
	            	sb.append(globalData.mSelectedAdItem.getHeading()).append("\n");
	            	sb.append(globalData.mSelectedAdItem.mPrice).append(globalData.mSelectedAdItem.getCurrencySymbol());
	                
	            	
	            	i.putExtra(Intent.EXTRA_TEXT, sb.toString());
	            	i.putExtra(Intent.EXTRA_SUBJECT, "shopmarket.example tip");
	            	startActivity(i);
			    }
			}).create();
    		break;
    		
    	case 35: // pick a market
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			final View rootView = View.inflate(this, R.layout.market_list, null);
			// The market entries are shown in a GridView taken from the inflated market_list
			// layout.
			final GridView marketList = (GridView)rootView.findViewById(R.id.ListViewMyAds);

            String marketListStrings[] = globalData.getMarketListStrings();
			
            // The adapter is built from the market name strings, while clicks look up the market
            // list by position, so both must have the same order.
            MarketSelectionAdapter marketAdapter = new MarketSelectionAdapter(this, marketListStrings);
            marketList.setAdapter(marketAdapter);
            marketList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Position indexes getMarketList(); for example, the third tile selects
					// getMarketList().get(2).
					MarketListItem marketListItem = globalData.getMarketList().get(position);
					searchMainLayout.setSelectedMarket(marketListItem);
					// The layout and the saved market are updated first, then the reload task
					// starts and the picker closes.
					globalData.saveMarket(marketListItem.getMarket());

					new UpdateMarketRelatedDataTask().execute();
					marketSelectionDialog.dismiss();
				}
            	
            });
            
            
            
             Log.i("market list strings: ", "" + Arrays.toString(globalData.getMarketListStrings()));
                
            // The dialog cannot be cancelled, so it closes only when a market is picked.
            builder.setView(rootView).setCancelable(false);
            
            marketSelectionDialog = builder.create();
            dlg = marketSelectionDialog;
    		break;
    		
    	default:
    		dlg = null;
    	}
    	
    	return dlg;
    }

	/**
	 * Only the horizontal velocity goes to the layout. The fling is always reported as handled,
	 * and it is ignored if the layout does not exist yet.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if(searchMainLayout != null) {

            Log.i("SearchActivity.onFling()", "vx: " + velocityX);
			searchMainLayout.flingEvent(velocityX);
		}
		

		return true;
	}

	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * Required by MapActivity; false because no route is shown.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	
	/**
	 * Keeps the controller so onActivityResult can send the settings result to it. The alert is
	 * built and shown at once, outside the managed dialog ids, and it cannot be cancelled, so one
	 * of its buttons must be chosen.
	 */
	public void buildAndShowAlertMessageNoGps(SearchAroundMeController searchAroundMe) {
		mSearchAroundMe = searchAroundMe;
		
	    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    builder.setTitle(R.string.dialog_message_no_gps_title)
	    	   .setMessage(R.string.dialog_message_no_gps_message)
	           .setCancelable(false)
	           .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	            	   Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);	 
	            	   // The settings screen is opened with the request code, so its return is
	            	   // handled in onActivityResult.
	            	   TabSearchActivity.this.startActivityForResult(intent, NETWORK_REQUEST_CODE);
	            	 
	               }
	           })
	           .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
	               public void onClick(final DialogInterface dialog, final int id) {
	            	   // Declining opens the ok-only failed-to-locate alert 26.
	            	   showDialog(26);
	               }
	           });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The location settings screen reports RESULT_CANCELED when the user leaves with back, so
		// the provider state is read again at that point.
		if(requestCode == NETWORK_REQUEST_CODE && resultCode == RESULT_CANCELED) {
			
			// Checked by substring. For example, "gps,network" gives (true, true), "network" gives
			// (false, true), and null gives (false, false).
			String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		    Log.i("ShopMarket", "SearchActivity.onActivityResult: provider= " + provider);

			if (provider != null) {
				
				// mSearchAroundMe is set in buildAndShowAlertMessageNoGps, the only place that
				// starts this request.
				mSearchAroundMe.setGpsStatusFromSettings(provider.contains("gps"), provider.contains("network"));
			} else {

                mSearchAroundMe.setGpsStatusFromSettings(false, false);
            }
		}
	}
	
	/**
	 * Reloads the data tied to the newly saved market. A non-cancelable progress dialog is shown
	 * on the UI thread before the work and closed after it.
	 */
	public class UpdateMarketRelatedDataTask extends AsyncTask<Void, String, Void> {
        private ProgressDialog mProgressDlg;

		@Override
		protected Void doInBackground(Void... params) {

            // With no selected market nothing is requested, but onPostExecute still runs and gives
            // the layout the current category dictionary.
            if (globalData.getSelectedMarket() != null)
			{
				NetworkService service = NetworkService.getInstance();

                // 1. Update location list based on newly selected market.
                service.requestLocationList(TabSearchActivity.this, true);
                // Each publishProgress follows its request, so the dialog message changes as each
                // step finishes. The requests run one after another in the order listed.
                publishProgress(getString(R.string.txt_splash_loading_loc_list));

                // 2. Update category list based on newly selected market.
                service.requestCategoryList(TabSearchActivity.this, true);
                publishProgress(getString(R.string.txt_splash_loading_cat_list));

                // 3. Update currency list based on newly selected market.
                service.requestCurrencyList(TabSearchActivity.this, true);
                publishProgress(getString(R.string.txt_splash_view_loading_text));

                // 4. Update condition list based on newly selected market.
                service.requestConditionList(TabSearchActivity.this, true);
                publishProgress(getString(R.string.txt_splash_view_loading_text));

                // 5. Fetch category id
                service.requestCategoryID(TabSearchActivity.this);
            }
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread after every step is done, so the layout gets the category
			// dictionary loaded for the new market.
			searchMainLayout.setCategoryList(GlobalData.getCategoryDictionary());
			mProgressDlg.dismiss();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Indeterminate and not cancelable, so the user waits until onPostExecute dismisses
			// it.
			mProgressDlg = ProgressDialog.show(TabSearchActivity.this, getString(R.string.dialog_updating_title), 
											   getString(R.string.txt_splash_view_loading_text), true, false);
            mProgressDlg.show();
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			// Only the first published string is used; each publishProgress here sends exactly
			// one.
			mProgressDlg.setMessage(values[0]);
		}
	}

    @Override
    protected void onResume() {
        super.onResume();

        // The layout gets its resume call after the activity's own.
        searchMainLayout.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }
}
