/*
 * Drives SearchResultActivity under Robolectric against the server from Host.server(), checking
 * what a search lists, what a tapped row hands to the article screen, how paging and
 * pull-to-refresh interact, and the offline paths. Each test starts with ArrayClass emptied and
 * English selected, and reads results from ArrayClass.searchList. Request counts are taken as
 * differences of hits() around a step, so requests from earlier tests do not matter.
 * AsyncTask.execute runs tasks one at a time on SERIAL_EXECUTOR, so the tests park a latch-blocked
 * runnable there to freeze any task started that way mid-flight.
 */
package com.bravalor.androidapp;

import static com.bravalor.androidapp.MainActivityTest.next;
import static com.bravalor.androidapp.MainActivityTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.ListView;

import com.bravalor.androidapp.adapters.SearchResultActivity;
import com.bravalor.androidapp.adapters.SetterGetter;
import com.bravalor.androidapp.extra.SharedPreferenceClass;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

	/**
	 * Title of result 0 for the "star" search, also expected as the title extra given to the
	 * article screen and as the head of the list after a refresh.
	 */
	static final String FIRST = "Star couple Rhea and Kabir announce their wedding date";
	stubs.StubServer server;

	@Before
	public void setUp() {
		// Only used through hits(), for request counts on the search path.
		server = Host.server();
		// The lists are static and outlive a test, so without this a second search would add to
		// the previous test's results.
		ArrayClass.ClearArrayList();
		// results() switches to Hindi, and resetting the language here keeps every other test on
		// the English results.
		new SharedPreferenceClass(RuntimeEnvironment.getApplication()).setSelectedLanguage("english");
	}

	/**
	 * Requests seen so far on the search path; tests compare two readings rather than the absolute
	 * value.
	 */
	int hits() {
		return server.hits("/api/newssearch");
	}

	static SearchResultActivity search() {
		return search("star");
	}

	static SearchResultActivity search(String text) {
		// setup() runs create, start and resume, so the first search begins with the query taken
		// from the "search" extra.
		return Robolectric.buildActivity(SearchResultActivity.class, new Intent().putExtra("search", text)).setup().get();
	}

	/** Waits for the first page of results to show. */
	static ListView results(SearchResultActivity a) throws Exception {
		ListView l = ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView();
		// Position 0 is not a result (the row at position 1 is result 0), so more than two
		// children means result rows are laid out, not only the non-result views.
		Host.until(() -> a.findViewById(R.id.progress1).getVisibility() == View.GONE && l.getChildCount() > 2);
		return l;
	}

	/** Scrolls to the last row and lets the scroll stop there. */
	static void toEnd(PullToRefreshListView p) throws Exception {
		ListView l = p.getRefreshableView();
		// count - 2 is the last result row; the final adapter position is the footer.
		l.setSelection(l.getCount() - 2);
		Host.until(() -> l.getLastVisiblePosition() >= l.getCount() - 2);
		// setSelection alone does not report that scrolling stopped; the IDLE call is what lets
		// the list's end-of-list check run and start the next page, as paging() shows by the extra
		// footer.
		p.onScrollStateChanged(l, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Scrolls back to the first row at once (a layout pass without running the main looper). */
	static void toTop(ListView l) {
		l.setSelection(0);
		// Measure and layout are run by hand so the first row is on screen before pull(), without
		// idling the main looper, which would also deliver any load still in flight.
		l.measure(MeasureSpec.makeMeasureSpec(l.getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(l.getHeight(), MeasureSpec.EXACTLY));
		l.layout(l.getLeft(), l.getTop(), l.getRight(), l.getBottom());
	}

	/** Pulls the list down past its header and lets go. */
	static void pull(PullToRefreshListView p) {
		// Each pair is an action and a y value, all at x 100 and time 0: a press at 10, two small
		// moves, one long jump to 900 and a release there.
		int[][] moves = { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 30 }, { MotionEvent.ACTION_MOVE, 32 },
				{ MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } };
		for (int[] m : moves)
			p.dispatchTouchEvent(MotionEvent.obtain(0, 0, m[0], 100, m[1], 0));
	}

	/** the search server's results are listed; a tapped row opens its article with category 8; Hindi text is found. */
	@Test
	public void results() throws Exception {
		int h = hits();
		SearchResultActivity a = search();
		ListView l = results(a);
		// One request for the first page.
		assertEquals(1, hits() - h);
		// The first page holds ten results, so index 9 is its last.
		assertEquals(10, ArrayClass.searchList.size());
		assertEquals("Star couple adopts a rescue kitten", ArrayClass.searchList.get(9).getTitle());
		// getChildAt takes an index among visible children, so the adapter position 1 is made
		// relative to the first visible one.
		View row = l.getChildAt(1 - l.getFirstVisiblePosition());
		assertEquals(FIRST, text(row, R.id.textTitleCategoryListItem2));
		assertEquals("MOVIESITE.EXAMPLE", text(row, R.id.textSourceCategoryListItem2));
		// Position 1 is result 0, which is why the pos extra below is 0.
		l.performItemClick(row, 1, 0);
		Intent in = next();
		assertEquals(NewsWithViewPager.class.getName(), in.getComponent().getClassName());
		assertEquals(FIRST, in.getStringExtra("title"));
		assertEquals("Search Result", in.getStringExtra("newstype"));
		assertEquals(8, in.getIntExtra("category", -1));
		assertEquals(0, in.getIntExtra("pos", -1));
		new SharedPreferenceClass(a).setSelectedLanguage("hindi");
		// Cleared before the Hindi search, so the list holds only its three titles, in that order.
		ArrayClass.ClearArrayList();
		results(search("मानसून"));
		assertEquals(List.of("मानसून मेलोडी ने दस दिन में कमाए 100 करोड़", "मानसून म्यूज़िकल की शूटिंग केरल में पूरी",
				"समीक्षा: मानसून मेलोडी एक सुरीला सफर"), ArrayClass.searchList.stream().map(SetterGetter::getTitle).collect(Collectors.toList()));
	}

	/** The last row loads page 2 and appends it; a tap on its spinner row does nothing; a refresh during a load-more is refused; repeated results are dropped; a refresh puts page 1 in place of the list. */
	@Test
	public void paging() throws Exception {
		SearchResultActivity a = search();
		PullToRefreshListView p = a.findViewById(R.id.pull_refresh_list);
		ListView l = results(a);
		// footers is the count with no load-more running; a load-more adds one footer and removes
		// it when its page arrives.
		int h = hits(), footers = l.getFooterViewsCount();
		CountDownLatch hold = new CountDownLatch(1);
		// Holds page 2's task back so the spinner footer stays on screen while it is tapped.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			toEnd(p);
			assertEquals(footers + 1, l.getFooterViewsCount());
			// Scrolls one list height so the spinner footer becomes the last visible child.
			l.scrollListBy(l.getHeight());
			View spinner = l.getChildAt(l.getChildCount() - 1);
			// Confirms the last child sits at the final adapter position, so the tap below hits
			// the spinner and not a result.
			assertEquals(l.getCount() - 1, l.getPositionForView(spinner));
			for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP })
				l.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, spinner.getTop() + spinner.getHeight() / 2, 0));
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			// Tapping the spinner starts no activity and does not close the screen.
			assertNull(shadowOf(a).getNextStartedActivity());
			assertFalse(a.isFinishing());
		} finally {
			// Released in finally so the executor is never left blocked for later tests, even when
			// an assertion fails.
			hold.countDown();
		}
		Host.until(() -> l.getFooterViewsCount() == footers);
		// Ten from page 1 plus two new results; repeats from page 2 are not added.
		assertEquals(12, ArrayClass.searchList.size());
		assertEquals(FIRST, ArrayClass.searchList.get(0).getTitle());
		assertEquals("Star mother opens a cafe in Juhu", ArrayClass.searchList.get(11).getTitle());
		toEnd(p);
		toTop(l);
		// A second load-more is running here, so the pull is refused with the toast and no refresh
		// starts.
		pull(p);
		assertEquals("Wait till news loading more", ShadowToast.getTextOfLatestToast());
		assertFalse(p.isRefreshing());
		Host.until(() -> l.getFooterViewsCount() == footers);
		// Two requests so far: page 2 and the second load-more.
		assertEquals(2, hits() - h);
		// A search run by hand leaves the size at 12, so results already listed are not added
		// again; its request is one of the four counted after the refresh.
		SearchResultActivity.SearchTask t = a.new SearchTask(a, "1");
		t.execute("star");
		Host.until(() -> t.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(12, ArrayClass.searchList.size());
		toTop(l);
		pull(p);
		// With no load-more running, the same pull is accepted and a refresh starts.
		assertTrue(p.isRefreshing());
		Host.until(() -> !p.isRefreshing());
		assertEquals(4, hits() - h);
		// The refresh put page 1 in place, so the list drops back from 12 to ten.
		assertEquals(10, ArrayClass.searchList.size());
		assertEquals(FIRST, ArrayClass.searchList.get(0).getTitle());
	}

	/** Holds the AsyncTask queue until the latch opens. */
	static CountDownLatch hold() {
		CountDownLatch hold = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		return hold;
	}

	/** A refresh's background work leaves the shown list alone; the main thread puts page 1 in place. */
	@Test
	public void refreshFillsListOnMainThread() throws Exception {
		SearchResultActivity a = search();
		PullToRefreshListView p = a.findViewById(R.id.pull_refresh_list);
		ListView l = results(a);
		int f = l.getFooterViewsCount();
		toEnd(p);
		// Waits for the load-more started by toEnd to append page 2 and remove its footer.
		Host.until(() -> ArrayClass.searchList.size() == 12 && l.getFooterViewsCount() == f);
		toTop(l);
		int h = hits();
		// hold parks the executor; done is queued later and counts down only after the refresh
		// task's background work has run.
		CountDownLatch hold = hold(), done = new CountDownLatch(1);
		pull(p);
		// Lets the pull start its task, which queues behind the parked runnable.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		hold.countDown();
		assertTrue(done.await(10, TimeUnit.SECONDS));
		assertEquals(1, hits() - h);
		// After the background work the list still holds 12; only the main-thread step, reached
		// inside Host.until, cuts it to ten.
		assertEquals(12, ArrayClass.searchList.size());
		Host.until(() -> !p.isRefreshing());
		assertEquals(10, ArrayClass.searchList.size());
	}

	/** The connection drops while the first search runs: the spinner goes and the list shows. */
	@Test
	public void connectionDropsDuringSearch() throws Exception {
		// Parked before the activity starts, so the first search cannot run until the network is
		// gone.
		CountDownLatch hold = hold();
		SearchResultActivity a = search();
		// Drops the network after the activity started its search but before the task runs.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		hold.countDown();
		// The progress view must still go and the list show, instead of the spinner staying on.
		Host.until(() -> a.findViewById(R.id.progress1).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, ((PullToRefreshListView) a.findViewById(R.id.pull_refresh_list)).getRefreshableView().getVisibility());
	}

	/** With no connection the error dialog shows and no search request is sent. */
	@Test
	public void noConnection() throws Exception {
		// The network is removed before the activity exists, so its first check already sees no
		// connection.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		int h = hits();
		search();
		// Runs the main looper so the error dialog is shown.
		ShadowLooper.idleMainLooper();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("No internet connected. Please connect to a working internet.",
				text(d.getWindow().getDecorView(), R.id.textMessageErrorDialog));
		// No request reached the search path.
		assertEquals(0, hits() - h);
	}
}
