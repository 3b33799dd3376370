/*
 * Walks the startup screens against the shared server: splash routing, connection error, login,
 * sign-up validation, the invite screen and the main tabs. AsyncTask work runs inline, so the
 * requests a click starts are made before the click returns. Small helpers build a fully set-up
 * activity, report the class of the activity it started next, and fill a text field.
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
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.text.SpannableString;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TabHost;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.entities.CategoryItem;
import com.dc.ibuywesell.utilities.NetworkService;
import com.dc.ibuywesell.utilities.SharedPreferencesWrapper;
import com.zaldavik.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class StartupTest extends ServerTestCase {

	@Before
	public void runTasksInline() {
		// Runs AsyncTask background work directly on the calling thread instead of on a pool.
		// Without this, the assertions could check dialogs and started activities before the
		// network calls had finished.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static <T extends Activity> T open(Class<T> type) {
		// setup() drives the activity through create, start and resume, so everything onCreate and
		// onResume do is finished on return.
		return Robolectric.buildActivity(type).setup().get();
	}

	private static Class<?> next(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// getNextStartedActivity removes the intent it returns from the shadow's queue. Each call
		// therefore sees the next start, and null means nothing more was started.
		return intent == null ? null : shadowOf(intent).getIntentClass();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void splashLoadsListsThenRoutesByLogin() {
		// Emptying the category list forces the splash to fetch it again. The later length check
		// then proves the splash loaded it, not the base setup.
		GlobalData.setCategoryList(new CategoryItem[0]);
		SplashActivity splash = open(SplashActivity.class);
		assertEquals(LoginActivity.class, next(splash));
		assertTrue(data.getMarketList().size() > 0);
		assertTrue(data.getCategoryList().length > 0);

		// With the login flag saved, the test expects four more starts to route to ShareActivity
		// and the fifth to MainActivity. The loop count must match how often the splash shows the
		// invite screen to a logged-in user.
		SharedPreferencesWrapper.saveInt(app, "logged_in", 1);
		for (int start = 0; start < 4; start++) {
			assertEquals(ShareActivity.class, next(open(SplashActivity.class)));
		}
		assertEquals(MainActivity.class, next(open(SplashActivity.class)));
	}

	@Test
	public void splashWithoutNetworkShowsConnectionDialog() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app's connectivity check fail, so the splash shows the
		// connection dialog and starts nothing.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = open(SplashActivity.class);
		assertEquals(app.getString(R.string.connection_error_title),
				shadowOf(latest()).getTitle());
		assertNull(next(splash));
	}

	@Test
	public void loginGoesOnAndWrongPasswordShowsFailure() {
		String email = newEmail();
		// Registers the account directly through NetworkService so the login screen has a known
		// e-mail with password "pw".
		NetworkService.getInstance().requestSignup(app, "Ann", "B", "pw", email, "1");
		LoginActivity login = open(LoginActivity.class);
		type(login, R.id.username_edit, email);
		type(login, R.id.password_edit, "bad");
		login.findViewById(R.id.btn_login_ok).performClick();
		assertEquals(app.getString(R.string.dialog_login_failed_title),
				shadowOf(latest()).getTitle());
		assertNull(next(login));
		type(login, R.id.password_edit, "pw");
		login.findViewById(R.id.btn_login_ok).performClick();
		assertEquals(ShareActivity.class, next(login));
		// The earlier next() call already consumed the ShareActivity intent, so this one sees only
		// the sign-up start.
		login.findViewById(R.id.btn_signup).performClick();
		assertEquals(SignUpActivity.class, next(login));
	}

	@Test
	public void signUpMarksMissingFieldsThenRegisters() {
		SignUpActivity signUp = open(SignUpActivity.class);
		type(signUp, R.id.firstname_edit, "Ann");
		type(signUp, R.id.email_edit, "not-an-email");
		signUp.findViewById(R.id.btn_signup_ok).performClick();
		// After the first submit, the malformed e-mail and the empty last name must be red, while
		// the filled first name stays black.
		assertEquals(Color.RED, ((EditText) signUp.findViewById(R.id.email_edit)).getCurrentTextColor());
		assertEquals(Color.RED, ((EditText) signUp.findViewById(R.id.lastname_edit)).getCurrentTextColor());
		assertEquals(Color.BLACK, ((EditText) signUp.findViewById(R.id.firstname_edit)).getCurrentTextColor());
		assertEquals(app.getString(R.string.dialog_not_complete_title),
				shadowOf(latest()).getTitle());

		type(signUp, R.id.lastname_edit, "Buyer");
		type(signUp, R.id.password_edit, "pw");
		// The test relies on SELLER already being an account on the server. The server's duplicate
		// e-mail check refuses it, and the app reports that with its login-failed dialog.
		type(signUp, R.id.email_edit, SELLER);
		type(signUp, R.id.phone_edit, "0701");
		signUp.findViewById(R.id.btn_signup_ok).performClick();
		// The failure dialog is the last one shown, so the sign-up progress dialog that preceded
		// it is second to last.
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		assertEquals(app.getString(R.string.dialog_signup_title),
				shadowOf((ProgressDialog) shown.get(shown.size() - 2)).getTitle());
		assertEquals(app.getString(R.string.dialog_login_failed_title),
				shadowOf(latest()).getTitle());
		assertNull(next(signUp));

		// Only the e-mail changes. A fresh address passes registration, moves on to ShareActivity
		// and leaves GlobalData logged in.
		type(signUp, R.id.email_edit, newEmail());
		signUp.findViewById(R.id.btn_signup_ok).performClick();
		assertEquals(ShareActivity.class, next(signUp));
		assertTrue(data.isLoggedIn());
	}

	@Test
	public void inviteSharesOrContinues() {
		ShareActivity share = open(ShareActivity.class);
		share.findViewById(R.id.btn_invite_share).performClick();
		// The share button starts a chooser that wraps the real ACTION_SEND intent in
		// EXTRA_INTENT, so the test unwraps it to check the action and text.
		Intent chooser = shadowOf(share).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(app.getString(R.string.invite_share_text), send.getStringExtra(Intent.EXTRA_TEXT));
		share.findViewById(R.id.btn_invite_continue).performClick();
		assertEquals(MainActivity.class, next(share));
		assertTrue(share.isFinishing());
	}

	@Test
	public void mainShowsTabsAboutAndLocationAlert() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// With both GPS and network providers off, MainActivity is expected to show the no-GPS
		// alert.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ResolveInfo mail = new ResolveInfo(); // a sharing app whose label is styled text
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "org.example.mail";
		mail.activityInfo.name = "org.example.mail.Send";
		// The label is a SpannableString rather than a String. This checks that building the share
		// provider list copes with styled labels; the one resolved app must appear exactly once.
		mail.nonLocalizedLabel = new SpannableString("Mail");
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND)
				.addCategory(Intent.CATEGORY_DEFAULT).setType("text/plain"), mail);
		MainActivity main = open(MainActivity.class);
		assertEquals(1, GlobalData.getShareProvidersList().size());
		TabHost tabs = main.getTabHost();
		for (String tag : new String[] { "Create Ad", "Search", "Manage Ads" }) {
			assertNotNull(shadowOf(tabs).getSpecByTag(tag));
		}
		assertEquals("Search", shadowOf(tabs).getCurrentTabSpec().getTag());
		assertEquals(app.getString(R.string.dialog_message_no_gps_title),
				shadowOf(latest()).getTitle());

		// Menu.NONE is 0, so this clicks the menu item whose id is 0, which the test expects to
		// open the About dialog.
		shadowOf(main).clickMenuItem(android.view.Menu.NONE);
		AlertDialog about = latest();
		assertEquals("About", shadowOf(about).getTitle());
		View aboutView = shadowOf(about).getView();
		WebView text = (WebView) aboutView.findViewById(R.id.aboutText);
		// getLastLoadData returns what was last passed to loadData, so the about text must be
		// loaded as data and not as a URL.
		assertEquals(app.getString(R.string.txt_about_us_full_text), shadowOf(text).getLastLoadData().data);
	}
}
