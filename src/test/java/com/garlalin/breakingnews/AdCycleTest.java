package com.garlalin.breakingnews;

import static com.garlalin.breakingnews.BreakingNewsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.bravalor.androidapp.Host;
import com.garlalin.breakingnews.database.SqlHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** The ad cycle (VAST tag, feed, trackers, broadcasts) and the rules of the parser, the feed reader and SqlHelper. */
@RunWith(RobolectricTestRunner.class)
public class AdCycleTest {
	Context ctx;
	stubs.StubServer s;
	SqlHelper dao;

	@Before
	public void setUp() throws Exception {
		ctx = fresh();
		s = Host.server();
		dao = SqlHelper.getInstance(ctx);
	}

	/** the alarm's Controller requests the VAST tag, stores the ad and its trackers, fetches the media and the feed. */
	@Test
	public void adCycle() throws Exception {
		int vast = s.hits("/jsc/"), media = s.hits("/media/"), feed = s.hits("/rssfeed/");
		BreakingNews.init(TAG, "", FEED, "By FilmPulse", ctx);
		ShadowAlarmManager am = alarms();
		am.fireAlarm(am.peekNextScheduledAlarm());
		Host.runStartedServices();
		Host.until(() -> !DefaultManager.thread.isAlive());
		assertEquals(vast + 1, s.hits("/jsc/"));
		assertEquals(media + 1, s.hits("/media/"));
		assertEquals(feed + 1, s.hits("/rssfeed/"));
		assertEquals("http://filmpulse.example/news/101", dao.getClickURL(7101));
		assertEquals(new File("stubs/media.mp4").length(), new File(dao.getMediaPath(7101)).length());
		assertEquals(20, count("SELECT * FROM EventTracker WHERE _AdId = ? AND TrackCount = ?", "7101", "3"));
		assertEquals(5, dao.getRSSCount());
	}

	/** the RssFeeder step fills the RSS table from the publisher's feed. */
	@Test
	public void newsFeed() throws Exception {
		run("RssFeeder");
		assertEquals(5, dao.getRSSCount());
		assertFalse(dao.fetchHeadline().isEmpty());
	}

	/** the FireUrl step calls each occurred event's URL once per showing and marks it tracked, also when the same VAST document comes again. */
	@Test
	public void tracking() throws Exception {
		for (int showing = 0; showing < 2; showing++) {
			Requester.requester(ctx);
			dao.hasOccurred(7101, DefaultManager.StartId);
			dao.hasOccurred(7101, DefaultManager.CompleteId);
			int track = s.hits("/track/");
			run("FireUrl");
			assertEquals(track + 2, s.hits("/track/"));
			assertTrue(dao.fetchOccurredEvents().isEmpty());
		}
	}

	/** each broadcast starts its Controller step; screen off and on pause and resume the monitor. */
	@Test
	public void receiver() throws Exception {
		String[][] steps = { { "controller", "CycleRequestor" }, { "rssfeeder", "RssFeeder" }, { "monitor", "AppMonitor" },
				{ "fireOccurred", "FireUrl" } };
		for (String[] step : steps) {
			ctx.sendBroadcast(new Intent(step[0]));
			shadowOf(Looper.getMainLooper()).idle();
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			assertEquals(Controller.class.getName(), started.getComponent().getClassName());
			assertEquals(step[1], started.getAction());
		}
		run("FireUrl");
		assertNotNull(DefaultManager.br);
		ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(DefaultManager.pauseMonitor);
		ctx.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(DefaultManager.pauseMonitor);
	}

	/** VastParser: no ad only counts the request; a known ad is queued again without a second row or download. */
	@Test
	public void vastParser() throws Exception {
		DefaultManager.Response = "<VAST version=\"2.0\"/>";
		VastParser.ParseResponse(ctx);
		assertEquals(1, DefaultManager.VASTEntryCounter);
		assertEquals(0, count("SELECT * FROM AdServing"));
		assertTrue(DefaultManager.Ad_q.isEmpty());
		Requester.requester(ctx);
		assertEquals(4, DefaultManager.VASTEntryCounter);
		int media = s.hits("/media/");
		Requester.requester(ctx);
		assertEquals(media, s.hits("/media/"));
		assertEquals(1, count("SELECT * FROM AdServing"));
		assertEquals(6, DefaultManager.Ad_q.size());
		assertEquals(7, DefaultManager.VASTEntryCounter);
	}

