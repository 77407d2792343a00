/*
 * Tests the SDK's settings, daily reset, font download and value checks, and supplies the static
 * helpers that AdCycleTest and ShowTest import. fresh() puts DefaultManager's statics, the
 * SqlHelper singleton and the bubble flag back to known values, since static state survives
 * between tests in one JVM; every test class calls it in setUp. run() starts Controller as the
 * alarm or a broadcast would and waits for the worker in DefaultManager.thread, so assertions
 * after it see the step's effects. prefs(), count(), occurred() and alarms() read what the SDK
 * leaves in the "reset" preferences, the database and the AlarmManager shadow.
 */
package com.garlalin.breakingnews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.location.Location;
import android.widget.TextView;

import com.bravalor.androidapp.Host;
import com.bravalor.androidapp.MainActivity;
import com.garlalin.breakingnews.activity.BreakingNews_Activity;
import com.garlalin.breakingnews.database.SqlHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The SDK settings, the daily reset, the font and the settings rules; holds the SDK tests' shared helpers. */
@RunWith(RobolectricTestRunner.class)
public class BreakingNewsTest {
	/**
	 * Tag set by fresh() and passed to init; tagVars() shows setTagVars building FFcat=3311,2,90
	 * from its n, c and d values.
	 */
	static final String TAG = "http://xp1.garlalin.com/jsc/xp2/fns.vast?n=3311&c=2&d=90&s=1&v=vast2";
	/**
	 * Feed URL for init, and the source passed to FeedIn.
	 */
	static final String FEED = "http://filmpulse.example/rssfeed/topstory.rss";
	Context ctx;

	/** A clean SDK state: the statics the steps read, a new database, no bubble on screen. */
	static Context fresh() throws Exception {
		// Waits up to 10 s for a step left running by the previous test, so it cannot write into
		// the state being reset below.
		if (DefaultManager.thread != null)
			DefaultManager.thread.join(10000);
		Context ctx = RuntimeEnvironment.getApplication();
		// Steps read the context from this static; ShowTest.gates nulls it to act out a restart.
		DefaultManager.applicationContext = ctx;
		DefaultManager.thread = null;
		DefaultManager.br = null;
		DefaultManager.Tag = TAG;
		DefaultManager.FeedUrl = FEED;
		DefaultManager.LogoPath = "";
		DefaultManager.TVs = new Hashtable<String, String>();
		DefaultManager.ckvar2 = "FFcat=";
		DefaultManager.OptedOut = DefaultManager.OptoutVisible = DefaultManager.pauseMonitor = DefaultManager.isActivityOn = false;
		DefaultManager.newday = DefaultManager.excptn = DefaultManager.ParserJob = DefaultManager.keeprunning = false;
		DefaultManager.chatbubble = DefaultManager.runWOArticle = DefaultManager.kickRunning = DefaultManager.adGapFlag = false;
		// The font tests set this false to make a cycle fetch the font.
		DefaultManager.fontFileStatus = true;
		// The download tests set 0 for a network type that is not known.
		DefaultManager.ConnectionType = 1;
		// Far in the future so no run counts as a new day; dailyResetAndLocation sets 0 to force
		// the reset.
		DefaultManager.Expiry = Long.MAX_VALUE;
		// 0 to 23 lets every hour through; ShowTest.gates uses 1 to 0 for a window that holds
		// none.
		DefaultManager.StartTime = 0;
		DefaultManager.EndTime = 23;
		// refusedValues relies on this 3: setVastCap(6) is refused and leaves it, setVastCap(5)
		// replaces it.
		DefaultManager.VASTEntries = 3;
		DefaultManager.VASTEntryCounter = DefaultManager.requesterProcess = DefaultManager.parserProcess = 0;
		DefaultManager.AdId = DefaultManager.AdCap = 0;
		DefaultManager.capStr1 = DefaultManager.capStr2 = DefaultManager.MediaFile = "";
		DefaultManager.Ad_q.clear();
		DefaultManager.Cache_q.clear();
		// Swaps the singleton out and closes the old helper, so the next getInstance builds a new
		// one.
		SqlHelper old = (SqlHelper) set(SqlHelper.class, "instance", null);
		if (old != null)
			old.close();
		set(DefaultManager.class, "chatBubbleState", false);
		return ctx;
	}

