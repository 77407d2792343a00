/*
 * Robolectric tests for the image download and cache helper, the ad banners and the interstitial
 * request, the helper that starts and stops a service, the analytics hits, and the list adapter
 * that inserts ad rows. Before each test, setUp starts the server through Host.server and empties
 * ArrayClass's lists. Tests that depend on background work poll with Host.until, which runs the
 * main looper between checks. The two image tests run in native graphics mode so that the pixel
 * and alpha values they read come from real bitmaps.
 */
package com.bravalor.androidapp;

import static java.util.stream.Collectors.toList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravalor.androidapp.adapters.CustomAdListAdapter;
import com.bravalor.androidapp.adapters.GossipBaseAdapter;
import com.bravalor.androidapp.adapters.SearchResultActivity;
import com.bravalor.androidapp.bn.sdk.MyBNService;
import com.bravalor.androidapp.extra.DownloadImage;
import com.bravalor.androidapp.extra.GoogleAnalyticsApp;
import com.bravalor.androidapp.extra.InterSterialAdClass;
import com.bravalor.androidapp.extra.SaveImages;
import com.bravalor.androidapp.extra.SharedPreferenceClass;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.Tracker;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMInterstitialListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** Image helpers, ads, analytics; CustomAdListAdapter's rows. */
@RunWith(RobolectricTestRunner.class)
public class ImageAdTest {
	/**
	 * The Robolectric application, fetched again before each test.
	 */
	Application app;

	/**
	 * ArrayClass's lists are static and shared between screens, so clearing them stops rows left
	 * by an earlier test from shifting positions in this one.
	 */
	@Before
	public void setUp() {
		Host.server();
		app = RuntimeEnvironment.getApplication();
		ArrayClass.ClearArrayList();
	}

	/**
	 * Only the extras the article screen reads are set; category 0 with pos 0 points at the first
	 * row of the Gossip list.
	 */
	Intent article(String desc) {
		return new Intent(app, NewsWithViewPager.class).putExtra("title", "T").putExtra("desc", desc).putExtra("source", "S")
				.putExtra("newstype", "Gossip").putExtra("category", 0).putExtra("pos", 0);
	}

	/**
	 * The text goes under the key "search", the same key MainActivity's search bar sends.
	 */
	Intent search(String text) {
		return new Intent(app, SearchResultActivity.class).putExtra("search", text);
	}

	/**
	 * Checks the last child, so a banner added after the layout's other views passes; an empty
	 * group gives getChildAt(-1), which is null and so returns false.
	 */
	static boolean endsWithBanner(Activity a, int id) {
		ViewGroup g = (ViewGroup) a.findViewById(id);
		return g.getChildAt(g.getChildCount() - 1) instanceof AdView;
	}

	/**
	 * Throws if the view has no drawable or its drawable is not a BitmapDrawable, which makes a
	 * missing image fail the test at once.
	 */
	static Bitmap shown(ImageView v) {
		return ((BitmapDrawable) v.getDrawable()).getBitmap();
	}

