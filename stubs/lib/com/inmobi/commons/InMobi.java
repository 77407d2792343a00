// Stand-in for the InMobi SDK entry point: remembers the app id.
package com.inmobi.commons;

import android.content.Context;

public final class InMobi {
	private static String appId;

	public static void initialize(Context context, String id) {
		appId = id;
	}

	public static String getAppId() {
		return appId;
	}
}
