/*
 * Runs the SDK's work as a started service. Each start spawns one background thread that does a
 * single step and ends, and START_NOT_STICKY asks the system not to recreate the service. State
 * lives in DefaultManager's static fields: the flags of the running step, the day's expiry, the ad
 * queue, and the running thread, which keeps steps from overlapping. A start without an action
 * resets the daily counters on a new day, then within the allowed hours requests ads, may show one
 * and reports events, in that order.
 */
package com.garlalin.breakingnews;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.garlalin.breakingnews.activity.BreakingNews_Activity;
import com.garlalin.breakingnews.database.SqlHelper;
import com.garlalin.breakingnews.utils.NetworkUtil;

import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

// The SDK's driver. The alarm (no action) runs the daily reset and the cycle within the time range;
// Receiver starts single steps: CycleRequestor, RssFeeder, AppMonitor and FireUrl.
public class Controller extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound; returning null refuses binding.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The application context outlives the service, so the step thread and Receiver keep it.
		final Context context = getApplicationContext();
		// After a process restart the settings are restored from the "reset" preferences.
		if (DefaultManager.applicationContext == null) {
			DefaultManager.applicationContext = context;
			BreakingNews.internalInit(context);
			DefaultManager.setTagVars();
		}
		// Screen on / off cannot come through the manifest, so Receiver is registered here once.
		if (DefaultManager.br == null) {
			DefaultManager.br = new Receiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			context.registerReceiver(DefaultManager.br, filter);
		}
		// Opt-out is checked after Receiver is registered, so screen events still arrive while
		// opted out.
		if (DefaultManager.OptedOut) {
			MyLog.d("BN Message", "Controller: Opted out");
			return START_NOT_STICKY;
		}
		// One step at a time: a start that comes while a step runs is dropped.
		if (DefaultManager.thread != null && DefaultManager.thread.isAlive()) {
			MyLog.d("BN Message", "Controller: Step running, start dropped");
			return START_NOT_STICKY;
		}
		// The action is read on the main thread; a null intent is handled like the scheduled
		// no-action run.
		final String action = (intent == null) ? null : intent.getAction();
		// onStartCommand runs on the main thread, so the liveness check above and this assignment
		// cannot interleave between two starts.
		DefaultManager.thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// An exception ends only this step and is logged; the next start can run again.
				try {
					step(context, action);
				} catch (Exception e) {
					Log.i("BN Message", "Controller: Exception in step " + action + ": " + e.getMessage());
				}
			}
		});
		DefaultManager.thread.start();
		return START_NOT_STICKY;
	}

	private void step(Context context, String action) {
		MyLog.d("BN Message", "Controller: Step " + action);
		if (action == null) {
			// Expiry is the end of the last served day. E.g. a run at 08:00 with Expiry at
			// yesterday 23:59:59.999 sets newday, resets, and moves Expiry to tonight
			// 23:59:59.999; a 15:00 run then leaves newday as it finds it.
			DefaultManager.currentTime = System.currentTimeMillis();
			if (DefaultManager.currentTime > DefaultManager.Expiry)
				DefaultManager.newday = true;
			if (DefaultManager.newday) {
				DefaultManager.resetVAST(context);
				DefaultManager.resetRSS(context);
				// The day being served ends at 23:59:59.999 local time.
				Calendar dayEnd = Calendar.getInstance();
				dayEnd.set(Calendar.HOUR_OF_DAY, 23);
				dayEnd.set(Calendar.MINUTE, 59);
				dayEnd.set(Calendar.SECOND, 59);
				dayEnd.set(Calendar.MILLISECOND, 999);
				DefaultManager.Expiry = dayEnd.getTimeInMillis();
			}
			// Both hours are inclusive. With StartTime 8 and EndTime 22, runs from 08:00 to 22:59
			// do the work and one at 23:10 does only the daily check; a range like 22 to 6 never
			// matches.
			int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
			if (hour >= DefaultManager.StartTime && hour <= DefaultManager.EndTime) {
				cycleRequestor(context);
				appMonitor(context);
				fireUrl(context);
			}
		} else if (action.equals("CycleRequestor")) {
			// Actions started by Receiver run one step with no day or hour checks, and an unknown
			// action does nothing.
			cycleRequestor(context);
		} else if (action.equals("RssFeeder")) {
			rssFeeder(context);
		} else if (action.equals("AppMonitor")) {
			appMonitor(context);
		} else if (action.equals("FireUrl")) {
			fireUrl(context);
		}
	}

	private void cycleRequestor(Context context) {
		// When offline it returns before the running flag is set.
		if (!NetworkUtil.isConnected(context)) {
			MyLog.d("BN Message", "Controller: No connection");
			return;
		}
		// The finally block clears the flag even when a download or the request throws.
		DefaultManager.isCycleRequestorRunning = true;
		try {
			// The font is downloaded until one attempt succeeds, and the result is kept under
			// fontFileStatus in the reset preferences.
			if (!DefaultManager.fontFileStatus) {
				DefaultManager.fontFileStatus = Downloader.downloadFontFile(context, DefaultManager.fontUrl);
				Editor edit = context.getSharedPreferences(DefaultManager.BNReset, Context.MODE_PRIVATE).edit();
				edit.putBoolean("fontFileStatus", DefaultManager.fontFileStatus);
				edit.commit();
			}
			SqlHelper DAO = SqlHelper.getInstance(context);
			// A request is made only while both the day's request counter and the database's
			// played total are below VASTEntries. E.g. with VASTEntries 5 and the counter at 5, no
			// request is made and the RSS feed is fetched, but only if none is stored.
			if (DefaultManager.VASTEntryCounter < DefaultManager.VASTEntries
					&& DAO.totalPlayed() < DefaultManager.VASTEntries) {
				// A failed request sets excptn; it is cleared before each new one.
				DefaultManager.excptn = false;
				Requester.requester(context);
			} else if (!DAO.rssHasFeed()) {
				rssFeeder(context);
			}
		} finally {
			DefaultManager.isCycleRequestorRunning = false;
		}
	}

	private void rssFeeder(Context context) {
		// Marks the RSS fetch as running for its duration.
		DefaultManager.isRSSRequestorRunning = true;
		RSSHandler.Feeder(context);
		DefaultManager.isRSSRequestorRunning = false;
	}

	private void appMonitor(final Context context) {
		// Nothing is shown while monitoring is paused or while isActivityOn is set.
		if (DefaultManager.pauseMonitor || DefaultManager.isActivityOn) {
			return;
		}
		SharedPreferences reseter = context.getSharedPreferences(DefaultManager.BNReset, Context.MODE_PRIVATE);
		// savedCurrentTime is read from preferences on every run, and a missing key gives 0, which
		// always passes. E.g. with adGapDuration 600000 ms, a run 5 minutes after the saved time
		// returns and one 11 minutes after goes on.
		DefaultManager.savedCurrentTime = reseter.getLong("savedCurrentTime", 0);
		if (DefaultManager.adGapFlag
				&& System.currentTimeMillis() - DefaultManager.savedCurrentTime < DefaultManager.adGapDuration) {
			MyLog.d("BN Message", "Controller: Ad gap not passed");
			return;
		}
		DefaultManager.monitorRunning = true;
		try {
			SqlHelper DAO = SqlHelper.getInstance(context);
			// Something is shown only when the database is ready and has ads left. The queue is
			// refilled from the database only when it is empty, and Count rises by one for each
			// showing.
			if (DAO.isReady() && DAO.adsRemaining()) {
				if (DefaultManager.Ad_q.isEmpty())
					DAO.dbToQueue();
				Editor edit = reseter.edit();
				edit.putInt("Count", reseter.getInt("Count", 0) + 1);
				edit.commit();
				// The bubble is posted to the main thread; the activity is started from the
				// application context, which needs FLAG_ACTIVITY_NEW_TASK.
				if (DefaultManager.chatbubble) {
					// The bubble's timer needs a Looper, so it is created on the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							DefaultManager.createBubble(context);
						}
					});
				} else {
					Intent start_bn = new Intent(context, BreakingNews_Activity.class);
					start_bn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(start_bn);
				}
			}
		} finally {
			DefaultManager.monitorRunning = false;
		}
	}

	private void fireUrl(Context context) {
		SqlHelper DAO = SqlHelper.getInstance(context);
		// Each stored event URL is requested with the SDK user agent. Only a 200 response leads to
		// isTracked; other statuses and exceptions leave that URL as it was and the loop moves on.
		for (String url : DAO.fetchOccurredEvents()) {
			try {
				HttpGet fget = new HttpGet(url);
				fget.setHeader("User-Agent", DefaultManager.getZedoUserAgent());
				HttpResponse fResponse = new DefaultHttpClient().execute(fget);
				if (fResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					DAO.isTracked(url);
				}
			} catch (Exception e) {
				Log.i("BN Message", "Controller: Exception while firing " + url + ": " + e.getMessage());
			}
		}
	}
}
