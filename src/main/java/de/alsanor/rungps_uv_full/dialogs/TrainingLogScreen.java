/*
 * Shows a monthly training log that merges planned training items with recorded trainings, which
 * are read from a directory per month. Entries are grouped under day headings, plus a week heading
 * on every seventh plan day. One shared instance, from getInstance, holds the displayed month and
 * year. The arrow buttons or keys 21 and 22 step the month and start a background thread, and
 * rebuildList refills the list only after the month changes or invalidate sets needsRefresh. Plan
 * entries and trainings are told apart by button title: a prefixed counter opens the plan item
 * editor, and a directory path opens the training's route view on a separate thread.
 */
package de.alsanor.rungps_uv_full.dialogs;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.activity.ActivityTypes;
import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.settings2.UserProfile;
import app.text.Strings;
import app.trainingplan.TrainingFrequency;
import app.trainingplan.TrainingItem;
import app.trainingplan.TrainingItemTimeComparator;
import app.trainingplan.TrainingPlan;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ItemListView;
import app.ui.listener.ClickListener;
import ui.select.Divider;
import ui.select.LabelButton;
import ui.skin.Skin;
import app.ui.widget.BaseWidget;
import app.ui.widget.ImageToggle;
import app.util.TextBuilder;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

import java.io.File;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Vector;

public class TrainingLogScreen extends ItemListView implements ClickListener {

    /**
     * Maps a training's directory path, which is also its button title, to the TrainingProfile it
     * shows. rebuildList clears and refills it.
     */
    HashMap activitiesByName = new HashMap();
    /**
     * Maps the counter string that follows 'trainingPlanItem:' in a button title to its
     * TrainingItem.
     */
    HashMap planItemsByIndex = new HashMap();
    ImageToggle leftButton = new ImageToggle();
    ImageToggle rightButton = new ImageToggle();
    /**
     * Month index from 0 to 11, as in Calendar. onClick wraps it across year boundaries.
     */
    int month = 0;
    /**
     * Set to -1 so the first rebuild never matches the cached month and year.
     */
    int lastMonth = -1;
    int year = 0;
    int lastYear = -1;
    /**
     * Created lazily by getInstance and reused by the loader threads.
     */
    static TrainingLogScreen instance;
    /**
     * Skin colours are read once, when the instance is built.
     */
    final int todayHeadlineFg = Skin.getColor("trainingLogTodayHeadlineFG");
    final int todayHeadlineBg = Skin.getColor("trainingLogTodayHeadlineBG");
    final int dayHeadlineFg = Skin.getColor("trainingLogDayHeadlineFG");
    final int dayHeadlineBg = Skin.getColor("trainingLogDayHeadlineBG");
    final int weekHeadlineFg = Skin.getColor("trainingLogWeekHeadlineFG");
    final int weekHeadlineBg = Skin.getColor("trainingLogWeekHeadlineBG");
    final int elementFg = Skin.getColor("trainingLogElementFG");
    final int elementBg = Skin.getColor("trainingLogElementBG");
    ActivityTypes settings;
    /**
     * Forces the next rebuildList to run even for an unchanged month. The constructor and
     * invalidate set it.
     */
    boolean needsRefresh;

