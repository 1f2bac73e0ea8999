/*
 * Turns an alarm broadcast into a notification. The extra "topic" becomes the title, "msg" becomes
 * the text, and "id" becomes the notification id, so a later alarm with the same id replaces the
 * notification already shown.
 */
package com.gartafen.smarkbtv;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/** Posts the booking reminder that the home screens schedule an hour before a booking. */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String topic = intent.getStringExtra("topic");
        String msg = intent.getStringExtra("msg");
        // The id arrives as a string, so a missing or non-numeric extra makes parseInt throw and
        // nothing is posted.
        int id = Integer.parseInt(intent.getStringExtra("id"));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O a notification needs its channel to exist before notify; creating the
            // "booking" channel again does not add a second one.
            manager.createNotificationChannel(new NotificationChannel("booking", topic, NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "booking")
                .setSmallIcon(R.drawable.app_icon_3)
                .setContentTitle(topic)
                .setContentText(msg)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
