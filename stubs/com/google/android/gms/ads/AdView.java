package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads banner, which is not served here: a plain grey strip that
 * reads "Ad" once a request is loaded. Paused it takes no clicks; destroyed it is gone.
 */
public class AdView extends TextView {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.LTGRAY);
		setTextColor(Color.BLACK);
	}

	public void loadAd(AdRequest adRequest) {
		setText("Ad");
	}

	public void pause() {
		setEnabled(false);
	}

	public void resume() {
		setEnabled(true);
	}

	public void destroy() {
		setVisibility(GONE);
	}
}
