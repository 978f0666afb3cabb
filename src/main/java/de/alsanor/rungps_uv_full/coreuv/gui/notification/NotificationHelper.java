/*
 * Singleton that builds the service's ongoing notification with Start/Stop and Split buttons and
 * later relabels the toggle when the primary stopwatch starts or stops. createNotification must
 * run before refreshToggleAction: it creates the channel on Android 8 and later and stores the
 * builder, toggle action and manager that the refresh reuses. Each button and the content tap send
 * a broadcast to RunGPSActionReceiver carrying an action code and the notification id.
 */
package de.alsanor.rungps_uv_full.coreuv.gui.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.config.AppConfig;
import app.core.AppCore;
import de.alsanor.rungps_uv_full.R;

public class NotificationHelper {


    /**
     * Kept from the last createNotification so refreshToggleAction can rebuild the same
     * notification.
     */
    private NotificationCompat.Builder builder;


    private NotificationManagerCompat notificationManager;
    private NotificationCompat.Action toggleAction;

    /**
     * Last stopwatch state shown; it starts false, matching the Start label createNotification
     * sets.
     */
    private boolean running;

    private static NotificationHelper instance = new NotificationHelper();

    public static NotificationHelper getInstance() {
        return instance;
    }

    public Notification createNotification(Context context) {
        toggleAction = createAction(context,
                NotificationHelper.ACTION_START_STOP, R.drawable.ic_play,
                "Start");

        NotificationCompat.Action splitAction = createAction(context, ACTION_LAP,
                R.drawable.ic_lap, "Split");

        // Below Android 8 the empty channel id goes to the builder, where it is ignored; from 8 on
        // the channel is created, which with an existing id only updates it.
        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "Run.GPS";
            NotificationChannel channel = new NotificationChannel("rungps_service", channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setLightColor(Color.BLUE);
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            channelId = "rungps_service";
        }

        builder = new NotificationCompat.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.ic_notification);
        builder.setContentTitle(AppConfig.appName);
        builder.setOngoing(true);

        builder.addAction(toggleAction);
        builder.addAction(splitAction);

        Intent runGpsIntent = new Intent(context, RunGPSActionReceiver.class);
        runGpsIntent.putExtra("NotificationId", NotificationHelper.NOTIFICATION_ID);
        runGpsIntent.putExtra("RunGPSAction", ACTION_CONTENT_INTENT);
        // Request code 10 keeps this PendingIntent apart from the button intents, which differ
        // only in extras, and FLAG_UPDATE_CURRENT refreshes those extras.
        PendingIntent gpsPendingIntent = PendingIntent.getBroadcast(context, ACTION_CONTENT_INTENT,
                runGpsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(gpsPendingIntent);


        notificationManager = NotificationManagerCompat.from(context);

        return builder.build();
    }

    private NotificationHelper() {
    }

    private NotificationCompat.Action createAction(Context context, int actionId, int iconId,
                                     String title) {
        Intent runGpsIntent = new Intent(context, RunGPSActionReceiver.class);
        runGpsIntent.putExtra("NotificationId", NOTIFICATION_ID);
        runGpsIntent.putExtra("RunGPSAction", actionId);
        // The action code doubles as request code, so codes 8 and 9 get separate PendingIntents
        // instead of one shared one whose extras would be overwritten.
        PendingIntent gpsPendingIntent = PendingIntent.getBroadcast(
                context, actionId, runGpsIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return (new NotificationCompat.Action.Builder(iconId, title, gpsPendingIntent)).build();
    }

    /**
     * Synchronized on the singleton, so concurrent calls cannot interleave the label change with
     * the running update.
     */
    public synchronized void refreshToggleAction() {

        boolean newRunning = AppCore.getInstance().getTracker()
                .getStopwatch().isPrimaryRunning();

        // The shared action object is changed in place, and the builder already holds it, so a
        // rebuild shows the new label (androidx keeps the icon the action was built with; action
        // buttons show only their label from Android 7 on).
        toggleAction.icon = (newRunning ? R.drawable.ic_pause
                : R.drawable.ic_play);
        toggleAction.title = (newRunning ? "Stop" : "Start");
        // Labels are set on every call, but the notification is reposted only when the state
        // flips, for example false to true after a start.
        boolean changed = (running != newRunning);
        running = newRunning;
        if (changed)
            notificationManager.notify(NOTIFICATION_ID,
                    builder.build());
    }

    /**
     * Also used as the foreground id in TrainerUVService.
     */
    public static final int NOTIFICATION_ID = 496;
    public static final int ACTION_START_STOP = 8;
    public static final int ACTION_LAP = 9;
    public static final int ACTION_CONTENT_INTENT = 10;
}
