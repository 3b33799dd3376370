/*
 * Exercises the manage-ads tab against the test server, for a user newly signed up before each
 * test. Each test drives the tab's screens, which are the children of one ViewFlipper, through
 * clicks, dialog button presses and back keys. It then checks both what is shown and what the
 * server or the favourites database now holds. AsyncTasks run inline, and every helper calls
 * idle() after acting, so queued work settles before the next assertion. current() always reads
 * the flipper's displayed child, so a view found through it belongs to whichever screen the
 * previous step left showing.
 */
package com.dc.ibuywesell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dc.ibuywesell.activities.TabManageAdsActivity;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.AdItem;
import com.dc.ibuywesell.entities.WatchListItem;
import com.dc.ibuywesell.services.FavoriteAdsDbManager;
import com.dc.ibuywesell.utilities.Dictionary;
import com.dc.ibuywesell.utilities.GPUtils;
import com.dc.ibuywesell.utilities.NetworkService;
import com.zaldavik.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ManageAdsTest extends ServerTestCase {

	/**
	 * Used to seed and read server state directly, without going through the tab's UI.
	 */
	private final NetworkService service = NetworkService.getInstance();
	private MainActivity main;
	private ActivityController<TabManageAdsActivity> manageTab;
	private TabManageAdsActivity manage;
	/**
	 * Made unique with System.nanoTime, so server searches for a title match only this test's ads.
	 */
	private String word;

	@Before
	public void openManageTab() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// A fresh e-mail for every test keeps other tests' ads and watches out of this user's
		// lists, which the exact counts asserted below rely on.
		service.requestSignup(app, "Ann", "Seller", "pw", newEmail(), "0701");
		word = "lamp" + System.nanoTime();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The controller is kept so a test can later pause and resume the tab to make it reload.
		manageTab = Robolectric.buildActivity(TabManageAdsActivity.class).setup();
		manage = manageTab.get();
	}

	private void click(int id) {
		manage.findViewById(id).performClick();
		idle();
	}

	private View current() {
		return ((ViewFlipper) manage.findViewById(R.id.WatchlistViewFlipper)).getCurrentView();
	}

	/**
	 * Sends the back key straight to the activity's onKeyDown. Each call steps the flipper back
	 * one screen or leaves the tab.
	 */
	private void back() {
		manage.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/**
	 * Calls the long-click listener directly, with null as the row view and the adapter's item id
	 * for the position.
	 */
	private static void longClick(AdapterView<?> list, int position) {
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, list.getAdapter().getItemId(position));
		idle();
	}

	/** Places an ad of the user's, with a picture and a video when asked. */
	private void placeAd(String title, boolean media) {
		// The media are set on data before the upload and cleared after it, so the next placeAd
		// uploads none. With media true the ad carries a 4x4 bitmap in picture slot 0 and a
		// 64-byte video.
		if (media) {
			data.setPicData(GPUtils.convertByteArrayFromBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), 0);
			data.setVideoData(new byte[64]);
		}
		AdItem ad = new AdItem(title, "Brass", "300", 12, 3871, 1, 3, null, null);
		ad.mAdType = "selling";
		// The tests treat a result of 0 as the upload having gone through.
		assertEquals(0, service.requestUploadAd(app, ad));
		data.setPicData(null, 0);
		data.setVideoData(null);
	}

	/**
	 * Returns the first ad a server search for the title finds, or null when nothing matches. A
	 * null result is how tests confirm that an ad was renamed away or removed.
	 */
	private AdItem onServer(String title) {
		Map<String, Object> result = service.requestSearchForAds(app, 1, 20, 11, 0, "date", title, Float.MAX_VALUE,
				Float.MAX_VALUE, Integer.MAX_VALUE);
		Dictionary ads = (Dictionary) result.get("results");
		return ads.getNbrOfChildren() == 0 ? null : (AdItem) ads.getChild(0).getDictionaryItem();
	}

	@Test
	public void myAdsEditWithPicturesAndRemove() throws Exception {
		placeAd(word + " old", true);
		placeAd(word + " other", false);
		// Row 0 is the ad with a picture and a video, as the title check after the click confirms.
		click(R.id.BtnMyAds);
		ListView ads = (ListView) current().findViewById(R.id.ListViewMyAds);
		assertEquals(2, ads.getAdapter().getCount());
		ads.performItemClick(null, 0, 0);
		idle();
		assertEquals(word + " old", ((TextView) current().findViewById(R.id.create_ad_title_text)).getText().toString());
		click(R.id.create_ad_title_button);
		((EditText) latest().findViewById(R.id.dialog_1_edit)).setText(word + " new");
		press(latest(), Dialog.BUTTON_POSITIVE);
		current().findViewById(R.id.create_ad_continue_button).performClick();
		idle();
		View summary = current();
		assertEquals("Stockholm", ((TextView) summary.findViewById(R.id.create_ad_place_text)).getText().toString());

		// The picture's dialog, answered negative and then positive, deletes the picture on the
		// server; the image list for the ad drops to 0.
		summary.findViewById(R.id.create_ad_picture_image_view1).performClick();
		press(latest(), Dialog.BUTTON_NEGATIVE);
		press(latest(), Dialog.BUTTON_POSITIVE);
		assertEquals(0, service.requestAdImageList(app, onServer(word + " old")).size());
		summary.findViewById(R.id.create_ad_video_image_view).performClick();
		press(latest(), Dialog.BUTTON_NEGATIVE);
		press(latest(), Dialog.BUTTON_POSITIVE);
		assertNull(onServer(word + " old").video);

		// The bitmap set as edit data in slot 1 is uploaded when continue is pressed, so the
		// renamed ad ends with exactly one image.
		data.setEditPicData(GPUtils.convertByteArrayFromBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), 1);
		summary.findViewById(R.id.create_ad_continue_button).performClick();
		idle();
		assertEquals(manage.getString(R.string.dialog_upload_done_title), shadowOf(latest()).getTitle());
		AdItem edited = onServer(word + " new");
		assertEquals(1, service.requestAdImageList(app, edited).size());
		// After the upload the flipper shows the my-ads list again, so the list is looked up anew
		// and row 0 shows the new title.
		ads = (ListView) current().findViewById(R.id.ListViewMyAds);
		assertEquals(word + " new", ((AdItem) ((Dictionary) ads.getAdapter().getItem(0)).getDictionaryItem()).mTitle);

		ads.performItemClick(null, 1, 1);
		idle();
		click(R.id.create_ad_title_button);
		((EditText) latest().findViewById(R.id.dialog_1_edit)).setText(word + " renamed");
		press(latest(), Dialog.BUTTON_POSITIVE);
		click(R.id.create_ad_continue_button);
		File clip = new File(app.getCacheDir(), "clip.mp4"); // recorded, then deleted again
		new FileOutputStream(clip).close();
		current().findViewById(R.id.create_ad_video_image_view).performClick();
		press(latest(), Dialog.BUTTON_NEGATIVE);
		// The intent the tab started for a result is answered with RESULT_OK and the file's Uri,
		// the way a recorded clip comes back. Deleting it through the dialog afterwards leaves the
		// server ad without a video.
		shadowOf(manage).receiveResult(shadowOf(manage).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(clip)));
		current().findViewById(R.id.create_ad_video_image_view).performClick();
		press(latest(), Dialog.BUTTON_NEGATIVE);
		press(latest(), Dialog.BUTTON_POSITIVE);
		current().findViewById(R.id.create_ad_continue_button).performClick();
		idle();
		assertNull(onServer(word + " renamed").video);
		assertEquals(word + " renamed", ((AdItem) ((Dictionary) ads.getAdapter().getItem(1)).getDictionaryItem()).mTitle);
		// Long-clicking row 1 and confirming removes the ad both from the list and from the
		// server.
		longClick(ads, 1);
		press(latest(), Dialog.BUTTON_POSITIVE);
		assertEquals(1, ads.getAdapter().getCount());
		assertNull(onServer(word + " renamed"));
	}

	@Test
	public void favouritesDetailContactTipAndRemove() {
		placeAd(word, true);
		AdItem seed = onServer(word);
		service.requestAdImageList(app, seed);
		// The ad is stored straight into the favourites database, so the favourites list finds it
		// without a search.
		FavoriteAdsDbManager.get().addWatchlistItem(seed, 0);
		click(R.id.BtnFavoriteAdsList);
		ListView favourites = (ListView) current().findViewById(R.id.ListViewFavorites);
		assertEquals(1, favourites.getAdapter().getCount());
		favourites.performItemClick(favourites.getAdapter().getView(0, null, favourites), 0,
				favourites.getAdapter().getItemId(0));
		idle();
		View detail = current();
		assertEquals(word, ((TextView) detail.findViewById(R.id.TextViewTitle)).getText().toString());
		assertEquals("Used", ((TextView) detail.findViewById(R.id.TextViewCondition)).getText().toString());
		assertNotNull(((Gallery) detail.findViewById(R.id.buy_info_gallery)).getAdapter());

		detail.findViewById(R.id.btnTipAFriend).performClick();
		// The started activity's intent carries the actual send intent under EXTRA_INTENT, as
		// Intent.createChooser builds it.
		Intent tip = shadowOf(manage).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(tip.getStringExtra(Intent.EXTRA_TEXT).contains(word));

		detail.findViewById(R.id.btnRequestBuy).performClick();
		View form = current();
		// A send with an empty message is refused with the incomplete-contact message. The same
		// form is then filled and sent again.
		form.findViewById(R.id.btnReqSend).performClick();
		assertEquals(manage.getString(R.string.dialog_not_complete_contact_message), shadowOf(latest()).getMessage());
		String message = "Favourite question " + word;
		((EditText) form.findViewById(R.id.req_buy_message)).setText(message);
		form.findViewById(R.id.btnReqSend).performClick();
		// The request-in-progress message shows before idle() and the done message after it, once
		// the request has run.
		assertEquals(manage.getString(R.string.dialog_request_buy_message), shadowOf(latest()).getMessage());
		idle();
		assertEquals(manage.getString(R.string.dialog_request_buy_done_message), shadowOf(latest()).getMessage());
		// The server records contacts per ad id; the newest entry must hold the message just sent.
		List<Map<String, String>> contacts = server.contacts(String.valueOf(seed.getAdId()));
		assertEquals(message, contacts.get(contacts.size() - 1).get("message"));

		// Removing the ad on the server outside the UI makes the next contact request fail, which
		// the tab reports with the failed message.
		service.requestRemoveAd(app, data.mUserEmail, data.mUserPasswordMD5, seed);
		detail.findViewById(R.id.btnRequestBuy).performClick();
		((EditText) current().findViewById(R.id.req_buy_message)).setText(message);
		current().findViewById(R.id.btnReqSend).performClick();
		idle();
		assertEquals(manage.getString(R.string.dialog_request_buy_done_failed_message), shadowOf(latest()).getMessage());

		// Two backs leave the contact form and the detail page and return to the favourites list.
		back();
		back();
		longClick(favourites, 0);
		press(latest(), Dialog.BUTTON_POSITIVE);
		assertEquals(0, FavoriteAdsDbManager.get().fetchWatchlistItems().getCount());
		// With its last favourite removed, the flipper no longer shows the favourites list.
		assertNull(current().findViewById(R.id.ListViewFavorites));

		FavoriteAdsDbManager.get().addWatchlistItem(seed, 0); // saved again from the Search tab
		// Pausing and resuming reloads favourites from the database, so the re-added ad shows up
		// without any further click.
		manageTab.pause().resume();
		assertEquals(1, ((ListView) current().findViewById(R.id.ListViewFavorites)).getAdapter().getCount());
	}

	@Test
	public void watchlistAddEditAndRemove() {
		service.requestPlaceWatch(app, data.mUserID, new WatchListItem("", "chair", "10", "50", 1, 7L, ""));
		// No idle() here, so the progress dialog can be seen while the watchlist is still loading.
		manage.findViewById(R.id.BtnWatchlist).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // progress dialog 19, while the list loads
		idle();
		ListView watches = (ListView) current().findViewById(R.id.ListViewWatchlist);
		View row = watches.getAdapter().getView(0, null, watches);
		assertEquals("chair", ((TextView) row.findViewById(R.id.TextViewWatchTerm)).getText().toString());
		assertEquals("10 - 50 kr", ((TextView) row.findViewById(R.id.TextViewPriceRange)).getText().toString());

		click(R.id.ButtonNewWatchlistItem);
		AlertDialog form = latest();
		((EditText) form.findViewById(R.id.EditTextWatchTerm)).setText("desk");
		// Pressing positive with only the term filled is rejected with the not-complete dialog.
		// The same form stays usable, so its remaining fields are filled and pressed again.
		press(form, Dialog.BUTTON_POSITIVE);
		assertEquals(manage.getString(R.string.dialog_not_complete_title), shadowOf(latest()).getTitle());
		((EditText) form.findViewById(R.id.EditTextWatchPriceFrom)).setText("5");
		((EditText) form.findViewById(R.id.EditTextWatchPriceTo)).setText("20");
		((EditText) form.findViewById(R.id.EditTextWatchDuration)).setText("3");
		press(form, Dialog.BUTTON_POSITIVE);
		List<WatchListItem> stored = service.requestWatchList(app, data.mUserEmail, data.mUserPasswordMD5);
		// Index 1, because the watch seeded at the start of the test is listed first.
		assertEquals("desk", stored.get(1).getValue());

		// Clicking a watch opens the same form prefilled for editing; the changed upper price is
		// saved to the server.
		watches.performItemClick(null, 0, 0);
		idle();
		form = latest();
		assertEquals("chair", ((EditText) form.findViewById(R.id.EditTextWatchTerm)).getText().toString());
		((EditText) form.findViewById(R.id.EditTextWatchPriceTo)).setText("80");
		press(form, Dialog.BUTTON_POSITIVE);
		assertEquals("80", service.requestWatchList(app, data.mUserEmail, data.mUserPasswordMD5).get(0).getPriceTo());

		// Deleting row 0 removes the seeded watch, leaving only the one added through the form.
		longClick(watches, 0);
		press(latest(), Dialog.BUTTON_POSITIVE);
		stored = service.requestWatchList(app, data.mUserEmail, data.mUserPasswordMD5);
		assertEquals(1, stored.size());
		assertEquals("desk", stored.get(0).getValue());
	}

	@Test
	public void marketGridMarksSelectionAndSwitchesMyAdsToThatMarket() {
		placeAd(word + " sv", false);
		click(R.id.BtnMarketSelect);
		GridView grid = (GridView) current().findViewById(R.id.ListViewMyAds);
		View sweden = grid.getAdapter().getView(0, null, grid);
		// Only the selected market's row shows its tick; at the start that is row 0.
		assertEquals(View.VISIBLE, sweden.findViewById(R.id.tickImageView).getVisibility());
		assertEquals(View.INVISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.tickImageView).getVisibility());
		// Picking row 1 selects and stores en_GB and switches location names, so id 21 now reads
		// London.
		grid.performItemClick(null, 1, 1);
		idle();
		assertEquals("en_GB", data.getSelectedMarket().getCode());
		assertEquals("en_GB", data.loadMarketCode());
		assertEquals("London", GlobalData.getLocationNameFromId(21));
		AdItem uk = new AdItem(word + " uk", "Steel", "20", 21, 2042, 3, 3, null, null);
		uk.mAdType = "selling";
		// After switching markets, My Ads lists only the ad placed in the new market, not the one
		// placed before the switch.
		assertEquals(0, service.requestUploadAd(app, uk));
		click(R.id.BtnMyAds);
		ListView ads = (ListView) current().findViewById(R.id.ListViewMyAds);
		assertEquals(1, ads.getAdapter().getCount());
		assertEquals(word + " uk", ((AdItem) ((Dictionary) ads.getAdapter().getItem(0)).getDictionaryItem()).mTitle);
	}

	@Test
	public void backWalksToMenuThenSearchTab() {
		// Starting on the watchlist tab, the first back returns from My Ads to the menu, and the
		// second leaves for the Search tab.
		main.getTabHost().setCurrentTab(MainActivity.TAB_WATCHLIST);
		click(R.id.BtnMyAds);
		back();
		assertNotNull(current().findViewById(R.id.BtnMyAds));
		back();
		assertEquals("Search", shadowOf(main.getTabHost()).getCurrentTabSpec().getTag());
	}
}
