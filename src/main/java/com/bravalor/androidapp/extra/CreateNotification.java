/*
 * Posts one notification; a tap on it or on either action button opens NotificationView. The app
 * name goes in the "title" extra and a fixed string in "text". It plays the default sound,
 * vibration and lights and cancels itself when tapped. NOTIFICATION_ID never changes, so each call
 * replaces the notification already shown instead of adding another.
 */
package com.bravalor.androidapp.extra;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.bravalor.androidapp.NotificationView;
import com.bravalor.androidapp.R;

public class CreateNotification {

    /** The Constant NOTIFICATION_ID. */
    private static final int NOTIFICATION_ID = 0;

    /**
     * Shows a notification that opens the notification view.
     *
     * @param context
     */
    public static  void Notification(Context context) {

        String strtitle = context.getString(R.string.app_name);
        String strtext = "sdfjsdbfkjds gvxg jdfz gvj";

        Intent intent = new Intent( context, NotificationView.class);
        intent.putExtra("title", strtitle);
        intent.putExtra("text", strtext);

        // NEW_TASK lets the activity start from a non-activity context such as a service or
        // receiver. CLEAR_TOP reuses an existing NotificationView by closing the activities above
        // it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent that already
        // exists keeps its identity but takes these extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Build notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_small)
                .setTicker(context.getString(R.string.app_name))
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("dfdfkgvkngk vlgnfk nrt gshg rh tgrtsh gurs vyi")
                .addAction(R.drawable.read_notification, "Action Button", pIntent)
                .addAction(R.drawable.share_notification, "Action Button", pIntent)
                .setContentIntent(pIntent).setAutoCancel(true);

        builder.setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE
                | NotificationCompat.DEFAULT_LIGHTS);

        // Pass notification to the notification manager
        NotificationManager notificationmanager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationmanager.notify(NOTIFICATION_ID, builder.build());
    }
}
