/*
 * Loads a banner ad into the main screen and passes the activity's destroy, pause and resume calls
 * on to it. All state is static, and initAd must run after MainActivity has set mThis and its
 * content view.
 */
package com.drarinia.kitchentimer;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class MainActivityAd {
	static AdView adMobView;
	static LinearLayout admobLayout;
    public static final String LOGTAG = "BannerTypeXML1";
	@SuppressWarnings("deprecation")
	public static void initAd() {

		MobileAds.initialize(MainActivity.mThis, "");
		admobLayout = MainActivity.mThis
				.findViewById(R.id.admobLayout);

		initAdmob();
	}

	/**
	 * Pause, resume and destroy do nothing until initAdmob has assigned adMobView.
	 */
	public static void AdDestroy() {
		if (adMobView != null)
			adMobView.destroy();
	}
	public static void AdmobPause() {
		if (adMobView != null)
			adMobView.pause();
	}
	public static void AdmobResume() {
		if (adMobView != null)
			adMobView.resume();
	}
	public static void initAdmob() {
		    admobLayout.setVisibility(View.VISIBLE);

			adMobView = MainActivity.mThis.findViewById(R.id.adMobView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adMobView.loadAd(adRequest);
		
	}	
}
