package com.dc.ibuywesell.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dc.ibuywesell.ServerTestCase;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.AdItem;
import com.dc.ibuywesell.entities.CategoryItem;
import com.dc.ibuywesell.entities.WatchListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class NetworkServiceTest extends ServerTestCase {

	private final NetworkService service = NetworkService.getInstance();

	private String signUp() {
		String email = newEmail();
		assertEquals(2, service.requestSignup(app, "Ann", "Buyer", "secret", email, "0701"));
		return email;
	}

	private Dictionary search(String text, int categoryId) {
		Map<String, Object> result = service.requestSearchForAds(app, 1, 20, 11, categoryId, "date", text,
				Float.MAX_VALUE, Float.MAX_VALUE, Integer.MAX_VALUE);
		return (Dictionary) result.get("results");
	}

	@Test
	public void marketListsLandInGlobalData() {
		assertEquals(6, data.getMarketList().size());
		assertEquals("Sverige", data.getMarketListStrings()[0]);
		assertEquals("Stockholm", GlobalData.getLocationNameFromId(12));
		assertEquals(8, GlobalData.getCategoryDictionary().getNbrOfChildren());
		assertEquals("Vehicles", GlobalData.findCategoryById(385).mName);
		assertEquals(" kr", data.getCurrencyById(1).getSymbol());
		assertEquals("Used", data.getConditionById(3).getName());
		service.requestCategoryID(app);
		assertEquals(384, data.mSearchItem.getCategoryId());
		assertEquals(1, search("Oak dining table", 384).getNbrOfChildren());
		assertEquals(0, service.requestLastModifiedRequest(app));
	}

	@Test
	public void signUpThenLoginAndWrongPasswordRefused() {
		String email = signUp();
		assertEquals(3, service.requestSignup(app, "Ann", "Again", "other", email, "0702"));
		assertEquals(2, service.requestLoginUser(email, "secret"));
		assertEquals("Ann Buyer", data.mUserName);
		assertTrue(data.isLoggedIn());
		assertEquals(3, service.requestLoginUser(email, "wrong"));
		assertFalse(data.isLoggedIn());
	}

	@Test
	public void adWithImageIsFoundAndOnlyItsOwnerRemovesIt() {
		signUp();
		Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		data.setPicData(GPUtils.convertByteArrayFromBitmap(picture), 0);
		AdItem ad = new AdItem();
		ad.mCat_id = 3862;
		ad.mTitle = "Laptop unique" + System.nanoTime();
		ad.mInfo = "Fast and light";
		ad.mAdType = "selling";
		ad.mLoc_id = 12;
		ad.mPrice = "4000";
		ad.mCurencyId = 1;
		ad.mCondId = 2;
		assertEquals(0, service.requestUploadAd(app, ad));
		data.setPicData(null, 0);
		ad.setAdId(service.mAdId);

		Dictionary found = search(ad.mTitle, 386);
		assertEquals(1, found.getNbrOfChildren());
		AdItem hit = (AdItem) found.getChild(0).getDictionaryItem();
		assertEquals("Fast and light", hit.mInfo);
		assertEquals("Computers", hit.getCategoryName());
		assertNotNull(service.requestImageRequest(app, hit, hit.getThumbImageUrl()));
		assertEquals(1, service.requestAdImageList(app, hit).size());

		String owner = data.mUserEmail;
		String ownerPass = data.mUserPasswordMD5;
		service.requestRemoveAd(app, SELLER, GPUtils.computeMD5Hash("seller"), ad);
		assertEquals(1, search(ad.mTitle, 0).getNbrOfChildren());
		service.requestRemoveAd(app, owner, ownerPass, ad);
		assertEquals(0, search(ad.mTitle, 0).getNbrOfChildren());
	}

	@Test
	public void contactSellerIsKeptForTheAd() {
		assertEquals(100, service.requestBuyRequest(app, 1, "Bo", "bo@example.org", "0703", "Still for sale?"));
		assertEquals("Still for sale?", server.contacts("1").get(server.contacts("1").size() - 1).get("message"));
		assertTrue(100 != service.requestBuyRequest(app, 999999, "Bo", "bo@example.org", "0703", "Hi"));
	}

	@Test
	public void watchPlacedListedEditedAndRemoved() {
		signUp();
		String email = data.mUserEmail;
		String pass = data.mUserPasswordMD5;
		assertTrue(service.requestPlaceWatch(app, data.mUserID, new WatchListItem("", "bike", "100", "500", 1, 7L, "")));
		List<WatchListItem> watches = service.requestWatchList(app, email, pass);
		assertEquals(1, watches.size());
		WatchListItem watch = watches.get(0);
		assertEquals("bike", watch.getValue());
		watch.setPriceTo("900");
		assertTrue(service.requestEditWatch(app, email, pass, watch));
		assertEquals("900", service.requestWatchList(app, email, pass).get(0).getPriceTo());
		assertFalse(service.requestRemoveWatch(app, SELLER, "wrong", watch));
		assertTrue(service.requestRemoveWatch(app, email, pass, watch));
		assertEquals(0, service.requestWatchList(app, email, pass).size());
	}

	@Test
	public void popularAndRecentSearches() {
		String rare = "rare" + System.nanoTime();
		String often = "often" + System.nanoTime();
		search(often, 0);
		search(often, 0);
		search(often, 0);
		search(rare, 0);
		ArrayList<String> popular = service.requestPopularSearch(app, true);
		assertTrue(popular.indexOf(often) < popular.indexOf(rare));
		assertEquals(rare, service.requestRecentSearch(app, true).get(0));
	}
}
