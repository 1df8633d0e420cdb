package com.syrario.igcmobilemover.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syrario.igcmobilemover.AndroidUtils;
import com.syrario.igcmobilemover.MMApplication;
import com.syrario.igcmobilemover.R;
import com.syrario.igcmobilemover.businesslogic.BusinessRules;

/**
 * Shows why activation is needed (the "Message" extra; without one, the request for an account or,
 * when credentials are stored, their refusal), takes the activation user name and password into the
 * preferences the activation check reads, and goes back to SplashActivity, which runs the check
 * again. A refused check brings the user back here with its message. Empty fields are refused
 * before anything is saved.
 */
public class ActivationActivity extends AppCompatActivity {
	private EditText username;
	private EditText password;
	private TextView message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screensb_activation);
		username = findViewById(R.id.activationUsername);
		password = findViewById(R.id.activationPassword);
		message = findViewById(R.id.activationMessage);

		SharedPreferences prefs = getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE);
		username.setText(prefs.getString(getString(R.string.activation_username), ""));
		password.setText(prefs.getString(getString(R.string.activation_password), ""));

		// SplashActivity sends no message when there are no credentials, and when the check refused
		// the ones stored (result 2).
		String text = getIntent().getStringExtra("Message");
		if (AndroidUtils.isStringNullOrEmpty(text)) {
			text = getString(BusinessRules.checkForActivationCredentials(this) ? R.string.ActivationErrorValidUserNamePassword : R.string.ActivationNeedAccount);
		}
		message.setText(text);

		findViewById(R.id.activationActivate).setOnClickListener(v -> activate());
	}

	private void activate() {
		String user = username.getText().toString();
		String pass = password.getText().toString();
		if (user.trim().length() == 0 || pass.trim().length() == 0) {
			message.setText(R.string.ActivationErrorValidUserNamePassword);
			return;
		}

		getSharedPreferences(MMApplication.Preferences_Location, Context.MODE_PRIVATE).edit()
				.putString(getString(R.string.activation_username), user)
				.putString(getString(R.string.activation_password), pass)
				.commit();

		// Back to the splash screen (the one below, or a new one), whose onResume runs the
		// start-up chain and the activation check again.
		startActivity(new Intent(this, SplashActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
		finish();
	}

	/**
	 * Without an activation the app has nothing to go back to: Back leaves it.
	 */
	@Override
	public void onBackPressed() {
		finishAffinity();
	}
}
