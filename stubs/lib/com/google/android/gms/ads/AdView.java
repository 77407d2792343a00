// Stand-in for Google Mobile Ads AdView: an empty banner-sized view; ads never fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
	private String adUnitId;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
		float density = getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (adSize.width * density));
		setMinimumHeight((int) (adSize.height * density));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	/**
	 * Only logs; the real AdView requests an ad and fills the view.
	 */
	public void loadAd(AdRequest request) {
		Log.i("Ads", "No fill for banner " + adUnitId);
	}
}