    public void rebuildList() {
        // Returns early when the same month is still shown and nothing was invalidated, which
        // avoids rereading the training directories.
        if (month == lastMonth && year == lastYear && !needsRefresh) return;

        lastMonth = month;
        lastYear = year;
        needsRefresh = false;

        scrollTo(0);
        selectedIndex = 0;

        // The list is cleared under its monitor because rebuildList runs on background threads
        // such as TrainingLogLoader.
        synchronized (items) {
            items.clear();
        }
        selectableCount = 0;
        activitiesByName.clear();
        planItemsByIndex.clear();

        GregorianCalendar cal = new GregorianCalendar(year, month, 1);
        // Number of days in the shown month. The day loop stops once it passes this value.
        int days = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

        // read all training files of this month

        String profileDir = UserProfile.getProfileDirectory();
        // The directory name is "trainings" followed by a four-digit year and a two-digit month.
        // %tm is 1-based, so month index 0 gives "01".
        String monthDirName = TextBuilder.newBuilder("trainings").append(String.format("%tY%tm", cal, cal)).toString();
        String startDirPath = TextBuilder.joinPath(TextBuilder.newBuilder(profileDir), File.separatorChar, monthDirName);
        // Only subdirectories whose names start with the two-digit year and month count as
        // trainings of this month.
        String filePrefix = String.format("%ty%tm", cal, cal);

        Vector vFiles = new Vector();
        File f = new File(startDirPath);
        if (f.exists()) {
            File[] files = f.listFiles();
            for (File file : files) {
                if (file.isDirectory() == false) continue;
                if (file.getName().startsWith(filePrefix) == false) continue;
                vFiles.add(file.getPath());
            }
        }

        // Sorting the paths keeps trainings in name order before they are grouped by day.
        Collections.sort(vFiles);

        String runningTrainingDir = AppCore.getInstance().getTracker().getTrainingDir();
        Vector trainings = new Vector();

        for (Object o : vFiles) {
            String trainingDir = (String) o;
            // The live tracker replaces the training that is being recorded right now, instead of
            // reopening its files. Later casts require it to be a TrainingProfile.
            if (trainingDir.equals(runningTrainingDir)) trainings.add(AppCore.getInstance().getTracker());
            else {
                TrainingProfile training = new TrainingProfile();
                // A directory that fails to open is skipped silently.
                if (training.open(trainingDir)) trainings.add(training);
            }
        }

        TrainingPlan tt = AppCore.getInstance().getTrainingPlan();

        int planItemCount = 0;

        // Runs up to 31 days and breaks once day exceeds the month's length.
        for (int day = 1; day < 32; day++) {
            Calendar now = Calendar.getInstance();
            GregorianCalendar date = null;
            try {
                date = new GregorianCalendar(cal.get(1), cal.get(2), day);
                if (day > days) break;
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }

            // Both dates are rebuilt from year, month and day (Calendar fields 1, 2 and 5) so the
            // time of day drops out of the difference.
            GregorianCalendar planDate = new GregorianCalendar(tt.startDate.get(1), tt.startDate.get(2), tt.startDate.get(5));
            GregorianCalendar curDate = new GregorianCalendar(date.get(1), date.get(2), date.get(5));

            long days2 = (curDate.getTime().getTime() - planDate.getTime().getTime()) / 1000L;

            // Rounding absorbs daylight-saving shifts. For example, ten days that span a one-hour
            // change give 860400 seconds, and 860400/86400 = 9.96 rounds to 10.
            int dayPlan = (int) Math.round((float) days2 / 86400.0F);

            // A week heading appears on plan days 0, 7, 14 and so on within the plan's duration,
            // labelled week 1, 2, 3 and so on.
            if ((dayPlan >= 0)
                    && (dayPlan < tt.duration)
                    && (dayPlan % 7 == 0)) {
                int week = dayPlan / 7;
                Divider weekLabelButton = new Divider("", "wcal", Strings.d(136) + " " + (week + 1));
                addItem(weekLabelButton);
                weekLabelButton.setBackgroundColor(weekHeadlineBg);
                weekLabelButton.setTextColor(weekHeadlineFg);
            }

            // Today's heading is added even when the day has no entries. The list scrolls to it,
            // and selection moves to the resulting top index.
            if (isSameDay(Calendar.getInstance(), date)) {
                scrollTo(items.size());
                selectedIndex = topIndex;
                Divider todayDateButton = new Divider("", null, Strings.d(135));
                addItem(todayDateButton);
                todayDateButton.setTextStyle(1);
                todayDateButton.setTextColor(todayHeadlineFg);
                todayDateButton.setBackgroundColor(todayHeadlineBg);
            }

            // plan days are counted from 1
            int planDay = dayPlan + 1;

            Vector plans = new Vector();

            // A plan item belongs to the day when it starts on it. everyDay items match any day
            // from start to end inclusive. everyWeek items match days that are a multiple of 7
            // after the start, so start 3 and end 30 give days 3, 10, 17 and 24.
            synchronized (tt.items) {
                for (TrainingItem plan : (Vector<TrainingItem>) tt.items) {
                    boolean isInPlan = false;
                    if (plan.trainingStart == planDay) isInPlan = true;
                    else {
                        TrainingFrequency freq = plan.frequency;
                        if ((freq == TrainingFrequency.everyDay)
                                && (planDay >= plan.trainingStart)
                                && (planDay <= plan.trainingEnd)) isInPlan = true;
                        else if ((freq == TrainingFrequency.everyWeek)
                                && (planDay >= plan.trainingStart)
                                && (planDay <= plan.trainingEnd)) {
                            if ((planDay - plan.trainingStart) % 7 == 0) isInPlan = true;
                        }
                    }
                    if (isInPlan) plans.add(plan);
                }
            }

            Collections.sort(plans, new TrainingItemTimeComparator(tt));

            Vector allStuff = new Vector();

            // Plans are added before trainings. Because the later sort is stable, a plan and a
            // training with equal seconds keep the plan first.
            for (Object planObj : plans) {
                allStuff.add(planObj);
            }

            for (Object o : trainings) {
                TrainingProfile training = (TrainingProfile) o;
                Calendar startTime = Calendar.getInstance();
                startTime.setTimeInMillis(training.startTime);

                // Trainings join the day by their start timestamp in local calendar fields.
                if (isSameDay(startTime, date)) allStuff.add(training);
            }
            // Days without plans or trainings get no date heading and no rows.
            if (allStuff.size() <= 0) continue;

            // The heading holds the abbreviated weekday and the day number. Days inside the plan
            // also get the plan label and the 1-based plan day.
            String dateText = TextBuilder.newBuilder("").append(String.format("%ta", date)).append(" ").append(day).toString();
            if ((dayPlan >= 0)
                    && (dayPlan < tt.duration))
                dateText = TextBuilder.builderFrom(dateText, ", ").append(Strings.d(95)).append(" ").append(planDay).toString();
            Divider dateButton = new Divider("", null, dateText);

            addItem(dateButton);

            // Today's heading uses today's text colour but the normal day background.
            dateButton.setTextColor(isSameDay(Calendar.getInstance(), date) ? todayHeadlineFg : dayHeadlineFg);
            dateButton.setBackgroundColor(dayHeadlineBg);

            Collections.sort(allStuff, new StartTimeComparator(this));

            for (Object o : allStuff) {
                if (o instanceof TrainingItem) {
                    TrainingItem plan = (TrainingItem) o;

                    // Sports with their own icon use "spr_" plus the sport. Others fall back to
                    // the default icon.
                    boolean hasImg = settings.isShown(plan.sport);
                    String imgName = hasImg ? TextBuilder.newBuilder("spr_").append(plan.sport).toString() : "spr_default";
                    StringBuilder activityText = new StringBuilder();
                    StringBuilder planText = new StringBuilder();
                    // timeOfDay counts minutes, so it is split into hours and minutes for the
                    // HH:MM format. No time zone is applied to the value.
                    planText.append(String.format("%02d:%02d", plan.timeOfDay / 60, plan.timeOfDay % 60) + " ");
                    // Intensity, distance, speed and heart rate values appear only when they are
                    // nonzero. Distance is divided by 1000 before it is formatted.
                    planText.append("(" + GeoFormat.formatHms(plan.duration) + ") ");
                    planText.append(AppCore.getInstance().getActivityTypes().canonicalName(plan.sport) + " ");
                    if (plan.intensity != 0) TextBuilder.appendValue(TextBuilder.newBuilder(""), plan.intensity, "% ", planText);
                    if (plan.distance != 0)
                        planText.append(GeoFormat.formatDistance((double) plan.distance / 1000.0) + GeoFormat.distanceUnitSymbol() + " ");
                    if (plan.avgSpeed != 0.0D) {
                        planText.append(GeoFormat.formatDistanceOneDecimal(plan.avgSpeed) + GeoFormat.speedUnitSymbol() + " ");
                    }
                    if (plan.minHeartRate != 0) TextBuilder.appendValue(TextBuilder.newBuilder("minHR:"), plan.minHeartRate, " ", planText);
                    if (plan.maxHeartRate != 0) TextBuilder.appendValue(TextBuilder.newBuilder("maxHR:"), plan.maxHeartRate, " ", planText);
                    activityText.append(planText.toString()).append(" ").append(plan.description);
                    String descr = activityText.toString();

                    // With a sport icon shown, the sport's name and its trailing space are removed
                    // from the text.
                    if (hasImg) descr = descr.replace(settings.canonicalName(plan.sport) + " ", "");

                    // This title is the key that onClick strips of its prefix. It must match the
                    // string key stored in planItemsByIndex below.
                    LabelButton labelButton = new LabelButton(TextBuilder.indexedKey("trainingPlanItem:", planItemCount), imgName, descr);

                    labelButton.setMaxLines(2);

                    addItem(labelButton);
                    labelButton.setBackgroundColor(elementBg);
                    labelButton.setTextColor(elementFg);

                    planItemsByIndex.put("" + planItemCount, plan);
                    planItemCount++;
                }
                if (o instanceof TrainingProfile) {
                    TrainingProfile training = (TrainingProfile) o;

                    boolean hasImg = settings.isShown(training.sport);
                    String imgName = hasImg ? TextBuilder.newBuilder("sp_").append(training.sport).toString() : "sp_default";

                    // A training that is still running shows a fixed text instead of its summary.
                    String s = isCurrentActivity(training) ? Strings.d(339) : training.summary();
                    if (hasImg) s = s.replace(settings.canonicalName(training.sport) + " ", "");
                    LabelButton labelButton = new LabelButton(training.getTrainingDir(), imgName, s);
                    labelButton.setMaxLines(2);
                    addItem(labelButton);
                    labelButton.setBackgroundColor(elementBg);
                    labelButton.setTextColor(elementFg);

                    // The directory doubles as button title and map key, so onClick can find the
                    // training again.
                    activitiesByName.put(training.getTrainingDir(), training);
                }
            }
        }
        // The placeholder appears only when not even a week or today heading was added.
        if (items.size() == 0) {
            Divider dateButton = new Divider("", null, Strings.d(342));
            addItem(dateButton);
        }

        skipDividers();

        // Reapplying the current bounds also repositions the two arrow buttons through the
        // setBounds override.
        setBounds(left, top, width, height);
    }