	/** WrapperSupport follows a wrapper's VASTAdTagURI and stores the inline ad under the wrapper's id. */
	@Test
	public void wrapper() throws Exception {
		int vast = s.hits("/jsc/");
		DefaultManager.Response = "<VAST version=\"2.0\">\n<Ad id=\"7200\">\n<Wrapper>\n"
				+ "<VASTAdTagURI>http://xp1.garlalin.com/jsc/xp2/fns.vast</VASTAdTagURI>\n"
				+ "<Impression>http://c7.newsads.example/track/wrapped</Impression>\n"
				+ "<Extensions><Extension><fcv>2</fcv></Extension></Extensions>\n</Wrapper>\n</Ad>\n</VAST>";
		VastParser.ParseResponse(ctx);
		assertEquals(vast + 1, s.hits("/jsc/"));
		assertEquals("http://filmpulse.example/news/101", dao.getClickURL(7200));
		assertTrue(dao.getMediaPath(7200).endsWith("/breaking.mp4"));
		assertEquals(21, count("SELECT * FROM EventTracker WHERE _AdId = ? AND TrackCount = ?", "7200", "2"));
		assertEquals(List.of(7200, 7200), new ArrayList<Integer>(DefaultManager.Ad_q));
	}

	/** A media download that fails is tried once more, not without end; an unknown network type still saves the whole file. */
	@Test
	public void mediaDownload() throws Exception {
		int gone = s.hits("/gone/");
		DefaultManager.AdId = 1;
		DefaultManager.MediaFile = "http://c7.newsads.example/gone/one.mp4";
		Downloader.getMF(ctx);
		assertEquals(gone + 2, s.hits("/gone/"));
		DefaultManager.ConnectionType = 0;
		DefaultManager.AdId = 2;
		DefaultManager.MediaFile = "http://c7.newsads.example/media/two.mp4";
		dao.parserToDB(2, DefaultManager.MediaFile, "c", 2);
		Downloader.getMF(ctx);
		assertEquals(new File("stubs/media.mp4").length(), new File(dao.getMediaPath(2)).length());
	}

	/** RSSHandler stores nothing from a non-200 answer. */
	@Test
	public void feedNot200() {
		DefaultManager.FeedUrl = "http://filmpulse.example/rssfeed/none.rss";
		DefaultManager.FeedEntry = true;
		RSSHandler.Feeder(ctx);
		assertEquals(0, dao.getRSSCount());
		assertTrue(DefaultManager.FeedEntry);
	}

	/** SqlHelper counts only today's downloaded ads, queues their remaining plays, reads and deletes the oldest headline. */
	@Test
	public void sqlHelper() throws Exception {
		dao.parserToDB(1, "p1", "c1", 2);
		assertFalse(dao.adsRemaining());
		dao.downloaderToDB("/f1", 1);
		dao.parserToDB(2, "p2", "c2", 3);
		dao.downloaderToDB("/f2", 2);
		dao.getWritableDatabase().execSQL("UPDATE AdServing SET Dtm = Dtm - ? WHERE _AdId = ?", new Object[] { 86400000, 2 });
		assertTrue(dao.adsRemaining());
		dao.dbToQueue();
		assertEquals(List.of(1, 1), new ArrayList<Integer>(DefaultManager.Ad_q));
		dao.played(1);
		dao.played(1);
		assertEquals(2, dao.totalPlayed());
		assertFalse(dao.adsRemaining());
		assertTrue(DefaultManager.Ad_q.isEmpty());

		dao.FeedIn(FEED, "old", "l1", "<p>old news</p>");
		Thread.sleep(5);
		dao.FeedIn(FEED, "new", "l2", "new news");
		assertEquals("old", dao.fetchHeadline());
		assertEquals("<p>old news</p>", dao.fetchNewsDescription());
		assertEquals(1, dao.getRSSCount());
		assertEquals("new", dao.fetchHeadline());
	}
}
