/*
 * Runs the ad-management tab: it builds and caches one view per mode (main menu, favorites list,
 * own ads, watchlist, market selection), stacks detail and request screens on a shared
 * ViewFlipper, and pops them again on back. getView records the requested mode and returns the
 * cached view or calls createView, and updateView later refreshes whichever mode was last
 * recorded. Favorites are read from the local database as a cursor; tapping a row turns that row
 * into an AdItem, fills a reused detail layout, loads its images through the nested GalleryAdapter
 * and pushes the detail onto the flipper. State is shared with the other screens through the
 * GlobalData singleton and its static flags. Network calls go through the NetworkService
 * singleton; only the buy request runs on an AsyncTask, while the remove and edit calls are
 * invoked directly and return their boolean result before the views are updated.
 */
package com.dc.ibuywesell.controlers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dc.ibuywesell.activities.TabManageAdsActivity;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.AdImageObject;
import com.dc.ibuywesell.entities.AdItem;
import com.dc.ibuywesell.entities.ConditionItem;
import com.dc.ibuywesell.entities.WatchListItem;
import com.dc.ibuywesell.services.FavoriteAdsDbManager;
import com.dc.ibuywesell.utilities.NetworkService;
import com.dc.ibuywesell.utilities.UIUtils;
import com.dc.ibuywesell.views.MarketSelectionView;
import com.dc.ibuywesell.views.MyAdsView;
import com.dc.ibuywesell.views.ShowAdImageView;
import com.dc.ibuywesell.views.WatchlistView;
import com.zaldavik.R;

import java.util.ArrayList;

/**
 * adds, edits or deletes the user's list of items.
 * Takes care of the display of the items that the user wants to buy. 
 *
 */
