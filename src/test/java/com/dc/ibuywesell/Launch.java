/*
 * Walks the app's first-run path and prints what each screen shows. It starts ClassifiedsServer on
 * port 80 and makes AsyncTasks run inline. It then builds each activity that the previous one
 * started, fills and submits the sign-up form, and opens the search tab to pick the first market
 * in its dialog. follow must come after the click that starts the next activity, because it reads
 * the intent that click left behind. show hands its activity back for chaining and prints through
 * print and collect, which walk the view tree recursively.
 */
package com.dc.ibuywesell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dc.ibuywesell.activities.TabSearchActivity;
import com.dc.ibuywesell.data.GlobalData;
import com.zaldavik.R;

import classifieds.ClassifiedsServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The start: runs the server replacement, boots SplashActivity under Robolectric and follows the
 * screens a new user reaches, printing each screen's name and texts. Run it with the README's
 * start command; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

	@Test
	public void start() throws Exception {
		ClassifiedsServer.start(80);
		// Runnable::run makes every AsyncTask execute on the calling thread, so each screen's
		// background work is done before the next line reads its views or started intents.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Activity screen = show(Robolectric.buildActivity(SplashActivity.class).setup().get());
		screen = show(follow(screen));

		screen.findViewById(R.id.btn_signup).performClick();
		Activity signUp = show(follow(screen));
		// The e-mail carries the current time in milliseconds, so every run signs up an address
		// the server has not seen before.
		String[][] form = { { "firstname_edit", "New" }, { "lastname_edit", "User" }, { "password_edit", "secret" },
				{ "email_edit", "new.user" + System.currentTimeMillis() + "@example.org" }, { "phone_edit", "0701234567" } };
		for (String[] field : form) {
			((EditText) signUp.findViewById(signUp.getResources().getIdentifier(field[0], "id", GlobalData.PACKAGE_NAME)))
					.setText(field[1]);
		}
		signUp.findViewById(R.id.btn_signup_ok).performClick();
		screen = show(follow(signUp));

		screen.findViewById(R.id.btn_invite_continue).performClick();
		show(follow(screen));
		// TabSearchActivity is built directly, not followed from an intent; the market dialog it
		// shows is then the latest dialog.
		Activity search = show(Robolectric.buildActivity(TabSearchActivity.class).setup().get());
		Dialog markets = ShadowDialog.getLatestDialog();
		AdapterView<?> grid = (AdapterView<?>) markets.findViewById(R.id.ListViewMyAds);
		print("Dialog: pick a market", markets.findViewById(R.id.ListViewMyAds).getRootView());
		// The row passed in comes from the adapter's own getView, so the item click listener
		// receives a real view for position 0.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		System.out.println("Picked market: " + GlobalData.getInstance().getSelectedMarket());
		show(search);
	}

	/**
	 * Builds and fully sets up an activity of the class named in the intent that from started
	 * last. getNextStartedActivity takes that intent off the queue, so a second call for the same
	 * start finds no intent.
	 */
	private static Activity follow(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(shadowOf(intent).getIntentClass().asSubclass(Activity.class), intent)
				.setup().get();
	}

	/**
	 * Prints the activity's simple class name, followed by every visible text under its window's
	 * decor view.
	 */
	private static Activity show(Activity activity) {
		print("Screen: " + activity.getClass().getSimpleName(), activity.getWindow().getDecorView());
		return activity;
	}

	private static void print(String title, View root) {
		StringBuilder texts = new StringBuilder();
		collect(root, texts);
		System.out.println(title + texts);
	}

	/**
	 * Depth-first walk that appends each non-empty TextView text on a new line prefixed with "  |
	 * ". A view that is not VISIBLE is skipped together with its whole subtree.
	 */
	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.append("\n  | ").append(((TextView) view).getText());
		}
		// Children are walked for every ViewGroup except an AdapterView that has no parent, whose
		// children are left out.
		if (view instanceof ViewGroup && !(view instanceof AdapterView && view.getParent() == null)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
