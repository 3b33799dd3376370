/*
 * Shows a splash screen and stops if no active network exists. Otherwise it primes the GlobalData
 * singleton with the application context, setupID and the locale, then fetches reference lists in
 * a background task. The task requests only the market list when no market code is saved, and six
 * requests otherwise. startupSynchDone loads stored user information and picks the next screen
 * from the login state. Logged-in users go to ShareActivity for their first four passes, tracked
 * in this activity's private preferences, then to MainActivity; everyone else goes to
 * LoginActivity.
 */
package com.dc.ibuywesell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.utilities.NetworkService;
import com.dc.ibuywesell.utilities.SharedPreferencesWrapper;
import com.zaldavik.R;

public class SplashActivity extends Activity {
	
	/* widgets */
	TextView mLoadingMessage;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_view_layout);	
				
		// extract widgets
		mLoadingMessage = (TextView)findViewById(R.id.txtStartupLoadingText);
		
		// With no network, the dialog is the only way out and initData never runs.
		if (!isNetworkConnected()) {
			connectionDialogAlert();
		} else {
			initData();
		}
	}
	
		private void initData() {
		// Load first accessible data.
		GlobalData appState = GlobalData.getInstance();
		// The application context is stored instead of this activity, so the singleton does not
		// hold on to the splash screen after it finishes.
		appState.mAppContext = this.getApplicationContext();
		appState.setupID();
		appState.mLocale = getResources().getConfiguration().locale;
		
		Log.i("SplashActivity.onCreate()", 
				"Language: "+
				appState.mLocale.getLanguage());
		Log.i("SplashActivity.onCreate()", 
				"Market: "+
				appState.getSelectedMarket());
				
		// The network requests run off the main thread in the AsyncTask below.
		new UpdateMarketRelatedDataTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	public void startupSynchDone() {
		Intent intent;
		// check if we have user data
		GlobalData mAppState = GlobalData.getInstance();
		// User information is loaded before isLoggedIn is asked, so the check reflects the saved
		// user data.
		mAppState.loadUserInformation(getApplicationContext());
		if (mAppState.isLoggedIn()) {
			// These are per-activity preferences, so this counter is independent of the one in
			// SignUpActivity. Counts 0 to 3 are incremented and lead to ShareActivity; 4 or more
			// leads to MainActivity.
			SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
			int shareViewCount = preferences.getInt("share_count", 0);			
			if (shareViewCount >= 4) {
				intent = new Intent(SplashActivity.this, MainActivity.class);
			} else {
				//Save the count
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("share_count", shareViewCount + 1);
				editor.commit();
				
				//Go to the share view
				intent = new Intent(SplashActivity.this, ShareActivity.class);
			}
		} else {
			// user not logged in, display login screen
			intent = new Intent(SplashActivity.this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}
	
	public void updateLoadingStatus(String status) {
		// Sets the mLoadingMessage to the updated status;
		
		mLoadingMessage.setText(status);
	}

	private boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Any non-null active network info counts as connected; its connected state is not
		// examined.
		if (ni == null) 
		{
	         // There are no active networks.
	         return false;
	    } 
		else
			return true;
	}
	
	private void connectionDialogAlert()
	{
	      // prepare the alert box
		new AlertDialog.Builder(this)
        	.setTitle(R.string.connection_error_title) 
        	.setMessage(R.string.connection_error_message)
        	.setNegativeButton("OK", new DialogInterface.OnClickListener()
        	{
        		@Override
				public void onClick(DialogInterface dialog, int which) 
        		{
        			dialog.dismiss();
        			SplashActivity.this.finish();
        			// After finishing, System.exit ends the whole process, not just this activity.
        			System.exit(0);
				}
			}).show();      
	}
	
	private class UpdateMarketRelatedDataTask extends AsyncTask<Void, String, Void> {
		
		@Override
	    protected Void doInBackground(Void... args) 
	    {
			// A null saved market code sends only the market-list request. Any saved code sends
			// all six requests in the order below.
			String old_market = SharedPreferencesWrapper.loadString(getApplicationContext(), "market_code");
			NetworkService service = NetworkService.getInstance();
			if (null == old_market)
			{
				service.requestMarketList(SplashActivity.this, true);
			}
			else
			{
				service.requestMarketList(SplashActivity.this, true);
				service.requestLocationList(SplashActivity.this, true);
				service.requestCategoryList(SplashActivity.this, true);
				service.requestCurrencyList(SplashActivity.this, true);
				service.requestConditionList(SplashActivity.this, true);
				service.requestLastModifiedRequest(SplashActivity.this);
			}
	        
	        return null;
	    }
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(String... values) {

			// Ignores the published values and always shows the same sync message.
			updateLoadingStatus(getApplicationContext().getString(R.string.txt_splash_loading_synch_data));			
			
			super.onProgressUpdate(values);
		}
		
	}
};
