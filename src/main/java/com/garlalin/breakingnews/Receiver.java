package com.garlalin.breakingnews;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

//This class is a broadcast receiver class that receives the following intent:
//1. controller - Call to start the Cycle Requester
//2. rssfeeder - Call to start the RSS Feeder
//3. monitor - Call to start the application monitor

public class Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    	
    	if(intent.getAction().equalsIgnoreCase("controller"))
        	{
        		Intent Call = new Intent(context, Controller.class);
        		Call.setAction("CycleRequestor");
        		context.startService(Call);
        	}
    	
    	if(intent.getAction().equalsIgnoreCase("rssfeeder"))
        	{
        		Intent Call = new Intent(context, Controller.class);
        		Call.setAction("RssFeeder");
        		context.startService(Call);
        	}
    	
    	if (intent.getAction().equalsIgnoreCase("monitor"))
        	{
        		Intent Call = new Intent(context, Controller.class);
        		Call.setAction("AppMonitor");
        		context.startService(Call);
        	}
    	
    	if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
    	{
    		DefaultManager.pauseMonitor = false;
    	}
    	
    	if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
    	{
    		DefaultManager.pauseMonitor = true;
    	}
    	
    	if(intent.getAction().equals("fireOccurred"))
    	{
    		Intent Call = new Intent(context, Controller.class);
    		Call.setAction("FireUrl");
    		context.startService(Call);
    	}
    }
}
