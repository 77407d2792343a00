/*
 * Supplies a ViewPager with a fixed list of fragments and tab titles given by the caller. Fragment
 * i is shown under tabTitles[i], so the two must line up, and the titles array must be at least as
 * long as the fragment list.
 */
package com.bravalor.androidapp.adapters;

import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.Log;

import java.util.List;

public class TabPagerAdapter extends FragmentPagerAdapter {
    String[] tabTitles;
    Drawable myDrawable;
    
    private List<Fragment> fragments;
    
    public TabPagerAdapter(FragmentManager fm, List<Fragment> fragments, String[] Tabs) {
        super(fm);
        this.fragments = fragments;
        this.tabTitles = Tabs;
    }

    @Override
    public Fragment getItem(int i) {
    	Log.d("position", i+"");
    	fragments.get(i);
        return this.fragments.get(i);
    }
    
    @Override 
    public int getItemPosition(Object object){ 
        // Returning POSITION_NONE makes the pager treat every page as changed on
        // notifyDataSetChanged, so it rebuilds them all instead of keeping the existing ones.
        return POSITION_NONE; 
    } 

    @Override
    public int getCount() {
        // The page count comes from the fragment list alone; extra titles are never shown.
        return this.fragments.size();
    }
    
    
    @Override
    public CharSequence getPageTitle(int position)
    {
       return tabTitles[position];
    }
   
}
