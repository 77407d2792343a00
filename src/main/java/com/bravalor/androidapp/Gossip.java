/*
 * The gossip tab: category VariableClass.gossip, code 0 and ArrayClass.gossipList. Unlike the
 * other tabs, its GossipBaseAdapter over that list is wrapped in CustomAdListAdapter, and the
 * wrapper is what the ListView shows and what NewsTask notifies.
 */
package com.bravalor.androidapp;

import android.widget.BaseAdapter;

import com.bravalor.androidapp.adapters.CustomAdListAdapter;
import com.bravalor.androidapp.adapters.GossipBaseAdapter;
import com.bravalor.androidapp.extra.VariableClass;

public class Gossip extends CategoryFragment<Gossip.GossipSetterGetter> {

	public static class GossipSetterGetter extends CategoryFragment.NewsItem {
	}

	public Gossip() {
		super(VariableClass.gossip, 0, ArrayClass.gossipList);
	}

	@Override
	GossipSetterGetter newItem() {
		return new GossipSetterGetter();
	}

	@Override
	BaseAdapter newAdapter() {
		return new CustomAdListAdapter(getActivity(), new GossipBaseAdapter(
				getActivity(), R.layout.category_first_list_item, ArrayClass.gossipList));
	}
}
