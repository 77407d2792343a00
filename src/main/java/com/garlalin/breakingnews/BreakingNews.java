/*
 * Configures a breaking-news service by writing DefaultManager's static fields, and keeps most
 * settings in the private "reset" SharedPreferences file so they can be restored later. init
 * stores the caller's tag, logo, feed URL and texts, seeds counters on first run, saves the
 * settings and schedules a repeating alarm that starts the Controller service. internalInit reads
 * the saved values back into DefaultManager. Most setters change DefaultManager and commit to the
 * same file through DefaultManager.applicationContext, which only init assigns, so init has to run
 * before them.
 */
package com.garlalin.breakingnews;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.util.Log;

public class BreakingNews {
	/**
	 * rcount holds the stored "Count" value read in init; -1 means the key has never been written.
	 */
	private static int rcount,rucount;

	public static void init(String Tag, String LogoPath, String FeedUrl,
			String PubText, Context context) {
		DefaultManager.Tag = Tag;
		DefaultManager.LogoPath = LogoPath;
		DefaultManager.FeedUrl = FeedUrl;
		DefaultManager.PubText = PubText;
		DefaultManager.applicationContext = context;
		DefaultManager.setTagVars();

		SharedPreferences reseter = context.getSharedPreferences("reset",
				Context.MODE_PRIVATE);
		/* get all BreakingNews Service Settings from Shared Preference into variables */
		rcount = reseter.getInt("Count", -1);
		rucount = reseter.getInt("RuCount", -1);
		// Once the stored count exceeds the cap, init returns early unless keeprunning is set. It
		// then skips both saving and alarm scheduling. For example, with VASTEntries 3 and Count
		// 4, keeprunning false stops here.
		if (rcount > DefaultManager.VASTEntries) {
			if (!DefaultManager.keeprunning)
				return;
		} else if (rcount == -1) {
			// First run: Count, RuCount and EtDB get starting values. The local rcount stays -1
			// for the rest of this call.
			Editor edit = reseter.edit();
			edit.putInt("Count", 0);
			edit.putInt("RuCount", 0);
			edit.putBoolean("EtDB", false);
			edit.commit();

		}

		/* Put all data into Shared Preferences */
		Editor edit = reseter.edit();
		// PageText and OptoutVisible are copied from DefaultManager, so values set before init
		// (the six-argument overload, setOptOutVisibility) are saved here.
		edit.putString("Tag", DefaultManager.Tag);
		edit.putString("Logo", DefaultManager.LogoPath);
		edit.putString("FeedUrl", DefaultManager.FeedUrl);
		edit.putString("PubText", DefaultManager.PubText);
		edit.putString("PageText", DefaultManager.PageText);
		edit.putBoolean("OptOut", DefaultManager.OptoutVisible);
		edit.commit();
        
		/* Start breakingnews Service */
		AlarmManager baseAlrm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent baseSrv = new Intent(context, Controller.class);
		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every init
		// call, so scheduling again replaces the earlier alarm rather than adding another.
		PendingIntent basePI = PendingIntent.getService(context, 0, baseSrv, PendingIntent.FLAG_UPDATE_CURRENT);
		// RTC uses wall-clock time and does not wake the device. The first start comes 5000 ms
		// from now, then every 60000 ms (one minute).
		baseAlrm.setRepeating(AlarmManager.RTC,System.currentTimeMillis()+5000, 60000, basePI);

	}

