/*
 * Routes the user after a login attempt and runs a Facebook login that feeds into that routing.
 * loginRequestDone treats code 2 as success and opens ShareActivity or MainActivity, depending on
 * a counter kept in preferences. Any other code shows a failure dialog. loginToFacebook first
 * copies a saved token and expiry into the shared GlobalData.facebook session. If that session is
 * still not valid, it authorizes, reads the "me" profile, saves the new token, fills the
 * GlobalData user fields and then calls loginRequestDone(2, email).
 */
package com.dc.ibuywesell;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.dc.ibuywesell.data.GlobalData;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.zaldavik.R;

import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * getPreferences keys its file to the running activity's class, so the share counter and saved
 * token are held separately for each subclass.
 */
abstract public class AuthActivity extends Activity {
		
	/**
	 * Only 2 counts as success. For example, a stored share_count of 3 is written back as 4 and
	 * ShareActivity opens; at the next success the count of 4 opens MainActivity and nothing is
	 * written.
	 */
	public void loginRequestDone(int loginSuccess, String usernameOrEmail) {
		
		if( loginSuccess == 2 ){			
			
			SharedPreferences myPrefs = this.getPreferences(MODE_PRIVATE);
			int shareViewCount = myPrefs.getInt("share_count", 0);			
			Intent myIntent = null;
			
			if(shareViewCount >= 4) 
				myIntent = new Intent(this, MainActivity.class);
		    else{			    	
		    	SharedPreferences.Editor editor = myPrefs.edit();     
		    	editor.putInt("share_count", shareViewCount+1);
		    	editor.commit();
		    	
		    	myIntent = new Intent(this, ShareActivity.class);
		    }
			
			startActivity(myIntent);
			// Closing this screen keeps Back from returning to the login screen after either
			// route.
			finish();
		}
		else 
		{
			String msg = getResources().getString(R.string.dialog_login_failed_message);					
			AlertDialog d = new AlertDialog.Builder(this)				
				.setIcon(R.drawable.star_big_on)
				.setTitle(R.string.dialog_login_failed_title)
				.setMessage(msg + " " + usernameOrEmail)
				.setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
						}
				})
				.create();
			
			d.show();		
		}		
	}
	
	public void loginToFacebook(Activity activity){
		
		 final SharedPreferences preferences = getPreferences(MODE_PRIVATE);
		 
		 // A null token or a zero expiry means nothing was saved, so the session keeps whatever
		 // values it already had.
		 String access_token = preferences.getString("access_token", null);
		 long expires = preferences.getLong("access_expires", 0);
		 
		 if(access_token != null) {
			 GlobalData.facebook.setAccessToken(access_token);
		 }
		 if(expires != 0) {
			 GlobalData.facebook.setAccessExpires(expires);
		 }
		 
		 // When the restored session is valid, nothing further happens and loginRequestDone is not
		 // called.
		 if(!GlobalData.facebook.isSessionValid()) {

			 GlobalData.facebook.authorize(this, new String[] { "email", "publish_actions" }, -1,
					
				new Facebook.DialogListener() {		         
					@Override
			        public void onComplete(Bundle values) {

						try {							
						    JSONObject json;
						    // getString throws JSONException when a field is absent, so a profile
						    // without an email ends here. Any caught exception is only logged, and
						    // no routing happens.
						    json = new JSONObject(GlobalData.facebook.request("me"));					    
						    
						    String firstname = json.getString("first_name");
						    String lastname = json.getString("last_name");					    
						    String locale = json.getString("locale");
						    String linkToFacebookProfile = json.getString("link");
						    String userEmail = json.getString("email");
						    
						    SharedPreferences.Editor editor = preferences.edit();
					        // These saved values are what the next call restores before it checks
					        // the session.
					        editor.putString("access_token", GlobalData.facebook.getAccessToken());
					        editor.putLong("access_expires", GlobalData.facebook.getAccessExpires());
					        editor.commit();	
					        
					        GlobalData globalData = GlobalData.getInstance();
					        globalData.setIsLoggedIn(true);
					        globalData.mUserName = firstname;
					        globalData.mUserEmail = userEmail;
					        globalData.mUserPasswordMD5 = "pwd";
					        globalData.mUserID = "id";
					        globalData.saveUserInformation();					        
					        
					        loginRequestDone(2, userEmail);
						} catch (MalformedURLException e) {
							Log.e("Facebook error", e.getMessage());
						} catch (JSONException e) {
							Log.e("Facebook error", e.getMessage());
						} catch (IOException e) {
							Log.e("Facebook error", e.getMessage());
						}
			            					  
			        }
			 
			        // The error and cancel callbacks are empty, so those outcomes leave the user
			        // on the current screen with no message.
			        @Override
			        public void onFacebookError(FacebookError e) {
			        }
			        
			        @Override
			        public void onError(DialogError e) {
			        }
			 
			        @Override
			        public void onCancel() {
			        }
			});
		 }
    } 
}
