/*
 * Exercises the breaking-news screen, the bubble, Controller's gates and the screen's trackers
 * through Robolectric. Each test starts from fresh(), the local server and one Requester.requester
 * run, which stores the ad and news rows the screen reads. The screen is built with
 * ActivityController, and its media player callbacks are driven by hand through the VideoView
 * shadow, since none arrive on their own. Effects are read back as started activities, window
 * manager views, preferences and the tracker counts from occurred().
 */
package com.garlalin.breakingnews;

import static com.garlalin.breakingnews.BreakingNewsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravalor.androidapp.Host;
import com.bravalor.androidapp.R;
import com.garlalin.breakingnews.activity.BreakingNews_Activity;
import com.garlalin.breakingnews.database.SqlHelper;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The breaking-news screen and bubble, Controller's gates and the breaking-news screen's trackers. */
@RunWith(RobolectricTestRunner.class)
public class ShowTest {
	Context ctx;
	SqlHelper dao;

	@Before
	public void setUp() throws Exception {
		ctx = fresh();
		Host.server();
		dao = SqlHelper.getInstance(ctx);
		// One request cycle before every test, so an ad and five news rows are ready; the screen
		// with an article leaves 4, the one without leaves 5.
		Requester.requester(ctx);
	}

	static Intent shown() {
		// Each call takes the next started activity off the queue and returns null when there is
		// none.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Depth-first over the view tree; the cast holds only because type is TextView or a subclass
	 * such as Button.
	 */
	static View find(View v, Class<?> type, String text) {
		if (type.isInstance(v) && ((TextView) v).getText().toString().contains(text))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = find(((ViewGroup) v).getChildAt(i), type, text);
			if (found != null)
				return found;
		}
		return null;
	}

