/*
 * A text view that stays hidden until Init is called with true, then shows the given text as a
 * single scrolling marquee line on a rounded background.
 */
package com.ixranor.android.promotions;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.ixranor.android.util.ResourceLookup;

public class PromotionBanner extends TextView  {
	public static final int DEFAULT_MAX = 99;
	Context context;
	TextView textView;
	AttributeSet attrs;
	int state; 
	

	public PromotionBanner(Context cxt) {
		super(cxt);
		context = cxt;
		onCreateview();
	}

	public PromotionBanner(Context cxt, AttributeSet attrs) {
		super(cxt, attrs);
		context = cxt;
		onCreateview();
	}

	public PromotionBanner(Context cxt, AttributeSet attrs, int defStyle) {
		super(cxt, attrs, defStyle);
		context = cxt;
		onCreateview();
	}
	
	/**
	 * Every constructor calls this, so a new banner starts as GONE and takes no layout space.
	 */
	public void onCreateview(){
		setVisibility(View.GONE);
	}
	
	/**
	 * Does nothing when visibility is false, so the banner stays as it was; a null Boolean throws
	 * on unboxing.
	 */
	public void Init(Boolean visibility,String text){
		if (visibility){
			setVisibility(View.VISIBLE);
			setText(text);
			setTextColor(getResources().getColor(android.R.color.black));
			// A marquee only scrolls while the view is selected.
			setSelected(true);
			setEllipsize(TextUtils.TruncateAt.MARQUEE);
			setSingleLine(true);
			setBackgroundResource(ResourceLookup.getResourceId(context, "drawable", "rounded_corners_view"));
			setGravity(Gravity.CENTER_VERTICAL);
			setPadding(20, 0, 20, 0);
		}
	}

	
	public void destroy() {
		this.setVisibility(View.GONE);
	}
}
