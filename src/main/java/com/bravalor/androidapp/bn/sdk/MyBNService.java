/*
 * Sets up the BreakingNews SDK once, in onCreate. An ad tag URL, a fallback video URI and an RSS
 * feed URL go to BreakingNews.init with the application context. The opt-out, call-to-action,
 * bubble, time-range, cap, gap and color setters are called after init. The service does nothing
 * on each start request.
 */
package com.bravalor.androidapp.bn.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.bravalor.androidapp.R;
import com.garlalin.breakingnews.BreakingNews;

public class MyBNService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Binding gives no interface, so clients reach this service through startService, as
        // MyBnReciever does.
        return null;
    }
    @Override
    @Deprecated
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
    @Override
    public void onCreate() {
        super.onCreate();

        Log.e("Started service","Started");
        // Math.random() appends a new value in [0, 1) as the z parameter, so each creation of the
        // service builds a different tag URL.
        String myVastTag = "http://xp1.garlalin.com/jsc/xp2/fns.vast?n=3311&c=2&d=90&s=1&v=vast2&z="+ Math.random();
        String fallBackVideoUri = "android.resource://"+ getPackageName() +"/"+ R.raw.timessquare;
        String myRssFeedUrl = "http://filmpulse.example/rssfeed/topstory.rss";

        BreakingNews.init(myVastTag,fallBackVideoUri,myRssFeedUrl,"By FilmPulse",getApplicationContext());
         /*
        * Set to true to see the opt out view and be able to turn breaking news off
        * */
        BreakingNews.setOptOutVisibility(true,"Do not show this again", "Click Yes to disable these messages. You can always opt in again using the application settings");

        /*
        * Set to true to activate C2A
        * */
        BreakingNews.activateC2A(true, getPackageName());

        /*
        * Bubble text customizations
        * */
        BreakingNews.setBubble(true, 2, "android.resource://"+ getPackageName() +"/"+ R.drawable.shadaksh);
        BreakingNews.setTimeRange(0,23);
        BreakingNews.setVastCap(3);
        BreakingNews.setAdGap(0);
        BreakingNews.setBubbleColor("#000000");

        Log.e("completed service","completed");
    }
}
