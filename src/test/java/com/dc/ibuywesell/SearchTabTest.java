/*
 * Drives TabSearchActivity against the test server. Setup makes AsyncTasks run inline and builds
 * MainActivity. Each test then seeds server or GlobalData state, opens the tab with open(), and
 * steps through its ViewFlipper by searches, list clicks and back keys. The helpers idle() after
 * acting, so a search's results or a request's dialog are in place before assertions read
 * flipper().getCurrentView() or the latest dialog. Words built from System.nanoTime keep each
 * test's ads apart from other ads on the server.
 */
package com.dc.ibuywesell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dc.ibuywesell.activities.TabSearchActivity;
import com.dc.ibuywesell.asynctasks.UpdateMarketRelatedTask;
import com.dc.ibuywesell.entities.AdItem;
import com.dc.ibuywesell.entities.SearchItem;
import com.dc.ibuywesell.services.FavoriteAdsDbManager;
import com.dc.ibuywesell.services.RecentSearchDbManager;
import com.dc.ibuywesell.utilities.GPUtils;
import com.dc.ibuywesell.utilities.NetworkService;
import com.dc.ibuywesell.utilities.SharedPreferencesWrapper;
import com.google.android.maps.MapView;
import com.zaldavik.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

public class SearchTabTest extends ServerTestCase {

	private TabSearchActivity search;

	@Before
	public void openSearchTab() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	/**
	 * Called only after a test has set GlobalData as it needs, since the tab decides during setup,
	 * for example, whether to show the market grid.
	 */
	private void open() {
		search = Robolectric.buildActivity(TabSearchActivity.class).setup().get();
		idle();
	}

	private ViewFlipper flipper() {
		return (ViewFlipper) search.findViewById(R.id.search_main_view_flipper);
	}

	/**
	 * The result list is the first child of the displayed flipper page, so this works only while a
	 * results page is showing.
	 */
	private ListView resultList() {
		return (ListView) ((ViewGroup) flipper().getCurrentView()).getChildAt(0);
	}

	private void searchFor(String text) {
		((EditText) search.findViewById(R.id.searchEditText)).setText(text);
		search.findViewById(R.id.ImageButtonSearch).performClick();
		idle();
	}

