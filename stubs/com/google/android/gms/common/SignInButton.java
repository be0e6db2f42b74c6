// Stand-in for the Google sign-in button of Google Play services: a plain button that a layout
// can hold; the screen that holds it handles its clicks.
package com.google.android.gms.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A plain Button here, where Play services' SignInButton is a FrameLayout.
 */
public class SignInButton extends Button {

	public SignInButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