    @Override
    public void onClick(Widget widget) {
        if (widget == leftButton) {
            // Stepping back from month 0 wraps to month 11 of the previous year. The right arrow
            // mirrors this from 11 to 0.
            month -= 1;
            if (month < 0) {
                month = 11;
                year -= 1;
            }
            ProgressUi.showProgress();
            new ReloadDialogThread(this).start();
            return;
        }
        if (widget == rightButton) {
            month += 1;
            if (month > 11) {
                month = 0;
                year += 1;
            }
            ProgressUi.showProgress();
            new ReloadAndShowThread(this).start();
        } else if ((widget instanceof LabelButton)) {
            if (items.isEmpty()) return;
            // Any LabelButton click acts on the selected row, not on the widget itself. An
            // out-of-range selection falls back to the first row.
            if ((selectedIndex < 0) || (selectedIndex >= items.size())) selectedIndex = 0;
            BaseWidget selectedButton = (BaseWidget) items.get(selectedIndex);
            String actName = selectedButton.getTitle();
            if ((selectedButton instanceof LabelButton)) {
                if ((actName != null) && (actName.length() > 0)) {
                    if (actName.startsWith("trainingPlanItem:")) {
                        actName = actName.replace("trainingPlanItem:", "");
                        // A counter with no matching plan item gives null here, and that null is
                        // handed to the editor.
                        TrainingItem trackPlan = (TrainingItem) planItemsByIndex.get(actName);
                        TrainingPlanItemEditor itemEditor = new TrainingPlanItemEditor(trackPlan);
                        MapView.getInstance().setScreen(itemEditor, true);
                    } else {
                        TrainingProfile act = (TrainingProfile) activitiesByName.get(actName);
                        // The training that is being recorded right now is not opened. Other
                        // trainings load their route view on a thread while the progress indicator
                        // shows.
                        if (!isCurrentActivity(act)) {
                            ProgressUi.showProgress();
                            new ShowRouteDialogTask(this, act).start();
                        }
                    }
                } else {
                    // Rows with an empty title forward the click to their own listener.
                    selectedButton.notifyListener();
                }
            }
        } else if (widget == firstButton) {
            MapView.getInstance().setScreen(new TrainingMainMenu(), true);
        } else if (widget == secondButton) {
            // The second button reports a toggle of this screen's title to the registered
            // listener.
            if (listener != null) listener.onToggle(title, true);
        } else super.onClick(widget);
    }

