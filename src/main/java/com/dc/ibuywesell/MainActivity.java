/*
 * Hosts the app's three tabs (create ad, search, manage ads) and opens on search. On creation it
 * registers itself in GlobalData, loads the stored user, creates the favorites database manager,
 * reads the app version and stores the apps that accept plain-text sends. It then warns if there
 * is no network and requests location updates, preferring the network provider over GPS. Location
 * requests are renewed on resume and after the settings screen returns, and removed on pause. The
 * session from getLocalyticsSession is closed on pause and uploaded on destroy.
 */
package com.dc.ibuywesell;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.dc.ibuywesell.activities.TabCreateAdActivity;
import com.dc.ibuywesell.activities.TabManageAdsActivity;
import com.dc.ibuywesell.activities.TabSearchActivity;
import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.services.FavoriteAdsDbManager;
import com.dc.ibuywesell.widget.MyTabActivity;
import com.dc.ibuywesell.widget.MyTabHost;
import com.zaldavik.R;

import java.util.List;

public class MainActivity extends MyTabActivity implements LocationListener {

	/**
	 * Passed to showDialog from the menu and matched in onCreateDialog.
	 */
	public static final int DIALOG_ABOUT = 0;
	/**
	 * Tab indices follow the order in which initMainTabs adds the tabs.
	 */
	public static final int TAB_CREATE_AD = 0;
	public static final int TAB_SEARCH = 1;
	public static final int TAB_WATCHLIST = 2;
		
	/**
	 * Request code that lets onActivityResult recognise the return from the location settings
	 * screen.
	 */
	private static final int ENABLE_LOCATION_SOURCES_SETTING = 0;
	/**
	 * Menu.NONE is 0, so the About item is created with id 0 and matched on that id.
	 */
	private static final int OPTION_MENU_ABOUT = Menu.NONE;
	private String mAppVersionNumber = "unknown";
	
	private LocationManager mLocationManager;
	
	/**
	 * The last known provider states; setGpsStatusFromSettings reads them to choose a provider.
	 */
	private boolean mGpsIsEnabled;
	private boolean mNetworkPositioningIsEnabled;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    // A window feature must be requested before setContentView, or the call throws.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);	  
	    Log.i("IBuyweSellActivity.onCreate()","CALLED");	    
	    setContentView(R.layout.activity_main);
	    
