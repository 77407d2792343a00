/*
 * Keeps one shared, static list per news section, plus one for search results. Any code can fill
 * or read these lists without an instance, and ClearArrayList empties all of them in one call.
 */
package com.bravalor.androidapp;

import android.content.Context;

import com.bravalor.androidapp.adapters.SetterGetter;

import java.util.ArrayList;

public class ArrayClass {

	Context context;

	/**
	 * Static and final, so every caller shares these same list objects for the life of the
	 * process; code refills them in place rather than replacing them.
	 */
	public static final ArrayList<Hollywood.HollySetterGetter> hollywoodList = new ArrayList<Hollywood.HollySetterGetter>();
	public static final ArrayList<Bollywood.BollySetterGetter> bollywoodList = new ArrayList<Bollywood.BollySetterGetter>();
	public static final ArrayList<Interview.InterviewSetterGetter> interViewList = new ArrayList<Interview.InterviewSetterGetter>();
	public static final ArrayList<Review.ReviewSetterGetter> reviewsList = new ArrayList<Review.ReviewSetterGetter>();
	public static final ArrayList<Boxoffice.BoxSetterGetter> boxofficeList = new ArrayList<Boxoffice.BoxSetterGetter>();
	public static final ArrayList<SetterGetter> tvnewsList = new ArrayList<SetterGetter>();
	public static final ArrayList<Gossip.GossipSetterGetter> gossipList = new ArrayList<Gossip.GossipSetterGetter>();
	public static final ArrayList<SetterGetter> searchList = new ArrayList<SetterGetter>();

	public ArrayClass(Context context) {
		this.context = context;
	}

	/**
	 * Clears the lists in place, so any reference held elsewhere sees them empty too.
	 */
	public static final void ClearArrayList() {
		hollywoodList.clear();
		bollywoodList.clear();
		interViewList.clear();
		reviewsList.clear();
		boxofficeList.clear();
		tvnewsList.clear();
		gossipList.clear();
		searchList.clear();
	}

}
