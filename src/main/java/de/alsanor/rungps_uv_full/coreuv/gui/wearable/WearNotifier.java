/*
 * Keeps one ongoing notification, mirrored to wearables, that shows the current page of the
 * PageList. createNotification must run first: it builds the actions, channel, builder and
 * wearable extender, and may post a first version. refreshNotification then rebuilds the current
 * page, throttled by the configured frequency, and reposts only on a change. nextPage and
 * previousPage move the shared index and persist it to settings.
 */
package de.alsanor.rungps_uv_full.coreuv.gui.wearable;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import app.config.AppConfig;
import app.core.AppCore;
import app.text.Strings;

import de.alsanor.rungps_uv_full.R;
import de.alsanor.rungps_uv_full.TrainerUV;

public class WearNotifier {

    /**
     * Created eagerly when the class initializes, which also reads the stored page index, so the
     * app core and its settings must be ready before first use.
     */
    private static WearNotifier instance = new WearNotifier();

    private WearNotifier() { }

    private NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
    private NotificationCompat.Builder builder;
    private NotificationCompat.WearableExtender wearExtender;
    private NotificationManagerCompat notificationManager;
    private Notification notification;

    private NotificationCompat.Action primaryAction;
    private NotificationCompat.Action secondaryAction;
    private NotificationCompat.Action prevAction;
    private NotificationCompat.Action nextAction;

    /**
     * Values from the last update, compared by updateContent to decide whether a repost is needed;
     * they start as null and false.
     */
    private String lastContent, lastTitle, lastDetails;
    private boolean lastRunning;
    private PageList pages = new PageList(AppCore.getInstance().getAppSettings().getAndroidWearDisplayIndex());


    /**
     * The WearAction code doubles as the PendingIntent request code. Intent matching ignores
     * extras, so a distinct code keeps each action's pending intent apart, while actions built
     * with the same code share one and FLAG_UPDATE_CURRENT refreshes its extras.
     */
    private NotificationCompat.Action createAction(Context ctx, int iWearAction, int iconRes, String title) {

        Intent startIntent = new Intent(ctx, WearActionReceiver.class);
        int iNotificationId = 1;
        startIntent.putExtra("NotificationId", iNotificationId);
        startIntent.putExtra("WearAction", iWearAction);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, iWearAction, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Action.Builder action = new NotificationCompat.Action.Builder(iconRes, title, pendingIntent);

        return action.build();
    }