	    initMainTabHostView();
	}
	
	private void initMainTabHostView()
	{
		GlobalData appState = GlobalData.getInstance();
		appState.mIBuyweSellActivity = this;		
		appState.loadUserInformation(getApplicationContext());
		
		FavoriteAdsDbManager.createOnlyInstance(getApplicationContext());					
		initMainTabs();
		
		//get Application version		
		try{
			// If the package cannot be looked up, the version stays "unknown".
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			// Concatenating with "" turns a null versionName into the text "null".
			if (pInfo != null){
				mAppVersionNumber = "" + pInfo.versionName;
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{			
			
		}

		//Get the list of apps for sharing
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// Only activities that declare the default category can be resolved for this send intent.
		sendIntent.addCategory(Intent.CATEGORY_DEFAULT);
		sendIntent.setType("text/plain");
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(sendIntent, 0);
		for(ResolveInfo entry : list)
		{
		  Log.i("iBuyWeSell: " ,entry.loadLabel(getPackageManager()).toString());
		}
		
		// The full list of resolved activities goes to GlobalData after each entry's label has
		// been logged.
		GlobalData.setShareProvidersList(list);		
    
		mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    mGpsIsEnabled = mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	    mNetworkPositioningIsEnabled = mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);		
	    
	    // The alert does not block, so the location setup below still runs while it is shown.
	    if(!isNetworkConnected())
	    {
	    	connectionDialogAlert();
	    }
	    
	    // Network positioning is preferred. GPS is used only when network positioning is off, and
	    // with neither enabled the user is asked to open settings. Updates may arrive every 500 ms
	    // with no minimum distance.
	    if(mNetworkPositioningIsEnabled)
		{
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0, this);
		}
		else if(mGpsIsEnabled)
		{
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, this);
		}
		else
		{
			buildAndShowAlertMessageNoGps();
		}
		
	
		
	}
	
	/**
	 * Each tab shows only an icon, since its label is null; its tag is a fixed name.
	 */
	private void initMainTabs()
	{
		MyTabHost mainTabHost = getTabHost();
		   
		Drawable icon_create_ad = getResources().getDrawable(R.drawable.tab_create_ad);
		Drawable icon_search = getResources().getDrawable(R.drawable.tab_search);
		Drawable icon_manage_ads = getResources().getDrawable(R.drawable.tab_manage_ad);
		    
		Intent intent = new Intent().setClass(this, TabCreateAdActivity.class);
		MyTabHost.TabSpec spec = mainTabHost.newTabSpec("Create Ad").setIndicator(null, icon_create_ad).setContent(intent);
		mainTabHost.addTab(spec);
		    
		intent = new Intent().setClass(this, TabSearchActivity.class);
		spec = mainTabHost.newTabSpec("Search").setIndicator(null, icon_search).setContent(intent);
		mainTabHost.addTab(spec);
		
		intent = new Intent().setClass(this, TabManageAdsActivity.class);
		spec = mainTabHost.newTabSpec("Manage Ads").setIndicator(null, icon_manage_ads).setContent(intent);
		mainTabHost.addTab(spec);	
		
		// The app opens on the search tab (index 1).
		mainTabHost.setCurrentTab(TAB_SEARCH);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
	    System.out.println("IBuyweSellActivity.onKeyDown()");
           
	    return super.onKeyDown(keyCode, event);
	}
       
    /**
     * Options Menu
     */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first means the menu never holds more than one About entry.
        menu.clear();
        
        menu.add(Menu.NONE, OPTION_MENU_ABOUT, Menu.NONE, "About");
        return true;
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
       
        switch (item.getItemId()) {
        case OPTION_MENU_ABOUT:
        	showDialog(DIALOG_ABOUT);
            break;
        default:
            break;
        }
        
        // Returns true for every item, so any selection counts as handled.
        return true;
    }
	
	/**
	 * The listener callbacks do nothing, so the fixes received are not used here.
	 */
	@Override
	public void onLocationChanged(Location location) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	
	/**
	 * The dialog cannot be cancelled. Yes opens the location settings for a result, and No leaves
	 * location updates unrequested.
	 */
	public void buildAndShowAlertMessageNoGps() {
	  
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
	      builder.setTitle(R.string.dialog_message_no_gps_title)
	        .setMessage(R.string.dialog_message_no_gps_message)
	        .setCancelable(false)
	        .setPositiveButton(R.string.alert_dialog_yes, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	               Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
	               startActivityForResult(i, ENABLE_LOCATION_SOURCES_SETTING);
	           }
	        })
	        .setNegativeButton(R.string.alert_dialog_no, new DialogInterface.OnClickListener() {
	           public void onClick(final DialogInterface dialog, final int id) {
	                // do nothing
	           }
	        });
	    final AlertDialog alert = builder.create();
	    alert.show();
	}
	
    /**
     * Uses the same priority as the startup check, but when both providers are off it neither
     * requests updates nor shows the settings dialog.
     */
    public void setGpsStatusFromSettings(boolean gpsEnabled, boolean networkEnabled) {
        
    	Log.i("iBuyweSell", "setGpsStatusFromSettings: gpsEnabled= " + gpsEnabled + " networkEnabled= " + networkEnabled);
    	
    	mGpsIsEnabled = gpsEnabled;
        mNetworkPositioningIsEnabled= networkEnabled;
        
		if(mNetworkPositioningIsEnabled)
		{
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 500, 0, this);
		}
		else if(mGpsIsEnabled)
		{
			mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500, 0, this);
		}
	}
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	  
			// Provider states are read again whatever the result code is, since the user may have
			// changed them in settings.
			switch (requestCode) {
			  case ENABLE_LOCATION_SOURCES_SETTING:
					setGpsStatusFromSettings(mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER),
					mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
					break;
			}
	}
	
	private boolean isNetworkConnected()
	{
		ConnectivityManager cm =
		        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		 
		    NetworkInfo ni = cm.getActiveNetworkInfo();
		    // This checks only that an active network entry exists; it does not query its
		    // connection state.
		    return ni != null;
	}
	
	private void connectionDialogAlert()
	{
		 	new AlertDialog.Builder(this)
		      .setTitle(R.string.connection_error_title)
		      .setMessage(R.string.connection_error_message)
		      .setNegativeButton("OK", new DialogInterface.OnClickListener() {
		              public void onClick(DialogInterface dialog, int which)
		              {
		                  dialog.dismiss();
		                  finish();
		                  // After finishing, the whole process is ended rather than just this
		                  // screen.
		                  System.exit(0);
			}}).show();
	}
	
	/**
     * Show Dialog
     */
    @Override
    protected Dialog onCreateDialog(int id) {       
        // With showDialog, the dialog is built once per id and reused; an unknown id gets null.
        Dialog dialog = null;
        
            switch (id) {
            case DIALOG_ABOUT:
                View about = View.inflate(this, R.layout.about, null);
                WebView aboutText = (WebView) about.findViewById(R.id.aboutText);                
                aboutText.loadData(getString(R.string.txt_about_us_full_text), "text/html", "utf-8");
               
                dialog = new AlertDialog.Builder(this)
                    .setIcon(R.drawable.star_big_on)
                    .setTitle("About")
                    .setView(about)
                    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
                               public void onClick(DialogInterface dialog, int whichButton) {
                               }
                           })
                       .create();                   
                break;
           
            }
       

        return dialog;
    }
    
    @Override
    protected void onResume()
    {
    	// onResume also runs right after onCreate, so on first start the request made there is
    	// repeated with the same listener.
    	super.onResume();
    	// Location updates stopped in onPause start again.
    	setGpsStatusFromSettings(mGpsIsEnabled, mNetworkPositioningIsEnabled);
    }
    
    @Override
    protected void onPause()
    {
    	// Updates are removed before super.onPause, so no fixes are delivered while paused.
    	mLocationManager.removeUpdates(this);    	
    	GlobalData.getInstance().getLocalyticsSession().close();    	
    	super.onPause();    
    }
    
    @Override
    public void onDestroy()
    {
    	// The session closed in onPause is uploaded here when the activity is destroyed.
    	GlobalData.getInstance().getLocalyticsSession().upload();    	
    	super.onDestroy();
    }
	
}