	/** DownloadImage caches a 150x150 copy and shows it square at row 0, circular elsewhere. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void downloadImageCachesAndShows() throws Exception {
		String url = "http://img.cinemanews.example/news/101.png";
		ImageView square = new ImageView(app), round = new ImageView(app);
		// The third argument is the row position: 0 asks for the square form and 3 for the
		// circular one.
		new DownloadImage(square, app, 0).execute(url);
		new DownloadImage(round, app, 3).execute(url);
		Host.until(() -> square.getDrawable() != null && round.getDrawable() != null);
		Bitmap s = shown(square), r = shown(round);
		assertEquals(150, s.getWidth());
		assertEquals(150, r.getHeight());
		// Pixel (0,0) of a 150x150 image lies outside the circle of radius 75, so it is opaque in
		// the square copy and fully transparent in the round one.
		assertEquals(255, Color.alpha(s.getPixel(0, 0)));
		assertEquals(0, Color.alpha(r.getPixel(0, 0)));
		// Both copies come from the same scaled image, so their centre pixels match.
		assertEquals(s.getPixel(75, 75), r.getPixel(75, 75));
		// A new SaveImages reads what the downloads wrote, which shows the copy was kept and not
		// only displayed.
		SaveImages cache = new SaveImages(app);
		assertTrue(cache.HasImage(url));
		assertEquals(s.getPixel(75, 75), cache.GetImage(url).getPixel(75, 75));
		// An unknown key reports no image and returns null rather than throwing.
		assertFalse(cache.HasImage("x"));
		assertNull(cache.GetImage("x"));
	}

	/** an answer that is no image is neither scaled nor cached. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void downloadImageOfNoImage() throws Exception {
		String url = "http://filmpulse.example/rssfeed/topstory.rss";
		// get waits up to 10 seconds for the task's result; a null result means no bitmap was
		// decoded from the feed body.
		assertNull(new DownloadImage(new ImageView(app), app, 3).execute(url).get(10, TimeUnit.SECONDS));
		assertFalse(new SaveImages(app).HasImage(url));
	}

	/** banners in the main, article and search screens; Gossip's InMobi row; the interstitial asked on page 2 only. */
	@Test
	public void adsInTheirPlaces() throws Exception {
		new SharedPreferenceClass(app).setSelectedLanguage("english");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(endsWithBanner(main, R.id.MainLayout));
		ListView list = (ListView) main.findViewById(R.id.newsList);
		assertTrue(list.getAdapter() instanceof CustomAdListAdapter);
		// A one-element array lets the proxy's lambda change the count. Each interstitial request
		// is counted through its onInterstitialFailed callback; every other method returns null
		// and is not counted.
		int[] asked = { 0 };
		main.imInterstitial.setIMInterstitialListener((IMInterstitialListener) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IMInterstitialListener.class }, (p, m, a) -> {
					asked[0] += m.getName().equals("onInterstitialFailed") ? 1 : 0;
					return null;
				}));
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		pager.setCurrentItem(1);
		// Idling runs the page-change work posted to the looper before the count is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(0, asked[0]);
		pager.setCurrentItem(2);
		ShadowLooper.idleMainLooper();
		// Moving to page 2 adds exactly one request, while page 1 added none.
		assertEquals(1, asked[0]);
		assertTrue(endsWithBanner(Robolectric.buildActivity(NewsWithViewPager.class, article("a")).setup().get(), R.id.adLayout));
		assertTrue(endsWithBanner(Robolectric.buildActivity(SearchResultActivity.class, search("star")).setup().get(), R.id.searchLayout));
	}

	/** InterSterialAdClass starts a service only when not running and stops it only when running. */
	@Test
	public void interstitialHelpers() {
		ShadowApplication sa = shadowOf(app);
		// With nothing running, stopping records no stopped service.
		InterSterialAdClass.stopServiceIfItsRuning(MyBNService.class, app);
		assertNull(sa.getNextStoppedService());
		InterSterialAdClass.startServiceIfItsNotRuning(MyBNService.class, app);
		assertEquals(MyBNService.class.getName(), sa.getNextStartedService().getComponent().getClassName());
		// Registering MyBNService as running in the ActivityManager shadow is what the helpers see
		// on their next check, so start now records nothing and stop records one service.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, MyBNService.class);
		shadowOf((ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE)).setServices(List.of(running));
		InterSterialAdClass.startServiceIfItsNotRuning(MyBNService.class, app);
		assertNull(sa.getNextStartedService());
		InterSterialAdClass.stopServiceIfItsRuning(MyBNService.class, app);
		assertEquals(MyBNService.class.getName(), sa.getNextStoppedService().getComponent().getClassName());
	}

	/** a Tracker hit for a tab change, an article page and a search. */
	@Test
	public void analyticsHits() throws Exception {
		// The application object is a GoogleAnalyticsApp, and its app tracker records the hits
		// checked below.
		Tracker t = ((GoogleAnalyticsApp) app).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
		Robolectric.buildActivity(NewsWithViewPager.class, article("a<!--nextpage-->b")).setup();
		Robolectric.buildActivity(SearchResultActivity.class, search("star")).setup();
		// "&el" is each hit's event label. The expected labels are the title of tab 1, the article
		// title with page 0, and the search text. The hits arrive asynchronously, so the check
		// polls.
		Host.until(() -> t.getHits().stream().map(h -> h.get("&el")).collect(toList())
				.containsAll(List.of("Bollywood", "T - 0", "Search :- star")));
	}

	/** CustomAdListAdapter: 15 items show once each, in order, with InMobi rows at 7 and 14 only. */
	@Test
	public void adRowsAtSevenAndFourteen() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<Gossip.GossipSetterGetter> items = new ArrayList<>();
		List<String> titles = new ArrayList<>(), shown = new ArrayList<>();
		for (int i = 0; i < 15; i++) {
			items.add(new Gossip.GossipSetterGetter());
			// Each title is set on the item and recorded in the same step, which gives the
			// expected order.
			titles.add(items.get(i).title = "n" + i);
		}
		// The 15 items plus the two ad rows make getCount 17; positions 7 and 14 are ads, position
		// 8 shows item 7, and position 15 shows item 13.
		CustomAdListAdapter ad = new CustomAdListAdapter(a, new GossipBaseAdapter(a, 0, items));
		for (int p = 0; p < ad.getCount(); p++) {
			View v = ad.getView(p, null, new ListView(a));
			boolean isAd = p == 7 || p == 14;
			assertEquals(isAd, v instanceof IMBanner);
			assertEquals(!isAd, ad.isEnabled(p));
			if (!isAd) {
				String title = ((Gossip.GossipSetterGetter) ad.getItem(p)).getTitle();
				// Row 0 uses the large layout's title view and every later row uses the compact
				// one.
				assertEquals(title, ((TextView) v.findViewById(p == 0 ? R.id.textTitleCategoryListItem1 : R.id.textTitleCategoryListItem2)).getText().toString());
				shown.add(title);
			}
		}
		// Equal lists prove that every item appeared exactly once, in order, with none skipped or
		// repeated.
		assertEquals(titles, shown);
	}
}
