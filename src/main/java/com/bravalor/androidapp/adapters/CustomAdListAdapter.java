package com.bravalor.androidapp.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.bravalor.androidapp.R;

import java.util.Map;

@SuppressLint("InflateParams")
public class CustomAdListAdapter extends BaseAdapter implements IMBannerListener {  
	
    Activity activity;  
    //original list adapter  
    BaseAdapter delegate;  
    //view inflater  
    LayoutInflater inflater;
    
    public CustomAdListAdapter(Activity activity, BaseAdapter delegate) {
		super();
		this.activity = activity;
		this.delegate = delegate;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// InMobi is initialized with the app's InMobi ID before any banner in this list is
		// created.
		InMobi.initialize(activity, activity.getResources().getString(R.string.in_mobiID));
	}
    
	@Override  
	public int getCount() {  
	    // An ad row comes before items 7, 13, 19 and so on, so 7 items give 7 rows and 8 give 9.
	    return delegate.getCount() + (delegate.getCount() - 2) / 6;  
	}
	
	@Override  
	public Object getItem(int position) {  
	    return delegate.getItem(getOffsetPosition(position));  
	}  
	
	@Override  
	public long getItemId(int position) {  
	    // The list position itself is the row ID, ad rows included.
	    return position;  
	}  
	
	/** 
	 * Important to make sure that the separators in the listview does not appear. 
	 */  
	@Override  
	public boolean areAllItemsEnabled() {  
	    return false;  
	}  
	
	@Override  
	public int getItemViewType(int position) {  
	    // Ads get type delegate.getViewTypeCount(), one past the delegate's highest type, so the
	    // list recycles banners only into ad rows.
	    return isItemAnAd(position) ? 
	    		delegate.getViewTypeCount() : delegate.getItemViewType(getOffsetPosition(position));  
	}  
	
	/** 
	 * Make sure to include an additional type for ads. 
	 */  
	@Override  
	public int getViewTypeCount() {  
	    return delegate.getViewTypeCount() + 1;
	}  
	
	/** 
	 * Ad rows are never enabled; other rows follow the delegate. 
	 */  
	@Override  
	public boolean isEnabled(int position) {  
	    return !isItemAnAd(position) &&  
	            delegate.isEnabled(getOffsetPosition(position));  
	}  
	
	/** 
	 * Main method where the ad row is rendered. 
	 */  
	@Override  
	public View getView(int position, View convertView, ViewGroup parent) {  
	    View v = convertView;  
	
	    if (isItemAnAd(position)) {  
	        // A recycled IMBanner is returned as it is, without loading a new banner.
	        if (convertView instanceof IMBanner) {  
	            Log.d("imBanner ADS", "I am reusing an ad");  
	            
	        } else {  
	            Log.d("imBanner ADS", "I am creating a new ad");
	            /*  Create and set IMBanner */
	            
	            IMBanner imBanner = new IMBanner(activity, activity.getString(R.string.in_mobiID),15);
	            imBanner.loadBanner();
				/*  Register listener */
	            imBanner.setIMBannerListener(this);  
	            v = imBanner;
	            
	        }  
	    } else {  
	        v = delegate.getView(getOffsetPosition(position), convertView, parent);  
	    }  
	    return v;  
	} 
	
	private boolean isItemAnAd(int position) {  
	    // Every seventh position except 0 is an ad: 7, 14, 21 and so on.
	    return position != 0 && position % 7 == 0;  
	}  
	
	private int getOffsetPosition(int position) {  
	    // Shifts list positions back by the ad rows above them, so list position 8 reads delegate
	    // item 7 and position 15 reads item 13.
	    return position - position / 7;
	}

	/**
	 * Banner callbacks only log; no row state changes on success or failure.
	 */
	@Override
	public void onBannerInteraction(IMBanner banner, Map<String, String> params) {
		Log.d("Banner List Item", "onBannerInteraction");
	}

	@Override
	public void onBannerRequestFailed(IMBanner banner, IMErrorCode errorCode) {
		Log.d("Banner List Item", "onBannerRequestFailed");
	}

	@Override
	public void onBannerRequestSucceeded(IMBanner banner) {
		Log.d("Banner List Item", "onBannerRequestSucceeded");
	}

	@Override
	public void onDismissBannerScreen(IMBanner banner) {
		Log.d("Banner List Item", "onDismissBannerScreen");
	}

	@Override
	public void onLeaveApplication(IMBanner banner) {
		Log.d("Banner List Item", "onLeaveApplication");	
	}

	@Override
	public void onShowBannerScreen(IMBanner banner) {
		Log.d("Banner List Item", "onShowBannerScreen");
	}  
	
}
