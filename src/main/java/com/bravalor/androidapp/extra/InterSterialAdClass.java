/*
 * Holds one static interstitial ad, plus helpers that start or stop a service by class. InitAd
 * replaces the shared ad with a new one for the ad_mobID1 unit and starts loading it. showAd shows
 * it only once it has loaded, so InitAd must have run first. The service helpers search the
 * running services for a matching class name.
 */
package com.bravalor.androidapp.extra;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.bravalor.androidapp.R;

public class InterSterialAdClass {
    public static InterstitialAd interstitialAd;

    public static InterstitialAd InitAd(Context context){

        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.ad_mobID1));
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
        return interstitialAd;

    }
    public static void showAd() {


        // A call made before loading finishes does nothing and does not queue the ad. Before any
        // InitAd call, interstitialAd is null.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    public static void startServiceIfItsNotRuning(Class<?> serviceClass,Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            // The match uses the fully qualified class name, so a service with the same simple
            // name in another package does not match.
            if (serviceClass.getName().equals(service.service.getClassName())) {

                Log.d("AD - Service","servisstart SERVICE ALREADY START" +serviceClass.getName());

                return;

            }

        }

        Log.d("AD - Service","servisstart SSERVICE NEW SERVIS "+serviceClass.getName());
         context.startService(new Intent(context, serviceClass));    //servis'i başlat

    }

    public static void stopServiceIfItsRuning(Class<?> serviceClass,Context context) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {

            if (serviceClass.getName().equals(service.service.getClassName())) {

                Log.d("AD - Service","servisstart SERVICE ALREADY START" +serviceClass.getName());

                context.stopService(new Intent(context, serviceClass));

                return;

            }

        }
    }
}
