/*
 * Serves a fixed list of prebuilt fragments to a ViewPager, with tab titles taken from a parallel
 * array at the same index.
 */
package com.bravalor.androidapp.adapters;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import java.util.List;

public class NewsPagerAdapter extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    Drawable myDrawable; 
    String[] tabTitles;
    
    public NewsPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] tabs) {
        super(fm);
        
        this.fragments = fragments;
        
        this.tabTitles = tabs;
    }

    @Override
    public Fragment getItem(int position) {
    	Log.d("position", ""+position);
    	
        fragments.get(position);
        return this.fragments.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes the pager treat every page as removed whenever
        // notifyDataSetChanged is called, so it rebuilds all its pages.
        return POSITION_NONE;
    }
    
    @Override
    public int getCount() {
        return this.fragments.size();
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        
    	// The titles array needs at least as many entries as the fragment list, or this index
    	// throws.
    	return tabTitles[position];
    }
}
