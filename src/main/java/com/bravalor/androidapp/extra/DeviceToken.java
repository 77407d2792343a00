/*
 * Registers the device for GCM push messages and with the app server. registerGCM checks the
 * device and the manifest. If no registration id is stored, it asks GCM for a new one. If one
 * exists, it posts that id with a readable device name through ServerUtilities.register, from an
 * AsyncTask. The return value is the id known at the time of the call, because neither path waits
 * for registration to finish.
 */
package com.bravalor.androidapp.extra;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

public class DeviceToken {

    SharedPreferences sp;
    AsyncTask<Void, Void, Void> mRegisterTask;
    String gcmRegId;
    String deviceName;

    /**
     * ServerUtilities.register sends this ANDROID_ID value as the deviceid field.
     */
    public static String getDeviceId(Context context) {
        String deviceID = Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        return deviceID;

    }

    public String registerGCM(final Context context) {

        sp = context.getSharedPreferences("MyCarAlert", Context.MODE_PRIVATE);
// Make sure the device has the proper dependencies.
        GCMRegistrar.checkDevice(context);

// Make sure the manifest was properly set.
        GCMRegistrar.checkManifest(context);

        gcmRegId = GCMRegistrar.getRegistrationId(context);
        System.out.println("GCM Reg id is1 ======>" + gcmRegId);
        deviceName = getDeviceName();
        // GCMRegistrar returns an empty string, not null, when no id is stored. register completes
        // asynchronously, so the id read just after it may still be empty.
        if (gcmRegId.equals("")) {
            GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");
            System.out.println("GCM Reg id is2 ======>blank");
            String registrationId = GCMRegistrar.getRegistrationId(context);
            System.out.println("GCM Reg id is3 ======>" + registrationId);
            return registrationId;
        } else {
            // Device is already registered on GCM, check server.
            if (GCMRegistrar.isRegisteredOnServer(context)) {
                Log.e("GCM ", "Already registered with GCM");
                // unregister here only clears the registered-on-server flag. The task below posts
                // the id again and sets the flag back on success, so both branches end in the same
                // post.
                ServerUtilities.unregister(context, gcmRegId);
                mRegisterTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        // Register on our server
                        ServerUtilities.register(context, gcmRegId, deviceName);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        mRegisterTask = null;
                    }
                };
                // doInBackground runs off the UI thread, which the network post and its retry
                // sleeps require.
                mRegisterTask.execute(null, null, null);
            } else {
                mRegisterTask = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        ServerUtilities.register(context, gcmRegId,
                                deviceName);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        mRegisterTask = null;
                    }
                };
                mRegisterTask.execute(null, null, null);
            }

        }
        return gcmRegId;
    }

    /**
     * Example: MANUFACTURER "acme" with MODEL "X1" gives "Acme X1", while MODEL "Acme X1" with
     * MANUFACTURER "Acme" gives just "Acme X1". The startsWith check is case-sensitive.
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            System.out.println(capitalize(model));
            return capitalize(model);
        } else {
            System.out.println(capitalize(manufacturer) + " " + model);
            return capitalize(manufacturer) + " " + model;
        }
    }

    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }
}
