/*
 * An invite screen reached from AuthActivity.loginRequestDone, with three buttons. The Facebook
 * button logs in first when the session is not valid and otherwise opens an app request dialog.
 * The continue button goes to MainActivity. The share button opens a chooser with a plain-text
 * invite. Completing or cancelling the request dialog also moves to MainActivity and closes this
 * screen, while errors leave it open.
 */
package com.dc.ibuywesell;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.dc.ibuywesell.data.GlobalData;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.zaldavik.R;

public class ShareActivity extends AuthActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.invite_friends);

	initData();
    }

    private void initData() {
	ImageButton inviteFacebookBtn = (ImageButton) findViewById(R.id.btn_invite_facebook);

	inviteFacebookBtn.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
			// Authorize
		if (!GlobalData.facebook.isSessionValid()) {
			// A successful login ends in loginRequestDone, which starts another screen and
			// finishes this one, so no request is sent on this tap.
			loginToFacebook(ShareActivity.this);
		}
		else {		
			sendChallenge();
		}
	    }
	});

	ImageButton inviteContinueBtn = (ImageButton) findViewById(R.id.btn_invite_continue);
	inviteContinueBtn.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		Intent intent = new Intent(ShareActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	    }
	});

	ImageButton inviteShareBtn = (ImageButton) findViewById(R.id.btn_invite_share);

	inviteShareBtn.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		Context ctx = getApplicationContext();
		sendIntent.putExtra(Intent.EXTRA_TEXT, ctx.getString(R.string.invite_share_text));
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.app_name));
		startActivity(Intent.createChooser(sendIntent, "Tip"));
	    }
	});
    }
    
    private void sendChallenge() {
    	Bundle params = new Bundle();
    	Context ctx = getApplicationContext();
    	// With no application context, the title and message fall back to empty strings.
    	params.putString("title", (ctx != null) ? ctx.getString(R.string.invite_friends_title) : "");
    	params.putString("message", (ctx != null) ? ctx.getString(R.string.invite_friends_message) : "");
    	
    	// The apprequests dialog lets the user pick friends to receive the invite.
    	GlobalData.facebook.dialog(this, "apprequests", params, new Facebook.DialogListener() {

		@Override
		public void onComplete(Bundle values) {
			Intent intent = new Intent(ShareActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}

		@Override
		public void onFacebookError(FacebookError e) {}

		// Errors are ignored, so the user stays on this screen and can try again.
		@Override
		public void onError(DialogError e) {}

		@Override
		public void onCancel() {
			// A cancelled request leads on to the main screen, the same as a completed one.
			Intent intent = new Intent(ShareActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}});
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
