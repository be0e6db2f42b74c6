/*
 * Lists every extra of the launching intent as one "key: value" line in a TextView built in code,
 * in the order keySet gives. With no extras the view stays empty.
 */
package com.evnenia.comedynightwithkapil;

import android.os.Bundle;
import android.widget.TextView;

import com.synoto.icouch.util.Log;

/**
 * Shows the registration details it is handed (registervia, userName, email, ...).
 */
public class SignUp extends TrackedActionBarActivity {

	private static final String TAG = "SignUp::";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txtDetails = new TextView(this);
		setContentView(txtDetails);
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				StringBuilder details = new StringBuilder();
				for (String key : extras.keySet()) {
					// extras.get returns any type, so each value prints through its toString, and
					// a null value appears as "null".
					details.append(key).append(": ").append(extras.get(key)).append("\n");
				}
				txtDetails.setText(details.toString());
			}
		} catch (Exception e) {
			Log.e(TAG, e);
		}
	}
}
