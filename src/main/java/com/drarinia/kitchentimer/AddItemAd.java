/*
 * Static helpers that load and drive the banner ad on the AddItem screen. initAd must run after
 * AddItem has set its layout and mThis, since both view lookups go through AddItem.mThis; pause,
 * resume and destroy do nothing until initAdmob has set adMobView.
 */
package com.drarinia.kitchentimer;

import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AddItemAd {
	
	public static final String LOGTAG = "BannerTypeXML1";
	
	static AdView adMobView;	// Admob
	static LinearLayout admobLayout;
	
	public static void initAd () {
		admobLayout = AddItem.mThis.findViewById(R.id.admobLayout);

		// Admob 배너
		initAdmob();
	}	

	public static void AdDestroy() {
		if (adMobView != null) {
			adMobView.destroy();
		}
	}

	public static void AdmobPause() {
		if (adMobView != null) {
			adMobView.pause();
		}
	}

	public static void AdmobResume() {
		if (adMobView != null) {
			adMobView.resume();
		}
	}
	
	public static void initAdmob() {
		admobLayout.setVisibility(View.VISIBLE);
		adMobView = AddItem.mThis.findViewById(R.id.adMobView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adMobView.loadAd(adRequest);
	}
}