    @Override
    public void resetBounds() {
    }

    /**
     * The constructor is private so that getInstance is the only way to build the screen. It
     * starts at the current month and year.
     */
    private TrainingLogScreen() {
        super("", "", "-", Strings.d(592), Strings.d(73));

        Paint basicPaint = new Paint();

        settings = AppCore.getInstance().getActivityTypes();

        // Ensures the first rebuildList runs even though month and year already differ from the -1
        // caches.
        needsRefresh = true;

        setItemHeight(30);

        setPadding(MapView.dpToPixelsInt(44));

        leftButton.loadImage("left");
        leftButton.setListener(this);
        rightButton.loadImage("right");
        rightButton.setListener(this);

        Calendar now = Calendar.getInstance();
        month = now.get(2);
        year = now.get(1);
    }

    public static TrainingLogScreen getInstance() {
        if (instance == null) {
            instance = new TrainingLogScreen();
        }
        return instance;
    }

    public void invalidate() {
        needsRefresh = true;
    }

    /**
     * Uses local hour, minute and second (Calendar fields 11, 12 and 13), so a start at 07:30:10
     * gives 27010.
     */
    int secondsOfDay(TrainingProfile act) {
        int seconds = 0;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(act.startTime);
        seconds = cal.get(11) * 3600;
        seconds += cal.get(12) * 60;
        seconds += cal.get(13);

        return seconds;
    }

