/*
 * Holds a Context so callers can ask whether the active network is connected; the answer comes
 * from NetworkUtil.isConnected.
 */
package com.bravalor.androidapp.extra;

import android.content.Context;

import com.garlalin.breakingnews.utils.NetworkUtil;

public class ConnectionDetector {

    Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    public boolean isConnectingToInternet() {
        return NetworkUtil.isConnected(context);
    }
}
