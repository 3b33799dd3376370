/*
 * Collects sign-up details from a form, validates them locally and sends them through the shared
 * NetworkService singleton. The sign-up button handler colours empty or malformed fields red,
 * shows a progress dialog and calls requestSignup. The returned code goes to signupRequestDone for
 * outcomes 2 and 3. On code 2 the activity counts successes in its own private preferences: the
 * user goes to ShareActivity for the first four, then to MainActivity. Dialogs are built by id in
 * onCreateDialog.
 */
package com.dc.ibuywesell;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dc.ibuywesell.data.GlobalData;
import com.dc.ibuywesell.utilities.NetworkService;
import com.zaldavik.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUpActivity extends AuthActivity {

	/**
	 * Starts true and is private with no assignment in this class, so the sign-up branch below is
	 * taken on every click.
	 */
	private boolean termsAccepted = true;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_signup);
		
		initData();
	}

	private void initData() {
		
		final EditText firstNameField = (EditText) findViewById(R.id.firstname_edit);
		final EditText lastNameField = (EditText) findViewById(R.id.lastname_edit);
		final EditText passwordField = (EditText) findViewById(R.id.password_edit);
		passwordField.setTypeface(Typeface.DEFAULT);
		final EditText emailField = (EditText) findViewById(R.id.email_edit);
		final EditText phoneField = (EditText) findViewById(R.id.phone_edit);
		
		// Localytics: tag an event named "Signup.Show".
		GlobalData.getInstance().getLocalyticsSession().tagEvent("Signup.Show");
		
		final ImageButton loginBtn = (ImageButton) findViewById(R.id.btn_login_facebook);
		// Hands this activity to the login helper inherited from AuthActivity.
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginToFacebook(SignUpActivity.this);
			}
		});
		
		final Button signUpBtn = (Button) findViewById(R.id.btn_signup_ok);
		signUpBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String fName = firstNameField.getText().toString();
				String lName = lastNameField.getText().toString();
				String pw = passwordField.getText().toString();
				String str_email = emailField.getText().toString();
				String str_phone = phoneField.getText().toString();
				
				
				// Check if fields are filled.
				firstNameField.setTextColor(Color.BLACK);
				// Together with the line above, every field is reset to black before the checks
				// run. A field corrected since the previous click therefore loses its red colour.
				lastNameField.setTextColor(Color.BLACK);
				passwordField.setTextColor(Color.BLACK);
				emailField.setTextColor(Color.BLACK);
				phoneField.setTextColor(Color.BLACK);
				
				// Any failed check below clears this flag. The checks never stop early, so every
				// bad field is marked on the same click.
				boolean allComplete = true;
				
				if (fName.equals("")) {
					allComplete = false;
					firstNameField.setTextColor(Color.RED);
				}
				
				if (lName.equals("")) {
					allComplete = false;
					lastNameField.setTextColor(Color.RED);
				}
				
				if (pw.equals("")) {
					allComplete = false;
					passwordField.setTextColor(Color.RED);
				}
				
				if (str_email.equals("")) {
					allComplete = false;
					emailField.setTextColor(Color.RED);
				}
				
				// An empty address fails both this check and the one above. The pattern needs
				// non-whitespace on both sides of an at sign, so "a@b" passes while "a b@c" and
				// "@b" fail.
				if (!validEmail(str_email)) {
					allComplete = false;
					emailField.setTextColor(Color.RED);
				}
				
				if (str_phone.equals("")) {
					allComplete = false;
					phoneField.setTextColor(Color.RED);
				}
				
				// Terms are checked before completeness, so with terms declined no request is sent
				// even when every field is valid.
				if (!termsAccepted) {
					showDialog(16);
				} else {
					if (allComplete) 
					{
						// Show progress dialog
						showDialog(13);
						
						NetworkService service = NetworkService.getInstance();
						// The request is made directly from the click handler, and its integer
						// result decides the next step. Only codes 2 and 3 are handled here.
						int requestSignUp = service.requestSignup(SignUpActivity.this, fName, lName, pw, str_email, str_phone);
						if (2 == requestSignUp) 
						{
							// On success the user name comes from GlobalData, not from the form.
							String mUserName = GlobalData.getInstance().mUserName;
							signupRequestDone(requestSignUp, mUserName);
						} 
						else if (3 == requestSignUp)
						{
							// On code 3 the entered email is passed so that the failure dialog
							// shows it.
							signupRequestDone(requestSignUp, str_email);
						}
					} 
					else 
					{
						// Some fields are missing or invalid; they are shown in red.
						showDialog(7);
					}
				}
			}

			// Matcher.matches requires the whole string to fit the pattern. Since \S also matches
			// '@', "a@b@c" is accepted.
			private boolean validEmail(String str_email) {
				String mailExpression = "^\\S+@\\S+$";
				Pattern pattern = Pattern.compile(mailExpression);
				
				Matcher matcher = pattern.matcher(str_email);
				return matcher.matches();
			}

		});
	}


	/**
	 * Code 2 is treated as success. Every other value, including 3, shows a failure dialog whose
	 * message ends with the given username.
	 */
	public void signupRequestDone(int loginSuccess, String username) {
		if (2 == loginSuccess) {
			
			Intent intent;
			// getPreferences keys the file to this activity class, so this share_count is separate
			// from the one SplashActivity keeps.
			SharedPreferences preferences = getPreferences(Activity.MODE_PRIVATE);
			int shareViewCount = preferences.getInt("share_count", 0);			
			// Example: stored counts 0 to 3 are bumped to 1 to 4 and lead to ShareActivity. Once
			// the count reads 4 it is no longer incremented and MainActivity opens.
			if (shareViewCount >= 4) {
				intent = new Intent(SignUpActivity.this, MainActivity.class);
			} else {
				//Save the count
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("share_count", shareViewCount + 1);
				editor.commit();
				
				//Go to the share view
				intent = new Intent(SignUpActivity.this, ShareActivity.class);
			}
			
			startActivity(intent);
			// Finishing removes the sign-up screen, so Back from the next screen does not return
			// to it.
			finish();
		} else {
			String msg = getResources().getString(R.string.dialog_login_failed_message);
			AlertDialog d = new AlertDialog.Builder(SignUpActivity.this)
	        	.setIcon(R.drawable.star_big_on)
	        	.setTitle(R.string.dialog_login_failed_title)
	    	    .setMessage(msg + " " + username)
	    	    .setPositiveButton(R.string.alert_dialog_ok, new DialogInterface.OnClickListener() {
	    	        // Empty listener; the positive button dismisses the dialog on its own.
	    	        @Override
	    	        public void onClick(DialogInterface dialogInterface, int i) {}
	    	    }).create();
			
			d.show();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dlg = null;
		switch (id) {
		case 7:
			dlg = new AlertDialog.Builder(SignUpActivity.this)
					.setIcon(R.drawable.star_big_on)
					.setTitle(R.string.dialog_not_complete_title)
					.setMessage(R.string.dialog_not_complete_message)
					.setPositiveButton(R.string.alert_dialog_ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
								}
							}).create();
			break;

		case 13:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dlg = progressDialog;
			progressDialog.setTitle(R.string.dialog_signup_title);
			progressDialog.setMessage(getResources().getString(
					R.string.dialog_signup_message));
			progressDialog.setIndeterminate(true);
			// Cancelable, so the user can dismiss the spinner with Back while the request runs.
			progressDialog.setCancelable(true);
			break;

		default:
			break;
		}
		return dlg;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