	/**
	 * Passes the adapter's own row for the position and uses the position as the item id too.
	 */
	private static void click(AdapterView<?> list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	private void back() {
		search.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Invokes the list's private scroll listener, read by reflection from mOnScrollListener, as if
	 * the last row were on screen, then reports the scroll as idle. With 21 rows the call is
	 * onScroll(list, 1, 20, 21); the counts asserted after it show this loads the next page.
	 */
	private static void scrollToEnd(ListView list) {
		AbsListView.OnScrollListener scroll = ReflectionHelpers.getField(list, "mOnScrollListener");
		int rows = list.getAdapter().getCount();
		scroll.onScroll(list, 1, rows - 1, rows);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		idle();
	}

	private static Location at(double latitude, double longitude) {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	private static CharSequence latestTitle() {
		return shadowOf(latest()).getTitle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** Signs a new user up and places ads titled with the word, the first with a picture. */
	private void placeAds(String word, int count) {
		NetworkService service = NetworkService.getInstance();
		service.requestSignup(app, "Ann", "Seller", "pw", newEmail(), "0701");
		data.setPicData(GPUtils.convertByteArrayFromBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), 0);
		for (int i = 0; i < count; i++) {
			AdItem ad = new AdItem("Bike " + word + " " + i, "Red bike", String.valueOf(100 + i), 12, 3851, 1, 3, null, null);
			ad.mAdType = "selling";
			assertEquals(0, service.requestUploadAd(app, ad));
			data.setPicData(null, 0);
		}
	}

	@Test
	public void firstStartPicksMarketAndReloadsItsLists() {
		// With no market selected, open() shows the market grid, which is then the latest dialog.
		data.setSelectedMarket(null);
		open();
		Dialog markets = ShadowDialog.getLatestDialog();
		AdapterView<?> grid = (AdapterView<?>) markets.findViewById(R.id.ListViewMyAds);
		assertEquals(6, grid.getAdapter().getCount());
		View row = grid.getAdapter().getView(1, null, grid);
		assertEquals("United Kingdom", text(row, R.id.TextViewMarketTerm));
		assertNotNull(((android.widget.ImageView) row.findViewById(R.id.countryImageView)).getDrawable());
		click(grid, 1);
		assertEquals("en_GB", data.getSelectedMarket().getCode());
		assertEquals("en_GB", SharedPreferencesWrapper.loadString(app, "market_code"));
		assertEquals("London", com.dc.ibuywesell.data.GlobalData.getLocationNameFromId(21));
	}

	@Test
	public void laterStartWithStoredMarketSearchesAllCategories() {
		// A market name is stored but none is selected, and the category and the limited-version
		// free-text id are both set to 0 before the tab opens.
		data.saveMarket("Sverige");
		data.setSelectedMarket(null);
		data.mSearchItem.setCategoryId(0);
		com.dc.ibuywesell.data.GlobalData.LIMITED_VERSION_EMPTY_FREE_TEXT_SEARCH_ID = 0;
		open();
		searchFor("Oak dining");
		ListView list = resultList();
		assertEquals("Oak dining table", text(list.getAdapter().getView(0, null, list), R.id.resTitle));
		assertEquals(384, data.mSearchItem.getCategoryId());
	}

	@Test
	public void freeTextSearchListsPagesAndOffersWatchWhenEmpty() {
		String word = "w" + System.nanoTime();
		placeAds(word, 25);
		open();
		searchFor(word);
		ListView list = resultList();
		// Rows run one past the ads listed: 20 ads give 21 here, and all 25 give 26 after the
		// scroll.
		assertEquals(21, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Bike " + word + " 24", text(row, R.id.resTitle));
		assertEquals("124 kr", text(row, R.id.resPrice));
		assertEquals("Stockholm", text(row, R.id.resLoc));

		scrollToEnd(list);
		assertEquals(26, list.getAdapter().getCount());
		// Position 24 holds the oldest ad, the only one with a picture; getView starts loading its
		// icon, which is present after idle().
		AdItem withPicture = (AdItem) ((com.dc.ibuywesell.utilities.Dictionary) list.getAdapter().getItem(24))
				.getDictionaryItem();
		list.getAdapter().getView(24, null, list);
		idle();
		assertNotNull(withPicture.getBitmapIcon());

		back();
		searchFor("nothing" + word);
		assertEquals(search.getString(R.string.dialog_no_search_result_found_title), latestTitle());
		// Confirming the no-result dialog opens the watch form, prefilled with the search text.
		press(latest(), Dialog.BUTTON_POSITIVE);
		AlertDialog watch = latest();
		assertEquals("nothing" + word, text(watch.getWindow().getDecorView(), R.id.EditTextWatchTerm));
		press(watch, Dialog.BUTTON_POSITIVE);
		assertEquals(search.getString(R.string.dialog_not_complete_title), latestTitle());
		((EditText) watch.findViewById(R.id.EditTextWatchPriceFrom)).setText("10");
		((EditText) watch.findViewById(R.id.EditTextWatchPriceTo)).setText("90");
		((EditText) watch.findViewById(R.id.EditTextWatchDuration)).setText("7");
		watch.getButton(Dialog.BUTTON_POSITIVE).performClick();
		assertEquals("nothing" + word, NetworkService.getInstance()
				.requestWatchList(app, data.mUserEmail, data.mUserPasswordMD5).get(0).getValue());

		// After switching to the United Kingdom market and rerunning UpdateMarketRelatedTask, the
		// watch form offers only the " £" currency.
		data.setSelectedMarket(data.getMarketList().get(1)); // picked in the market grid: United Kingdom
		new UpdateMarketRelatedTask(search).execute();
		idle();
		searchFor("nothing" + word);
		press(latest(), Dialog.BUTTON_POSITIVE);
		Spinner currency = (Spinner) latest().findViewById(R.id.SpinnerCurrency);
		assertEquals(1, currency.getAdapter().getCount());
		assertEquals(" £", currency.getSelectedItem());
	}

	@Test
	public void adDetailShowsImagesContactFavouritesAndTip() {
		String word = "d" + System.nanoTime();
		placeAds(word, 1);
		open();
		searchFor(word);
		click(resultList(), 0);
		View detail = flipper().getCurrentView();
		assertEquals("Bike " + word + " 0", text(detail, R.id.TextViewTitle));
		assertEquals("100 kr", text(detail, R.id.TextViewPrice));
		assertEquals("Used", text(detail, R.id.TextViewCondition));
		assertEquals("Cars", text(detail, R.id.TextViewCategory));
		Gallery gallery = (Gallery) detail.findViewById(R.id.buy_info_gallery);
		assertEquals(1, gallery.getAdapter().getCount());
		// Clicking a gallery image opens the slider page; back returns to the detail page that
		// detail still refers to.
		click(gallery, 0);
		Gallery slider = (Gallery) flipper().getCurrentView().findViewById(R.id.gallery_slider);
		assertEquals(1, slider.getAdapter().getCount());
		back();

		// The favourites button toggles: the first click stores the ad and relabels the button as
		// remove, the second deletes it.
		detail.findViewById(R.id.btnAddToWatchlist).performClick();
		Cursor favourite = FavoriteAdsDbManager.get().fetchWatchlistItemByAdItemId(data.mSelectedAdItem.getAdId());
		assertEquals(1, favourite.getCount());
		assertEquals(search.getString(R.string.btn_remove_from_favs), text(detail, R.id.btnAddToWatchlist));
		detail.findViewById(R.id.btnAddToWatchlist).performClick();
		assertEquals(0, FavoriteAdsDbManager.get().fetchWatchlistItemByAdItemId(data.mSelectedAdItem.getAdId()).getCount());

		detail.findViewById(R.id.btnTipAFriend).performClick();
		// The tip's send intent is nested under EXTRA_INTENT, as Intent.createChooser builds it.
		Intent tip = shadowOf(search).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(tip.getStringExtra(Intent.EXTRA_TEXT).contains("Bike " + word + " 0"));

		detail.findViewById(R.id.btnRequestBuy).performClick();
		View form = flipper().getCurrentView();
		// An empty message is refused with the not-complete dialog before any request is sent.
		form.findViewById(R.id.btnReqSend).performClick();
		assertEquals(search.getString(R.string.dialog_not_complete_title), latestTitle());
		((EditText) form.findViewById(R.id.req_buy_message)).setText("Is it still for sale?");
		form.findViewById(R.id.btnReqSend).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // progress dialog 20, while the request runs
		assertEquals(search.getString(R.string.dialog_request_buy_title), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		idle();
		assertEquals(search.getString(R.string.dialog_request_buy_done_title), latestTitle());
		assertEquals("Is it still for sale?",
				server.contacts(String.valueOf(data.mSelectedAdItem.getAdId())).get(0).get("message"));
	}

	@Test
	public void categoryDrillDownSearchesLeafAndBackWalksUpToExitDialog() {
		open();
		search.findViewById(R.id.btnsearch_category).performClick();
		ListView categories = (ListView) flipper().getCurrentView();
		// Category 0 opens a page of three subcategories, and clicking the first one runs a search
		// straight away.
		click(categories, 0);
		ListView vehicles = (ListView) flipper().getCurrentView();
		assertEquals(3, vehicles.getAdapter().getCount());
		click(vehicles, 0);
		View volvo = resultList().getAdapter().getView(0, null, resultList());
		assertEquals("Volvo 240 GL", text(volvo, R.id.resTitle));
		assertEquals("05.02.2012", text(volvo, R.id.resDate));
		// Each back steps one page: results, then subcategories, then categories, then the first
		// page. One more back asks whether to exit. The same view objects come back because the
		// flipper keeps earlier pages as children.
		back();
		assertEquals(vehicles, flipper().getCurrentView());
		back();
		assertEquals(categories, flipper().getCurrentView());
		back();
		assertEquals(0, flipper().getDisplayedChild());
		back();
		assertEquals(search.getString(R.string.dialog_exit_app_title), latestTitle());
	}

	@Test
	public void aroundMeFromLocationSettingsPagesOnlyAdsWithinTheDistance() {
		String word = "n" + System.nanoTime();
		// 25 ads are placed near the point searched later and one farther north, which should fall
		// outside a distance of 5.
		data.setCurrentPosition(at(59.3444, 18.07));
		placeAds(word, 25);
		data.setCurrentPosition(at(59.411, 18.07));
		placeAds(word, 1);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With both providers off and no current position, around-me asks for location settings
		// instead of searching.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		data.setCurrentPosition(null);
		open();
		search.findViewById(R.id.btnsearch_around).performClick();
		assertEquals(search.getString(R.string.dialog_message_no_gps_title), latestTitle());
		press(latest(), Dialog.BUTTON_POSITIVE);
		shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The settings activity returns RESULT_CANCELED, but the network provider is now on, so
		// the simulated location is picked up and the around-me page opens.
		shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		shadowOf(locations).simulateLocation(at(59.33, 18.07));
		idle();
		View around = flipper().getCurrentView();
		((SeekBar) around.findViewById(R.id.AroundSeekBar)).setProgress(0);
		MapView map = (MapView) around.findViewById(R.id.mapview);
		// The map is drawn once onto a 10x10 bitmap before the around-me latitude, longitude and
		// distance are read back.
		map.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		assertEquals(59.33, data.getAroundMeLat(), 0.001);
		assertEquals(18.07, data.getAroundMeLon(), 0.001);
		assertEquals(5, data.getAroundMeDistance());

		searchFor(word);
		ListView list = resultList();
		assertEquals(21, list.getAdapter().getCount());
		scrollToEnd(list);
		assertEquals(26, list.getAdapter().getCount());
		// The second scroll brings the count to 25: only the 25 ads within the distance are found,
		// and the extra row is gone.
		scrollToEnd(list);
		assertEquals(25, list.getAdapter().getCount());
	}

	@Test
	public void recentSearchesKeepOneRowPerCategoryAndLocation() {
		// Recent searches keep one row per category and location. The second add replaces "volvo"
		// with "saab" in the same row, and setting location 12 makes a second row.
		RecentSearchDbManager recent = RecentSearchDbManager.createOnlyInstance(app);
		SearchItem item = new SearchItem();
		item.setCategoryId(385);
		item.setFreeText("volvo");
		recent.addRecentSearchItem(item);
		item.setFreeText("saab");
		recent.addRecentSearchItem(item);
		item.setLocationId(12);
		recent.addRecentSearchItem(item);
		Cursor rows = recent.fetchRecentSearchItems();
		assertEquals(2, rows.getCount());
		assertEquals("saab", rows.getString(rows.getColumnIndex("col_free_text")));
		rows.close();
	}
}
