/*
 * The review tab: category VariableClass.reviews, code 5 and ArrayClass.reviewsList. Its adapter
 * reads that same list, so NewsTask's results appear once the adapter is notified.
 */
package com.bravalor.androidapp;

import android.widget.BaseAdapter;

import com.bravalor.androidapp.adapters.ReviewAdapter;
import com.bravalor.androidapp.extra.VariableClass;

public class Review extends CategoryFragment<Review.ReviewSetterGetter> {

	public static class ReviewSetterGetter extends CategoryFragment.NewsItem {
	}

	public Review() {
		super(VariableClass.reviews, 5, ArrayClass.reviewsList);
	}

	@Override
	ReviewSetterGetter newItem() {
		return new ReviewSetterGetter();
	}

	@Override
	BaseAdapter newAdapter() {
		return new ReviewAdapter(getActivity(),
				R.layout.category_first_list_item, ArrayClass.reviewsList);
	}
}