	static void tap(View v) {
		// A DOWN then an UP at 0,0 makes a click.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	/** with an ad and news ready AppMonitor starts the screen, or shows the bubble whose tap opens it. */
	@Test
	public void showBreakingNews() throws Exception {
		// With nothing in the way AppMonitor starts the screen itself and counts it as the day's
		// first showing.
		run("AppMonitor");
		assertEquals(BreakingNews_Activity.class.getName(), shown().getComponent().getClassName());
		assertEquals(1, prefs().getInt("Count", 0));
		BreakingNews.setBubble(true, 2, "android.resource://" + ctx.getPackageName() + "/" + R.drawable.shadaksh);
		run("AppMonitor");
		ShadowWindowManagerImpl wm = Shadow.extract(ctx.getSystemService(Context.WINDOW_SERVICE));
		// With the bubble on, the second showing goes to the window manager as a view, not an
		// activity.
		Host.until(() -> !wm.getViews().isEmpty());
		assertNull(shown());
		View bubble = wm.getViews().get(0);
		assertTrue(bubble instanceof CustomImageView);
		// Tapping removes the bubble and only then opens the screen.
		tap(bubble);
		assertTrue(wm.getViews().isEmpty());
		assertEquals(BreakingNews_Activity.class.getName(), shown().getComponent().getClassName());
		DefaultManager.createBubble(ctx);
		assertEquals(1, wm.getViews().size());
		// The bubble set to 2 minutes is gone after 2 minutes of main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertTrue(wm.getViews().isEmpty());
	}

	/** oldest headline and its article, close mark after 5 s, a tap clicks through, events recorded. */
	@Test
	public void screenWithArticle() throws Exception {
		String head = dao.fetchHeadline();
		ActivityController<BreakingNews_Activity> c = Robolectric.buildActivity(BreakingNews_Activity.class).setup();
		BreakingNews_Activity a = c.get();
		assertEquals(head, ((TextView) a.findViewById(44)).getText().toString());
		// Five news rows were stored; showing the article took one away.
		assertEquals(4, dao.getRSSCount());
		assertTrue(((TextView) a.findViewById(66)).getText().length() > 0);
		View close = find(a.getWindow().getDecorView(), TextView.class, "\u2716");
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		// At 4.9 s the close mark is still hidden and 0.1 s later, at 5 s, it shows.
		main.idleFor(Duration.ofMillis(4900));
		assertEquals(View.INVISIBLE, close.getVisibility());
		main.idleFor(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, close.getVisibility());
		// A DOWN on view 22 opens the click URL and closes the screen.
		a.findViewById(22).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals("http://filmpulse.example/news/101", shadowOf(a).getNextStartedActivity().getDataString());
		assertTrue(a.isFinishing());
		// The events are checked after destroy, once the full lifecycle has run.
		c.pause().stop().destroy();
		assertTrue(occurred().keySet().containsAll(List.of("impression", "start", "click")));
		assertEquals(1, dao.totalPlayed());
	}

	/** Without an article: headline over the video, news kept; the opt-out button stores OptedOut. */
	@Test
	public void screenWithoutArticleOptOut() throws Exception {
		DefaultManager.runWOArticle = DefaultManager.OptoutVisible = true;
		String head = dao.fetchHeadline();
		BreakingNews_Activity a = Robolectric.buildActivity(BreakingNews_Activity.class).setup().get();
		assertEquals(head, ((TextView) a.findViewById(1)).getText().toString());
		// The layout without an article keeps all five news rows.
		assertEquals(5, dao.getRSSCount());
		find(a.getWindow().getDecorView(), Button.class, DefaultManager.OptOutText).performClick();
		// Confirms the opt-out dialog; the looper run lets the choice be stored and the screen
		// close.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(prefs().getBoolean("OptedOut", false));
		assertTrue(a.isFinishing());
	}

	/** Controller shows nothing opted out (restored after a restart), outside the time window or inside the ad gap. */
	@Test
	public void gates() throws Exception {
		BreakingNews.BNOptout(true);
		// The stored opt-out stays; clearing the memory flag and the context acts out a restart.
		DefaultManager.OptedOut = false;
		DefaultManager.applicationContext = null;
		run(null);
		assertTrue(DefaultManager.OptedOut);
		// An opted-out run starts no worker thread, yet restores OptedOut from the stored setting.
		assertNull(DefaultManager.thread);
		BreakingNews.BNOptout(false);
		// A window that holds no hour.
		DefaultManager.StartTime = 1;
		DefaultManager.EndTime = 0;
		run(null);
		assertNull(shown());
		DefaultManager.StartTime = 0;
		DefaultManager.EndTime = 23;
		// A 60-minute gap measured from a saved time of now, so this run falls inside it and shows
		// nothing.
		BreakingNews.setAdGap(60);
		prefs().edit().putLong("savedCurrentTime", System.currentTimeMillis()).commit();
		run(null);
		assertNull(shown());
		assertEquals(0, prefs().getInt("Count", 0));
		// 3601000 ms is one hour and one second ago, just past the gap, so the screen is shown.
		prefs().edit().putLong("savedCurrentTime", System.currentTimeMillis() - 3601000).commit();
		run(null);
		assertNotNull(shown());
	}

	/** With kickRunning no video is made; both layouts are still shown and the lifecycle runs. */
	@Test
	public void screenWithoutVideo() {
		DefaultManager.kickRunning = true;
		for (boolean wo : new boolean[] { false, true }) {
			DefaultManager.runWOArticle = wo;
			ActivityController<BreakingNews_Activity> c = Robolectric.buildActivity(BreakingNews_Activity.class).setup();
			// View 1 belongs to the layout without an article, view 44 to the one with it.
			assertNotNull(c.get().findViewById(wo ? 1 : 44));
			c.pause().resume().pause().stop().destroy();
		}
	}

	/** Closed before the media is prepared: no quartile is reported. */
	@Test
	public void closedUnprepared() {
		Robolectric.buildActivity(BreakingNews_Activity.class).setup().pause().stop().destroy();
		// Closed before preparation, only impression and start are recorded and no quartile.
		assertEquals(Map.of("impression", 1, "start", 1), occurred());
	}

	/** A player error after preparation in the article layout stops the video and ends the screen. */
	@Test
	public void errorAfterPrepared() {
		ActivityController<BreakingNews_Activity> c = Robolectric.buildActivity(BreakingNews_Activity.class).setup();
		MediaPlayer mp = new MediaPlayer();
		ShadowVideoView sv = shadowOf((VideoView) c.get().findViewById(22));
		// The shadow never prepares the media, so the prepared callback is called by hand.
		sv.getOnPreparedListener().onPrepared(mp);
		shadowOf(mp).invokeErrorListener(1, 0);
		assertTrue(c.get().isFinishing());
		assertEquals(ShadowVideoView.STOP, sv.getCurrentVideoState());
	}

	/** A density the switch does not list, such as 420 dpi, still gives the texts a positive size. */
	@Test
	@Config(qualifiers = "420dpi")
	public void unlistedDensity() {
		BreakingNews_Activity a = Robolectric.buildActivity(BreakingNews_Activity.class).setup().get();
		assertTrue(((TextView) a.findViewById(33)).getTextSize() > 0);
	}

	void play(boolean complete) {
		ActivityController<BreakingNews_Activity> c = Robolectric.buildActivity(BreakingNews_Activity.class).setup();
		VideoView v = c.get().findViewById(22);
		ShadowVideoView sv = shadowOf(v);
		// A 40 s video: its quarter, half and three-quarter marks fall at 10, 20 and 30 s.
		sv.setDuration(40000);
		sv.getOnPreparedListener().onPrepared(new MediaPlayer());
		// Completion is sent twice to check that it fires only once.
		for (int i = 0; complete && i < 2; i++)
			sv.getOnCompletionListener().onCompletion(null);
		// 21 s is past the 10 s and 20 s marks but short of 30 s, so onDestroy reports up to the
		// midpoint.
		v.seekTo(21000);
		c.pause().stop().destroy();
	}

	/** onDestroy fires the progress and quartiles reached; onCompletion fires once and takes over from onDestroy. */
	@Test
	public void screenTrackers() {
		play(false);
		assertEquals(Map.of("impression", 1, "start", 1, "progress15", 1, "firstQuartile", 1, "midpoint", 1), occurred());
		// Counts add up over both plays; the second play's completion adds thirdQuartile, complete
		// and progress30 once each.
		play(true);
		assertEquals(Map.of("impression", 2, "start", 2, "progress15", 1, "firstQuartile", 2, "midpoint", 2, "thirdQuartile", 1,
				"complete", 1, "progress30", 1), occurred());
	}
}
