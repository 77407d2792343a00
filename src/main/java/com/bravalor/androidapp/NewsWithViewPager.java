/*
 * Shows one article, passed in through Intent extras, as a set of swipeable pages, with footer
 * controls to move to the next or previous article, switch day/night mode, change font size or
 * share. onCreate reads the extras, puts an image tag in front of the body, and splits the body
 * into descArr. It then starts a background thread that builds one NewsFragment per page into
 * news; the UI thread attaches the adapter and rebuilds the tabs. The hidden action-bar tabs and
 * the ViewPager stay in step through tabListener and the page-change listener, and both record the
 * current page in tabPos. A banner ad is added on create, and an interstitial is loaded whenever
 * page index 2 is selected.
 */
package com.bravalor.androidapp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.bravalor.androidapp.adapters.NewsPagerAdapter;
import com.bravalor.androidapp.adapters.SetterGetter;
import com.bravalor.androidapp.extra.GoogleAnalyticsApp;
import com.bravalor.androidapp.extra.SharedPreferenceClass;
import com.bravalor.androidapp.extra.VariableClass;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The activity is also the click listener for the footer buttons and for the font popup's radio
 * and close buttons, and onClick sorts them out by view id.
 */
@SuppressLint("InflateParams")
public class NewsWithViewPager extends FragmentActivity implements
		View.OnClickListener {
	/**
	 * Fragments in page order, one per descArr entry. The adapter is built over this same list,
	 * and it is cleared before each rebuild for a theme or font change.
	 */
	List<Fragment> news;
	ViewPager viewPager;

	NewsPagerAdapter newsPagerAdapter;

	/**
	 * Copied from the extras in onCreate and passed unchanged into every page fragment's
	 * arguments, except desc, which is rewritten with the image prefix before it is split.
	 */
	String title, desc, source, image, url, newstype;
	String categoryStr;
	WebView newsView;
	ImageButton btnPrevNews, btnNextNews, btnDayNight, btnFontSize,
			btnShareNews;
	Button btnLeftNews, btnRightNews;
	ProgressBar pb1;
	/**
	 * The article's pages. Its length sets the number of fragments, the number of tabs and which
	 * arrow buttons are visible.
	 */
	String[] descArr;
	TextView textNewsTitle, textNewsSource;
	View customActionBar;
	View footerView;
	/**
	 * getInt returns 0 when the "category" extra is absent, so this -1 default survives only when
	 * the caller passes -1 explicitly.
	 */
	int category = -1;
	/**
	 * When true, leaving through the header back button or the system back button also starts
	 * MainActivity.
	 */
	boolean back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_with_view_pager);
		// Must be set before the day/night check below and before any font or theme handling in
		// onClick.
		spc = new SharedPreferenceClass(this);
		RelativeLayout newsLayout = (RelativeLayout) findViewById(R.id.newsLayout);
		viewPager = (ViewPager) findViewById(R.id.pagerNews);
		news = new Vector<Fragment>(); // Fragment Vector;
		// Every key below is read from these extras, so the launching intent must carry them.
		Bundle bb = getIntent().getExtras();
		category = bb.getInt("category");
		pos = bb.getInt("pos");

		title = bb.getString("title");
		source = bb.getString("source");
		desc = bb.getString("desc");
		image = bb.getString("image");
		url = bb.getString("url");
		newstype = bb.getString("newstype");
		try {
			// A missing "back" key yields false here rather than an exception.
			back = bb.getBoolean("back");

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// The split happens after this, so the image appears only on the first page. Example:
		// image "a.jpg" and desc "<p>x</p>" give "<p><img ... src=a.jpg
		// width=\"300\"></p><p>x</p>".
		desc = "<p><img alt=\"Image title\" class=\"fr-fin fr-dib\" src="
				+ image + " width=\"300\"></p>" + desc;

		// each page of the article becomes its own tab
		descArr = desc.split("<!--nextpage-->");
		// Tab navigation mode is needed for addTab to work. The bar is hidden, so the tabs serve
		// only as a page index that drives tabListener.
		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.hide();
		btnLeftNews = (Button) findViewById(R.id.btnLeftNews);
		btnRightNews = (Button) findViewById(R.id.btnRightNews);
		// Both arrows start hidden; onTabSelected shows them once the tabs exist.
		btnLeftNews.setVisibility(View.INVISIBLE);
		btnRightNews.setVisibility(View.INVISIBLE);

		pb1 = (ProgressBar) findViewById(R.id.progressBarNews);

		customActionBar = findViewById(R.id.includeHeaderNews);
		TextView newsType = (TextView) customActionBar
				.findViewById(R.id.textNewsType);
		newsType.setText(newstype);

		final ImageButton btnBack = (ImageButton) customActionBar
				.findViewById(R.id.btnBack);
		btnBack.setImageResource(R.drawable.back_icon2);
		btnBack.setScaleType(ImageView.ScaleType.FIT_XY);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (back) {
					Intent in1 = new Intent(NewsWithViewPager.this,
							MainActivity.class);
					startActivity(in1);
				}
				// Finishes first, then calls WebView.onPause on whatever WebView the static
				// NewsFragment field holds. Reflection failures are only logged.
				NewsWithViewPager.this.finish();

				try {
					// pause the news WebView through reflection
					Class.forName("android.webkit.WebView")
							.getMethod("onPause", (Class[]) null)
							.invoke(NewsFragment.newsWebView, (Object[]) null);
				} catch (ClassNotFoundException cnfe) {
					cnfe.printStackTrace();
				} catch (NoSuchMethodException nsme) {
					nsme.printStackTrace();
				} catch (InvocationTargetException ite) {
					ite.printStackTrace();
				} catch (IllegalAccessException iae) {
					iae.printStackTrace();
				}

			}
		});

		footerView = findViewById(R.id.includeFooterNews);
		btnPrevNews = (ImageButton) footerView.findViewById(R.id.btnPrevNews);
		btnNextNews = (ImageButton) footerView.findViewById(R.id.btnNextNews);
		btnDayNight = (ImageButton) footerView.findViewById(R.id.btnNightMode);
		btnShareNews = (ImageButton) footerView.findViewById(R.id.btnSharing);
		btnFontSize = (ImageButton) footerView.findViewById(R.id.btnFontSize);

		// A true value means night mode: the background turns black and the button shows the icon
		// for switching back to day.
		if (spc.getDayNightMode()) {
			btnDayNight.setImageResource(R.drawable.rsz_1brightness);
			newsLayout.setBackgroundColor(getResources().getColor(R.color.Black));
		} else {
			btnDayNight.setImageResource(R.drawable.rsz_nightmode);
			newsLayout.setBackgroundColor(getResources().getColor(R.color.White));
		}

		btnPrevNews.setOnClickListener(this);
		btnNextNews.setOnClickListener(this);
		btnDayNight.setOnClickListener(this);
		btnFontSize.setOnClickListener(this);
		btnShareNews.setOnClickListener(this);

		// With no category list to walk, prev/next have nothing to move to, so they are hidden.
		if (category == -1) {
			btnPrevNews.setVisibility(View.INVISIBLE);
			btnNextNews.setVisibility(View.INVISIBLE);
		}

		// The thread posts its UI work with runOnUiThread. Because onCreate is itself running on
		// the main thread, that work runs only after onCreate returns, and by then tabListener
		// below has been assigned.
		LoadFragmentInThread();

		btnLeftNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These arrows are visible only when the target page exists, so tabPos - 1 and
				// tabPos + 1 stay in range.
				viewPager.setCurrentItem(tabPos - 1);
			}
		});

		btnRightNews.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(tabPos + 1);
			}
		});

		// One listener is shared by every tab that AddTabs creates.
		tabListener = new ActionBar.TabListener() {

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

			}

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				// Moves the pager to the chosen tab and records it in tabPos. The arrow handlers
				// and every rebuild restore the page from tabPos.
				viewPager.setCurrentItem(tab.getPosition());
				tempTab = tab;
				tabPos = tab.getPosition();
				// Example with 3 pages: tab 0 shows only the right arrow, tab 2 only the left, tab
				// 1 both. A single page shows neither.
				if (descArr.length > 1) {
					if (tab.getPosition() == 0) {
						btnLeftNews.setVisibility(View.INVISIBLE);
						btnRightNews.setVisibility(View.VISIBLE);
					} else if (tab.getPosition() == (descArr.length - 1)) {
						btnLeftNews.setVisibility(View.VISIBLE);
						btnRightNews.setVisibility(View.INVISIBLE);
					} else {
						btnLeftNews.setVisibility(View.VISIBLE);
						btnRightNews.setVisibility(View.VISIBLE);
					}
				} else {
					btnLeftNews.setVisibility(View.INVISIBLE);
					btnRightNews.setVisibility(View.INVISIBLE);
				}

				// Google Analytics Code Here
				tracker = ((GoogleAnalyticsApp) getApplicationContext())
						.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
				tracker.enableExceptionReporting(true);
				tracker.enableAdvertisingIdCollection(true);
				tracker.enableAutoActivityTracking(true);

				// Page numbers are zero-based; the second page of "X" is labelled "X - 1".
				if (descArr.length > 1) {
					tracker.setScreenName(title + " - " + tab.getPosition());
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory(source).setAction(newstype)
							.setLabel(title + " - " + tab.getPosition())
							.build());
				} else {
					tracker.setScreenName(title);
					tracker.send(new HitBuilders.EventBuilder()
							.setCategory(source).setAction(newstype)
							.setLabel(title).build());

				}
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};
		// Created once per activity. The page listener loads it and the listener set below shows
		// it.
		final IMInterstitial imInterstitial = new IMInterstitial(
				NewsWithViewPager.this, InMobi.getAppId());
		viewPager
				.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						// Selecting the matching tab fires tabListener, which keeps tabPos and the
						// arrows in step with swipes.
						actionBar = getActionBar();
						actionBar.setSelectedNavigationItem(position);
						// Index 2 is the third page, so this can happen only for articles with at
						// least 3 pages. Each time that page is selected, another load is
						// requested.
						if (position == 2) {
							imInterstitial.loadInterstitial();
						}

					}

					@Override
					public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

					}

					@Override
					public void onPageScrollStateChanged(int state) {

					}
				});
		// The banner is created in code and placed in the layout's adLayout container.
		AdView av = new AdView(this);
		av.setAdSize(AdSize.BANNER);
		av.setAdUnitId(VariableClass.googleBannerId);
		av.loadAd(new AdRequest.Builder().build());

		LinearLayout adLayout = (LinearLayout) findViewById(R.id.adLayout);
		adLayout.addView(av);

		InMobi.initialize(NewsWithViewPager.this, getResources().getString(
				R.string.in_mobiID));
		System.err.println(imInterstitial.getState());
			imInterstitial.setIMInterstitialListener(new IMInterstitialListener() {

				@Override
				public void onShowInterstitialScreen(IMInterstitial interstitial) {

				}

				@Override
				public void onLeaveApplication(IMInterstitial interstitial) {

				}

				@Override
				public void onInterstitialLoaded(IMInterstitial interstitial) {
					// Shown only when the interstitial reports READY.
					if (imInterstitial.getState() == IMInterstitial.State.READY) {
						imInterstitial.show();
					}
				}

				@Override
				public void onInterstitialInteraction(IMInterstitial interstitial,
						Map<String, String> params) {

				}

				@Override
				public void onInterstitialFailed(IMInterstitial interstitial,
						IMErrorCode errorCode) {
				}

				@Override
				public void onDismissInterstitialScreen(IMInterstitial interstitial) {

				}
			});
	}

	/**
	 * Read by the runnable itself, so it must be assigned before the thread runs, which happens
	 * because start() comes after the assignment.
	 */
	Thread thread;

	/**
	 * Hides the pager and shows the progress bar, builds the fragments off the UI thread, then
	 * always restores the UI on the main thread. The finally block runs even if LoadFragments
	 * throws; in that case newsPagerAdapter keeps whatever value it held before.
	 */
	private void LoadFragmentInThread() {
		viewPager.setVisibility(View.INVISIBLE);
		pb1.setVisibility(View.VISIBLE);
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {

					LoadFragments();
				} catch (Exception e) {
					System.err.println(e.getMessage());
				} finally {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							viewPager.setVisibility(View.VISIBLE);
							pb1.setVisibility(View.INVISIBLE);
							// The adapter is set before setCurrentItem so the index applies to
							// populated pages. AddTabs then selects tab tabPos, which fires
							// tabListener.
							viewPager.setAdapter(newsPagerAdapter);
							viewPager.setCurrentItem(tabPos);
							AddTabs();
							thread.interrupt();
						}
					});
				}

			}
		});
		thread.start();

	}

	/**
	 * Does the same work as LoadFragmentInThread, but through AsyncTask: onPreExecute shows the
	 * spinner, doInBackground builds the fragments and onPostExecute attaches them.
	 */
	public class LoadFragmentAsync extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			LoadFragments();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			viewPager.setVisibility(View.VISIBLE);
			pb1.setVisibility(View.INVISIBLE);
			viewPager.setAdapter(newsPagerAdapter);
			viewPager.setCurrentItem(tabPos);
			AddTabs();

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			viewPager.setVisibility(View.INVISIBLE);
			pb1.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Returns a new default ad request with no extra settings.
	 */
	public AdRequest getRequest() {
		AdRequest adRequest = new AdRequest.Builder().build();

		return adRequest;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("Ad Resume", "resume AD in resume");
	}

	/**
	 * Appends to news without clearing it, so callers that rebuild must clear it first. With one
	 * page, the full desc is used, which equals descArr[0] unless markers were trimmed. Only desc
	 * differs between the page bundles. The adapter receives Tabs as it stands.
	 */
	private void LoadFragments() {
		if (descArr.length > 1) {
			for (int i = 0; i < descArr.length; i++) {
				Fragment f1 = Fragment.instantiate(this,
						NewsFragment.class.getName());
				Bundle bb1 = new Bundle();
				bb1.putString("title", title);
				bb1.putString("source", source);
				bb1.putString("desc", descArr[i]);
				bb1.putString("image", image);
				bb1.putString("url", url);
				bb1.putString("newstype", newstype);
				f1.setArguments(bb1);
				news.add(f1);
			}
		} else {
			Fragment f1 = Fragment.instantiate(this,
					NewsFragment.class.getName());
			Bundle bb1 = new Bundle();
			bb1.putString("title", title);
			bb1.putString("source", source);
			bb1.putString("desc", desc);
			bb1.putString("image", image);
			bb1.putString("url", url);
			bb1.putString("newstype", newstype);
			f1.setArguments(bb1);
			news.add(f1);

		}

		newsPagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(),
				news, Tabs);
	}

	/**
	 * Does the same building as LoadFragments, but on the calling thread, and attaches the adapter
	 * and tabs right away. It is used by onClick after news has been cleared.
	 */
	private void LoadFragments1() {
		viewPager.setVisibility(View.INVISIBLE);
		pb1.setVisibility(View.VISIBLE);
		if (descArr.length > 1) {
			for (int i = 0; i < descArr.length; i++) {
				Fragment f1 = Fragment.instantiate(this,
						NewsFragment.class.getName());
				Bundle bb1 = new Bundle();
				bb1.putString("title", title);
				bb1.putString("source", source);
				bb1.putString("desc", descArr[i]);
				bb1.putString("image", image);
				bb1.putString("url", url);
				bb1.putString("newstype", newstype);
				f1.setArguments(bb1);
				news.add(f1);
			}
		} else {
			Fragment f1 = Fragment.instantiate(this,
					NewsFragment.class.getName());
			Bundle bb1 = new Bundle();
			bb1.putString("title", title);
			bb1.putString("source", source);
			bb1.putString("desc", desc);
			bb1.putString("image", image);
			bb1.putString("url", url);
			bb1.putString("newstype", newstype);
			f1.setArguments(bb1);
			news.add(f1);

		}

		newsPagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(),
				news, Tabs);

		viewPager.setAdapter(newsPagerAdapter);
		viewPager.setCurrentItem(tabPos);
		AddTabs();


	}

	ActionBar actionBar;
	ActionBar.Tab tempTab;
	public static Tracker tracker;
	ActionBar.TabListener tabListener;
	public static GoogleAnalytics googleAnalytics;
	String[] Tabs;
	int tabPos;

	/**
	 * Replaces the tabs with one untitled tab per page, the one at tabPos selected. Each carries the
	 * shared listener, so selecting one drives the pager.
	 */
	public void AddTabs() {

		// Removing the old tabs first keeps repeated rebuilds from piling up duplicate tabs.
		actionBar.removeAllTabs();
		for (int i = 0; i < descArr.length; i++) {
			actionBar.addTab(actionBar.newTab().setText("")
					.setTabListener(tabListener), i == tabPos);
		}

	}

	SharedPreferenceClass spc;

	@Override
	public void onClick(View v) {
		// Footer buttons and the popup's controls all arrive here because each registers this
		// activity as its listener.
		switch (v.getId()) {
		case R.id.btnPrevNews:
			// pos is this article's index in its category list, taken from the extras.
			LoadNextPrevNews(category, pos, false);
			break;
		case R.id.btnNextNews:
			LoadNextPrevNews(category, pos, true);
			break;
		case R.id.btnNightMode:
			// Cleared so that the rebuild below does not append a second copy of every page.
			news.clear();
			theme = true;
			if (spc.getDayNightMode()) {
				setTheme(R.style.DayTheme);
				spc.setDayNightMode(false);
				btnDayNight.setImageResource(R.drawable.rsz_nightmode);
			} else {
				setTheme(R.style.NightTheme);
				spc.setDayNightMode(true);
				btnDayNight.setImageResource(R.drawable.rsz_1brightness);
			}

			LoadFragments1();
			viewPager.setVisibility(View.VISIBLE);
			pb1.setVisibility(View.INVISIBLE);

			break;
		case R.id.btnFontSize:
			FontPopup(btnFontSize);
			break;

		case R.id.btnSharing:
			Intent shareIntent1 = new Intent(Intent.ACTION_SEND);
			shareIntent1.setType("text/plain");
			shareIntent1.putExtra(Intent.EXTRA_TITLE, title);
			shareIntent1.putExtra(Intent.EXTRA_SUBJECT, source);
			// Example: title "X" and url "u" give the text "\nX : \n u".
			shareIntent1.putExtra(Intent.EXTRA_TEXT, "\n" + title + " : \n "
					+ url);
			startActivity(Intent.createChooser(shareIntent1, "Share Using"));
			break;

		case R.id.rbLarge:
			// The saved value is the CSS string itself; FontPopup later compares the saved value
			// against these same strings.
			spc.setTextSize(size3);
			news.clear();
			LoadFragments1();
			viewPager.setVisibility(View.VISIBLE);
			pb1.setVisibility(View.INVISIBLE);
			popupWindow.dismiss();

			break;

		case R.id.rbMedium:
			spc.setTextSize(size2);
			news.clear();
			LoadFragments1();
			viewPager.setVisibility(View.VISIBLE);
			pb1.setVisibility(View.INVISIBLE);
			popupWindow.dismiss();

			break;

		case R.id.rbSmall:
			spc.setTextSize(size1);
			news.clear();
			LoadFragments1();
			viewPager.setVisibility(View.VISIBLE);
			pb1.setVisibility(View.INVISIBLE);
			popupWindow.dismiss();
			break;
		case R.id.btnClosefontDialog:
			popupWindow.dismiss();
			break;

		}

	}

	final String mimeType = "text/html";
	final String encoding = "UTF-8";
	int pos = -1;
	PopupWindow popupWindow;
	int size = 0;
	/**
	 * Each string is both the value saved to preferences and the key FontPopup matches on. Editing
	 * one means a previously saved value no longer selects any radio button.
	 */
	String size1 = "font-size: 18px !Important;";
	String size2 = "font-size: 21px !Important;";
	String size3 = "font-size: 24px !Important;";
	boolean theme = false;

	/**
	 * Shows the size chooser at the bottom of the screen and checks the radio button that matches
	 * the saved size. If nothing matches, none is checked. If getTextSize returns null, equals
	 * throws, the exception is logged and nothing is checked. Every control is routed back to
	 * onClick.
	 */
	public void FontPopup(ImageButton btn) {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = layoutInflater.inflate(R.layout.font_increase_dialog,
				(ViewGroup) findViewById(R.id.fontLayout));
		// The popup is created non-focusable; setOutsideTouchable lets touches outside it reach
		// the popup window.
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);

		final RadioButton rbL = (RadioButton) popupView
				.findViewById(R.id.rbLarge);
		RadioButton rbM = (RadioButton) popupView.findViewById(R.id.rbMedium);
		RadioButton rbS = (RadioButton) popupView.findViewById(R.id.rbSmall);
		Button btncloseFont = (Button) popupView
				.findViewById(R.id.btnClosefontDialog);
		try {

			if (spc.getTextSize().equals(size1))

				rbS.setChecked(true);

			else if (spc.getTextSize().equals(size2))
				rbM.setChecked(true);

			else if (spc.getTextSize().equals(size3))
				rbL.setChecked(true);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		rbL.setOnClickListener(this);
		rbM.setOnClickListener(this);
		rbS.setOnClickListener(this);
		btncloseFont.setOnClickListener(this);

	}

	/**
	 * Maps each category code to a static ArrayClass list: 0 to 5 and 8 are handled, and any other
	 * value does nothing. Example for next with a list of size 5: position 3 opens index 4, while
	 * position 4 shows "No More News". Previous at position 0 shows "No Prev News". The current
	 * newstype is reused for the neighbour article.
	 */
	public void LoadNextPrevNews(int category, int position, boolean next) {
		switch (category) {
		case 0:

			if (next) {
				if (position < ArrayClass.gossipList.size() - 1) {

					int newPos = position + 1;
					Gossip.GossipSetterGetter gs = ArrayClass.gossipList
							.get(position + 1);
					startIntent(newPos, gs.getDescription(), gs.getTitle(),
							gs.getSource(), gs.getImage(), gs.getUrl(),
							newstype, category, next);
				} else {
					Toast.makeText(getApplicationContext(), "No More News",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (position == 0) {
					Toast.makeText(getApplicationContext(), "No Prev News",
							Toast.LENGTH_SHORT).show();
				} else {
					int newPos = position - 1;
					Gossip.GossipSetterGetter gs = ArrayClass.gossipList
							.get(position - 1);
					startIntent(newPos, gs.getDescription(), gs.getTitle(),
							gs.getSource(), gs.getImage(), gs.getUrl(),
							newstype, category, next);

				}
			}
			break;

		case 1:
			if (next) {
				if (position < ArrayClass.bollywoodList.size() - 1) {

					int newPos = position + 1;
					Bollywood.BollySetterGetter gs = ArrayClass.bollywoodList
							.get(position + 1);
					startIntent(newPos, gs.getDescription(), gs.getTitle(),
							gs.getSource(), gs.getImage(), gs.getUrl(),
							newstype, category, next);
				} else {
					Toast.makeText(getApplicationContext(), "No More News",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (position == 0) {
					Toast.makeText(getApplicationContext(), "No Prev News",
							Toast.LENGTH_SHORT).show();
				} else {
					int newPos = position - 1;
					Bollywood.BollySetterGetter gs = ArrayClass.bollywoodList
							.get(position - 1);
					startIntent(newPos, gs.getDescription(), gs.getTitle(),
							gs.getSource(), gs.getImage(), gs.getUrl(),
							newstype, category, next);

				}
			}
			break;

		case 2:
			if (next) {
				if (position < ArrayClass.hollywoodList.size() - 1) {

					int newPos = position + 1;
					Hollywood.HollySetterGetter gs = ArrayClass.hollywoodList
							.get(position + 1);
					startIntent(newPos, gs.getDescription(), gs.getTitle(),
							gs.getSource(), gs.getImage(), gs.getUrl(),
							newstype, category, next);
				} else {
					Toast.makeText(getApplicationContext(), "No More News",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (position == 0) {
					Toast.makeText(getApplicationContext(), "No Prev News",
							Toast.LENGTH_SHORT).show();
				} else {
					int newPos = position - 1;
					Hollywood.HollySetterGetter gs = ArrayClass.hollywoodList
							.get(position - 1);
					startIntent(newPos, gs.getDescription(), gs.getTitle(),
							gs.getSource(), gs.getImage(), gs.getUrl(),
							newstype, category, next);

				}
			}
			break;

		case 3:
			if (next) {
				if (position < ArrayClass.interViewList.size() - 1) {

					int newPos = position + 1;
					Interview.InterviewSetterGetter gs = ArrayClass.interViewList
							.get(position + 1);
					startIntent(newPos, gs.getDescription(), gs.getTitle(),
							gs.getSource(), gs.getImage(), gs.getUrl(),
							newstype, category, next);
				} else {
					Toast.makeText(getApplicationContext(), "No More News",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (position == 0) {
					Toast.makeText(getApplicationContext(), "No Prev News",
							Toast.LENGTH_SHORT).show();
				} else {
					int newPos = position - 1;
					Interview.InterviewSetterGetter gs = ArrayClass.interViewList
							.get(position - 1);
					startIntent(newPos, gs.getDescription(), gs.getTitle(),
							gs.getSource(), gs.getImage(), gs.getUrl(),
							newstype, category, next);

				}
			}
			break;

		case 4:
			if (next) {
				if (position < ArrayClass.boxofficeList.size() - 1) {

					int newPos = position + 1;
					Boxoffice.BoxSetterGetter gs = ArrayClass.boxofficeList
							.get(position + 1);
					startIntent(newPos, gs.getDescription(), gs.getTitle(),
							gs.getSource(), gs.getImage(), gs.getUrl(),
							newstype, category, next);
				} else {
					Toast.makeText(getApplicationContext(), "No More News",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (position == 0) {
					Toast.makeText(getApplicationContext(), "No Prev News",
							Toast.LENGTH_SHORT).show();
				} else {
					int newPos = position - 1;
					Boxoffice.BoxSetterGetter gs = ArrayClass.boxofficeList
							.get(position - 1);
					startIntent(newPos, gs.getDescription(), gs.getTitle(),
							gs.getSource(), gs.getImage(), gs.getUrl(),
							newstype, category, next);

				}
			}
			break;

		case 5:
			if (next) {
				if (position < ArrayClass.reviewsList.size() - 1) {

					int newPos = position + 1;
					Review.ReviewSetterGetter gs = ArrayClass.reviewsList
							.get(position + 1);
					startIntent(newPos, gs.getDescription(), gs.getTitle(),
							gs.getSource(), gs.getImage(), gs.getUrl(),
							newstype, category, next);
				} else {
					Toast.makeText(getApplicationContext(), "No More News",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (position == 0) {
					Toast.makeText(getApplicationContext(), "No Prev News",
							Toast.LENGTH_SHORT).show();
				} else {
					int newPos = position - 1;
					Review.ReviewSetterGetter gs = ArrayClass.reviewsList
							.get(position - 1);
					startIntent(newPos, gs.getDescription(), gs.getTitle(),
							gs.getSource(), gs.getImage(), gs.getUrl(),
							newstype, category, next);

				}
			}
			break;

		case 8:
			if (next) {
				if (position < ArrayClass.searchList.size() - 1) {

					int newPos = position + 1;
					// Category 8 walks the search results, which use the shared SetterGetter type.
					SetterGetter gs = ArrayClass.searchList.get(position + 1);
					startIntent(newPos, gs.getDescription(), gs.getTitle(),
							gs.getSource(), gs.getImage(), gs.getUrl(),
							newstype, category, next);
				} else {
					Toast.makeText(getApplicationContext(), "No More News",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				if (position == 0) {
					Toast.makeText(getApplicationContext(), "No Prev News",
							Toast.LENGTH_SHORT).show();
				} else {
					int newPos = position - 1;
					SetterGetter gs = ArrayClass.searchList.get(position - 1);
					startIntent(newPos, gs.getDescription(), gs.getTitle(),
							gs.getSource(), gs.getImage(), gs.getUrl(),
							newstype, category, next);

				}
			}
			break;

		}

	}

	/**
	 * Builds the screen for a neighbouring article. No "back" extra is added, so the new screen
	 * reads back as false.
	 */
	public void startIntent(int position, String desc, String title,
			String source, String image, String url, String newstype, int cat,
			boolean next) {
		// Starts a fresh instance of this same activity and finishes the current one, so stepping
		// through articles does not grow the back stack.
		Intent in1 = new Intent(NewsWithViewPager.this, NewsWithViewPager.class);
		in1.putExtra("desc", desc);
		in1.putExtra("title", title);
		in1.putExtra("source", source);
		in1.putExtra("image", image);
		in1.putExtra("url", url);
		in1.putExtra("newstype", newstype);
		in1.putExtra("category", cat);
		in1.putExtra("pos", position);
		startActivity(in1);
		// Slides in from the right for next and from the left for previous, so the motion matches
		// the direction of travel.
		if (next) {
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
		} else {
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);

		}
		finish();

	}

	@Override
	public void onBackPressed() {
		// super finishes the activity; the steps after it still run, opening MainActivity when
		// back is set and then pausing the shared WebView.
		super.onBackPressed();
		if (back) {
			Intent in1 = new Intent(this, MainActivity.class);
			startActivity(in1);
		}
		try {
			// pause the news WebView through reflection
			Class.forName("android.webkit.WebView")
					.getMethod("onPause", (Class[]) null)
					.invoke(NewsFragment.newsWebView, (Object[]) null);
		} catch (ClassNotFoundException cnfe) {
			cnfe.printStackTrace();
		} catch (NoSuchMethodException nsme) {
			nsme.printStackTrace();
		} catch (InvocationTargetException ite) {
			ite.printStackTrace();
		} catch (IllegalAccessException iae) {
			iae.printStackTrace();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with the reportActivityStop call in onStop so that analytics sees when the screen
		// is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
