// Stand-in for Google Mobile Ads InterstitialAd: never loads, so never shows.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public final class InterstitialAd {
	private String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void loadAd(AdRequest request) {
		Log.i("Ads", "No fill for interstitial " + adUnitId);
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
