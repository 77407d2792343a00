// Stand-in for InMobi IMInterstitial: never fills; loadInterstitial tells the listener NO_FILL on the main thread.
package com.inmobi.monetization;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class IMInterstitial {
	public enum State {
		INIT, READY
	}

	private IMInterstitialListener listener;

	public IMInterstitial(Activity activity, String appId) {
	}

	public void setIMInterstitialListener(IMInterstitialListener listener) {
		this.listener = listener;
	}

	public void loadInterstitial() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onInterstitialFailed(IMInterstitial.this, IMErrorCode.NO_FILL);
			}
		});
	}

	public State getState() {
		return State.INIT;
	}

	public void show() {
	}
}