	/**
	 * Replaces a static field, private ones too, and returns its previous value; the null receiver
	 * only works because the field is static.
	 */
	static Object set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		Object old = f.get(null);
		f.set(null, value);
		return old;
	}

	/** Starts Controller as the alarm (null) or Receiver (an action) does and waits for its step. */
	static void run(String action) throws Exception {
		// create() then startCommand(0, 1) as the system would; a null action matches the alarm's
		// intent, which configure() shows carries no action.
		Robolectric.buildService(Controller.class, new Intent(RuntimeEnvironment.getApplication(), Controller.class).setAction(action)).create().startCommand(0, 1);
		// Done when no worker was started (thread still null from fresh()) or the started one has
		// ended.
		Host.until(() -> DefaultManager.thread == null || !DefaultManager.thread.isAlive());
	}

	static SharedPreferences prefs() {
		// Mode 0 is private; the SDK keeps its settings and the day's Count here.
		return DefaultManager.applicationContext.getSharedPreferences("reset", 0);
	}

	static int count(String sql, String... args) {
		// The cursor is closed before returning so repeated counts leave no cursor open.
		Cursor c = SqlHelper.getInstance(DefaultManager.applicationContext).getReadableDatabase().rawQuery(sql, args);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Tracker events waiting to be fired: last part of the URL to its count. */
	static Map<String, Integer> occurred() {
		Map<String, Integer> m = new TreeMap<String, Integer>();
		Cursor c = SqlHelper.getInstance(DefaultManager.applicationContext).getReadableDatabase()
				.rawQuery("SELECT EventUrl, hasOccurred FROM EventTracker WHERE hasOccurred > 0", null);
		while (c.moveToNext())
			m.put(c.getString(0).replaceAll(".*/", ""), c.getInt(1));
		c.close();
		return m;
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) DefaultManager.applicationContext.getSystemService(Context.ALARM_SERVICE));
	}

	@Before
	public void setUp() throws Exception {
		ctx = fresh();
	}

	/** MainActivity's MyBNService persists the settings, schedules Controller every 60 s; internalInit restores. */
	@Test
	public void configure() throws Exception {
		Host.server();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Runs the services MainActivity started, which is where the settings are written and the
		// alarm is set.
		Host.runStartedServices();
		SharedPreferences p = prefs();
		// Only the start is compared; the stored tag may carry more after d=90.
		assertTrue(p.getString("Tag", "").startsWith("http://xp1.garlalin.com/jsc/xp2/fns.vast?n=3311&c=2&d=90"));
		assertEquals(FEED, p.getString("FeedUrl", null));
		assertEquals("By FilmPulse", p.getString("PubText", null));
		assertEquals(0, p.getInt("Count", -1));
		assertTrue(p.getBoolean("chatBubble", false));
		assertEquals(120000, p.getLong("bubbleDuration", 0));
		assertEquals(0, p.getInt("startTime", -1));
		assertEquals(23, p.getInt("endTime", -1));
		assertTrue(p.getBoolean("adGapFlag", false));
		assertEquals("#000000", p.getString("bubbleColor", null));
		List<ShadowAlarmManager.ScheduledAlarm> all = alarms().getScheduledAlarms();
		assertEquals(1, all.size());
		// One repeating RTC alarm every 60000 ms that starts Controller with no action.
		assertEquals(60000, all.get(0).interval);
		assertEquals(AlarmManager.RTC, all.get(0).type);
		Intent fired = shadowOf(all.get(0).operation).getSavedIntent();
		assertEquals(Controller.class.getName(), fired.getComponent().getClassName());
		assertNull(fired.getAction());

		// Overwrites the in-memory values so only a reload from prefs can bring back the asserted
		// ones.
		DefaultManager.Tag = DefaultManager.bubbleColor = "";
		DefaultManager.StartTime = 14;
		DefaultManager.chatbubble = DefaultManager.adGapFlag = false;
		BreakingNews.internalInit(ctx);
		assertEquals(p.getString("Tag", null), DefaultManager.Tag);
		assertEquals(0, DefaultManager.StartTime);
		assertTrue(DefaultManager.chatbubble && DefaultManager.adGapFlag);
		assertEquals("#000000", DefaultManager.bubbleColor);
	}

	/** the alarm on a new day clears the day's state, keeps the location, and Requester sends it in ct. */
	@Test
	public void dailyResetAndLocation() throws Exception {
		List<String> asked = new ArrayList<String>();
		HttpServer ads = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Records each request's query and Cookie header and answers with a VAST document that
		// holds no ad.
		ads.createContext("/", x -> {
			asked.add(x.getRequestURI().getQuery() + " " + x.getRequestHeaders().getFirst("Cookie"));
			byte[] b = "<VAST version=\"2.0\"/>".getBytes();
			x.sendResponseHeaders(200, b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		ads.start();
		try {
			Location here = new Location("gps");
			here.setLatitude(12.5);
			here.setLongitude(77.25);
			DefaultManager.setCurrentLocatoin(ctx, here);
			// Points the tag at this server's port; setTagVars turns n=1, c=2, d=3 into the FFcat
			// checked after the second run.
			DefaultManager.Tag = "http://xp1.garlalin.com:" + ads.getAddress().getPort() + "/jsc/x.vast?n=1&c=2&d=3";
			DefaultManager.setTagVars();
			DefaultManager.FeedUrl = "";
			// State the new-day reset must clear: a news row, a queued ad, the entry counter at
			// the cap of 3, and a day Count of 5.
			SqlHelper.getInstance(ctx).FeedIn(FEED, "h", "l", "d");
			DefaultManager.Ad_q.offer(9);
			DefaultManager.VASTEntryCounter = 3;
			prefs().edit().putInt("Count", 5).commit();
			// An expiry in the past makes this run a new day.
			DefaultManager.Expiry = 0;
			run(null);
			assertEquals(0, prefs().getInt("Count", -1));
			assertTrue(prefs().getBoolean("EtDB", false));
			assertEquals(0, SqlHelper.getInstance(ctx).getRSSCount());
			assertTrue(DefaultManager.Ad_q.isEmpty());
			assertFalse(DefaultManager.newday);
			assertTrue(DefaultManager.Expiry > System.currentTimeMillis());
			assertEquals("12.5", DefaultManager.getLatitude(ctx));
			assertEquals("77.25", DefaultManager.getLongitude(ctx));
			assertEquals(1, asked.size());
			// The location goes into the query; no Cookie header was sent, and getFirst's null
			// turns into the text "null" in the concatenation.
			assertTrue(asked.get(0), asked.get(0).contains("lat:12.5^long:77.25^") && asked.get(0).endsWith(" null"));
			run("CycleRequestor");
			// A later cycle on the same day sends FFcat and FFad on the second request.
			assertTrue(asked.get(1), asked.get(1).contains("FFcat=1,2,3;FFad=0;"));
		} finally {
			ads.stop(0);
		}
	}

	/** the cycle fetches the font once and the breaking-news description uses it. */
	@Test
	public void font() throws Exception {
		stubs.StubServer s = Host.server();
		int fonts = s.hits("/font/");
		DefaultManager.fontFileStatus = false;
		// Two cycles but one font request: once fontFileStatus is stored as true the second cycle
		// skips the download.
		run("CycleRequestor");
		run("CycleRequestor");
		assertEquals(fonts + 1, s.hits("/font/"));
		assertTrue(prefs().getBoolean("fontFileStatus", false));
		String path = ctx.getFilesDir() + "/ProximaNova-Light.otf";
		assertEquals(new File("stubs/ProximaNova-Light.otf").length(), new File(path).length());
		BreakingNews_Activity a = Robolectric.buildActivity(BreakingNews_Activity.class).setup().get();
		// View 66 is drawn with a typeface made from the downloaded file.
		assertEquals(Typeface.createFromFile(path), ((TextView) a.findViewById(66)).getTypeface());
	}

	/** The font comes whole with the network type unknown; a download cut short leaves no file and reports failure. */
	@Test
	public void fontUnknownNetworkAndCut() throws Exception {
		Host.server();
		File font = new File(ctx.getFilesDir(), "ProximaNova-Light.otf");
		DefaultManager.fontFileStatus = false;
		// The download must still save the whole file with the network type 0.
		DefaultManager.ConnectionType = 0;
		assertTrue(Downloader.downloadFontFile(ctx, DefaultManager.fontUrl));
		assertEquals(new File("stubs/ProximaNova-Light.otf").length(), font.length());
		font.delete();
		HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Length 0 to sendResponseHeaders means a chunked body; 100 bytes are sent and then the
		// exchange is broken off.
		cut.createContext("/", x -> {
			x.sendResponseHeaders(200, 0);
			x.getResponseBody().write(new byte[100]);
			x.getResponseBody().flush();
			throw new java.io.IOException("cut");
		});
		cut.start();
		try {
			assertFalse(Downloader.downloadFontFile(ctx, "http://127.0.0.1:" + cut.getAddress().getPort() + "/f.otf"));
			// A cut download leaves no partial file behind.
			assertFalse(font.exists());
		} finally {
			cut.stop(0);
		}
	}

	/** setBubble outside 2-30 minutes falls back to 2 and a null logo to LogoPath; a duration in range and the bubble off are stored. */
	@Test
	public void bubbleOutOfRange() {
		DefaultManager.LogoPath = "logo";
		// 45 minutes is outside 2 to 30, so the duration falls back to 2 minutes, 120000 ms; the
		// null logo falls back to LogoPath.
		BreakingNews.setBubble(true, 45, null);
		assertEquals(120000, DefaultManager.bubbleDuration);
		assertEquals(120000, prefs().getLong("bubbleDuration", 0));
		assertEquals("logo", prefs().getString("bubbleLogoPath", null));
		BreakingNews.setBubble(false, 30, "b");
		// 30 minutes is in range and is stored as 30 × 60000 = 1800000 ms.
		assertEquals(1800000, prefs().getLong("bubbleDuration", 0));
		assertFalse(prefs().getBoolean("chatBubble", true));
	}

	/** setTimeRange and setVastCap refuse bad values and keep the old ones. */
	@Test
	public void refusedValues() {
		// Pairs with start after end, an end of 24 and a negative start; each must throw.
		for (int[] r : new int[][] { { 5, 3 }, { 0, 24 }, { -1, 3 } }) {
			try {
				BreakingNews.setTimeRange(r[0], r[1]);
				fail(r[0] + ".." + r[1]);
			} catch (IllegalArgumentException expected) {
			}
		}
		assertEquals(0, DefaultManager.StartTime);
		assertEquals(23, DefaultManager.EndTime);
		// -1 is the default, so the refused calls wrote nothing.
		assertEquals(-1, prefs().getInt("startTime", -1));
		try {
			BreakingNews.setVastCap(6);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		assertEquals(3, DefaultManager.VASTEntries);
		BreakingNews.setVastCap(5);
		assertEquals(5, DefaultManager.VASTEntries);
	}

	/** Past the day's cap init neither persists nor schedules, unless runWOVideo(true). */
	@Test
	public void initPastCap() {
		// A Count of 4 is past the cap of 3 set by fresh().
		prefs().edit().putInt("Count", 4).commit();
		BreakingNews.init(TAG, "", FEED, "P", ctx);
		assertNull(prefs().getString("Tag", null));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
		BreakingNews.runWOVideo(true);
		BreakingNews.init(TAG, "", FEED, "P", ctx);
		assertEquals(TAG, prefs().getString("Tag", null));
		assertEquals(1, alarms().getScheduledAlarms().size());
		// The later init left the day's Count as it was.
		assertEquals(4, prefs().getInt("Count", 0));
	}

	/** setTagVars fills the cookie's FFcat from the tag; a tag without '?' changes nothing. */
	@Test
	public void tagVars() {
		// n=3311, c=2 and d=90 from TAG become FFcat=3311,2,90 in that order.
		DefaultManager.setTagVars();
		assertEquals("FFcat=3311,2,90", DefaultManager.ckvar2);
		// With an empty table and a tag without '?', the cookie value from the call above stays
		// and the table stays empty.
		DefaultManager.TVs = new Hashtable<String, String>();
		DefaultManager.Tag = "http://xp1.garlalin.com/jsc/xp2/fns.vast";
		DefaultManager.setTagVars();
		assertEquals("FFcat=3311,2,90", DefaultManager.ckvar2);
		assertTrue(DefaultManager.TVs.isEmpty());
	}
}
