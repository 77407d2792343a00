/*
 * The Bollywood tab. It passes CategoryFragment the category VariableClass.bollyWood, code 1 and
 * the shared ArrayClass.bollywoodList, and its adapter reads that same list, so rows NewsTask puts
 * there show up.
 */
package com.bravalor.androidapp;

import android.widget.BaseAdapter;

import com.bravalor.androidapp.adapters.BollywoodAdapter;
import com.bravalor.androidapp.extra.VariableClass;

public class Bollywood extends CategoryFragment<Bollywood.BollySetterGetter> {

	public static class BollySetterGetter extends CategoryFragment.NewsItem {
	}

	public Bollywood() {
		super(VariableClass.bollyWood, 1, ArrayClass.bollywoodList);
	}

	@Override
	BollySetterGetter newItem() {
		return new BollySetterGetter();
	}

	@Override
	BaseAdapter newAdapter() {
		return new BollywoodAdapter(getActivity(),
				R.layout.category_first_list_item, ArrayClass.bollywoodList);
	}
}
