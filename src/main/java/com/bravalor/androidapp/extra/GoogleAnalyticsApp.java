package com.bravalor.androidapp.extra;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.bravalor.androidapp.R;

import java.util.HashMap;

/**
 * This is a subclass of {@link Application} used to provide shared objects for this app, such as
 * the {@link Tracker}.
 */
public class GoogleAnalyticsApp extends Application {
    // The following line should be changed to include the correct property id.
    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    /**
     * Raw map from TrackerName to Tracker, filled lazily by getTracker.
     */
    public HashMap mTrackers   = new HashMap();
    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     *
     * A single tracker is usually enough for most purposes. In case you do need multiple trackers,
     * storing them all in Application object helps ensure that they are created only once per
     * application instance.
     */
    public enum TrackerName {
        APP_TRACKER, // Tracker used only in this app.
        GLOBAL_TRACKER, // Tracker used by all the apps from a company. eg: roll-up tracking.
        ECOMMERCE_TRACKER, // Tracker used by all ecommerce transactions from a company.
    }

 public static int GENERAL_TRACKER = 0;

   /**
     * Gets the default {@link Tracker} for this {@link Application}.
     * return tracker
    */
    synchronized public Tracker getTracker(TrackerName trackerId) {
        // synchronized ensures each tracker is created once, even with concurrent callers.
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t;

            // The app tracker is built from the property id; the other two load their settings
            // from XML resources.
            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(PROPERTY_ID);

            } else  if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            mTrackers.put(trackerId, t);

        }
        // The cast is needed because the map is raw.
        return (Tracker) mTrackers.get(trackerId);
    }

}
