package com.dc.ibuywesell;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.dc.ibuywesell.utilities.NetworkService;
import com.zaldavik.R;

/**
 * The login form. SplashActivity opens it when nobody is logged in; a login goes on as
 * AuthActivity.loginRequestDone decides.
 */
public class LoginActivity extends AuthActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.form_login);

		final EditText emailField = (EditText) findViewById(R.id.username_edit);
		final EditText passwordField = (EditText) findViewById(R.id.password_edit);
		passwordField.setTypeface(Typeface.DEFAULT);

		final Button loginBtn = (Button) findViewById(R.id.btn_login_ok);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String email = emailField.getText().toString();
				int result = NetworkService.getInstance().requestLoginUser(email,
						passwordField.getText().toString());
				loginRequestDone(result, email);
			}
		});

		final Button signUpBtn = (Button) findViewById(R.id.btn_signup);
		signUpBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(LoginActivity.this, SignUpActivity.class));
			}
		});

		final ImageButton facebookBtn = (ImageButton) findViewById(R.id.btn_login_facebook);
		facebookBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loginToFacebook(LoginActivity.this);
			}
		});
	}
}
