/*
 * Builds and posts the app's single notification, using the framework builder with a notification
 * channel on API 26 and later and the compatibility builder before that. The channel is created
 * once per process, tracked by the static ChannelCreated flag, and every notification uses ID 100,
 * so a new one replaces the one already shown. The PendingIntent given to the constructor becomes
 * each notification's tap action.
 */
package com.pritetec.registersdk;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;

class NotificationHelper extends ContextWrapper {
    public static final String CHANNEL_ONE_ID = "com.pritetec.registersdk.ONE";
    public final static String CHANNEL_ONE_NAME = "FM220_One";
    public PendingIntent pendingIntent;
    public static boolean ChannelCreated = false;
    private NotificationManager notifManager;

    public NotificationHelper(Context base, PendingIntent pendingIntent) {
        super(base);
        // createChannels runs before notifManager is assigned below, so it reaches the manager
        // through getManager, which fetches it on demand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (!ChannelCreated)
                ChannelCreated = createChannels();
        }
        this.pendingIntent = pendingIntent;
        notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }


    public void showNotification(String title, String body)
    {
        try
        {
            // An empty title or body shows nothing; a null one throws, is caught below and also
            // shows nothing.
            if ((title.length() == 0) || (body.length() == 0)) {
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Notification.Builder builder = getNotification(title, body);
                if (builder != null) {
                    Notification notification = builder.build();

                    if (notifManager != null) {
                        notifManager.notify(100, notification);
                    }
                }

            } else {
                // Before API 26 the channel ID from resources is passed but not used by the
                // system; the content title is fixed text and the title argument appears only as
                // ticker text.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this,
                        getString(R.string.default_notification_channel_id))
                        .setContentTitle("ACPL FM220 RD")
                        .setSmallIcon(getNotificationIcon())
                        .setLargeIcon(BitmapFactory.decodeResource(this.getResources(),
                                R.mipmap.ic_launcher))
                        .setContentText(body)
                        .setAutoCancel(true)
                        .setTicker(title)
                        .setContentIntent(pendingIntent);
                Notification notification = builder.build();
                if (notifManager != null) {
                    notifManager.notify(100, notification);
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    public boolean createChannels() {
        NotificationChannel channel_One = new NotificationChannel(CHANNEL_ONE_ID,
                CHANNEL_ONE_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel_One.enableLights(true);
        channel_One.setLightColor(Color.BLUE);
        channel_One.setShowBadge(true);
        channel_One.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager manager = getManager();
        // Calling this again with the same ID, as after a process restart, updates the existing
        // channel instead of adding a second one.
        manager.createNotificationChannel(channel_One);
        return true;
    }

    @TargetApi(Build.VERSION_CODES.O)
    public Notification.Builder getNotification(String title, String body) {
        return new Notification.Builder(getApplicationContext(), CHANNEL_ONE_ID)
                .setContentTitle("ACPL FM220 RD")
                .setContentText(body)
                .setSmallIcon(getNotificationIcon()).setTicker(title)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
        return useWhiteIcon ? R.mipmap.mini_logo : R.mipmap.mininormal_logo;
    }

    private NotificationManager getManager() {
        if (notifManager == null) {
            notifManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return notifManager;
    }
}
