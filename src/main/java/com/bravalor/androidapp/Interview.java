/*
 * The interview tab: category VariableClass.interview, code 3 and ArrayClass.interViewList.
 * newAdapter wraps that same list, so items NewsTask writes there show after the adapter is
 * notified.
 */
package com.bravalor.androidapp;

import android.widget.BaseAdapter;

import com.bravalor.androidapp.adapters.InterviewAdapter;
import com.bravalor.androidapp.extra.VariableClass;

public class Interview extends CategoryFragment<Interview.InterviewSetterGetter> {

	public static class InterviewSetterGetter extends CategoryFragment.NewsItem {
	}

	public Interview() {
		super(VariableClass.interview, 3, ArrayClass.interViewList);
	}

	@Override
	InterviewSetterGetter newItem() {
		return new InterviewSetterGetter();
	}

	@Override
	BaseAdapter newAdapter() {
		return new InterviewAdapter(getActivity(),
				R.layout.category_first_list_item, ArrayClass.interViewList);
	}
}
