package com.bravalor.androidapp;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravalor.androidapp.extra.SharedPreferenceClass;
import com.bravalor.androidapp.extra.VariableClass;

/**
 * One page of an article: its title and its slice of HTML, at the stored font size and in the
 * stored day/night colours.
 */
public class NewsFragment extends Fragment {

	/**
	 * The WebView of the page built last; NewsWithViewPager pauses it by reflection on leaving.
	 */
	public static WebView newsWebView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_news, container, false);
		Bundle bb = getArguments();
		SharedPreferenceClass spc = new SharedPreferenceClass(getActivity());
		// Night mode (true) is light text on black, as NewsWithViewPager's background.
		boolean night = spc.getDayNightMode();
		view.setBackgroundColor(night ? Color.BLACK : Color.WHITE);

		TextView textNewsTitle = (TextView) view.findViewById(R.id.textNewsTitle);
		textNewsTitle.setText(bb.getString("title"));
		textNewsTitle.setTextColor(night ? Color.WHITE : Color.BLACK);

		String desc = bb.getString("desc").replace(
				VariableClass.detailImageUrlOld, VariableClass.detailImageUrlnew);
		String style = spc.getTextSize()
				+ (night ? "color: #FFFFFF; background-color: #000000;"
						: "color: #000000; background-color: #FFFFFF;");
		newsWebView = (WebView) view.findViewById(R.id.webNews);
		newsWebView.loadDataWithBaseURL(null, "<html><body style=\"" + style
				+ "\">" + desc + "</body></html>", "text/html", "UTF-8", null);
		return view;
	}
}
