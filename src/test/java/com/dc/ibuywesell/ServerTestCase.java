/*
 * Base for Robolectric tests that talk to the in-process server replacement. Each test's setup
 * starts the server, points GlobalData at the Robolectric application, selects the sv_SE market
 * and fetches every reference list through NetworkService. JUnit runs this @Before ahead of any
 * @Before in a subclass, so the lists are loaded before subclass setup. Subclasses then drain the
 * main looper with idle, read the newest alert dialog with latest, and click dialog buttons with
 * press.
 */
package com.dc.ibuywesell;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.os.Looper;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.MarketListItem;
import com.dc.ibuywesell.utilities.NetworkService;

import classifieds.ClassifiedsServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the server replacement in this process and loads the Swedish market's lists and its
 * all-categories id into GlobalData, as the app does when the market is chosen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestCase {

	protected static final String SELLER = "seller@classifieds.example";
	private static int sUnique;

	protected ClassifiedsServer server;
	protected Application app;
	protected GlobalData data;

	@Before
	public void startServer() throws Exception {
		// start reuses the running instance, so port 80 is bound only by the first test in the
		// JVM. Later tests share its users, ads and searches.
		server = ClassifiedsServer.start(80);
		app = RuntimeEnvironment.getApplication();
		data = GlobalData.getInstance();
		data.mAppContext = app;
		data.setSelectedMarket(new MarketListItem("Sverige", "sv_SE"));
		NetworkService service = NetworkService.getInstance();
		service.requestMarketList(app, true);
		service.requestLocationList(app, true);
		service.requestCategoryList(app, true);
		service.requestCurrencyList(app, true);
		service.requestConditionList(app, true);
		service.requestCategoryID(app);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Idling after the click lets handlers posted by the click run before the caller checks the
	 * outcome.
	 */
	protected static void press(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		idle();
	}

	/** An e-mail address no earlier test registered. */
	protected static String newEmail() {
		// The server keeps its accounts for the whole process and refuses a repeated e-mail. The
		// counter plus nanoTime gives addresses such as "user3.<nanos>@example.org" that differ
		// every time.
		return "user" + (++sUnique) + "." + System.nanoTime() + "@example.org";
	}
}