	public static void internalInit(Context context) {
		// Text fields fall back to fixed placeholder strings when absent. Most other fields fall
		// back to their current DefaultManager value, so a missing key leaves memory unchanged.
		SharedPreferences reseter = context.getSharedPreferences("reset",Context.MODE_PRIVATE);
		DefaultManager.Tag = reseter.getString("Tag", "Empty_Tag");
		DefaultManager.LogoPath = reseter.getString("Logo", "Empty_Logo");
		DefaultManager.FeedUrl = reseter.getString("FeedUrl", "Empty_Url");
		DefaultManager.PubText = reseter.getString("PubText", "Empty_PT");
		DefaultManager.PageText = reseter.getString("PageText", "Empty_PaT");
		DefaultManager.OptoutVisible = reseter.getBoolean("OptOut", false);
		// OptedOut is written by BNOptout, not by init.
		DefaultManager.OptedOut = reseter.getBoolean("OptedOut", false);

		DefaultManager.chatbubble = reseter.getBoolean("chatBubble",false);

		DefaultManager.bubbleDuration = reseter.getLong("bubbleDuration",DefaultManager.bubbleDuration);

		DefaultManager.runWOArticle = reseter.getBoolean("runWOArticle",false);

		DefaultManager.themeLite = reseter.getBoolean("themeLite",false);

		DefaultManager.StartTime = reseter.getInt("startTime", DefaultManager.StartTime);

		DefaultManager.EndTime = reseter.getInt("endTime", DefaultManager.EndTime);

		DefaultManager.KEY_LATITUDE = reseter.getString("key_latitude", DefaultManager.KEY_LATITUDE);

		DefaultManager.KEY_LONGITUDE = reseter.getString("key_longitude", DefaultManager.KEY_LONGITUDE);

		DefaultManager.fontFileStatus = reseter.getBoolean("fontFileStatus", false);

		DefaultManager.adGapDuration = reseter.getLong("adGapDuration", DefaultManager.adGapDuration);

		DefaultManager.adGapFlag = reseter.getBoolean("adGapFlag", DefaultManager.adGapFlag);
		//===FOR CHAT BUBBLE ICON=============================
		DefaultManager.bubbleLogoPath = reseter.getString("bubbleLogoPath",DefaultManager.bubbleLogoPath);
		DefaultManager.bubbleColor = reseter.getString("bubbleColor",DefaultManager.bubbleColor);
		DefaultManager.bubbleColorState = reseter.getBoolean("bubbleColorState", DefaultManager.bubbleColorState);

	}

	public static void init(String Tag, String LogoPath, String FeedUrl,
			String PubText, Context ctx, String PageText) {
		// PageText must be set before delegating, because the five-argument init saves it.
		DefaultManager.PageText = PageText;
		init(Tag, LogoPath, FeedUrl, PubText, ctx);
	}

	/**
	 * Kept only in memory. internalInit restores nothing for it, and the same holds for
	 * activateC2A, runWOVideo and setVastCap.
	 */
	public static void setPageTextColor(int colorCode) {
		DefaultManager.PageTextColor = colorCode;
	}

	public static void activateC2A(boolean c2A, String packname) {
		DefaultManager.packName = packname;
		DefaultManager.c2A = c2A;
	}

	public static void setOptOutVisibility(boolean OptoutVisible) {
		DefaultManager.OptoutVisible = OptoutVisible;
	}

	/**
	 * OptoutVisible is saved only by a later init call. The two texts are not saved at all.
	 */
	public static void setOptOutVisibility(boolean OptoutVisible,
			String OptOutText, String OptOutConfText) {
		DefaultManager.OptoutVisible = OptoutVisible;
		DefaultManager.OptOutText = OptOutText;

		DefaultManager.OptOutConfText = OptOutConfText;
	}

	/**
	 * This value is saved, and internalInit reads it back.
	 */
	public static void BNOptout(boolean OptedOut) {
		DefaultManager.OptedOut = OptedOut;
		SharedPreferences resetter = DefaultManager.applicationContext
				.getSharedPreferences("reset", Context.MODE_PRIVATE);
		Editor edit = resetter.edit();
		edit.putBoolean("OptedOut", DefaultManager.OptedOut);
		edit.commit();

	}

	public static void runWOVideo(boolean kr) {
		DefaultManager.keeprunning = kr;
	}

	//======BUBBLE DURATION IS SET HERE===========
	public static void setBubble(boolean isEnabled,long duration,String bubbleLogoPath) {
		SharedPreferences resetter = DefaultManager.applicationContext.getSharedPreferences("reset",Context.MODE_PRIVATE);
		Editor edit = resetter.edit();
		
		// duration is in minutes, 2 to 30 inclusive; for example, 5 gives 300000 ms. Any other
		// value, such as 0 or 45, falls back to 120000 ms. isEnabled is stored in both branches.
		if(duration>=2&&duration<=30){
			DefaultManager.bubbleDuration = duration*60*1000;
			DefaultManager.chatbubble = isEnabled;
			edit.putBoolean("chatBubble", DefaultManager.chatbubble);
			edit.putLong("bubbleDuration", DefaultManager.bubbleDuration);
			edit.commit();
			
		}
		else{
			Log.e("BN Message", "Bubble Duration should be between 2 to 30 minutes");
			Log.e("BN Message", "Bubble Duration set to default value of 2 minutes");
			DefaultManager.bubbleDuration = 2*60*1000;
			DefaultManager.chatbubble = isEnabled;
			edit.putBoolean("chatBubble", DefaultManager.chatbubble);
			edit.putLong("bubbleDuration", DefaultManager.bubbleDuration);
			edit.commit();
		}
		
		//===FOR CHAT BUBBLE ICON=============================================
		if(bubbleLogoPath!=null){
			DefaultManager.bubbleLogoPath = bubbleLogoPath;
			edit.putString("bubbleLogoPath", DefaultManager.bubbleLogoPath);
			edit.commit();
		}
		else{
			DefaultManager.bubbleLogoPath = DefaultManager.LogoPath;
			edit.putString("bubbleLogoPath", DefaultManager.bubbleLogoPath);
			edit.commit();
		}
	}


