/*
 * Starts MyBNService for any broadcast, whatever its action; if the service is already running,
 * its onCreate setup does not run again.
 */
package com.bravalor.androidapp.bn.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MyBnReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent startServiceIntent = new Intent(context, MyBNService.class);
        context.startService(startServiceIntent);
    }
}
