/*
 * Robolectric tests for MainActivity: its six tabs and the Gossip list, the search popup, the
 * language dialog and its restart, and the rate prompt's rules. start builds the activity and
 * polls until the Gossip fragment's list has laid out more than one row; list reaches that
 * ListView through TabAdapter. next pops the next started-activity intent from the application
 * shadow, so each call consumes one intent and returns null when none is left. The rate tests edit
 * the "RateThisApp" preferences between starts to move the install date and the launch count.
 */
package com.bravalor.androidapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravalor.androidapp.adapters.SearchResultActivity;
import com.bravalor.androidapp.extra.SharedPreferenceClass;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * These are the titles of the first two Gossip rows in the default language, which the
	 * language dialog shows as Hindi. NewsWithViewPagerTest uses them too.
	 */
	static final String HI0 = "स्टार जोड़ी ने बताई शादी की तारीख", HI1 = "नई अभिनेत्री ने खरीदा समुद्र किनारे घर";
	/**
	 * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
	 */
	static final long DAY = 86400000L;

	@Before
	public void setUp() {
		Host.server();
		ArrayClass.ClearArrayList();
	}

	/** Starts MainActivity and waits for the Gossip tab's rows. */
	static MainActivity start(Intent in) throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class, in).setup().get();
		// A non-null fragment view shows the fragment was created; more than one child shows the
		// server's rows were laid out, not just that the adapter was set.
		Host.until(() -> m.TabAdapter.getItem(0).getView() != null && list(m).getChildCount() > 1);
		return m;
	}

	static ListView list(MainActivity m) {
		return (ListView) m.TabAdapter.getItem(0).getView().findViewById(R.id.newsList);
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** six tabs in the Tabs order; Gossip rows from the server in the stored language, row 0 large, later rows compact with source. */
	@Test
	public void browse() throws Exception {
		// Passing null builds the activity without an intent of its own.
		MainActivity m = start(null);
		String[] tabs = { "Gossip", "Bollywood", "Hollywood", "Interview", "Boxoffice", "Review" };
		PagerAdapter p = m.viewPager.getAdapter();
		ActionBar bar = m.getActionBar();
		assertEquals(6, p.getCount());
		assertEquals(6, bar.getTabCount());
		for (int i = 0; i < 6; i++) {
			assertEquals(tabs[i], p.getPageTitle(i));
			assertEquals(tabs[i], bar.getTabAt(i).getText());
			assertEquals(tabs[i], m.TabAdapter.getItem(i).getClass().getSimpleName());
		}
		ListView l = list(m);
		// The server returns four Gossip rows in the default language.
		assertEquals(4, l.getCount());
		View r0 = l.getChildAt(0), r1 = l.getChildAt(1);
		// Row 0 shows the category1 layout and hides category2; row 1 does the reverse, which
		// gives the large first row and compact later rows.
		assertEquals(View.VISIBLE, r0.findViewById(R.id.category1).getVisibility());
		assertEquals(View.GONE, r0.findViewById(R.id.category2).getVisibility());
		assertEquals(HI0, text(r0, R.id.textTitleCategoryListItem1));
		assertEquals(View.GONE, r1.findViewById(R.id.category1).getVisibility());
		assertEquals(HI1, text(r1, R.id.textTitleCategoryListItem2));
		assertEquals("MOVIESITE.EXAMPLE", text(r1, R.id.textSourceCategoryListItem2));
	}

	/** header search opens the search bar; empty text does nothing, text opens SearchResultActivity. */
	@Test
	public void searchBar() throws Exception {
		// Nothing is loaded here, so the test does not wait for rows.
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		m.findViewById(R.id.btnSearchNews).performClick();
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		View go = w.getContentView().findViewById(R.id.btnSearchPopup);
		// With empty text the popup stays open and no activity starts.
		go.performClick();
		assertTrue(w.isShowing());
		assertNull(next());
		((EditText) w.getContentView().findViewById(R.id.editSearchpopup)).setText("star");
		// With text, the popup closes and the text is passed on under "search".
		go.performClick();
		assertFalse(w.isShowing());
		Intent in = next();
		assertEquals(SearchResultActivity.class.getName(), in.getComponent().getClassName());
		assertEquals("star", in.getStringExtra("search"));
	}

	/** the menu dialog checks and disables the current language; the other is stored, the lists cleared, and MainActivity restarts in it. */
	@Test
	public void language() throws Exception {
		MainActivity m = start(null);
		m.findViewById(R.id.btnActionBarSetting).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		Button hi = d.findViewById(R.id.btnHindi), en = d.findViewById(R.id.btnEnglish);
		// Index 2 of getCompoundDrawables is the right-hand drawable. The current language gets
		// the checked icon and is disabled, so it cannot be picked again.
		assertEquals(R.drawable.checked1, shadowOf(hi.getCompoundDrawables()[2]).getCreatedFromResId());
		assertEquals(R.drawable.unchecked1, shadowOf(en.getCompoundDrawables()[2]).getCreatedFromResId());
		assertFalse(hi.isEnabled());
		assertTrue(en.isEnabled());
		// Idling lets the dialog lay out its text, so both button labels have a layout with
		// non-zero width.
		ShadowLooper.idleMainLooper();
		assertTrue(hi.getLayout().getWidth() > 0 && en.getLayout().getWidth() > 0);
		// A single tap dismisses the dialog, stores "english", empties gossipList, finishes this
		// activity and starts MainActivity again.
		en.performClick();
		assertFalse(d.isShowing());
		assertEquals("english", new SharedPreferenceClass(m).getSelectedLanguage());
		assertTrue(ArrayClass.gossipList.isEmpty());
		assertTrue(m.isFinishing());
		Intent in = next();
		assertEquals(MainActivity.class.getName(), in.getComponent().getClassName());
		// The restart is driven by the very intent the activity sent; the English feed has 11
		// Gossip rows.
		ListView l = list(start(in));
		assertEquals(11, l.getCount());
		assertEquals("Star couple Rhea and Kabir announce their wedding date",
				text(l.getChildAt(0), R.id.textTitleCategoryListItem1));
	}

	static SharedPreferences rate() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE);
	}

	/** the tenth start seven days after the first asks for a rating; Later starts the count over. */
	@Test
	public void rateDialog() throws Exception {
		start(null);
		// Moving the install date back 8 days and setting the count to 9 makes the next start the
		// tenth, past the seven-day mark. No dialog shows yet because the values are only read at
		// start.
		rate().edit().putLong("rta_install_date", rate().getLong("rta_install_date", 0) - 8 * DAY)
				.putInt("rta_launch_times", 9).commit();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		start(null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		assertEquals("Rate this app", shadowOf(d).getTitle());
		// The neutral button is Later; it removes the launch count, so counting starts over. The
		// check polls until the key is gone.
		d.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.until(() -> !rate().contains("rta_launch_times"));
	}

	/** RateThisApp asks only from the tenth start and the seventh day, and never after No thanks. */
	@Test
	public void rateRules() throws Exception {
		start(null);
		long t0 = rate().getLong("rta_install_date", 0);
		// With the count at 8, the next start is the ninth; even 8 days after install, that is
		// below ten, so no dialog shows.
		rate().edit().putLong("rta_install_date", t0 - 8 * DAY).putInt("rta_launch_times", 8).commit();
		start(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// 13 × DAY / 2 is 6.5 days. The count is now high enough, but the date is before the
		// seventh day, so no dialog shows.
		rate().edit().putLong("rta_install_date", t0 - 13 * DAY / 2).commit();
		start(null);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// 15 × DAY / 2 is 7.5 days, so both conditions now hold and the dialog shows.
		rate().edit().putLong("rta_install_date", t0 - 15 * DAY / 2).commit();
		start(null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(d.isShowing());
		// The negative button is No thanks; it stores rta_opt_out as true.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Host.until(() -> rate().getBoolean("rta_opt_out", false));
		start(null);
		// assertSame shows the later start created no new dialog, so the latest one is still the
		// dismissed d.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
	}
}
