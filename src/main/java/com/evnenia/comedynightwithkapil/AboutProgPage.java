/*
 * Shows one Program as three text lines in a TextView built in code, and also puts its name in the
 * action bar title. When the extra is missing, nothing is set and the screen stays empty.
 */
package com.evnenia.comedynightwithkapil;

import android.os.Bundle;
import android.widget.TextView;

import com.synoto.icouch.bean.Program;
import com.synoto.icouch.util.Log;

/**
 * Shows the program handed in the extra "com.evnenia.comedynightwithkapil.ChildData".
 */
public class AboutProgPage extends TrackedActionBarActivity {

	private static final String TAG = "AboutProgPage::";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView txtAbout = new TextView(this);
		setContentView(txtAbout);
		try {
			Program program = (Program) getIntent().getParcelableExtra("com.evnenia.comedynightwithkapil.ChildData");
			if (program != null) {
				getSupportActionBar().setTitle(program.getName());
				txtAbout.setText(program.getName() + "\n" + program.getCategory() + "\n#" + program.getHashTag());
			}
		} catch (Exception e) {
			// Any failure, such as the extra holding another type, is only logged and leaves the
			// empty view on screen.
			Log.e(TAG, e);
		}
	}
}
