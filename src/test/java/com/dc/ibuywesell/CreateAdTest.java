package com.dc.ibuywesell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dc.ibuywesell.activities.ImageViewActivity;
import com.dc.ibuywesell.activities.TabCreateAdActivity;
import com.dc.ibuywesell.entities.AdItem;
import com.dc.ibuywesell.utilities.Dictionary;
import com.dc.ibuywesell.utilities.NetworkService;
import com.dc.ibuywesell.views.CreateAdSummaryView;
import com.zaldavik.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class CreateAdTest extends ServerTestCase {

	private MainActivity main;
	private TabCreateAdActivity create;
	private String title;

	@Before
	public void openCreateTab() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		NetworkService.getInstance().requestSignup(app, "Ann", "Seller", "pw", newEmail(), "0701");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		create = Robolectric.buildActivity(TabCreateAdActivity.class).setup().get();
		title = "Sofa " + System.nanoTime();
	}

	private void click(int id) {
		create.findViewById(id).performClick();
		idle();
	}

	private void enterText(int rowId, String text) {
		click(rowId);
		((EditText) latest().findViewById(R.id.dialog_1_edit)).setText(text);
		press(latest(), Dialog.BUTTON_POSITIVE);
	}

	private void back() {
		create.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private View current() {
		return ((ViewFlipper) create.findViewById(R.id.CreateAdViewFlipper)).getCurrentView();
	}

	private void fillForm() {
		click(R.id.create_ad_cat_button);
		ListView categories = (ListView) current();
		categories.performItemClick(null, 2, 2);
		back();
		categories.performItemClick(null, 2, 2);
		ListView home = (ListView) current();
		home.performItemClick(null, 0, 0);
		enterText(R.id.create_ad_title_button, title);
		click(R.id.create_ad_price_button);
		((EditText) latest().findViewById(R.id.EditTextPrice)).setText("250");
		((CheckBox) latest().findViewById(R.id.CheckBoxPriceNegotiable)).setChecked(true);
		press(latest(), Dialog.BUTTON_POSITIVE);
		click(R.id.create_ad_condition_button);
		shadowOf(latest()).clickOnItem(2);
		click(R.id.create_ad_type_button);
		shadowOf(latest()).clickOnItem(0);
		enterText(R.id.create_ad_free_text_button, "Three seats, blue");
	}

	private static BaseCursor dataColumn(final String path) {
		return new BaseCursor() {
			@Override
			public int getColumnIndexOrThrow(String column) {
				return 0;
			}

			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public String getString(int column) {
				return path;
			}

			@Override
			public void close() {
			}
		};
	}

	/** A media store uri whose data column names a new file with the given bytes. */
	private Uri media(String name, byte[] bytes) throws Exception {
		File file = new File(app.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
		Uri uri = Uri.parse("content://gallery/external/" + name);
		shadowOf(app.getContentResolver()).setCursor(uri, dataColumn(file.getPath()));
		return uri;
	}

	private Uri picture(String name) throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		Bitmap.createBitmap(960, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		return media(name, png.toByteArray());
	}

	/** Opens the button's picker, takes the given choice and answers the started activity. */
	private void pick(int buttonId, int choice, Uri result) {
		click(buttonId);
		press(latest(), choice);
		IntentForResult started = shadowOf(create).getNextStartedActivityForResult();
		shadowOf(create).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(result));
		idle();
	}

	private AdItem findOnServer() {
		Map<String, Object> result = NetworkService.getInstance().requestSearchForAds(app, 1, 20, 11, 0, "date", title,
				Float.MAX_VALUE, Float.MAX_VALUE, Integer.MAX_VALUE);
		Dictionary ads = (Dictionary) result.get("results");
		return ads.getNbrOfChildren() == 0 ? null : (AdItem) ads.getChild(0).getDictionaryItem();
	}

	@Test
	public void formMarksMissingFieldsThenOpensSummary() {
		click(R.id.create_ad_continue_button);
		assertEquals(create.getString(R.string.dialog_not_complete_title), shadowOf(latest()).getTitle());
		assertEquals(Color.RED, ((TextView) create.findViewById(R.id.create_ad_title_title)).getCurrentTextColor());
		fillForm();
		assertEquals("Furniture", ((TextView) create.findViewById(R.id.create_ad_cat_text)).getText().toString());
		assertEquals("250 €", ((TextView) create.findViewById(R.id.create_ad_price_text)).getText().toString());
		assertEquals("Used", ((TextView) create.findViewById(R.id.create_ad_condition_text)).getText().toString());
		assertEquals("selling", ((TextView) create.findViewById(R.id.create_ad_type_text)).getText().toString());
		click(R.id.create_ad_continue_button);
		assertTrue(current() instanceof CreateAdSummaryView);
		assertEquals(title, data.mCreateAdItem.mTitle);
		assertTrue(data.mCreateAdItem.mPriceNegotiable);
	}

	@Test
	public void summaryTakesPlacePicturesAndVideoThenUploads() throws Exception {
		fillForm();
		click(R.id.create_ad_continue_button);
		View summary = current();
		summary.findViewById(R.id.create_ad_continue_button).performClick();
		assertEquals(create.getString(R.string.dialog_not_complete_title), shadowOf(latest()).getTitle());
		summary.findViewById(R.id.create_ad_place_button).performClick();
		shadowOf(latest()).clickOnItem(1);
		assertEquals("Stockholm", ((TextView) summary.findViewById(R.id.create_ad_place_text)).getText().toString());

		pick(R.id.create_ad_picture_image_view1, Dialog.BUTTON_NEGATIVE, picture("one.png"));
		pick(R.id.create_ad_picture_image_view2, Dialog.BUTTON_POSITIVE, picture("two.png"));
		pick(R.id.create_ad_picture_image_view3, Dialog.BUTTON_NEGATIVE, picture("three.png"));
		assertNotNull(data.getPicData(0));
		assertNotNull(data.getPicData(1));
		assertEquals(480, data.getThumbAdImage(0).getWidth());
		pick(R.id.create_ad_video_image_view, Dialog.BUTTON_NEGATIVE, media("clip.mp4", new byte[2048]));
		assertEquals(2048, data.getVideoData().length);

		click(R.id.create_ad_picture_image_view1);
		press(latest(), Dialog.BUTTON_POSITIVE);
		Intent preview = shadowOf(create).getNextStartedActivity();
		assertEquals(ImageViewActivity.class.getName(), preview.getComponent().getClassName());
		ImageView shown = (ImageView) Robolectric.buildActivity(ImageViewActivity.class, preview).setup().get()
				.findViewById(R.id.imagePreview);
		assertEquals(480, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
		click(R.id.create_ad_picture_image_view3);
		press(latest(), Dialog.BUTTON_NEGATIVE);
		press(latest(), Dialog.BUTTON_POSITIVE);
		assertNull(data.getPicData(2));

		summary.findViewById(R.id.create_ad_continue_button).performClick();
		idle();
		assertEquals(create.getString(R.string.dialog_upload_done_title), shadowOf(latest()).getTitle());
		AdItem placed = findOnServer();
		assertNotNull(placed.video);
		assertEquals(2, NetworkService.getInstance().requestAdImageList(app, placed).size());
		assertEquals(0, ((ViewFlipper) create.findViewById(R.id.CreateAdViewFlipper)).getDisplayedChild());
		assertEquals("", ((TextView) create.findViewById(R.id.create_ad_title_text)).getText().toString());
	}

	@Test
	public void refusedAdAndFailedPictureShowTheirDialogsAndPictureRetries() throws Exception {
		String user = data.mUserID;
		String pass = data.mUserPasswordMD5;
		fillForm();
		click(R.id.create_ad_continue_button);
		View summary = current();
		summary.findViewById(R.id.create_ad_place_button).performClick();
		shadowOf(latest()).clickOnItem(1);
		data.mUserID = "no-such-user";
		summary.findViewById(R.id.create_ad_continue_button).performClick();
		idle();
		assertEquals(create.getString(R.string.dialog_upload_failed_message), shadowOf(latest()).getMessage());

		data.mUserID = user;
		pick(R.id.create_ad_picture_image_view1, Dialog.BUTTON_NEGATIVE, picture("retry.png"));
		data.mUserPasswordMD5 = "wrong";
		summary.findViewById(R.id.create_ad_continue_button).performClick();
		idle();
		assertEquals(create.getString(R.string.dialog_upload_image_failed_message), shadowOf(latest()).getMessage());
		AdItem placed = findOnServer();
		assertEquals(0, NetworkService.getInstance().requestAdImageList(app, placed).size());
		NetworkService.getInstance().requestUploadAd(app, data.mCreateAdItem); // a later ad: the retry keeps its own id
		data.mUserPasswordMD5 = pass;
		press(latest(), Dialog.BUTTON_POSITIVE);
		assertEquals(1, NetworkService.getInstance().requestAdImageList(app, placed).size());
	}

	@Test
	public void backResetsFormAndGoesToSearchTab() {
		main.getTabHost().setCurrentTab(MainActivity.TAB_CREATE_AD);
		enterText(R.id.create_ad_title_button, "Half typed");
		back();
		assertEquals("", ((TextView) create.findViewById(R.id.create_ad_title_text)).getText().toString());
		assertEquals("Search", shadowOf(main.getTabHost()).getCurrentTabSpec().getTag());
		assertTrue(data.shouldResetSearchViewData());
	}
}
