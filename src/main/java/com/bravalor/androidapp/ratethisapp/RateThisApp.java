package com.bravalor.androidapp.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

/**
 * Asks for a rating once the app has started LAUNCH_TIMES times and INSTALL_DAYS days have passed
 * since its first start, until the user rates or declines.
 */
public class RateThisApp {

	public static final int INSTALL_DAYS = 7;
	public static final int LAUNCH_TIMES = 10;

	static final String PREF_NAME = "RateThisApp";
	static final String KEY_INSTALL_DATE = "rta_install_date";
	static final String KEY_LAUNCH_TIMES = "rta_launch_times";
	static final String KEY_OPT_OUT = "rta_opt_out";

	/** Keeps the first start's date and counts this start. */
	public static void onStart(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		if (!pref.contains(KEY_INSTALL_DATE)) {
			editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
		}
		editor.putInt(KEY_LAUNCH_TIMES, pref.getInt(KEY_LAUNCH_TIMES, 0) + 1);
		editor.commit();
	}

	public static void showRateDialogIfNeeded(Context context) {
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		long days = (System.currentTimeMillis() - pref.getLong(KEY_INSTALL_DATE, 0))
				/ DateUtils.DAY_IN_MILLIS;
		if (!pref.getBoolean(KEY_OPT_OUT, false)
				&& pref.getInt(KEY_LAUNCH_TIMES, 0) >= LAUNCH_TIMES && days >= INSTALL_DAYS) {
			showRateDialog(context, pref);
		}
	}

	/**
	 * Rate (after opening the store page) and No thanks stop the asking; Later clears the count
	 * and the date, so both thresholds start again.
	 */
	static void showRateDialog(final Context context, final SharedPreferences pref) {
		new AlertDialog.Builder(context)
				.setTitle("Rate this app")
				.setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse("market://details?id=" + context.getPackageName())));
						pref.edit().putBoolean(KEY_OPT_OUT, true).commit();
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pref.edit().clear().commit();
					}
				})
				.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pref.edit().putBoolean(KEY_OPT_OUT, true).commit();
					}
				}).show();
	}
}