public class AdManagerController implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Layout shown in favorites mode when the favorites cursor has no rows; it is reused while
	 * non-null, and updateView replaces or clears it.
	 */
	private View mNoWatchlistItemsView = null;
	/**
	 * Detail layout inflated on the first row tap only; each later tap refills the same View
	 * object before pushing it again.
	 */
	private View mFavoriteAdDetailView = null;
	/**
	 * Favorites list layout; it is null until first built and is set back to null when the list
	 * empties, which makes getView build it again.
	 */
	private View mFavoriteAdsView = null;
	private View mManageAdsMainView = null;
	private MyAdsView mMyAdsView = null;
	private View selectMarketView = null;
	/**
	 * Adapter that owns the open favorites cursor; cursors are swapped in through changeCursor
	 * rather than by building a new adapter.
	 */
	private SimpleCursorAdapter mFavoriteAdsListAdapter = null;
	private WatchlistView mWatchlistView = null;

	private GlobalData globalData;
	/**
	 * Mode of the last getView call; createView and updateView branch on it, and handleKeyPress
	 * resets it once the flipper is back to its root child.
	 */
	private int mMode;

	private TabManageAdsActivity mAdManagerActivity;
	private FavoriteAdsDbManager mFavoriteAdsDbManager;
	private Context mContext;
	private ViewFlipper mViewFlipper;

	
	/**
	 * Mode values passed to getView; any other value matches no branch and yields a null view.
	 */
	public static final int MODE_AD_MANAGER = 0;
	public static final int MODE_FAVORITE_ADS = 1;
	public static final int MODE_MYADS = 2;
	public static final int MODE_WATCHLIST = 3;
	public static final int MODE_SELECT_MARKET = 4;

	
	/**
	 * AdManagerController() constructor 
	 * @param context
	 * @param viewFlipper
	 */
	public AdManagerController(TabManageAdsActivity context, ViewFlipper viewFlipper) {
		// The activity serves as the context, as the click listener for the main menu buttons and
		// as the host of every dialog shown here.
		mAdManagerActivity = context;
		mContext = context;
		mViewFlipper = viewFlipper;
		mFavoriteAdsDbManager = FavoriteAdsDbManager.get();
		globalData = GlobalData.getInstance();
	}

	
	/**
	 * handleRequestBuyDone() dismiss dialog for 'Buy' and apply the response code 
	 *	'100' for success
	 * @param responseCode
	 */
	public void handleRequstBuyDone(int responseCode)
	{
		// Closes the dialog that the send button opens before it starts the buy request; this runs
		// on the UI thread from onPostExecute.
		mAdManagerActivity.dismissDialog(20);
		if(responseCode == 100)
		{
			// On code 100 the request form on top is popped: the display moves back first and only
			// then is the last child removed, so the flipper is never left showing a removed view.
			mViewFlipper.showPrevious();
			mViewFlipper.removeViewAt(mViewFlipper.getChildCount()-1);
			mAdManagerActivity.showDialog(24);
		}
		else
			mAdManagerActivity.showDialog(28);
	}

	/**
	 * handleKeyPress() go back one view when back is pressed
	 * @param keyCode
	 * @param event
	 * @return boolean - true when the back key was handled
	 */
	public boolean handleKeyPress(int keyCode, KeyEvent event) {
		boolean retValue = false;
		// Pops only while more than one child exists, so the root view is never removed; other
		// keys, or back at the root, return false so the activity can handle them itself.
		if (mViewFlipper.getChildCount() > 1 && keyCode == KeyEvent.KEYCODE_BACK) {
			mViewFlipper.showPrevious();
			mViewFlipper.removeViewAt(mViewFlipper.getChildCount()-1);
			
			retValue = true;
			// Once only the root child remains, the mode goes back to the main menu so a following
			// updateView does nothing.
			if(mViewFlipper.getChildCount() == 1) {
				mMode = AdManagerController.MODE_AD_MANAGER;
			}
		}
		
		return retValue;
	}
	
	
	/**
	 * getView() return view of item that the user selected from the menu 
	 * @param mode
	 * @return View - requested information
	 */
	public View getView(int mode) {
		// The mode is stored before the lookup because createView reads it to decide what to
		// build.
		mMode = mode;
		View view = null;

		switch (mode) {
		case AdManagerController.MODE_AD_MANAGER:
			view = mManageAdsMainView;
			break;
			
		case AdManagerController.MODE_FAVORITE_ADS:
			// When the static refresh flag is set, view stays null and createView queries the
			// database again instead of reusing the cached list.
			if(!GlobalData.REFRESH_FAVORITES_LIST) {
				view = mFavoriteAdsView;
			}
			break;
			
		case AdManagerController.MODE_MYADS:
			// A newly selected market forces a fresh MyAdsView in the same way.
			if(!GlobalData.IS_NEW_MARKET_SELECTED) {
				view = mMyAdsView;
			}
			break;
			
		case AdManagerController.MODE_WATCHLIST:
			view = mWatchlistView;
			break;
			
		case AdManagerController.MODE_SELECT_MARKET:
			view = selectMarketView;
			break;
		}
		
		// A null result covers both a view not built yet and a forced rebuild; for an unknown mode
		// createView also returns null.
		if(view == null) { // not already created
			view = createView();
		}
		
		return view;
	}
	

	/**
	 * createView() create different views that are the tabs of the main menu and
	 * return current view 
	 * @return View to be shown to user 
	 */
	private View createView() {
		View view = null;
		
		// All four menu buttons send their clicks to the activity, which must therefore implement
		// View.OnClickListener.
		if (mMode == AdManagerController.MODE_AD_MANAGER) {
			mManageAdsMainView = View.inflate(mContext, R.layout.manage_ads, null);

			Button btnMyAds = (Button) mManageAdsMainView.findViewById(R.id.BtnMyAds);
			btnMyAds.setOnClickListener(mAdManagerActivity);

			Button btnFavoriteAdsList = (Button) mManageAdsMainView.findViewById(R.id.BtnFavoriteAdsList);
			btnFavoriteAdsList.setOnClickListener(mAdManagerActivity);
			
			Button btnWatchList = (Button) mManageAdsMainView.findViewById(R.id.BtnWatchlist);
			btnWatchList.setOnClickListener(mAdManagerActivity);
			
			Button btnMarketSelect = (Button) mManageAdsMainView.findViewById(R.id.BtnMarketSelect);
			btnMarketSelect.setOnClickListener(mAdManagerActivity);
			
			mManageAdsMainView.setContentDescription("manage ads view");
			view = mManageAdsMainView;
			
		}  else if (mMode == AdManagerController.MODE_FAVORITE_ADS) { 	
			
			// fetch the list
			Cursor c = mFavoriteAdsDbManager.fetchWatchlistItems();
			// The flag is cleared as soon as the query is made, so later getView calls reuse this
			// result until some other code sets it again.
			GlobalData.REFRESH_FAVORITES_LIST = false;
			
			// With rows present the cursor is handed to the adapter and stays open while the list
			// shows it.
			if(c.getCount() > 0) { 
				// favorite ads list
				mFavoriteAdsView = View.inflate(mContext, R.layout.favorite_ad_list_main_layout, null);
				ListView listView = (ListView) mFavoriteAdsView.findViewById(R.id.ListViewFavorites);
				
				// The three columns bind in order to the three text ids; for example, col_price is
				// shown in the view whose id is recentDateText.
				mFavoriteAdsListAdapter = new SimpleCursorAdapter(mContext, R.layout.favorite_ad_list_list_item, c,
				        new String[] {"col_heading", "col_loc_name", "col_price"},
				        new int[] {R.id.recentCategoryText, R.id.recentLocationText, R.id.recentDateText });
				
				listView.setAdapter(mFavoriteAdsListAdapter);
				listView.setOnItemClickListener(this);
				listView.setOnItemLongClickListener(this);
				view = mFavoriteAdsView;

			} else { // no favorite ads
				// No adapter holds the empty cursor, so it is closed here.
				c.close();
				// The empty-list view is inflated once and reused until updateView replaces it or
				// sets it back to null.
				if(mNoWatchlistItemsView == null) 
					mNoWatchlistItemsView = View.inflate(mContext, R.layout.watchlist_layout, null);

				// Cached favorites fields stay untouched here, so mFavoriteAdsView remains null
				// and the next getView in this mode queries again.
				view = mNoWatchlistItemsView;
			}
			
			
		} else if (mMode == AdManagerController.MODE_MYADS){
			// my ads view
			GlobalData.IS_NEW_MARKET_SELECTED = false;
			
			// These mode views receive the activity and the flipper, and each new call in the mode
			// replaces the cached instance.
			mMyAdsView = new MyAdsView(mContext, mAdManagerActivity, mViewFlipper);
			mMyAdsView.setContentDescription("my ads view");
			view = mMyAdsView;
			
		} else if(mMode == AdManagerController.MODE_WATCHLIST) {
			
			mWatchlistView = new WatchlistView(mContext, mAdManagerActivity, mViewFlipper);
			view = mWatchlistView;
			
		} else if(mMode == AdManagerController.MODE_SELECT_MARKET) {
			
			selectMarketView = new MarketSelectionView(mContext, mAdManagerActivity, mViewFlipper);
			view = selectMarketView;
		}
		
		return view;
	}

	
	
	/**
	 * update view to the one that the user selects from the menu 
	 */
	public void updateView() {
		
		// Acts on mMode as left by the last getView or back press, not on a mode passed in.
		if(mMode == AdManagerController.MODE_FAVORITE_ADS) {
			// update favorite ads tab
			Cursor c = mFavoriteAdsDbManager.fetchWatchlistItems();
			
			// A null adapter here means the list was never built or the empty branch below cleared
			// it, so the list is rebuilt and swapped into the flipper.
			if(c.getCount() > 0) {
				if(mFavoriteAdsListAdapter == null) {
					// create adapter
					mFavoriteAdsListAdapter = new SimpleCursorAdapter(mContext, R.layout.favorite_ad_list_list_item, c,
					        new String[] {"col_heading", "col_loc_name", "col_price"},
					        new int[] {R.id.recentCategoryText, R.id.recentLocationText, R.id.recentDateText });

					// attach to view
					if(mFavoriteAdsView == null) 
						mFavoriteAdsView = View.inflate(mContext, R.layout.favorite_ad_list_main_layout, null);
					
					ListView listView = (ListView) mFavoriteAdsView.findViewById(R.id.ListViewFavorites);
					listView.setAdapter(mFavoriteAdsListAdapter);
					listView.setOnItemClickListener(this);
					listView.setOnItemLongClickListener(this);

					// Removes the current top child, appends the list and moves the display
					// forward onto it; for example [main, empty] becomes [main] and then [main,
					// list].
					mViewFlipper.removeViewAt(mViewFlipper.getChildCount() - 1);
					mViewFlipper.addView(mFavoriteAdsView);
					mViewFlipper.showNext();
					
					mFavoriteAdsListAdapter.changeCursor(c);
					
				} 
				
				// update cursor
				mNoWatchlistItemsView = null;
				// Clearing the empty layout makes createView inflate a new one if the list later
				// empties; changeCursor gives c to the adapter, which closes a different cursor it
				// held before.
				mFavoriteAdsListAdapter.changeCursor(c);
			} else {
				// The list view and its adapter are dropped with the empty layout shown, so getView
				// builds the favorites view anew and a later non-empty update builds a new list.
				c.close();
				// The empty layout is appended before the child beneath it is removed, so it takes
				// the top slot; for example [main, list] becomes [main, list, empty] and then
				// [main, empty].
				mNoWatchlistItemsView = View.inflate(mContext, R.layout.watchlist_layout, null);
				mFavoriteAdsView = null;
				mFavoriteAdsListAdapter = null;
				mViewFlipper.addView(mNoWatchlistItemsView);
				mViewFlipper.removeViewAt(mViewFlipper.getChildCount()-2);
			}
			
		} else if(mMode == AdManagerController.MODE_MYADS) {
			mMyAdsView.updateView();
			
		} else if (mMode == AdManagerController.MODE_AD_MANAGER) {
			// do nothing for main view
			
		} else if(mMode == AdManagerController.MODE_WATCHLIST) {
			mWatchlistView.updateView();
			
		} else if(mMode == AdManagerController.MODE_SELECT_MARKET) {
			// Only the cached field is replaced here; the flipper is not changed, and the next
			// getView in this mode returns the new instance.
			selectMarketView = new MarketSelectionView(mContext, mAdManagerActivity, mViewFlipper);
			
		} else { // unknown mode - just show next view
			// Reached only when mMode matches none of the five constants.
			mViewFlipper.showNext();
		}
		
	}

	
	/**
	 * removeAd() remove ad from view
	 * @param adItem
	 */
	public void removeAd(AdItem adItem) {
		
		NetworkService networkService = NetworkService.getInstance();
		
		// The request uses the stored email and password hash and returns a boolean; deletedAd
		// runs only on success, while removeAd runs either way, and mMyAdsView must already exist
		// through getView in MODE_MYADS.
		boolean retValue = networkService.requestRemoveAd(mAdManagerActivity, globalData.mUserEmail, globalData.mUserPasswordMD5, adItem);
		
		if(retValue)  {
			mMyAdsView.deletedAd();
		}
		
		mMyAdsView.removeAd(adItem);
	}
	

	/**
	 * removeWatch() remove item from watch list
	 * @param watchlistItem
	 */
	public void removeWatch(WatchListItem watchlistItem) {
		NetworkService networkService = NetworkService.getInstance();
		
		// Same pattern for the watchlist: updateItem only on success, removeItem always;
		// mWatchlistView must already have been built.
		boolean retValue = networkService.requestRemoveWatch(mAdManagerActivity, globalData.mUserEmail, globalData.mUserPasswordMD5, watchlistItem);
		
		if(retValue)  {
			mWatchlistView.updateItem(watchlistItem);
		}
		
		mWatchlistView.removeItem(watchlistItem);
	}
	

	/**
	 * editWatch() edit watch list item
	 * @param watchlistItem
	 */
	public void editWatch(WatchListItem watchlistItem) {
		NetworkService networkService = NetworkService.getInstance();
		
		// The item is taken from GlobalData; an empty item id means the watch is not yet on the
		// server, so it is placed with the user id, otherwise it is edited with email and password
		// hash.
		if(globalData.getWatchlistItemToEdit().getItemId().equals("")) {
			
			boolean retValue = networkService.requestPlaceWatch(mAdManagerActivity, globalData.mUserID, globalData.getWatchlistItemToEdit());
            if(retValue)  {
            	mWatchlistView.updateItem(globalData.getWatchlistItemToEdit());
            }
			
		} else {
			
			boolean retValue = networkService.requestEditWatch(mAdManagerActivity, globalData.mUserEmail, globalData.mUserPasswordMD5, globalData.getWatchlistItemToEdit());
			if(retValue)  {
				mWatchlistView.updateItem(globalData.getWatchlistItemToEdit());
			}
		}
		
		// Runs after either branch whatever the request returned.
		mWatchlistView.updateItem(globalData.getWatchlistItemToEdit());
	}
	
	
	
	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemLongClickListener#onItemLongClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
	{
		// With a cursor adapter the id is the row's _id column value; it is narrowed to int for
		// the activity before dialog 29 is shown, and returning true consumes the press so no item
		// click follows.
		mAdManagerActivity.setWatchlistItemIdToRemove((int)id);
		mAdManagerActivity.showDialog(29);
		
		return true;
	}
	

	/* (non-Javadoc)
	 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if(mFavoriteAdDetailView == null) 
			mFavoriteAdDetailView = View.inflate(mContext, R.layout.watchlist_ad_detail, null);
		
		AdItem adItem = new AdItem();
		
		TextView title = (TextView) mFavoriteAdDetailView.findViewById(R.id.TextViewTitle);
		TextView price = (TextView) mFavoriteAdDetailView.findViewById(R.id.TextViewPrice);
		TextView cond = (TextView) mFavoriteAdDetailView.findViewById(R.id.TextViewCondition);
		TextView negotiable = (TextView) mFavoriteAdDetailView.findViewById(R.id.TextViewNegotiationPrice);
		TextView date = (TextView) mFavoriteAdDetailView.findViewById(R.id.TextViewDate);
		TextView info = (TextView) mFavoriteAdDetailView.findViewById(R.id.TextViewAdInfo);
		TextView category = (TextView) mFavoriteAdDetailView.findViewById(R.id.TextViewCategory);
		
		TextView labelDescription = (TextView) mFavoriteAdDetailView.findViewById(R.id.LabelDescription);
		// A colon is added only when the label has none, so repeated taps on the reused layout
		// never stack a second one.
		decorate(labelDescription);
		TextView labelPrice = (TextView) mFavoriteAdDetailView.findViewById(R.id.LabelPrice);
		decorate(labelPrice);
		TextView labelCondition = (TextView) mFavoriteAdDetailView.findViewById(R.id.LabelCondition);
		decorate(labelCondition);
		TextView labelNegotiable = (TextView) mFavoriteAdDetailView.findViewById(R.id.LabelNegotiationPrice);
		decorate(labelNegotiable);
		TextView labelDate = (TextView) mFavoriteAdDetailView.findViewById(R.id.LabelDate);
		decorate(labelDate);
		TextView labelCategory = (TextView) mFavoriteAdDetailView.findViewById(R.id.LabelCategory);
		decorate(labelCategory);

		
		ImageView ad_thumb = (ImageView) mFavoriteAdDetailView.findViewById(R.id.img_buy_preview);
		// Clears the previous ad's bitmap and shows the placeholder until the first image of this
		// ad arrives.
		ad_thumb.setImageBitmap(null);
		ad_thumb.setBackgroundResource(R.drawable.img_no_image);
		
		final Gallery adImageGallery = (Gallery)mFavoriteAdDetailView.findViewById(R.id.buy_info_gallery);

		// A cursor adapter returns its cursor already moved to the tapped position, so the reads
		// below take that row.
		Cursor c = (Cursor)parent.getItemAtPosition(position);
		
		// populate the item and show it
		int colIndex = c.getColumnIndex("col_heading");
		adItem.mTitle = c.getString(colIndex);
		
		colIndex = c.getColumnIndex("col_price");
		adItem.mPrice = c.getString(colIndex);
		
		colIndex = c.getColumnIndex("col_cond_id");

		// getColumnIndex returns -1 when the column is absent, and then -1 is stored; a null
		// condition lookup below yields empty text.
		if(colIndex >=0) {
			adItem.mCondId = Integer.parseInt(c.getString(colIndex));
		} else {
			adItem.mCondId = -1;
		}
		
		colIndex = c.getColumnIndex("col_negotiable");
		// The stored string "1" means negotiable and any other number means not; non-numeric text
		// would throw NumberFormatException.
		adItem.mPriceNegotiable = Integer.parseInt(c.getString(colIndex)) == 1;
		
		colIndex = c.getColumnIndex("col_date");
		adItem.mDate = c.getString(colIndex);
		
		colIndex = c.getColumnIndex("col_free_text");
		adItem.mInfo = c.getString(colIndex);
		
		colIndex = c.getColumnIndex("col_ad_id");
		adItem.setAdId(Integer.parseInt(c.getString(colIndex)));
		
		colIndex = c.getColumnIndex("col_cat_name");
		adItem.setCategoryName(c.getString(colIndex));
		
		title.setText(adItem.mTitle);
		price.setText(adItem.mPrice);
		
		ConditionItem conditionItem = globalData.getConditionById(adItem.mCondId);
		if(conditionItem != null) {
			cond.setText(conditionItem.getName());
		} else {
			cond.setText("");
		}
		
		negotiable.setText(adItem.mPriceNegotiable?"Yes":"No");
		
		date.setText(ControllerHelper.formatDate(adItem.mDate));
		
		info.setText(adItem.mInfo);
		
		category.setText(adItem.getCategoryName());
		
		Log.i("MarketApp", "AdID= " + adItem.getAdId());

		// save information for future reference 
		GlobalData.getInstance().mSelectedAdItem = adItem;

		// tip a friend button
		Button btnTipAFriend = (Button) mFavoriteAdDetailView.findViewById(R.id.btnTipAFriend);
		// Shares a plain-text tip built from the selected market's code, the ad id, heading and
		// price through the system chooser.
		btnTipAFriend.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// start an intent for tip
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");

				StringBuilder tipText = new StringBuilder();
				tipText.append("Tip\nhttp://www.marketapp.example/").
				append(globalData.getSelectedMarket().getCode()).append("/item/").append(globalData.mSelectedAdItem.getAdId()).append("\n");
				tipText.append(GlobalData.getInstance().mSelectedAdItem.getHeading()).append("\n");
				tipText.append(GlobalData.getInstance().mSelectedAdItem.mPrice);

				sendIntent.putExtra(Intent.EXTRA_TEXT, tipText.toString());
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, "marketapp.example tip");
				mAdManagerActivity.startActivity(Intent.createChooser(sendIntent, "Tip"));
			}
		});

		// Request buy. Popup with contact seller options
		Button btnContact = (Button) mFavoriteAdDetailView.findViewById(R.id.btnRequestBuy);
		// Each press inflates a fresh request form and pushes it onto the flipper.
		btnContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				View reqBuyView = View.inflate(mContext, R.layout.buy_ad_request_buy, null);
				
				TextView txtContactHeader  = (TextView)reqBuyView.findViewById(R.id.txtContactHeader);
				txtContactHeader.setText(R.string.txt_contact_seller);
				txtContactHeader.setVisibility(View.VISIBLE);
				
				final TextView emailLabel = (TextView) reqBuyView.findViewById(R.id.req_buy_textview_email);
				ControllerHelper.capitalise(emailLabel);
				
				final TextView msgLabel = (TextView) reqBuyView.findViewById(R.id.req_buy_textview_msg);
				ControllerHelper.capitalise(msgLabel);
				
				final TextView nameLabel = (TextView) reqBuyView.findViewById(R.id.req_buy_textview_name);
				ControllerHelper.capitalise(nameLabel);
				
				final TextView phoneLabel = (TextView) reqBuyView.findViewById(R.id.req_buy_textview_phone);
				ControllerHelper.capitalise(phoneLabel);
				
				final EditText name = (EditText) reqBuyView.findViewById(R.id.req_buy_name);
				final EditText email = (EditText) reqBuyView.findViewById(R.id.req_buy_email);
				final EditText phone = (EditText) reqBuyView.findViewById(R.id.req_buy_phone);
				final EditText message = (EditText) reqBuyView.findViewById(R.id.req_buy_message);

				// populate user information if already filled
				if (globalData.isLoggedIn()) {
					name.setText(globalData.mUserName);
					email.setText(globalData.mUserEmail);
					phone.setText(globalData.mUserPhone);
				} else {
					name.setText(globalData.mNotLoggedInUserName);
					email.setText(globalData.mNotLoggedInUserEmail);
					phone.setText(globalData.mNotLoggedInUserPhone);
				}

				// send button event
				Button send = (Button) reqBuyView.findViewById(R.id.btnReqSend);
				send.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// All four fields are required; if any is empty, every label turns red and
						// dialog 27 is shown with nothing sent.
						if (name.getText().toString().equals("")
								|| email.getText().toString().equals("")
								|| phone.getText().toString().equals("")
								|| message.getText().toString().equals("")) {
							
							emailLabel.setTextColor(Color.RED);
							msgLabel.setTextColor(Color.RED);
							nameLabel.setTextColor(Color.RED);
							phoneLabel.setTextColor(Color.RED);
							mAdManagerActivity.showDialog(27);
							
						} else {
							// These values are saved even when logged in, so a later form filled
							// while logged out is prefilled with them.
							globalData.mNotLoggedInUserName = name.getText().toString();
							globalData.mNotLoggedInUserEmail = email.getText().toString();
							globalData.mNotLoggedInUserPhone = phone.getText().toString();
							
							globalData.saveNotLoggedInUserInformation();
							
							mAdManagerActivity.showDialog(20);
							// Field texts are copied on the UI thread into a final array because
							// doInBackground runs on a worker thread and must not read the views.
							final String[] fields = { name.getText().toString(), email.getText().toString(),
									phone.getText().toString(), message.getText().toString() };
							new AsyncTask<Void, Void, Integer>() {
								@Override
								protected Integer doInBackground(Void... params) {
									// adItem is the object built for this tap; the status it
									// returns goes to handleRequstBuyDone on the UI thread through
									// onPostExecute.
									return NetworkService.getInstance().requestBuyRequest(mContext, adItem.getAdId(),
											fields[0], fields[1], fields[2], fields[3]);
								}

								@Override
								protected void onPostExecute(Integer status) {
									handleRequstBuyDone(status);
								}
							}.execute();
						}
					}
				});

				// The form stays on top until a code 100 reply or a back press pops it.
				mViewFlipper.addView(reqBuyView);
				mViewFlipper.showNext();
			}
		});

		// send a request to load images
		Cursor adImageCursor = mFavoriteAdsDbManager.fetchWatchlistItemImages(adItem.getAdId());
		System.out.println("AdManagerController.onItemClick() adImageCursor.getCount()= " + adImageCursor.getCount());
		
		if(adImageCursor.getCount() > 0) {
			do {
				AdImageObject adImageObj = new AdImageObject();
				
				colIndex = adImageCursor.getColumnIndex("col_image_name");
				adImageObj.mAdImage = adImageCursor.getString(colIndex);
				colIndex = adImageCursor.getColumnIndex("col_thumb_name");
				adImageObj.mAdThumbImage = adImageCursor.getString(colIndex);
				
				adItem.addAdImageObject(adImageObj);
				
			} while(adImageCursor.moveToNext());
		}
		
		// The adapter fetches the thumbnails while it is being constructed, before the gallery is
		// shown.
		adImageGallery.setAdapter(new GalleryAdapter(mContext, adImageGallery, adItem, ad_thumb, mViewFlipper));
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) adImageGallery.getLayoutParams();
		// The left margin becomes minus half the screen width; on a 720-pixel-wide display it is
		// -360.
		mlp.setMargins(-(metrics.widthPixels/2), mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
		
		// Closed once every row has been copied into AdImageObjects.
		adImageCursor.close();
		
		mViewFlipper.addView(mFavoriteAdDetailView);
		mViewFlipper.showNext();
	}
	
	
	// ------------------------------------------------------------
	// ------------------------------------------------------------
	/**
	 * GalleryAdapter class - private
	 */
	private static class GalleryAdapter extends BaseAdapter implements AdapterView.OnItemClickListener 
	{
		/**
		 * Holds the loaded thumbnails in load order; a gallery position is an index into
		 * mBitmapArray.
		 */
		private Gallery mGallery;
		private Context mContext;
		private ImageView mAdThumb;
		private AdItem mAdItem;
		private ViewFlipper mViewFlipper;
		private ArrayList<Bitmap> mBitmapArray;
		
		/**
		 * GalleryAdapter constructor
		 * @param context
		 * @param gallery
		 * @param adItem
		 * @param ad_thumb
		 * @param viewFlipper
		 */
		public GalleryAdapter(Context context, Gallery gallery, AdItem adItem, ImageView ad_thumb, ViewFlipper viewFlipper) {
			mBitmapArray = new ArrayList<Bitmap>();
			mContext = context;
			mGallery = gallery;
			mAdThumb = ad_thumb;
			mAdItem = adItem;
			mViewFlipper = viewFlipper;
			
			// Each thumbnail is requested in list order and the call waits for the bitmap; a null
			// result is logged and nothing is added, so the count equals the successful loads.
			ArrayList<AdImageObject> alai = (ArrayList<AdImageObject>)adItem.getAdImagesObjects();
			if(alai != null) {
				for(AdImageObject obj : alai) 
				{
					NetworkService networkService = NetworkService.getInstance();
					Bitmap bitmap = networkService.requestImageRequest(mContext, adItem, obj.mAdThumbImage);
					if(bitmap != null) {
						imageRequestDone(adItem, bitmap);
					} else {
						imageRequestFailed(1);
					}
				}
				
				// The click listener is attached only when the ad has an image list.
				gallery.setOnItemClickListener(this);
			}
		}
		/* (non-Javadoc)
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() 
		{
			// Counts loaded bitmaps, not the image entries on the ad.
			return mBitmapArray.size();
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public Object getItem(int position) 
		{
			return null;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		/* (non-Javadoc)
		 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ImageView imageView; 
			
			// Reuses a recycled ImageView when the gallery supplies one.
			if(convertView == null) 
			{
				imageView = new ImageView(mContext);
			} 
			else 
			{
				imageView = (ImageView) convertView;
			}
			
			// Corners are rounded again each time a position is drawn.
			imageView.setImageBitmap(UIUtils.getRoundedCornerBitmap(mBitmapArray.get(position)));
			
			return imageView;
		}
		
		/**
		 * imageRequestDone() add the loaded image; the first one also becomes the thumbnail
		 */
		public void imageRequestDone(AdItem adItem, Bitmap bitmap) 
		{
			Log.i("MarketApp", "imageRequestDone");
			
			mBitmapArray.add(bitmap);
			// The first bitmap also becomes the rounded thumbnail, and when the second arrives the
			// selection moves to index 1; later ones only extend the list.
			if(mBitmapArray.size() == 1) 
			{
				Bitmap roundedBitmap = UIUtils.getRoundedCornerBitmap(bitmap);
				mAdThumb.setImageBitmap(roundedBitmap);
			}
			
			if(mBitmapArray.size() == 2) 
			{
				mGallery.setSelection(1);
			}	

			// Tells the gallery to redraw with the larger count.
			notifyDataSetChanged();
		}

		/**
		 * imageRequestFailed() log a failed image request
		 */
		public void imageRequestFailed(int httpErrorCode) {
			Log.i("MarketApp", "imageRequestFailed");
		}
		
		
		/* (non-Javadoc)
		 * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			System.out.println("AdManagerController.GalleryAdapter.onItemClick() position= " + position);
			
			// The clicked position indexes the ad's image entries; an entry with a null or empty
			// image name is ignored, otherwise a full image view for that position is pushed.
			ArrayList<AdImageObject> alai = (ArrayList<AdImageObject>)mAdItem.getAdImagesObjects();
			AdImageObject obj = alai.get(position);
			
			if((obj != null) && (obj.mAdImage != null) && !obj.mAdImage.equals("")) 
			{
				ShowAdImageView showImage = new ShowAdImageView(mContext, mAdItem, null);
				mViewFlipper.addView(showImage.getView(position));
				mViewFlipper.showNext();
			}
		}
	}
	
	/**
	 * Appends ": " to a label that has no colon, so "Price" becomes "Price: " while "Price: "
	 * stays as it is; null labels or text are left alone.
	 */
	private void decorate(TextView textLabel) {
		if(textLabel != null && textLabel.getText() != null) {
			CharSequence cs = textLabel.getText();
			if(cs != null) {
				String label = cs.toString();
				if(!label.contains(":")) {
					textLabel.setText(label + ": ");
				}
			}
		}
	}

}
