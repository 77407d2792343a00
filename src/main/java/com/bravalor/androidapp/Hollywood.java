/*
 * The Hollywood tab: category VariableClass.hollyWood, code 2 and ArrayClass.hollywoodList. Its
 * adapter reads that same list, so NewsTask's refill of it appears once the adapter is notified.
 */
package com.bravalor.androidapp;

import android.widget.BaseAdapter;

import com.bravalor.androidapp.adapters.HollywoodAdapter;
import com.bravalor.androidapp.extra.VariableClass;

public class Hollywood extends CategoryFragment<Hollywood.HollySetterGetter> {

	public static class HollySetterGetter extends CategoryFragment.NewsItem {
	}

	public Hollywood() {
		super(VariableClass.hollyWood, 2, ArrayClass.hollywoodList);
	}

	@Override
	HollySetterGetter newItem() {
		return new HollySetterGetter();
	}

	@Override
	BaseAdapter newAdapter() {
		return new HollywoodAdapter(getActivity(),
				R.layout.category_first_list_item, ArrayClass.hollywoodList);
	}
}