    /**
     * True only when the training's directory equals the tracker's and the tracker's primary
     * stopwatch is running. A null training gives false.
     */
    boolean isCurrentActivity(TrainingProfile act) {
        if (act == null) return false;
        if (act.getTrainingDir().equals(AppCore.getInstance().getTracker().getTrainingDir())) {
            if (AppCore.getInstance().getTracker().getStopwatch().isPrimaryRunning()) return true;
        }
        return false;
    }

    /**
     * Compares day of month, month and year only, so any two times on the same calendar day match.
     */
    boolean isSameDay(Calendar a, Calendar b) {
        if ((a.get(5) != b.get(5)) || (a.get(2) != b.get(2)) || (a.get(1) != b.get(1))) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyUp(char c, int key, boolean shiftPressed) {
        // Key 4 goes to the second button's listener when that button exists.
        if (key == 4) {
            if (secondButton != null) {
                secondButton.notifyListener();
                return true;
            }
        }
        // Keys 21 and 22 step the month like the left and right arrow buttons.
        if (key == 21) {
            leftButton.notifyListener();
            return true;
        }
        if (key == 22) {
            rightButton.notifyListener();
            return true;
        }
        return super.onKeyUp(c, key, shiftPressed);
    }

    @Override
    public boolean onTouchDown(int x, int y) {
        // Both arrows see every touch before the list does. The list's result is what gets
        // returned.
        leftButton.onTouchDown(x, y);
        rightButton.onTouchDown(x, y);
        return super.onTouchDown(x, y);
    }

    @Override
    public boolean onTouchUp(int x, int y) {
        leftButton.onTouchUp(x, y);
        rightButton.onTouchUp(x, y);
        return super.onTouchUp(x, y);
    }

    @Override
    public void onDraw(Canvas c) {
        // The arrows and the two text lines are drawn after the list, so they paint over it.
        super.onDraw(c);

        leftButton.onDraw(c);
        rightButton.onDraw(c);

        String title = Strings.d(439);
        Rect r = new Rect();
        paint.getTextBounds(title, 0, title.length(), r);
        int textWidth = r.width();
        paint.setColor(-1);

        // The title sits 20 dp below the top and the month name 40 dp below it, both centred over
        // the width.
        c.drawText(title, TextBuilder.centerOffset(width, textWidth, 2, left), top + MapView.dpToPixelsInt(20), paint);

        GregorianCalendar cal = new GregorianCalendar(year, month, 1);
        // %tB gives the full month name and %tY the four-digit year.
        String monthTitle = String.format("%tB %tY", new Object[]{cal, cal});
        paint.getTextBounds(monthTitle, 0, monthTitle.length(), r);
        textWidth = r.width();

        c.drawText(monthTitle, TextBuilder.centerOffset(width, textWidth, 2, left), top + MapView.dpToPixelsInt(40), paint);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        super.setBounds(x, y, width, height);
        int h = MapView.dpToPixelsInt(40);
        // The arrows are three quarters as wide as they are tall, so 120 px of height gives 90 px
        // of width. They are placed 2 dp below the top, at the left and right edges.
        int w = h * 3 / 4;

        leftButton.setBounds(x, y + MapView.dpToPixelsInt(2), w, h);
        rightButton.setBounds(x + width - w, y + MapView.dpToPixelsInt(2), w, h);
    }
}
