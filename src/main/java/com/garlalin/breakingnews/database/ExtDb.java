package com.garlalin.breakingnews.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.garlalin.breakingnews.DefaultManager;

import java.util.HashSet;
import java.util.Set;

// Installation and showing records, kept in the "reset" preferences.
public class ExtDb {

	/**
	 * Notes which packages of DefaultManager.getPackageList() are installed and marks EtDB done.
	 */
	public void checkInstallation(Context context) {
		PackageManager pm = context.getPackageManager();
		Set<String> installed = new HashSet<String>();
		for (String pack : DefaultManager.getPackageList()) {
			try {
				pm.getPackageInfo(pack, 0);
				installed.add(pack);
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		SharedPreferences.Editor edit = context.getSharedPreferences(DefaultManager.BNReset, Context.MODE_PRIVATE).edit();
		edit.putStringSet("EtInstalled", installed);
		edit.putBoolean("EtDB", true);
		edit.commit();
	}

	/**
	 * Keeps the id of the ad being shown and when.
	 */
	public void updateAd(int adId) {
		SharedPreferences.Editor edit = DefaultManager.applicationContext.getSharedPreferences(DefaultManager.BNReset, Context.MODE_PRIVATE).edit();
		edit.putInt("EtAdId", adId);
		edit.putLong("EtAdTime", System.currentTimeMillis());
		edit.commit();
	}

	/**
	 * Keeps the package that showed the ad.
	 */
	public void playedPackage(String packageName) {
		SharedPreferences.Editor edit = DefaultManager.applicationContext.getSharedPreferences(DefaultManager.BNReset, Context.MODE_PRIVATE).edit();
		edit.putString("EtPackage", packageName);
		edit.commit();
	}
}