    public void createNotification(Context ctx) {

        // The phone notification gets full-size Start, Split and Next actions; the wearable
        // extender gets small Start, Split, Prev and Next.
        this.secondaryAction =  createAction(ctx, 2, R.drawable.rwear_start, "Start");

        NotificationCompat.Action ac3 = createAction(ctx, 3, R.drawable.rwear_lap, "Split");
        NotificationCompat.Action ac4 = createAction(ctx, 5, R.drawable.rwear_next, "Next");

        this.primaryAction = createAction(ctx, 2, R.drawable.rwear_start_small, "Start");

        NotificationCompat.Action ac6 = createAction(ctx, 3, R.drawable.rwear_lap_small, "Split");

        this.prevAction = createAction(ctx, 4, R.drawable.rwear_prev_small, "Prev");
        this.nextAction = createAction(ctx, 5, R.drawable.rwear_next_small, "Next");

        String id = "";
        // Android O and later need a channel; on older versions the builder gets an empty channel
        // id.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            String channelId = "rungps_service";
            NotificationChannel mChannel = new NotificationChannel(channelId, "Run.GPS", NotificationManager.IMPORTANCE_HIGH);
            mChannel.setLightColor(Color.BLUE);
            NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);
            id = channelId;
        }

        NotificationCompat.Builder prevBuilder = new NotificationCompat.Builder(ctx, id);
        prevBuilder.setSmallIcon(R.drawable.rungps_notification2);
        prevBuilder.setContentTitle(AppConfig.appName + " Info");
        prevBuilder.setContentText(Strings.getString(797));

        NotificationCompat.BigTextStyle textStyle = bigTextStyle;
        textStyle.bigText("");
        prevBuilder.setStyle(textStyle);

        builder = prevBuilder;

        builder.addAction(this.secondaryAction);
        builder.addAction(ac3);
        builder.addAction(ac4);

        Intent intent = new Intent(ctx, TrainerUV.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(ctx, 0, intent, 0);
        prevBuilder.setContentIntent(pendingIntent);

        NotificationCompat.WearableExtender prevWearExtender = new NotificationCompat.WearableExtender();
        this.wearExtender = prevWearExtender;
        this.wearExtender.setContentIntentAvailableOffline(false);
        this.wearExtender.setCustomContentHeight(400);
        this.wearExtender.setBackground(BitmapFactory.decodeResource(ctx.getResources(), R.drawable.rwear_background));
        this.wearExtender.setCustomSizePreset(NotificationCompat.WearableExtender.SIZE_FULL_SCREEN);
        this.wearExtender.addAction(this.primaryAction);
        this.wearExtender.addAction(ac6);
        this.wearExtender.addAction(this.prevAction);
        this.wearExtender.addAction(this.nextAction);

        prevWearExtender = this.wearExtender;
        // Attaches the wearable actions and settings to the builder; updateContent repeats this
        // after it changes the action titles.
        prevWearExtender.extend(builder);

        this.notificationManager = NotificationManagerCompat.from(ctx);

        // The builder and manager are set up even when the setting is off, so a later refresh can
        // post once it is turned on.
        if(!AppCore.getInstance().getAppSettings().isUseAndroidWearNotifications() )
            return;

        postNotification();
    }

    /**
     * Rebuilds the Notification from the current builder state and posts it under id 1, replacing
     * the previous one; does nothing before createNotification.
     */
    private void postNotification() {

        if(this.builder == null)
            return;

        this.notification = builder.build();
        if(this.notificationManager == null)
            return;

        notificationManager.notify(1, this.notification);
    }

    public void cancelNotification() {

        if(notificationManager == null)
            return;

        notificationManager.cancel(1);
    }

    public int getCurrentIndex() {

        return pages.index;
    }

    public String[] getPageNames() {

        // Titles in page order, from "1/SUM" to "5/ALT", in the form selectPage expects.
        String[] names = new String[pages.size()];
        int c = 0;
        for(Object o: pages) {

            WearPage p = (WearPage)o;
            names[c] = p.getTitle();
            c++;
        }

        return names;
    }

    /**
     * Refreshes and rebuilds the current page, then returns its title, a colon and the body, e.g.
     * "2/HR:\n...\n"; the header and details are left out.
     */
    public String getCurrentText() {

        WearPage p = pages.currentPage();

        p.refresh();
        p.buildText();

        return p.getTitle() + ':' + '\n' + p.textBuilder.toString() + '\n';
    }

    public void nextPage() {

        pages.index++;
        // Wraps from the last page back to the first, then persists the new index.
        if(pages.index >= pages.size())
            pages.index = 0;

        AppCore.getInstance().getAppSettings().setAndroidWearDisplayIndex(pages.index);
        AppCore.getInstance().getAppSettings().saveConfiguration();
    }

    public void previousPage() {

        pages.index--;
        if(pages.index < 0)
            pages.index = pages.size() - 1;

        AppCore.getInstance().getAppSettings().setAndroidWearDisplayIndex(pages.index);
        AppCore.getInstance().getAppSettings().saveConfiguration();
    }

    /**
     * Matches the full title, such as "3/NAV"; no match leaves the index unchanged, and unlike
     * nextPage and previousPage the choice is not saved.
     */
    public void selectPage(String pageName) {

        int c = 0;
        for(Object o: pages) {

            WearPage p = (WearPage)o;
            if(p.getTitle().equals(pageName))
                pages.index = c;

            c++;
        }
    }

    /**
     * Skips work until the configured interval in seconds has passed since the last posted change,
     * unless bImmediate is set; e.g. with 5 s, a last post at 10000 ms and now 14000 ms, diff 4000
     * < 5000, so nothing happens.
     */
    public synchronized void refreshNotification(boolean bImmediate) {

        if(!AppCore.getInstance().getAppSettings().isUseAndroidWearNotifications()) return;

        long now = System.currentTimeMillis();

        long diff = now - lastUpdateTime;

        if(bImmediate || diff >= AppCore.getInstance().getAppSettings().getAndroidWearUpdateFrequency() * 1000L) {
            if(updateContent()) {
                postNotification();
                // The timestamp moves only when a change was posted, so an unchanged page is
                // rebuilt again on the next call.
                lastUpdateTime = now;
            }
        }
    }

    /**
     * Returns true only when the page refreshed and its body, details, header or running state
     * differs from the last update; the builder, style and actions are updated even when nothing
     * changed.
     */
    private boolean updateContent() {

        WearPage page = pages.currentPage();

        boolean bChanged = false;

        if(!page.refresh())
            return false;


        page.buildText();

        String content = page.textBuilder.toString();
        if(!content.equals(lastContent))
            bChanged = true;

        String details = page.resultBuilder.toString();
        if(!details.equals(lastDetails))
            bChanged = true;

        String title = page.headerBuilder.toString();
        if(!title.equals(lastTitle))
            bChanged = true;

        boolean running = page.running;
        if(running != lastRunning)
            bChanged = true;

        bigTextStyle.bigText(content);

        SpannableStringBuilder sb = new SpannableStringBuilder();

        Object[] spans = {
                new StyleSpan(Typeface.BOLD)
        };

        sb.append(title);

        for(int i = 0; i < spans.length; i++) {
            Object span = spans[i];
            // The range runs from 0 to the title length because the builder holds only the title,
            // so the whole header is bold.
            sb.setSpan(span, sb.length() - title.length(), sb.length(), 0);
        }

        bigTextStyle.setBigContentTitle(sb);

        builder.setContentTitle(title);
        builder.setContentText(details);

        // Running shows Stop with a pause icon, otherwise Start; the fields are set in place on
        // the stored Action objects.
        primaryAction.icon = running ? R.drawable.rwear_pause_small : R.drawable.rwear_start_small;
        primaryAction.title = running ? "Stop" : "Start";

        secondaryAction.icon = running ? R.drawable.rwear_pause : R.drawable.rwear_start;
        secondaryAction.title = running ? "Stop" : "Start";

        // Titles preview the neighbouring page with wrap-around: on the last page next reads
        // "5/ALT >> 1/SUM", and on the first page prev reads "5/ALT << 1/SUM".
        nextAction.title = pages.currentPage().getTitle() + " >> " + ((WearPage) pages.get((pages.index + 1 >= pages.size()) ? 0 : pages.index + 1)).getTitle();
        prevAction.title = ((WearPage) pages.get((pages.index - 1 < 0) ? pages.size() - 1 : pages.index - 1)).getTitle() + " << " + pages.currentPage().getTitle();

        this.wearExtender.extend(builder);

        lastContent = content;
        lastDetails = details;
        lastTitle = title;
        lastRunning = running;

        return bChanged;
    }

    /**
     * Zero lets the first refresh through, whatever the interval.
     */
    private long lastUpdateTime = 0;

    public static WearNotifier getInstance() {
        return instance;
    }
}
