package com.evnenia.comedynightwithkapil;

import android.support.v7.app.ActionBarActivity;

/**
 * Base of the app's screens that carry the support action bar.
 */
public class TrackedActionBarActivity extends ActionBarActivity {
}
