/*
 * Builds a category tab's list screen and fills it from the category API when the tab's shared
 * list is empty. onCreateView binds the adapter before anything is fetched. When offline it shows
 * an error dialog; otherwise NewsTask posts the request off the main thread, builds items with
 * newItem and cleanUp, then on the main thread swaps them into the shared list and notifies the
 * adapter. A tap sends the item's fields, the tab's code and the item's index in the shared list
 * to NewsWithViewPager.
 */
package com.bravalor.androidapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bravalor.androidapp.extra.ConnectionDetector;
import com.bravalor.androidapp.extra.ErrorDialogDisplay;
import com.bravalor.androidapp.extra.SharedPreferenceClass;
import com.bravalor.androidapp.extra.VariableClass;

import java.io.BufferedReader;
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

/**
 * One tab of MainActivity: lists its category from its shared ArrayClass list, fetching the list
 * when it is empty. A tab class gives its category name, code (as LoadNextPrevNews reads it),
 * list, item class and adapter; its class name is the article header's news type.
 */
public abstract class CategoryFragment<T extends CategoryFragment.NewsItem> extends Fragment
		implements AdapterView.OnItemClickListener {

	/**
	 * A plain holder for one article. The fields are protected so NewsTask and subclasses in other
	 * packages can assign them directly, and they stay null until set.
	 */
	public static class NewsItem {

		protected String title, description, image, source, url;

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getImage() {
			return image;
		}

		public String getSource() {
			return source;
		}

		public String getUrl() {
			return url;
		}
	}

	/**
	 * SearchResultActivity's clean-up of titles and descriptions, applied in the same order.
	 */
	static final String[][] CLEAN_UP = { { "\u00c2", "'" }, { "\u00c3", "" },
			{ "\u00a2", "" }, { "\u00e2", "" }, { "\u00act", "" }, { "\u00ac", "" },
			{ "\u00acs", "" }, { "\u00e2\u00a6", "..." }, { "\u20ac", "" },
			{ "\u2122", "" }, { "\\", "" }, { "&#8217;", "'" }, { "&#8220;", "\"" },
			{ "&#8221;", "\"" }, { "&#8211;", "-" }, { "&nbsp;", "\t" } };

	/**
	 * Set once by the constructor. list is the shared ArrayClass list, so its contents outlive
	 * this fragment, and a recreated tab whose list is already filled skips the fetch.
	 */
	String category;
	int code;
	ArrayList<T> list;
	/**
	 * These view references are set in onCreateView before NewsTask is executed, because
	 * onPreExecute and onPostExecute use them.
	 */
	ListView newsList;
	ProgressBar progressNews;
	BaseAdapter adapter;

	CategoryFragment(String category, int code, ArrayList<T> list) {
		this.category = category;
		this.code = code;
		this.list = list;
	}

	/**
	 * Returns a fresh item of the tab's own subclass, so the list holds T rather than a plain
	 * NewsItem.
	 */
	abstract T newItem();

	/** An adapter over this tab's shared list. */
	abstract BaseAdapter newAdapter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.news_list, container, false);
		newsList = (ListView) view.findViewById(R.id.newsList);
		progressNews = (ProgressBar) view.findViewById(R.id.progressNews);
		// The adapter exists and is attached before any fetch starts, so onPostExecute always has
		// an adapter to notify.
		adapter = newAdapter();
		newsList.setAdapter(adapter);
		newsList.setOnItemClickListener(this);

		// Only an empty shared list triggers a fetch; a list filled earlier is shown as is, with
		// no refresh.
		if (list.size() == 0) {
			// When offline only the dialog is shown and nothing retries, so the list stays empty
			// until the view is created again.
			if (!new ConnectionDetector(getActivity()).isConnectingToInternet()) {
				new ErrorDialogDisplay(getActivity(),
						"No internet connected. Please connect to a working internet.",
						"Error").showErrorDialog();
			} else {
				// The stored language becomes params[0] in doInBackground.
				new NewsTask().execute(new SharedPreferenceClass(getActivity())
						.getSelectedLanguage());
			}
		}
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter maps the row to its item, so Gossip's ad rows are skipped.
		@SuppressWarnings("unchecked")
		T item = (T) parent.getItemAtPosition(position);
		Intent in1 = new Intent(getActivity(), NewsWithViewPager.class);
		in1.putExtra("desc", item.getDescription());
		in1.putExtra("title", item.getTitle());
		in1.putExtra("source", item.getSource());
		in1.putExtra("image", item.getImage());
		in1.putExtra("url", item.getUrl());
		// newstype is the concrete tab's simple class name, such as Bollywood.
		in1.putExtra("newstype", getClass().getSimpleName());
		in1.putExtra("category", code);
		// NewsItem does not override equals, so indexOf finds this exact object and pos is its
		// place in the shared list.
		in1.putExtra("pos", list.indexOf(item));
		in1.putExtra("back", false);
		startActivity(in1);
	}

	/**
	 * Applies every CLEAN_UP pair in array order, and each replace swaps all occurrences, so a
	 * later pair works on the output of the earlier ones.
	 */
	static String cleanUp(String text) {
		for (String[] r : CLEAN_UP) {
			text = text.replace(r[0], r[1]);
		}
		return text;
	}

	/**
	 * Posts [{"category", "language", "page"}] and reads the array under the category name into a
	 * new list. The page is always 1, which replaces the shared list, as in SearchTask.
	 */
	class NewsTask extends AsyncTask<String, Void, ArrayList<T>> {

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground; the progress bar replaces the list
			// while fetching.
			newsList.setVisibility(View.GONE);
			progressNews.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<T> doInBackground(String... params) {
			// items starts empty and is returned even when a step throws, so a failure yields an
			// empty or partial list, never null.
			ArrayList<T> items = new ArrayList<T>();
			StringBuilder builder = new StringBuilder();
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(VariableClass.apiCategoryList);
				JSONObject job = new JSONObject();
				// The body is a one-element JSON array, and page is read from the static
				// VariableClass.page.
				job.put("category", category);
				job.put("language", params[0]);
				job.put("page", VariableClass.page);
				JSONArray j = new JSONArray();
				j.put(job);
				httpPost.setEntity(new StringEntity(j.toString()));
				HttpResponse response = httpClient.execute(httpPost);
				// On a status other than 200 the builder stays empty, so parsing it below throws
				// and the catch returns the empty list.
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							response.getEntity().getContent(), "UTF-8"), 8);
					String line;
					while ((line = reader.readLine()) != null) {
						builder.append(line);
					}
				} else {
					Log.e("==>", "Failed to download file");
				}

				// The array sits under the key named after the category. A missing key or field
				// throws, which ends the loop and keeps only the items already added.
				JSONArray arr = new JSONObject(builder.toString()).getJSONArray(category);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject entry = arr.getJSONObject(i);
					T item = newItem();
					item.title = cleanUp(entry.getString("title"));
					item.description = cleanUp(entry.getString("description"));
					// The old image host prefix is swapped for the new one in each image URL.
					item.image = entry.getString("mediumImage").replace(
							VariableClass.oldImageUrl, VariableClass.newImageUrl);
					// Every item gets the same fixed source label, whatever the response says.
					item.source = "MOVIESITE.EXAMPLE";
					item.url = entry.getString("url");
					items.add(item);
				}
			} catch (Exception e) {
				// String.valueOf turns a null message into text, so the log call gets a non-null
				// string.
				Log.e(category + " error", String.valueOf(e.getMessage()));
			}
			return items;
		}

		@Override
		protected void onPostExecute(ArrayList<T> result) {
			// Runs on the main thread. The shared list is cleared and refilled in place, so the
			// adapter keeps the same ArrayList and an empty result also empties the tab.
			progressNews.setVisibility(View.GONE);
			newsList.setVisibility(View.VISIBLE);
			list.clear();
			list.addAll(result);
			adapter.notifyDataSetChanged();
		}
	}
}
