package com.evnenia.comedynightwithkapil;

import android.app.Activity;

/**
 * The screen opened for live streaming; it shows nothing.
 */
public class StreamingBlankActivity extends Activity {
}
