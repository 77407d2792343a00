/*
 * Builds the main news screen: a six-page swipeable pager whose pages are kept in step with hidden
 * action-bar tabs, under a custom header with a language dialog and a search popup. Swiping
 * selects the matching tab, and each tab selection sends an analytics event labelled with that
 * page's title. A banner ad is added below the content, and an InMobi interstitial is requested
 * whenever the third page is selected and shown as soon as it loads. Changing language saves the
 * choice, finishes this activity and relaunches it with the same intent, so onCreate runs again
 * from scratch.
 */
package com.bravalor.androidapp;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;
import com.bravalor.androidapp.adapters.SearchResultActivity;
import com.bravalor.androidapp.adapters.TabPagerAdapter;
import com.bravalor.androidapp.bn.sdk.MyBNService;
import com.bravalor.androidapp.extra.DeviceToken;
import com.bravalor.androidapp.extra.GoogleAnalyticsApp;
import com.bravalor.androidapp.extra.SharedPreferenceClass;
import com.bravalor.androidapp.extra.VariableClass;
import com.bravalor.androidapp.ratethisapp.RateThisApp;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Suppressed because showSearchBar inflates its layout with a null parent.
 */
@SuppressLint("InflateParams")
public class MainActivity extends FragmentActivity {
	/**
	 * Built in onCreate from the fragment list and Tabs, so page index, title and tab index all
	 * share one order.
	 */
	TabPagerAdapter TabAdapter;
	ViewPager viewPager;
	ActionBar actionBar;
	PagerTabStrip tabStrip;
	/**
	 * Nothing here reassigns it, so the pager opens on page 0 and ShowMenu always passes 0 as the
	 * "tabPos" extra.
	 */
	int tabPos = 0;
	int pageSelected, tabPos1;
	public static GoogleAnalytics googleAnalytics;
	/**
	 * Static and replaced on every tab selection with the tracker from the application object.
	 */
	public static Tracker tracker;
	ImageView headerLogo;
	ImageButton btnMenu, btnSearch;
	View headerView;
	LinearLayout mainLayout;
	SharedPreferenceClass spc;
	String mUserId = "YOUR_USER_ID";
	String mAppKey = "YOUR_APP_KEY";
	Thread thread;
	/**
	 * Six titles indexed by tab position; the order must match the fragments added in onCreate and
	 * the tabs added to the action bar, or events get the wrong label.
	 */
	String[] Tabs = { "Gossip", "Bollywood", "Hollywood", "Interview",
			"Boxoffice", "Review" };
	int cv = -1;
	EditText searchtext;
	/**
	 * Shared between showSearchBar and its listeners; each call to showSearchBar replaces it with
	 * a new popup.
	 */
	PopupWindow popupWindow;
	String TAG = "InterSterial";
	/**
	 * Created at the end of onCreate and loaded from the page-change listener.
	 */
	IMInterstitial imInterstitial;
	boolean isConnectedToNet;
	InterstitialAd interstitialAd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_main);

		mainLayout = (LinearLayout) findViewById(R.id.MainLayout);

		// My bn service
		Intent startServiceIntent = new Intent(getApplicationContext(),
				MyBNService.class);
		// Runs on every creation, including each relaunch after a language change.
		startService(startServiceIntent);
		new DeviceToken().registerGCM(getApplicationContext());

		viewPager = (ViewPager) findViewById(R.id.pager);
		tabStrip = (PagerTabStrip) findViewById(R.id.tabStrip);

		// Page order; index 2 is the page that triggers the interstitial in onPageSelected.
		List<Fragment> fragments = new Vector<Fragment>();
		fragments.add(Fragment.instantiate(MainActivity.this,
				Gossip.class.getName()));
		fragments.add(Fragment.instantiate(MainActivity.this,
				Bollywood.class.getName()));
		fragments.add(Fragment.instantiate(MainActivity.this,
				Hollywood.class.getName()));
		fragments.add(Fragment.instantiate(MainActivity.this,
				Interview.class.getName()));
		fragments.add(Fragment.instantiate(MainActivity.this,
				Boxoffice.class.getName()));
		fragments.add(Fragment.instantiate(MainActivity.this,
				Review.class.getName()));

		spc = new SharedPreferenceClass(MainActivity.this);
		TabAdapter = new TabPagerAdapter(getSupportFragmentManager(),
				fragments, Tabs);
		viewPager.setAdapter(TabAdapter);

		actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		// The bar is hidden but its tabs still exist, because onPageSelected drives tab selection
		// and the tab listener does the analytics and page sync.
		actionBar.hide();
		headerView = findViewById(R.id.includeHeader);
		headerView.setVisibility(View.VISIBLE);
		headerLogo = (ImageView) headerView
				.findViewById(R.id.imageActionBarLogo);
		btnMenu = (ImageButton) headerView
				.findViewById(R.id.btnActionBarSetting);
		btnSearch = (ImageButton) headerView.findViewById(R.id.btnSearchNews);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowMenuDialog();
			}
		});
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSearchBar(MainActivity.this);
			}
		});
		actionBar.setDisplayOptions(actionBar.getDisplayOptions());
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		// Swipe path: onPageSelected calls setSelectedNavigationItem, which calls onTabSelected,
		// whose setCurrentItem targets the page already shown. Swiping to page 1 sends an event
		// labelled "Bollywood" and sets that as the screen name.
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
				viewPager.setCurrentItem(tab.getPosition());
				// The cast only works when the application class is GoogleAnalyticsApp.
				tracker = ((GoogleAnalyticsApp) getApplicationContext())
						.getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
				tracker.enableExceptionReporting(true);
				tracker.enableAdvertisingIdCollection(true);
				tracker.enableAutoActivityTracking(true);
				tracker.setScreenName(Tabs[tab.getPosition()]);
				tracker.send(new HitBuilders.EventBuilder().setCategory("BravaLor")
						.setAction("NewsList")
						.setLabel(Tabs[tab.getPosition()]).build());
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};

		actionBar.addTab(actionBar.newTab().setText(Tabs[0])
				.setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab().setText(Tabs[1])
				.setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab().setText(Tabs[2])
				.setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab().setText(Tabs[3])
				.setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab().setText(Tabs[4])
				.setTabListener(tabListener));
		actionBar.addTab(actionBar.newTab().setText(Tabs[5])
				.setTabListener(tabListener));

		viewPager.setCurrentItem(tabPos);

		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				actionBar = getActionBar();
				actionBar.setSelectedNavigationItem(position);
				// Each selection of index 2 ("Hollywood") requests a new interstitial; the
				// listener below shows it on load, so returning to that page can show another.
				if (position == 2)
					imInterstitial.loadInterstitial();
			}
		});
		
		 // Created in code and appended as the last child of MainLayout, after the pager.
		 AdView av = new AdView(this);
         av.setAdSize(AdSize.BANNER);
         av.setAdUnitId(VariableClass.googleBannerId);
         AdRequest adRequest = new AdRequest.Builder().build();
         av.loadAd(adRequest);
         mainLayout.addView(av);

		//***************Inmobi Interstitial********************
		InMobi.initialize(MainActivity.this, getResources().getString(R.string.in_mobiID));
		// Uses the same id string that InMobi was initialized with on the line above.
		imInterstitial = new IMInterstitial(MainActivity.this, getResources().getString(R.string.in_mobiID));		
		imInterstitial.setIMInterstitialListener(new IMInterstitialListener() {			
			
			@Override
			public void onDismissInterstitialScreen(IMInterstitial interstitial) {
			}
			
			@Override
			public void onInterstitialLoaded(IMInterstitial interstitial) {
				// Shown immediately on load, with no check of which page is visible by then.
				interstitial.show();
			}
			
			@Override
			public void onInterstitialInteraction(IMInterstitial interstitial, Map<String, String> params) {
			}
			
			@Override
			public void onInterstitialFailed(IMInterstitial interstitial, IMErrorCode errorCode) {
			}
			
			@Override
			public void onShowInterstitialScreen(IMInterstitial interstitial) {
			}
			
			@Override
			public void onLeaveApplication(IMInterstitial interstitial) {
			}
		});
	}

	/**
	 * Picks the first slot whose size, scaled from dp to pixels by screen density, fits the
	 * display. Example: density 2.0 on a 720-pixel-wide screen gives 1456 and 936 for the first
	 * two rows, both too wide, then 640 wide by 100 high for the third, so 15 is returned.
	 */
	public static Integer getOptimalSlotSize(Activity ctxt) {		
		Display display = ((WindowManager) ctxt.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		double density = outMetrics.density;
		double width = outMetrics.widthPixels;
		double height = outMetrics.heightPixels;

		// { slot size, width, height }
		int[][] maparray = new int[][] {
				{ 11, 728, 90 },
				{ 12, 468, 60 },
				{ 15, 320, 50 } };

		for (int i = 0; i < maparray.length; i++) {
			if (maparray[i][1] * density <= width
					&& maparray[i][2] * density <= height) {
				return maparray[i][0];
			}
		}

		// Fallback when even the smallest slot does not fit.
		return 15;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// For Google analytic implementation
		GoogleAnalytics.getInstance(this).reportActivityStart(this);


		// ******************RateThisApp Start**********************
		RateThisApp.onStart(this);
		// Runs on every start, after RateThisApp.onStart has run.
		RateThisApp.showRateDialogIfNeeded(this);
		// ******************RateThisApp ends**********************


	}

	@Override
	protected void onStop() {
		super.onStop();
		// For Google analytic implementation
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Logs at error level although nothing failed.
		Log.e("Ad Resume", "resume AD in resume");
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * A missing setting reads as 0, so this returns false.
	 */
	static boolean isAirplaneModeOn(Context context) {
		return Settings.System
				.getInt(context.getContentResolver(),
						Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * The current language's button is checked and disabled, so only the other one can be picked.
	 * Picking it closes the dialog, saves the choice, finishes this activity and restarts it with
	 * the same intent and no animation.
	 */
	public void ShowMenuDialog() {
		final Dialog menuDialog = new Dialog(MainActivity.this);
		menuDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		menuDialog.setContentView(R.layout.language_dialog);
		Button btnHindi = (Button) menuDialog.findViewById(R.id.btnHindi);
		Button btnEnglish = (Button) menuDialog.findViewById(R.id.btnEnglish);
		// Any stored value other than "hindi", in any letter case, is treated as English.
		if (spc.getSelectedLanguage().equalsIgnoreCase("hindi")) {
			btnHindi.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.checked1, 0);
			btnEnglish.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.unchecked1, 0);
			btnHindi.setEnabled(false);
		} else {
			btnHindi.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.unchecked1, 0);
			btnEnglish.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.checked1, 0);
			btnEnglish.setEnabled(false);
		}
		final ImageButton btnExit = (ImageButton) menuDialog
				.findViewById(R.id.btnExit);
		btnHindi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
				spc.setSelectedLanguage("hindi");
				// Finishing first leaves only the relaunched instance, which rebuilds its pages
				// under the newly saved language.
				finish();
				startActivity(getIntent());
				overridePendingTransition(0, 0);
				ArrayClass.ClearArrayList();

			}
		});
		btnEnglish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
				spc.setSelectedLanguage("english");
				finish();
				startActivity(getIntent());
				overridePendingTransition(0, 0);
				ArrayClass.ClearArrayList();

			}
		});
		btnExit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuDialog.dismiss();
			}
		});
		menuDialog.show();

	}

	/**
	 * Popup-menu variant of language switching that matches item titles and stores "tabPos" and
	 * "progress" extras on the current intent before relaunching it. Unlike ShowMenuDialog, it
	 * starts the new activity before finishing this one.
	 */
	protected void ShowMenu() {
		PopupMenu popup = new PopupMenu(MainActivity.this, btnMenu);
		popup.getMenuInflater().inflate(R.menu.main, popup.getMenu());

		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			public boolean onMenuItemClick(MenuItem item) {
				Toast.makeText(MainActivity.this,
						"You Clicked : " + item.getTitle(), Toast.LENGTH_SHORT)
						.show();
				// Case-sensitive match on the menu item titles, so a title that differs from
				// "English" or "Hindi" only shows the toast.
				if (item.getTitle().equals("English")) {
					spc.setSelectedLanguage("english");
					Log.e("tab pos", tabPos + "");
					getIntent().putExtra("tabPos", tabPos);
					getIntent().putExtra("progress", 111);
					startActivity(getIntent());
					overridePendingTransition(0, 0);
					ArrayClass.ClearArrayList();
					finish();

				} else if (item.getTitle().equals("Hindi")) {
					spc.setSelectedLanguage("hindi");
					Log.e("tab pos", tabPos + "");
					getIntent().putExtra("tabPos", tabPos);
					getIntent().putExtra("progress", 111);
					startActivity(getIntent());
					overridePendingTransition(0, 0);
					ArrayClass.ClearArrayList();
					finish();
				}
				return true;
			}
		});
		popup.show(); // showing popup menu
	}


	/**
	 * Shows a full-width search popup at the top of the screen with the keyboard open. Submitting
	 * non-empty text from the button or the keyboard action closes the popup and opens
	 * SearchResultActivity with the text in the "search" extra.
	 */
	public void showSearchBar(Activity context) {
		// Inflate the search bar layout
		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = layoutInflater.inflate(R.layout.search_bar, null);

		// Creating the PopupWindow
		popupWindow = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		// PopupWindow needs a background drawable to close on outside touches or the back key.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		searchtext = (EditText) layout.findViewById(R.id.editSearchpopup);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard open. The dismiss listener hides it again.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		imm.showSoftInput(searchtext, InputMethodManager.SHOW_IMPLICIT);
		// Clearing and then requesting focus places the cursor in the field the keyboard was
		// opened for.
		searchtext.clearFocus();
		searchtext.requestFocus();

		ImageButton search = (ImageButton) layout
				.findViewById(R.id.btnSearchPopup);

		// search button listner
		search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String strSearch = searchtext.getText().toString();
				// Empty text does nothing and leaves the popup open; whitespace-only text still
				// goes through.
				if (strSearch.length() > 0) {
					try {
						// Dismissing first runs the dismiss listener, which hides the forced
						// keyboard before the results screen opens.
						popupWindow.dismiss();
						Log.d("strSearch", strSearch);
						Intent in1 = new Intent(MainActivity.this,
								SearchResultActivity.class);
						in1.putExtra("search", strSearch);
						startActivity(in1);
						overridePendingTransition(0, 0);
					} catch (Exception e) {
						// On failure the popup is still closed, and nothing else is reported.
						popupWindow.dismiss();
					}
				}
			}
		});

		// Reacts to any editor action id, not just search or done.
		searchtext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				String strSearch = searchtext.getText().toString();
				if (strSearch.length() > 0) {
					try {
						popupWindow.dismiss();
						Log.d("strSearch", strSearch);
						Intent in1 = new Intent(MainActivity.this,
								SearchResultActivity.class);
						in1.putExtra("search", strSearch);
						startActivity(in1);
						overridePendingTransition(0, 0);
					} catch (Exception e) {
						popupWindow.dismiss();
					}
				}
				// Always false, so the system's default handling of the action still runs.
				return handled;
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
			}
		});
		// The 45 is in raw pixels, so the visual gap changes with screen density.
		popupWindow.showAtLocation(layout, Gravity.TOP, 0, 45);
	}

}
