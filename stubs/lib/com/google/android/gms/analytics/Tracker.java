// Stand-in for Google Analytics Tracker: keeps each hit in memory (getHits) and logs it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();
	private String screenName;

	Tracker() {
	}

	public void enableExceptionReporting(boolean enable) {
	}

	public void enableAdvertisingIdCollection(boolean enable) {
	}

	public void enableAutoActivityTracking(boolean enable) {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		if (screenName != null)
			hit.put("&cd", screenName);
		hits.add(hit);
		Log.i("Tracker", "hit " + hit);
	}

	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<Map<String, String>>(hits);
	}
}
