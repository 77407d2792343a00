/*
 * Robolectric tests for the article screen NewsWithViewPager. They cover opening it from a Gossip
 * row, splitting the body into pages at <!--nextpage-->, the page arrows, moving to the next and
 * previous article, day and night mode, the font-size popup, sharing, and back. open builds the
 * screen and polls until the pager is visible and page 0's fragment exists. page finds each
 * fragment by the "android:switcher:" + pager id + ":" + position tag that FragmentPagerAdapter
 * gives its fragments. html reads the HTML last loaded into a page's WebView, so the style and
 * image checks look at exactly what the page received.
 */
package com.bravalor.androidapp;

import static com.bravalor.androidapp.MainActivityTest.next;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bravalor.androidapp.adapters.SetterGetter;
import com.bravalor.androidapp.extra.SharedPreferenceClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsWithViewPagerTest {

	/**
	 * Short names for the two visibility values that the arrow checks compare against.
	 */
	static final int IN = View.INVISIBLE, VI = View.VISIBLE;

	@Before
	public void setUp() {
		Host.server();
		ArrayClass.ClearArrayList();
	}

	/** Taps a Gossip row of MainActivity and returns the intent it sent. */
	static Intent tap(int row) throws Exception {
		// Each call starts a fresh MainActivity and waits for its rows, then returns the one
		// intent the click started.
		ListView l = MainActivityTest.list(MainActivityTest.start(null));
		l.performItemClick(l.getChildAt(row), row, 0);
		return next();
	}

	/**
	 * category and pos pick the list and the row that next and previous step from; category -1
	 * hides both of those buttons. The image and url are fixed so that page and share output can
	 * be matched.
	 */
	static Intent article(String desc, int category, int pos) {
		return new Intent().putExtra("desc", desc).putExtra("title", "T").putExtra("source", "S")
				.putExtra("image", "http://img.cinemanews.example/x.png").putExtra("url", "http://u")
				.putExtra("newstype", "Gossip").putExtra("category", category).putExtra("pos", pos);
	}

	static NewsWithViewPager open(Intent in) throws Exception {
		NewsWithViewPager a = Robolectric.buildActivity(NewsWithViewPager.class, in).setup().get();
		// The pager is made visible once the pages are built, and page 0 must also exist before
		// html can read it.
		Host.until(() -> a.viewPager.getVisibility() == VI && page(a, 0) != null);
		return a;
	}

	static Fragment page(NewsWithViewPager a, int i) {
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pagerNews + ":" + i);
	}

	/** The HTML page i shows. */
	static String html(NewsWithViewPager a, int i) {
		// data is the HTML string passed to the most recent loadDataWithBaseURL call on that
		// WebView.
		return shadowOf((WebView) page(a, i).getView().findViewById(R.id.webNews)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Returns the resource id the button's drawable was created from, which is how the day and
	 * night icons are told apart.
	 */
	static int icon(View b) {
		return shadowOf(((ImageButton) b).getDrawable()).getCreatedFromResId();
	}

	static void arrows(NewsWithViewPager a, int left, int right) {
		assertEquals(left, a.btnLeftNews.getVisibility());
		assertEquals(right, a.btnRightNews.getVisibility());
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	static boolean checked(PopupWindow w, int id) {
		return ((RadioButton) w.getContentView().findViewById(id)).isChecked();
	}

	/** a tapped row opens the article with its extras; header shows the tab; pages split at <!--nextpage-->, page 1 with the lead image, at the stored size and colours. */
	@Test
	public void openArticle() throws Exception {
		Intent in = tap(0);
		assertEquals(NewsWithViewPager.class.getName(), in.getComponent().getClassName());
		assertEquals(MainActivityTest.HI0, in.getStringExtra("title"));
		assertEquals("MOVIESITE.EXAMPLE", in.getStringExtra("source"));
		assertEquals("http://img.cinemanews.example/news/201.png", in.getStringExtra("image"));
		assertEquals("http://filmpulse.example/news/201", in.getStringExtra("url"));
		assertEquals("Gossip", in.getStringExtra("newstype"));
		assertEquals(0, in.getIntExtra("category", -1));
		assertEquals(0, in.getIntExtra("pos", -1));
		// A row tap sends back=false, so leaving the article returns to the list without starting
		// MainActivity.
		assertFalse(in.getBooleanExtra("back", true));
		NewsWithViewPager a = open(in);
		assertEquals("Gossip", ((TextView) a.findViewById(R.id.textNewsType)).getText().toString());
		// Three pages means the server's body for this row has two <!--nextpage--> markers.
		assertEquals(3, a.viewPager.getAdapter().getCount());
		String p0 = html(a, 0), p1 = html(a, 1);
		// Only page 0 carries the lead image, written as an unquoted src. Its style holds the
		// default 18px size with black text on white.
		assertTrue(p0.contains("src=http://img.cinemanews.example/news/201.png") && p0.contains("रिया और कबीर"));
		assertTrue(p0.contains("style=\"font-size: 18px !Important;color: #000000; background-color: #FFFFFF;\""));
		assertTrue(!p1.contains("<img") && p1.contains("मेहमानों"));
	}

	/** next and previous open the neighbouring row of the same list in place of this screen. */
	@Test
	public void nextPrev() throws Exception {
		NewsWithViewPager a = open(tap(0));
		// Next starts the same list's row at pos + 1 and finishes this screen rather than stacking
		// another on top.
		a.findViewById(R.id.btnNextNews).performClick();
		Intent in = next();
		assertEquals(MainActivityTest.HI1, in.getStringExtra("title"));
		assertEquals("http://img.cinemanews.example/news/202.png", in.getStringExtra("image"));
		assertEquals("http://filmpulse.example/news/202", in.getStringExtra("url"));
		assertEquals("Gossip", in.getStringExtra("newstype"));
		assertEquals(0, in.getIntExtra("category", -1));
		assertEquals(1, in.getIntExtra("pos", -1));
		assertTrue(a.isFinishing());
		// Previous, opened from pos 1, goes back to row 0.
		open(in).findViewById(R.id.btnPrevNews).performClick();
		in = next();
		assertEquals(MainActivityTest.HI0, in.getStringExtra("title"));
		assertEquals(0, in.getIntExtra("pos", -1));
	}

	/** LoadNextPrevNews stops at both ends of the list with its toast and starts nothing; category -1 hides both buttons. */
	@Test
	public void prevNextEnds() throws Exception {
		// With category 8 these two searchList rows are the list stepped through: pos 0 has no
		// previous row and pos 1 has no next.
		for (String id : new String[] { "1", "2" })
			ArrayClass.searchList.add(new SetterGetter(id, id, id, "i", "S", "", "", "", "", "u", null));
		NewsWithViewPager a = open(article("x", 8, 0)), b = open(article("x", 8, 1));
		a.findViewById(R.id.btnPrevNews).performClick();
		assertEquals("No Prev News", ShadowToast.getTextOfLatestToast());
		b.findViewById(R.id.btnNextNews).performClick();
		assertEquals("No More News", ShadowToast.getTextOfLatestToast());
		// Neither end starts an activity or finishes the screen; only a toast appears.
		assertNull(next());
		assertFalse(a.isFinishing() || b.isFinishing());
		// Category -1 hides both buttons (INVISIBLE, not GONE), even with rows present.
		NewsWithViewPager c = open(article("x", -1, 0));
		assertEquals(IN, c.findViewById(R.id.btnPrevNews).getVisibility());
		assertEquals(IN, c.findViewById(R.id.btnNextNews).getVisibility());
	}

	/** One page: one fragment with the image and no arrows. Three pages: the arrows step through them, each hidden at its end. */
	@Test
	public void pagesAndArrows() throws Exception {
		NewsWithViewPager a = open(article("<p>only</p>", 0, 0));
		assertEquals(1, a.viewPager.getAdapter().getCount());
		// A body without markers gives one page, with the 300-wide image placed before the body's
		// own paragraph.
		assertTrue(html(a, 0).contains("x.png width=\"300\"></p><p>only</p>"));
		arrows(a, IN, IN);
		NewsWithViewPager b = open(article("A<!--nextpage-->B<!--nextpage-->C", 0, 0));
		assertEquals(3, b.viewPager.getAdapter().getCount());
		// On page 0 only the right arrow shows; in the middle both show; on the last page only the
		// left one shows.
		arrows(b, IN, VI);
		b.btnRightNews.performClick();
		assertEquals(1, b.viewPager.getCurrentItem());
		arrows(b, VI, VI);
		b.btnRightNews.performClick();
		assertEquals(2, b.viewPager.getCurrentItem());
		arrows(b, VI, IN);
		// The last page holds only its own piece of text and no image.
		assertTrue(html(b, 2).contains(">C</body>") && !html(b, 2).contains("<img"));
		b.btnLeftNews.performClick();
		assertEquals(1, b.viewPager.getCurrentItem());
		arrows(b, VI, VI);
	}

	/** the footer button flips the stored mode and its icon and rebuilds the pages; a new screen opens in the stored mode. */
	@Test
	public void dayNight() throws Exception {
		NewsWithViewPager a = open(article("A<!--nextpage-->B", 0, 0));
		View b = a.findViewById(R.id.btnNightMode);
		// In day mode the button shows the night icon. A click stores night (true), swaps the icon
		// and rebuilds both pages with white text on black.
		assertEquals(R.drawable.rsz_nightmode, icon(b));
		b.performClick();
		assertTrue(new SharedPreferenceClass(a).getDayNightMode());
		assertEquals(R.drawable.rsz_1brightness, icon(b));
		assertEquals(2, a.viewPager.getAdapter().getCount());
		assertTrue(html(a, 0).contains("color: #FFFFFF; background-color: #000000;"));
		// A screen opened later reads the stored mode, so it starts with the brightness icon and
		// an opaque black background.
		NewsWithViewPager n = open(article("A", 0, 0));
		assertEquals(R.drawable.rsz_1brightness, icon(n.findViewById(R.id.btnNightMode)));
		assertEquals(0xFF000000, ((ColorDrawable) n.findViewById(R.id.newsLayout).getBackground()).getColor());
		// A second click on the first screen returns to day and rebuilds its page with black text
		// on white again.
		b.performClick();
		assertFalse(new SharedPreferenceClass(a).getDayNightMode());
		assertTrue(html(a, 0).contains("color: #000000; background-color: #FFFFFF;"));
	}

	/** the popup checks the stored size (none for an unknown value); a size stores its CSS, rebuilds the pages and closes; X closes. */
	@Test
	public void fontSize() throws Exception {
		NewsWithViewPager a = open(article("x", 0, 0));
		View f = a.findViewById(R.id.btnFontSize);
		f.performClick();
		PopupWindow w = popup();
		// The default 18px size counts as Small, so Small is checked and Large is not.
		assertTrue(w.isShowing() && checked(w, R.id.rbSmall) && !checked(w, R.id.rbLarge));
		// Picking Large stores its CSS, rebuilds the pages with it and closes the popup.
		w.getContentView().findViewById(R.id.rbLarge).performClick();
		assertFalse(w.isShowing());
		assertEquals("font-size: 24px !Important;", new SharedPreferenceClass(a).getTextSize());
		assertTrue(html(a, 0).contains("font-size: 24px !Important;"));
		f.performClick();
		w = popup();
		assertTrue(checked(w, R.id.rbLarge) && !checked(w, R.id.rbSmall));
		w.getContentView().findViewById(R.id.btnClosefontDialog).performClick();
		assertFalse(w.isShowing());
		// A stored value that matches none of the three sizes leaves every radio button unchecked.
		new SharedPreferenceClass(a).setTextSize("font-size: 1em;");
		f.performClick();
		w = popup();
		assertFalse(checked(w, R.id.rbSmall) || checked(w, R.id.rbMedium) || checked(w, R.id.rbLarge));
	}

	/** share sends ACTION_SEND through a chooser with the title, source and link. */
	@Test
	public void share() throws Exception {
		open(article("x", 0, 0)).findViewById(R.id.btnSharing).performClick();
		Intent c = next();
		assertEquals(Intent.ACTION_CHOOSER, c.getAction());
		assertEquals("Share Using", c.getStringExtra(Intent.EXTRA_TITLE));
		Intent s = c.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, s.getAction());
		assertEquals("text/plain", s.getType());
		assertEquals("T", s.getStringExtra(Intent.EXTRA_TITLE));
		assertEquals("S", s.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("\nT : \n http://u", s.getStringExtra(Intent.EXTRA_TEXT));
	}

	/** header back and system back leave the article; opened with back=true, MainActivity opens. */
	@Test
	public void back() throws Exception {
		NewsWithViewPager a = open(article("x", 0, 0));
		// The header back button only finishes the screen; with back=true, system back also starts
		// MainActivity.
		a.findViewById(R.id.btnBack).performClick();
		assertTrue(a.isFinishing());
		assertNull(next());
		NewsWithViewPager b = open(article("x", 0, 0).putExtra("back", true));
		b.onBackPressed();
		assertTrue(b.isFinishing());
		assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
	}
}
