/*
 * Checks that the reference lists fetched in the base setup reach GlobalData with the values the
 * server serves. It also checks that the server's search history comes back ranked by frequency
 * for popular and newest-first for recent.
 */
package com.dc.ibuywesell.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dc.ibuywesell.ServerTestCase;
import com.dc.ibuywesell.data.GlobalData;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;

public class NetworkServiceTest extends ServerTestCase {

	private final NetworkService service = NetworkService.getInstance();

	private Dictionary search(String text, int categoryId) {
		Map<String, Object> result = service.requestSearchForAds(app, 1, 20, 11, categoryId, "date", text,
				Float.MAX_VALUE, Float.MAX_VALUE, Integer.MAX_VALUE);
		// The "results" entry holds a Dictionary whose children are the ads found.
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
		assertEquals(384, data.mSearchItem.getCategoryId());
		assertEquals(1, search("Oak dining table", 384).getNbrOfChildren());
		assertEquals(0, service.requestLastModifiedRequest(app));
	}

	@Test
	public void popularAndRecentSearches() {
		// The server keeps searches from earlier tests, so the nanoTime suffix makes both terms
		// new to this run.
		String rare = "rare" + System.nanoTime();
		String often = "often" + System.nanoTime();
		search(often, 0);
		search(often, 0);
		search(often, 0);
		search(rare, 0);
		ArrayList<String> popular = service.requestPopularSearch(app, true);
		// "often" was searched three times and "rare" once, so the popular list must rank "often"
		// first.
		assertTrue(popular.indexOf(often) < popular.indexOf(rare));
		// "rare" was the last search made, so it heads the recent list.
		assertEquals(rare, service.requestRecentSearch(app, true).get(0));
	}
}