	public static void setBubbleColor(String color) {
		// Nothing in this class sets bubbleColorState back to false.
		DefaultManager.bubbleColorState = true;
		DefaultManager.bubbleColor = color;
		SharedPreferences resetter = DefaultManager.applicationContext.getSharedPreferences("reset",Context.MODE_PRIVATE);
		Editor edit = resetter.edit();
		edit.putString("bubbleColor", DefaultManager.bubbleColor);
		edit.putBoolean("bubbleColorState", DefaultManager.bubbleColorState);
		edit.commit();
	}


	public static void setTimeRange(int start, int end) {
		// A range is rejected when start exceeds end, when end exceeds both EndTime and 23, or
		// when start is below both StartTime and 0. For example, (9, 22) passes and (22, 9)
		// throws. The message quotes the bounds held before this call.
		if ((start > end)||(end>DefaultManager.EndTime&&end>23)||(start<DefaultManager.StartTime&&start<0)) {
			throw new IllegalArgumentException("Start time should be less than end time. Ad should always be shown between "+DefaultManager.StartTime+" hrs to "+DefaultManager.EndTime+" hrs");
		}
		DefaultManager.StartTime = start;
		DefaultManager.EndTime = end;
		SharedPreferences resetter = DefaultManager.applicationContext.getSharedPreferences("reset",Context.MODE_PRIVATE);
		Editor edit = resetter.edit();
		edit.putInt("startTime", DefaultManager.StartTime);
		edit.putInt("endTime", DefaultManager.EndTime);
		edit.commit();
	}

	public static void setVastCap(int cap) {
		// Only the upper bound is checked. init compares the stored Count against this cap.
		if (cap > 5) {
			throw new IllegalArgumentException(
					"Total Cap of the day should not exceed 5");
		}
		DefaultManager.VASTEntries = cap;

	}

	public static void runWOArticle(boolean runWOArticle){
		DefaultManager.runWOArticle = runWOArticle;
		SharedPreferences resetter = DefaultManager.applicationContext.getSharedPreferences("reset",Context.MODE_PRIVATE);
		Editor edit = resetter.edit();
		edit.putBoolean("runWOArticle", DefaultManager.runWOArticle);
		edit.commit();
	}

	public static void theme(String theme){
		// Only "light", in any case, sets themeLite; other values clear it.
		DefaultManager.themeLite = theme.toLowerCase().equals("light");
		SharedPreferences resetter = DefaultManager.applicationContext.getSharedPreferences("reset",Context.MODE_PRIVATE);
		Editor edit = resetter.edit();
		edit.putBoolean("themeLite", DefaultManager.themeLite);
		edit.commit();
	}
	public static void setAdGap(long adGapDurationInMins){
		// Converts minutes to milliseconds; for example, 10 gives 600000. Any call turns adGapFlag
		// on, and this class has no way to turn it off.
		DefaultManager.adGapDuration = adGapDurationInMins*60*1000;
		DefaultManager.adGapFlag = true;
		SharedPreferences resetter = DefaultManager.applicationContext.getSharedPreferences("reset",Context.MODE_PRIVATE);
		Editor edit = resetter.edit();
		edit.putLong("adGapDuration", DefaultManager.adGapDuration);
		edit.putBoolean("adGapFlag", DefaultManager.adGapFlag);
		edit.commit();
	}

	public static boolean isPermissionGranted(Context context, String androidPermission) {
		// Checks whether the permission is granted to the calling process or to this app itself.
		return ((context.checkCallingOrSelfPermission(androidPermission) == PackageManager.PERMISSION_GRANTED));
	}

}
