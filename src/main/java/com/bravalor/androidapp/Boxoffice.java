/*
 * The box-office tab: category VariableClass.boxoffice, code 4 and ArrayClass.boxofficeList.
 * newAdapter wraps that same list, so NewsTask's refill of it appears once the adapter is
 * notified.
 */
package com.bravalor.androidapp;

import android.widget.BaseAdapter;

import com.bravalor.androidapp.adapters.BoxofficeAdapter;
import com.bravalor.androidapp.extra.VariableClass;

public class Boxoffice extends CategoryFragment<Boxoffice.BoxSetterGetter> {

	public static class BoxSetterGetter extends CategoryFragment.NewsItem {
	}

	public Boxoffice() {
		super(VariableClass.boxoffice, 4, ArrayClass.boxofficeList);
	}

	@Override
	BoxSetterGetter newItem() {
		return new BoxSetterGetter();
	}

	@Override
	BaseAdapter newAdapter() {
		return new BoxofficeAdapter(getActivity(),
				R.layout.category_first_list_item, ArrayClass.boxofficeList);
	}
}
