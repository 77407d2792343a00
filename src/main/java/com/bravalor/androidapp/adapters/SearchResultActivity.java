/*
 * Shows news search results for the term passed in the launching intent, fetching them page by
 * page from a web API into the static ArrayClass.searchList. Pulling down reloads page 1, and
 * reaching the last row fetches the next page behind a footer spinner. The flags isRefreshing and
 * isLoadMore keep these two kinds of load from overlapping. Each load runs a SearchTask, which
 * posts the query, parses the reply off the UI thread, then merges rows, resets both flags and
 * attaches or refreshes the adapter in onPostExecute. Tapping a row opens the article screen with
 * that result's fields.
 */
package com.bravalor.androidapp.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bravalor.androidapp.ArrayClass;
import com.bravalor.androidapp.NewsWithViewPager;
import com.bravalor.androidapp.R;
import com.bravalor.androidapp.extra.ConnectionDetector;
import com.bravalor.androidapp.extra.ErrorDialogDisplay;
import com.bravalor.androidapp.extra.GoogleAnalyticsApp;
import com.bravalor.androidapp.extra.SharedPreferenceClass;
import com.bravalor.androidapp.extra.VariableClass;
import com.bravalor.androidapp.ratethisapp.RateThisApp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class SearchResultActivity extends Activity {

	/**
	 * strSearch is the term from the intent extra "search", and it is also the JSON key of the
	 * results array in the reply. searchResp keeps the last raw response body for logging.
	 */
	String strSearch,searchResp;
	LinearLayout searchLayout;
	SharedPreferenceClass spc;
	View customActionBar;
	ProgressBar bar1, bar2;
	public GoogleAnalytics googleAnalytics;
	public Tracker tracker;
	SearchListAdapter searchListAdapter;
	ProgressBar pb;
	View footerView;
	LayoutInflater inflater;
	
	ConnectionDetector cd;
	
	private PullToRefreshListView mPullRefreshListView;
	ListView actualListView;
	/**
	 * isLoadMore stays true from the last-row trigger until that task's onPostExecute, and
	 * isRefreshing does the same for a pull; each listener checks the other's flag before
	 * starting. The first load from onCreate sets neither flag.
	 */
	boolean isLoadMore = false, isRefreshing = false;
	/**
	 * The last page requested. A refresh sets it to 1, each load-more raises it first, and a
	 * failed load-more lowers it again. SearchTask reads this shared field in onPreExecute and
	 * onPostExecute, not its own paging string.
	 */
	int page = 1;
	
	static final int MENU_MANUAL_REFRESH = 0;
	static final int MENU_DISABLE_SCROLL = 1;
	static final int MENU_SET_MODE = 2;
	static final int MENU_DEMO = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_layout);
				
		spc = new SharedPreferenceClass(SearchResultActivity.this);
		// The launching intent must carry extras; getExtras() returns null otherwise, and this
		// line then throws.
		strSearch = getIntent().getExtras().getString("search");
		
		customActionBar = findViewById(R.id.includeHeaderNews);
		TextView newsType = (TextView) customActionBar.findViewById(R.id.textNewsType);
		newsType.setSelected(true);
		newsType.setText(strSearch);
		ImageButton btnBack = (ImageButton) customActionBar.findViewById(R.id.btnBack);
		btnBack.setImageResource(R.drawable.back_icon2);
		btnBack.setScaleType(ImageView.ScaleType.FIT_XY);
		
		btnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				finish();			
			}
		});
		
		searchLayout = (LinearLayout) findViewById(R.id.searchLayout);
		
		bar1=(ProgressBar)findViewById(R.id.progress1);
		bar2=(ProgressBar)findViewById(R.id.progress2);
		bar1.setVisibility(View.INVISIBLE);
		bar2.setVisibility(View.INVISIBLE);
		// Both bars, and the footer spinner below, are tinted the same red by multiplying their
		// indeterminate drawables.
		bar1.getIndeterminateDrawable().setColorFilter(Color.parseColor("#E14B42"), PorterDuff.Mode.MULTIPLY);
		bar2.getIndeterminateDrawable().setColorFilter(Color.parseColor("#E14B42"), PorterDuff.Mode.MULTIPLY);

		inflater = (LayoutInflater) this.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The footer is inflated once and reused: it is added for each load-more and removed in
        // onPostExecute.
        footerView = inflater.inflate(R.layout.load_more_footer, null);
        pb = (ProgressBar) footerView.findViewById(R.id.progressFooter);
    	pb.getIndeterminateDrawable().setColorFilter(Color.parseColor("#E14B42"), PorterDuff.Mode.MULTIPLY);
		
    	mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(),System.currentTimeMillis(),DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
				// A pull made while a load-more is running is refused, and the pull indicator is
				// closed straight away. Otherwise page goes back to 1, so onPostExecute replaces
				// the list instead of appending to it.
				if(!isLoadMore) {
					isRefreshing = true;
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					
					page = 1;
					new SearchTask(SearchResultActivity.this, ""+page).execute(strSearch);

				} else {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel("Wait till news loading more");
					Toast.makeText(SearchResultActivity.this, "Wait till news loading more", Toast.LENGTH_SHORT).show();
					mPullRefreshListView.onRefreshComplete();
				}
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// A load-more starts only when no refresh is running and no load-more is already
				// running; isLoadMore then blocks further last-row callbacks until the task
				// finishes. Example: with page 1 shown, reaching the end sets page to 2, adds the
				// footer and requests "2".
				if(!isRefreshing) {
					if(!isLoadMore) {
						isLoadMore = true;
						page++;
						// The footer is passed as not selectable, so tapping the spinner row fires
						// no item click.
						actualListView.addFooterView(footerView, null, false);
						new SearchTask(SearchResultActivity.this, ""+page).execute(strSearch);
					}
				} else {
					Toast.makeText(SearchResultActivity.this, "Wait till news Refresh", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		actualListView = mPullRefreshListView.getRefreshableView();
		
		registerForContextMenu(actualListView);
		

		// Shows at once whatever the static list still holds from earlier. When online, the branch
		// below discards it before fetching; when offline, it stays on screen behind the error
		// dialog.
		if (ArrayClass.searchList.size() > 0) {
			SearchListAdapter adapter = new SearchListAdapter(SearchResultActivity.this,
					R.layout.category_first_list_item, ArrayClass.searchList);
			actualListView.setAdapter(adapter);
			Log.d("boly", "adapter");

		}
		cd = new ConnectionDetector(SearchResultActivity.this);
		// Offline, only the dialog is shown and no request is made.
		if (!cd.isConnectingToInternet()) {
			ErrorDialogDisplay edd = new ErrorDialogDisplay(
					SearchResultActivity.this,
					"No internet connected. Please connect to a working internet.",
					"Error");
			edd.showErrorDialog();
			} else {
			page = 1;
			// Clearing first lets onPreExecute see an empty list and show the full-screen spinner. The
			// adapter attached above over the old results goes with them.
			ArrayClass.searchList.clear();
			actualListView.setAdapter(null);
			new SearchTask(SearchResultActivity.this, ""+page).execute(strSearch);	
		}
		
	
		actualListView
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			// getting values from selected ListItem
			int i = position-1;
	        // The clicked position is one past the result index, so position 1 opens searchList
	        // entry 0. That index is passed on as "pos", together with the fixed category 8.
	        final SetterGetter getter=ArrayClass.searchList.get(i);
			
						
			Intent in1 = new Intent(SearchResultActivity.this,NewsWithViewPager.class);		
			in1.putExtra("desc",getter.getDescription());
			in1.putExtra("title",getter.getTitle());
			in1.putExtra("source", getter.getSource());
			in1.putExtra("image", getter.getImage());
			in1.putExtra("url",getter.getUrl());
			// The screen label, category and back flag are the same for every search result; only
			// the item fields vary.
			in1.putExtra("newstype", "Search Result");
			in1.putExtra("category", 8);
			in1.putExtra("pos", i);
			in1.putExtra("back", false);		
			startActivity(in1);
		
            }
		});
		
		// The cast requires the application object to be a GoogleAnalyticsApp.
		tracker = ((GoogleAnalyticsApp) getApplicationContext()).getTracker(GoogleAnalyticsApp.TrackerName.APP_TRACKER);
	        // Enable Advertising Features.
	        tracker.enableExceptionReporting(true);
	        tracker.enableAdvertisingIdCollection(true);
	        tracker.enableAutoActivityTracking(true);
	        // Both the screen name and the event label include the search term, so each term is
	        // reported on its own.
	        tracker.setScreenName("Search :- " + strSearch);
	        tracker.send(new HitBuilders.EventBuilder()
	            .setCategory("MovieSite")
	            .setAction("SearchList")
	            .setLabel("Search :- " + strSearch)
	            .build());
	        
	      //Google admob banner
	    	AdView av = new AdView(this);
	        // The banner is built in code and appended as the last child of searchLayout, below
	        // the list.
	        av.setAdSize(AdSize.BANNER);
	        av.setAdUnitId(VariableClass.googleBannerId);
	        av.loadAd(new AdRequest.Builder().build());
	        searchLayout.addView(av);
	        
		
	}
	
	@Override
	protected void onStart() {
		// The analytics start reported here is paired with reportActivityStop in onStop.
		super.onStart();
		//Google Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		
		//rating bar
        RateThisApp.onStart(this);
		// If the criteria is met, the dialog will be shown
		RateThisApp.showRateDialogIfNeeded(this);
	}
	@Override
	protected void onStop() {
		super.onStop();
		//Google Analytics
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
	
	/**
	 * Posts a JSON array holding one object with search, language and page. The results are parsed
	 * in the background, and onPostExecute puts them into ArrayClass.searchList and updates the UI.
	 */
	public class SearchTask extends AsyncTask<String, Void, Void> {
		
		Context context;
		Dialog d1;
		ProgressDialog pd;
		/**
		 * Scratch values that are overwritten for each entry in the parse loop; each SetterGetter
		 * is built from the values current at that moment.
		 */
		String id, title, description, image, source, url, domain, date,
				language, category, thumb,mediumImage;
		ArrayList<String> tags;
		// This page's results, parsed in the background; null until the response has parsed.
		ArrayList<SetterGetter> results;
		
		/**
		 * Page number as text, fixed when the task is built and sent as the request's "page"
		 * field.
		 */
		String paging;
		
		public SearchTask(Context context, String page) {
			this.context=context;
			paging = page;		
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cleared before every request; the parse loop then gives each entry a new list of its
			// own.
			tags = new ArrayList<String>();
			
			Log.d("bolsearchly list size", ""+ArrayClass.searchList.size());
			// The full-screen spinner appears only for a first-page load onto an empty list, as
			// with the initial search after clearing. A pull over existing rows keeps the list
			// visible and uses the pull indicator instead.
			if(page==1 && ArrayClass.searchList.size()==0){
				actualListView.setVisibility(View.GONE);
				bar1.setVisibility(View.VISIBLE);
			}
			
		}

		@Override
		protected Void doInBackground(String... params) {
			StringBuilder builder = new StringBuilder();
			
			try {
				HttpClient httpClient = new DefaultHttpClient();
				
				HttpPost httpPost = new HttpPost("https://api.moviesite.example/api/newssearch");
				JSONObject job = new JSONObject();
				JSONArray j = new JSONArray();
				Log.d("strSearch", params[0]);
				// The body is a one-element array such as
				// [{"search":"term","language":...,"page":"2"}], with the page sent as a string
				// and the language taken from shared preferences.
				job.put("search", params[0]);
				job.put("language", spc.getSelectedLanguage());
				job.put("page", paging);

				j.put(job);
				Log.e("onject",j.toString());
				StringEntity se = new StringEntity(j.toString(), "UTF-8");
				httpPost.setEntity(se);
				HttpResponse response = httpClient.execute(httpPost);
				int statusCode = response.getStatusLine()
						.getStatusCode();
				// On any other status nothing is appended, so searchResp is empty, the JSONObject
				// constructor below throws, the catch logs it and results stays null;
				// onPostExecute treats that as a failure.
				if (statusCode == HttpStatus.SC_OK) {
					InputStream content = response.getEntity()
							.getContent();
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(content, "UTF-8"), 8);
					String line = "";
					// Lines are joined without their line breaks, which JSON parsing does not
					// need.
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
				} else {
					Log.e("==>", "Failed to download file");
				}
				// Closes the connection and the response stream with it.
				httpClient.getConnectionManager().shutdown();

				searchResp = builder.toString();
				
				JSONObject obj = new JSONObject(searchResp);
				// The reply keys its results array by the search term itself, so searching "rock"
				// reads obj["rock"]. A missing key throws here, before results is created, so
				// results stays null.
				JSONArray arr = obj.getJSONArray(strSearch);
				// From here on, an exception on one entry keeps the entries already parsed, and
				// onPostExecute still merges them.
				results = new ArrayList<SetterGetter>();
				for(int i = 0; i < arr.length(); i++) {
					JSONObject entry = arr.getJSONObject(i);
					
					// Each getString and getJSONArray in this loop throws if its key is absent,
					// which ends parsing for this entry and every later one.
					id = entry.getString("id");
                    
					title = entry.getString("title");

                // Each replace works on the output of the one before it, so reordering these lines
                // changes the result. &nbsp; becomes a tab.
                try {
                    title = title.replace("Â", "'");
                    title = title.replace("Ã", "");
                    title = title.replace("¢", "");
                    title = title.replace("â", "");
                    title = title.replace("", "");
                    title = title.replace("¬t", "");
                    title = title.replace("¬", "");
                    title = title.replace("¬s", "");
                    title = title.replace("â¦", "...");
                    title = title.replace("€", "");
                    title = title.replace("™", "");
                    // Backslashes are dropped before the numeric entities for quotes and dash are
                    // mapped to plain characters.
                    title = title.replace("\\", "");
                    title = title.replace("&#8217;", "'");				
                    title = title.replace("&#8220;", "\"");				
                    title = title.replace("&#8221;", "\"");				
                    title = title.replace("&#8211;", "-");	
                    title = title.replace("&nbsp;", "\t");


                }catch (Exception e1)
                {
                    Log.e("error titme",e1.getMessage());
                }
					
										
					// The description runs through the same replacement chain as the title, so a
					// change to one usually belongs in the other too.
					description = entry.getString("description");
					
					try 
					{

                        description = description.replace("Â", "'");
                        description = description.replace("Ã", "");
                        description = description.replace("¢", "");
                        description = description.replace("â", "");
                        description = description.replace("", "");
                        description = description.replace("¬t", "");
                        description = description.replace("¬", "");
                        description = description.replace("¬s", "");
                        description = description.replace("â¦", "...");
                        description = description.replace("€", "");
                        description = description.replace("\\", "");
                        description = description.replace("™", "");
                        description = description.replace("&#8217;", "'");
                        description = description.replace("&#8220;", "\"");
                        description = description.replace("&#8221;", "\"");
                        description = description.replace("&#8211;", "-");	
                        description = description.replace("&nbsp;", "\t");
                    }catch (Exception e1)
                    {
                        Log.e("error descriptn",e1.getMessage());
                    }
					
					image=entry.getString("mediumImage");
					
					// Only URLs containing the optimizer prefix are rewritten; other URLs pass
					// through unchanged.
					image = image.replace("203.0.113.22/imageOptimizer","img.moviesite.example/");
					
					Log.i("image", image);		
					// The source is the same constant for every result; it is not read from the
					// entry.
					source="MOVIESITE.EXAMPLE";
					
					domain = entry.getString("domain");
					
					date = entry.getString("date");
					
					language = entry.getString("language");
					
					category = entry.getString("category");
					
					url = entry.getString("url");
									
					JSONArray tagarr = entry.getJSONArray("tags");
					// A new list per entry, because each SetterGetter is given this list.
					tags = new ArrayList<String>();
					if(tagarr.length() > 0) {
						for(int j1 = 0; j1 < tagarr.length(); j1++) {
							tags.add(tagarr.getString(j1));
						}
					}
								
					SetterGetter getter = new SetterGetter(	id, title, description, image, source, domain, date, language, category, url, tags);
					results.add(getter);
				}
			
				
		} catch (Exception e) {
			// String.valueOf turns a null exception message into the text "null".
			Log.e("search error", String.valueOf(e.getMessage()));
		}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The results reach the shared list here, on the UI thread that its adapter reads from.
			// The list is cleared only after the response has parsed, so a failed refresh keeps
			// the old rows.
			if (results != null) {
				if(page == 1) {
					ArrayClass.searchList.clear();
				}
				for (SetterGetter getter : results) {
					// Duplicates are judged by SetterGetter's equals, so rows already in the list
					// are not added a second time on a later page.
					if(!ArrayClass.searchList.contains(getter)) {
						Log.d("seacrch list", "not contans");
						ArrayClass.searchList.add(getter);
						Log.d("boly", "added");
						}
				}
			} else if (isLoadMore) {
				// A failed load-more gives its page back, so the next one asks for it again.
				page--;
				Toast.makeText(context, "News not loaded, try again", Toast.LENGTH_SHORT).show();
			}
			Log.e("search Resp", String.valueOf(searchResp));
			Log.d("ArrayClass.searchList", ""+ArrayClass.searchList.size());
			
			try {

					// Both flags are reset after every outcome, so the next pull or scroll can
					// start a load.
					isLoadMore = false;
					isRefreshing = false;
					mPullRefreshListView.onRefreshComplete();
				// removeFooterView does nothing when no footer is attached, as after a refresh.
				actualListView.removeFooterView(footerView);
				if (page==1){
					actualListView.setVisibility(View.VISIBLE);
				}
				bar1.setVisibility(View.GONE);
				bar2.setVisibility(View.GONE);
			
				// The adapter is attached or refreshed only while a connection is present.
				if (cd.isConnectingToInternet()) {

					if (ArrayClass.searchList.size() > 0) {
						// Page 1 builds a new adapter over the shared list, and later pages only
						// notify the existing one. If the list is empty, no adapter is attached,
						// and the null set in onCreate leaves an empty search showing no rows.
						if(page == 1) {
							searchListAdapter = new SearchListAdapter(
								context, R.layout.category_first_list_item, ArrayClass.searchList);
						actualListView.setAdapter(searchListAdapter);
						} else {
							searchListAdapter.notifyDataSetChanged();
						}
						Log.d("boly", "adapter");
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
}
