/*
 * Static getters for the device's build fields; each returns the platform's Build value unchanged,
 * except isTablet, which reads the screen size class from the configuration.
 */
package com.garlalin.breakingnews.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

// Device details for the user agent and the ct parameter of the ad request.
public class DeviceUtils {

	public static String getAndroidVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getModelName() {
		return Build.MODEL;
	}

	public static String getBuildNumber() {
		return Build.ID;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * The masked size class rises from small (1) to xlarge (4), so both large and xlarge count as
	 * a tablet.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
