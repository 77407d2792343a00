package com.bravalor.androidapp.adapters;

import com.bravalor.androidapp.CategoryFragment;

import java.util.ArrayList;

/**
 * One search result. Only the fields something reads are kept; two results are equal when their
 * ids are, so the search list skips a repeated result.
 */
public class SetterGetter extends CategoryFragment.NewsItem {

	String id;

	public SetterGetter(String id, String title, String description,
			String image, String source, String domain, String date,
			String language, String category, String url, ArrayList<String> tags) {
		this.id = id;
		this.title = title;
		this.description = description;
		this.image = image;
		this.source = source;
		this.url = url;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SetterGetter && id.equals(((SetterGetter) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}
}
