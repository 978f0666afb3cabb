/*
 * Builds HTML training reports from recorded activity profiles. Each create method assembles
 * wiki-style markup in memory, writes chart, map and icon images as PNG attachments, and hands the
 * text to a WikiRenderer, which writes the page into the reports directory. The create methods set
 * the shared reportName and title fields first, because copyImage, getAttachmentPath and exportZip
 * all build paths or file names from them. Progress goes through reportProgress to a replaceable
 * listener. A cancel() from another thread makes the list reports return null at their next check.
 * exportZip then packs the last page, the stylesheet and the attachment folders into one zip
 * archive.
 */
package de.alsanor.rungps_uv_full.report;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import app.activity2.Interval;
import app.activity2.Lap;
import app.activity2.Locatable;
import app.activity2.PointType;
import app.activity2.TrackFiles;
import app.activity2.TrackPoint;
import app.activity2.TrainingProfile;
import app.config.AppConfig;
import app.core.AppCore;
import app.geo.units.FileUtil;
import app.geo.units.GeoFormat;
import app.geo.units.DistanceUnit;
import app.graph.chart.ChartBuilder;
import app.graph.chart.GraphRenderer;
import app.graph.chart.MetricType;
import app.graph.chart.XAxisMode;
import app.location.model.GeoPoint;
import app.location.model.Vector2D;
import app.location.tracker.LocationTracker;
import app.map.model.FollowMode;
import app.map.model.MapPainter;
import d.a.a.a.map.MapView;
import app.net.ProgressBar;
import app.activity.ActivityTypes;
import app.text.Strings;
import app.util.TextBuilder;
import app.ui.geometry.SizedRect;
import app.upload.ZipArchive;
import app.wiki.WikiRenderer;
import de.alsanor.rungps_uv_full.R;
import ui.image.BitmapIcon;
import ui.image2.ImageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ReportGenerator {
  /**
   * Sentinel bounds for an open date range: when a range end equals one of these, the report
   * header leaves out the from/to lines. Calendar months are zero based, so month 1 here is
   * February. createMonthsReport and createWeeksReport also clone EARLIEST_DATE to mean that no
   * group has been opened yet.
   */
  public static final Calendar EARLIEST_DATE = new GregorianCalendar(2007,
      1, 1);
  /**
   * Upper sentinel; in this class it is only compared with equals against a caller's end date and
   * is never used as a filter bound.
   */
  public static final Calendar LATEST_DATE = new GregorianCalendar(2107, 1, 1);
  /**
   * Used as the zip file name by exportZip. Each create method sets it; createTrainingReport
   * builds it from the training name.
   */
  String title;
  /**
   * Base name of the current page and of its attachment folder '<reportName>-att'. It is set at
   * the start of each create method and read by copyImage and exportZip, so it must be set before
   * any image is copied.
   */
  String reportName;
  /**
   * Set by cancel() and polled between steps. Each create method resets it to false on entry, so a
   * cancel issued before a create call starts does not affect that call.
   */
  boolean cancelled = false;
  /**
   * Black outline stroke used to frame every saved chart and map.
   */
  Paint borderPaint = new Paint();

  /**
   * Ten track colours, picked by index modulo the array length, so the eleventh compared training
   * reuses the first colour. The legend uses the same index, which keeps each number next to its
   * track's colour.
   */
  int [] seriesColors = new int[] 
    {
      Color.rgb(255, 140, 0), // orange
      Color.rgb(34, 139, 34), // green
      Color.rgb(32, 178, 170), // turquoise
      Color.rgb(238, 130, 238), // violet
      Color.RED, // red
      Color.BLUE, // blue
      Color.rgb(205, 133, 63), // brown
      Color.rgb(189, 183, 107), // khaki
      Color.rgb(95, 158, 160), // cadet blue
      Color.rgb(255, 182, 193), // pink
      
    };
  /**
   * Receives percentages from 0 to 100. cancel() swaps it for a fresh ProgressBar so the original
   * receiver gets no more updates.
   */
  ProgressBar progressListener;
  /**
   * Directory <base>/reports holding rendered pages, the stylesheet and the '-att' attachment
   * folders. exportZip uses it as the root for relative zip entry paths.
   */
  String reportDir;
  WikiRenderer reportWriter;

  /**
   * Prepares the reports directory once per generator. mkdirs creates any missing parents and does
   * nothing when the folder already exists. The stylesheet is copied from the raw resource only
   * when the file is absent, so an existing copy in the folder is left unchanged.
   */
  public ReportGenerator(ProgressBar pl) {
    progressListener = pl;

    AppCore core = AppCore.getInstance();

    String dir = TextBuilder.joinPath(
        new StringBuilder().append(core.getBaseDir()), File.separatorChar,
        "reports");
    (new File(dir)).mkdirs();
    reportDir = dir;
    String cssFile = TextBuilder.joinPath(
        new StringBuilder().append(reportDir), File.separatorChar,
        "rungps_v5.css");

    reportWriter = new WikiRenderer(reportDir, "rungps_v5.css");
    if (!TextBuilder.fileExists(cssFile)) {
      ImageManager is = ImageManager.getInstance();
      is.copyRawResourceToFile(R.raw.rungps_v5_css, cssFile);
    }
    borderPaint.setColor(Color.BLACK);
    borderPaint.setStyle(Paint.Style.STROKE);
  }

  /**
   * Copies a named image from the ImageManager into the current report's attachments as
   * '<name>.png' and returns whether that worked. Callers use the result to choose an image link
   * or plain text: for example, copyImage("sp_" + sport) returning true leads to
   * '[sp_<sport>.png]', and false leads to the sport's canonical name. It returns false when the
   * image cannot be loaded or writing throws; the exception is logged.
   */
  boolean copyImage(String name) {
    String pngName = TextBuilder.appendText(name, ".png");
    String dirName = getAttachmentPath(reportName, pngName);
    (new File(dirName)).getParentFile().mkdirs();
    ImageManager is = ImageManager.getInstance();
    BitmapIcon icon = is.loadImage(name, false);
    if (icon != null) {
      try {
        FileOutputStream fos = new FileOutputStream(dirName);
        // Quality 100 is passed, but Android's PNG encoder is lossless and ignores the quality
        // value.
        icon.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, fos);
        fos.close();
        return true;
      } catch (Exception ex) {
        Log.e(AppConfig.appName, "copy image", ex);
      }
    }
    return false;
  }

  /**
   * Packs the most recently rendered report into <exportDir>/<title>.zip and returns the zip path.
   * On failure it returns a string starting with 'ERROR_', so callers must check that prefix. It
   * needs a prior create call, since reportName and title come from it.
   */
  public String exportZip() {
    // No report has been generated by this instance yet.
    if (reportName == null)
      return "ERROR_data missing";

    // Entry names are relative to reportDir, which addFiles receives as its base, e.g.
    // 'TrainingReport.html', 'rungps_v5.css' and 'TrainingReport-att/map.png-dir/1.png'.
    Vector<String> fileNames = new Vector<String>();
    fileNames.add(reportName + ".html");
    fileNames.add("rungps_v5.css");

    String attachmentDirName = TextBuilder.surround(new StringBuilder()
        .append(reportDir).append(File.separatorChar), reportName, "-att");
    if (TextBuilder.fileExists(attachmentDirName)) {
      File[] files = new File(attachmentDirName).listFiles();
      for (File dir : files) {
        if (dir.isDirectory()) {
          for (File ssrc : dir.listFiles()) {
            if (!ssrc.isFile())
              continue;
            // Rebuilds the relative path from the two parent folder names rather than the absolute
            // path, so the zip mirrors the report folder layout.
            fileNames
                .add((ssrc.getParentFile().getParentFile().getName()
                    + File.separatorChar
                    + ssrc.getParentFile().getName()
                    + File.separatorChar + ssrc.getName()));
          }
        }
      }

    }
    // dateiname bereinigen
    title = title.replace("\\", "");
    // Example: the title 'TA-Run (10/5)' loses '(', '/' and ')' and becomes 'TA-Run 105'. The
    // cleaned value overwrites the title field itself.
    title = title.replace("/", "");
    title = title.replace(":", "");
    title = title.replace("$", "");
    title = title.replace("(", "");
    title = title.replace(")", "");
    title = title.replace("[", "");
    title = title.replace("]", "");
    title = title.replace("{", "");
    title = title.replace("}", "");
    title = title.replace("=", "");

    // The archive goes into the app's export directory, not reportDir, and is named after the
    // cleaned title.
    String zipFileName = TextBuilder.surround(new StringBuilder().append(
        AppCore.getInstance().getExportDir()).append(File.separatorChar),
        title, ".zip");
    ZipArchive zip = new ZipArchive(zipFileName);

    // On failure the archive's own error text follows the 'ERROR_' prefix instead of a path.
    if (!zip
        .addFiles(reportDir, fileNames, true, new HashMap<String, String>()))
      return TextBuilder.newBuilder("ERROR_").append(zip.getError()).toString();

    return zipFileName;
  }

  /**
   * Builds <reportDir>/<reportName>-att/<subFileName>-dir/1<ext>, where <ext> is subFileName from
   * its last dot on. Example with reportDir '/base/reports': ('TrainingReport', 'map.png') gives
   * '/base/reports/TrainingReport-att/map.png-dir/1.png'. A name without a dot, such as 'logo',
   * gives '.../logo-dir/1' with no extension. The markup refers to images by bare name such as
   * '[map.png]', while the file is stored under this derived path.
   */
  String getAttachmentPath(String reportName, String subFileName) {
    StringBuilder sb = new StringBuilder();

    sb.append(reportDir);
    sb.append(File.separatorChar);
    sb.append(reportName);
    sb.append("-att");
    sb.append(File.separatorChar);
    sb.append(subFileName); // mit endung !
    sb.append("-dir");
    sb.append(File.separatorChar);
    sb.append("1");

    // lastIndexOf keeps only the final extension, so 'a.b.png' yields '.png'.
    int pos = subFileName.lastIndexOf('.');
    sb.append(pos < 0 ? "" : subFileName.substring(pos));

    return sb.toString();
  }

  /**
   * Draws one training onto mapImage with an already configured MapPainter and optionally overlays
   * highlighYset items on mapCanvas. createTrainingReport passes pause intervals or picture marks
   * as those items. The method then frames the image and saves it as a PNG attachment. Callers
   * pass a canvas built on mapImage, so the overlay lands on the same bitmap.
   */
  void renderImage(String subFileName, int pxSize, String reportName,
      TrainingProfile tp, Bitmap mapImage, Canvas mapCanvas,
      MapPainter trackRenderer, Vector highlighYset) {
    
    // MapView.density is a static field, so it is forced to 1 only for this drawing and restored
    // right after the overlay.
    double density = MapView.density;
    MapView.density = 1; // ignoriere density
    
    trackRenderer.setSource(tp, null);
    AppCore appCore = AppCore.getInstance();
    trackRenderer.draw(tp, appCore.getWaypoints(),
        appCore.getRouteNavigator(), appCore.getTrailIndex(), new Canvas(
            mapImage));

    // A null highlight list produces a plain track map.
    if (highlighYset != null)
      trackRenderer.drawOverlay(
          mapCanvas,
          highlighYset, 
          0,
          LocationTracker.getCurrentPosition(false));
    MapView.density = density;
    
    // rahmen
    mapCanvas.drawRect(SizedRect.fromSize(0, 0, pxSize, pxSize), borderPaint);

    // speicher
    String fileName = getAttachmentPath(reportName, subFileName);
    (new File(fileName)).getParentFile().mkdirs();
    // Quality 80 has no effect on PNG output. Any exception while writing is caught and dropped,
    // so a failed save does not stop the report.
    try {
      FileOutputStream fos = new FileOutputStream(fileName);
      mapImage.compress(Bitmap.CompressFormat.PNG, 80, fos);
      fos.close();
    } catch (Exception ex) {
    }
  }

  /**
   * Builds a comparison of all trainings in the TrackList: a numbered list, one map with every
   * track in its own colour plus a numbered legend, and four ranking tables that label each
   * training with its list number. Returns the path from renderToFile, or null if cancelled. big
   * selects 800 px square images instead of 350 px.
   */
  public String createComparisonReport(boolean big) {
    reportName = "TrainingComparison";
    title = "TrainingComparison";
    cancelled = false;

    int pxSize;

    if (big)
      pxSize = 800;
    else
      pxSize = 350;

    // Numbering follows this vector's order. The same number reappears in the map legend and,
    // through codeMap, in the ranking tables.
    Vector<TrainingProfile> tps = TrackList.getInstance();
    StringBuilder sb = new StringBuilder(TextBuilder.wrapResource(
        343, TextBuilder.newBuilder("!!!"), "\n"));
    reportProgress(20);
    // Heading row of the training list. Rows starting with '||' carry column headings; rows
    // starting with a single '|' carry data cells.
    sb.append(TextBuilder.newBuilder("||#||").append(
        Strings.getString(106)).append("||").append(
        Strings.getString(224)).append("||").append(
        Strings.getString(125)).append("\n").toString());

    ActivityTypes wps = AppCore.getInstance().getActivityTypes();

    int nr = 0;
    for (TrainingProfile tp : tps) {
      ++nr;

      sb.append("|" + nr);
      // A null or empty name falls back to resource string 74, as in the other tables.
      sb.append("|"
          + (tp.getName2() != null && tp.getName2().length() != 0 ? tp
              .getName2() : Strings.getString(74)));
      // startTime is in epoch milliseconds; the Calendar round trip passes the same millisecond
      // value on to formatDateTime.
      Calendar c = new GregorianCalendar();
      c.setTimeInMillis(tp.startTime);
      sb.append("|" + GeoFormat.formatDateTime(c.getTimeInMillis(), true));

      // Shows the sport icon when it can be copied and the sport's canonical name otherwise, so
      // the cell is never empty.
      sb.append(copyImage("sp_" + tp.sport) ? TextBuilder
          .newBuilder("|[sp_")
          .append(tp.sport)
          .append(".png]")
          .toString()
          : TextBuilder
              .newBuilder("|").append(wps.canonicalName(tp.sport))
              .toString());
      sb.append("\n");

    }
    reportProgress(10);

    Vector<TrainingProfile> tps2 = new Vector<TrainingProfile>();
    // The box starts inverted (minimums at MAX_VALUE, maximums at -MAX_VALUE) so the first
    // training's plot bounds replace it. With no trainings it stays inverted.
    double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;

    Iterator<TrainingProfile> tpit = tps.iterator();
    int cni = 0;
    HashMap<String, Integer> codeMap = new HashMap<String, Integer>();
    // First pass: loads every training whose entries are empty and widens the shared plot box to
    // cover all tracks. Progress runs from 10 to 40 here; for example, three trainings report 20,
    // 30 and 40.
    while (tpit.hasNext()) {
      cni++;
      reportProgress(10 + cni * 30 / tps.size());
      if (cancelled)
        return null;
      TrainingProfile tp = tpit.next();

      // Loading happens under the profile's monitor, so it is serialized with any other code that
      // synchronizes on the same profile. A profile that already has entries is not reloaded.
      synchronized (tp) {
        if (tp.getEntries().size() == 0) {
          tp.load();
        }
      }
      tps2.add(tp);
      // Maps the training directory to its 1-based list number for trainingLabel. If two entries
      // share a directory, the later number wins.
      codeMap.put(tp.getTrainingDir(), cni);

      if (tp.plotMinX < minX)
        minX = tp.plotMinX;
      if (tp.plotMinY < minY)
        minY = tp.plotMinY;
      if (tp.plotMaxX > maxX)
        maxX = tp.plotMaxX;
      if (tp.plotMaxY > maxY)
        maxY = tp.plotMaxY;
    }
    reportProgress(40);

    if (cancelled)
      return null;

    // Training Map

    // dummy profile
    String fileName = reportName;
    // The renderer's source is this otherwise empty profile holding only the union of all plot
    // bounds. Each real track is drawn separately below.
    TrainingProfile tp2 = new TrainingProfile();
    tp2.plotMinX = minX;
    tp2.plotMinY = minY;
    tp2.plotMaxX = maxX;
    tp2.plotMaxY = maxY;

    Bitmap mapImage = null;
    mapImage = Bitmap
        .createBitmap(pxSize, pxSize, Bitmap.Config.RGB_565);
    mapImage.eraseColor(Color.WHITE);
    double density = MapView.density;
    // Density is forced to 1 around renderer setup and track drawing and restored after the
    // drawing loop.
    MapView.density = 1; // ignoriere density
    MapPainter trackRenderer = new MapPainter();
    {
      trackRenderer.showPath = true;
      trackRenderer.showStartEnd = true; //damit man die färbchen sieht
      trackRenderer.showLaps = false;
      
      trackRenderer.showGrid = false;
      trackRenderer.showPauses = true;
      trackRenderer.setValueLabels(false);
      trackRenderer.showLabels = true;
      trackRenderer.showAxes = true;
      trackRenderer.showCursor = false;
      trackRenderer.showPoints = false;
      trackRenderer.showCompass = false;
      trackRenderer.setMode(FollowMode.Full);
      trackRenderer.setWidth(pxSize);
      trackRenderer.setHeight(pxSize);
    }
    AppCore appCore = AppCore.getInstance();
    trackRenderer.setSource(tp2, null);
    cni = -1;
    // Second pass draws each track in its series colour while progress runs from 40 to 70.
    for (TrainingProfile tp : tps2) {

      cni++;
      reportProgress(40 + cni * 30 / tps2.size());
      Paint paint = new Paint();
      paint.setColor(seriesColors[cni % seriesColors.length]);
      paint.setStrokeWidth(2.5f);
      trackRenderer.setPaint(paint);

      trackRenderer.drawTrack(tp, appCore.getWaypoints(),
          appCore.getRouteNavigator(), appCore.getTrailIndex(),
          new Canvas(mapImage),
          LocationTracker.getCurrentPosition(true), cni == 0);
      // Only the first drawTrack call, which gets cni == 0, has labels, axes and start/end markers
      // switched on. Turning them off afterwards keeps later tracks from repeating those
      // decorations.
      if (cni == 0) {
        // bei ersten keine achsenbeschriftung
        trackRenderer.showLabels = false;
        trackRenderer.showAxes = false;
        trackRenderer.showStartEnd = false; // KEINE packung auf den
                                            // einen startpunkt!
        trackRenderer.showCursor = false;
      }

    }

    MapView.density = density;
    // render legend
    Canvas cv = new Canvas(mapImage);
    // Legend: one coloured square with the training's number per entry, 15 px apart, wrapping to a
    // row 14 px lower once x reaches pxSize. With pxSize 350, x runs 5, 20, ... 335 and wraps at
    // 350, so 23 entries fit per row.
    Paint pt = new Paint();
    pt.setStyle(Paint.Style.FILL);
    pt.setColor(Color.BLACK);

    pt.setTextSize(8);
    float px = 5, py = 5;
    cni = 0;
    for (TrainingProfile tp : tps2) {
      pt.setColor(seriesColors[cni % seriesColors.length]);
      cv.drawRect(SizedRect.fromSize((int) px - 2, (int) py + 1, 13, 12), pt);
      ++cni;
      // The number is drawn after the increment, so legend labels are 1-based and match the
      // numbers in the first table.
      cv.drawText("" + cni, px, py + pt.getTextSize(), pt);
      px += 15;
      if (px >= pxSize) {
        py += 14;
        px = 5;
      }

    }
    pt.setColor(Color.BLACK);

    // rahmen
    cv.drawRect(SizedRect.fromSize(0, 0, pxSize - 1, pxSize - 1), borderPaint);

    // speicher
    fileName = getAttachmentPath(fileName, "map.png");
    (new File(fileName)).getParentFile().mkdirs();
    // Saved as map.png in this report's attachments. A write failure is ignored, as in
    // renderImage.
    try {
      FileOutputStream fos = new FileOutputStream(fileName);
      mapImage.compress(Bitmap.CompressFormat.PNG, 80, fos);
      fos.close();
    } catch (Exception ex) {
    }

    // Map section heading, followed by the image link by bare name.
    sb.append(TextBuilder.newBuilder("!").append(
        Strings.getString(237)).append("\n[").append("map.png")
        .append("]\n").toString());

    reportProgress(70);

    if (cancelled)
      return null;

    sb.append(TextBuilder.newBuilder("!").append(
        Strings.getString(230)).append("\n").toString());
    sb.append("||" + Strings.getString(106) + "||"
        + Strings.getString(230) + "\n");

    // Each ranking re-sorts tps2 in place with its own comparator. trainingLabel keeps the number
    // from the first list whatever position a training ends up in.
    Collections.sort(tps2, new PointNComparator(this));
    tpit = tps2.iterator();
    while (tpit.hasNext()) {
      TrainingProfile tp = tpit.next();
      sb.append(TextBuilder.newBuilder("|").append(
          trainingLabel(tp, codeMap)).toString());
      sb.append("|" + GeoFormat.formatDistanceOneDecimal(tp.avgSpeedTotal)
          + GeoFormat.speedUnitSymbol() + "\n");
    }

    reportProgress(75);

    if (cancelled)
      return null;

    sb
        .append(TextBuilder.newBuilder("!").append(
            Strings.getString(231))
            .append("\n").toString());
    sb.append("||" + Strings.getString(106) + "||"
        + Strings.getString(231) + "\n");

    Collections.sort(tps2, new PointMComparator(this));
    tpit = tps2.iterator();
    while (tpit.hasNext()) {
      TrainingProfile tp = tpit.next();
      sb.append(TextBuilder.newBuilder("|").append(
          trainingLabel(tp, codeMap)).toString());
      sb.append("|" + GeoFormat.formatDistanceOneDecimal(tp.avgSpeedActive)
          + GeoFormat.speedUnitSymbol() + "\n");
    }

    reportProgress(80);

    if (cancelled)
      return null;

    sb.append(TextBuilder.newBuilder("!").append(
        Strings.getString(22)).append("\n").toString());
    sb.append("||" + Strings.getString(106) + "||"
        + Strings.getString(22) + "\n");

    Collections.sort(tps2, new PointSumComparator(this));
    tpit = tps2.iterator();
    while (tpit.hasNext()) {
      TrainingProfile tp = tpit.next();
      sb.append(TextBuilder.newBuilder("|").append(
          trainingLabel(tp, codeMap)).toString());
      // Recorded plus manually entered distance in metres, divided by 1000 for formatDistance;
      // e.g. 8 200 + 1 800 passes 10.0.
      sb.append("|"
          + GeoFormat.formatDistance((tp.distance + tp.manualDistance) / 1000.0)
          + GeoFormat.distanceUnitSymbol() + "\n");
    }

    reportProgress(85);

    if (cancelled)
      return null;

    sb.append(TextBuilder.newBuilder("!").append(
        Strings.getString(103)).append("\n").toString());
    sb.append("||" + Strings.getString(106) + "||"
        + Strings.getString(103) + "\n");

    Collections.sort(tps2, new PointTimeComparator(this));
    tpit = tps2.iterator();
    while (tpit.hasNext()) {
      TrainingProfile tp = tpit.next();
      sb.append(TextBuilder.newBuilder("|").append(
          trainingLabel(tp, codeMap)).toString());
      // Duration in milliseconds: the stopwatch's primary difference plus manual seconds times
      // 1000. For example, 30 manual seconds plus a difference of 1 800 000 ms give 1 830 000 ms
      // for formatElapsed.
      long elapsed = tp.getStopwatch().getPrimaryDifferenceNow();
      long sec = tp.manualDurationSec * 1000L + elapsed;
      sb.append(TextBuilder.newBuilder("|").append(GeoFormat.formatElapsed(sec))
          .append("\n").toString());
    }

    if (cancelled)
      return null;

    // Footer: an optional logo, then resource string 306 with '$v' replaced by version and launch
    // count and '$d' by today's date. All five reports end with this footer.
    sb.append("\n\\\\\n");
    if (copyImage("logo"))
      sb.append("[logo.png]\n");
    sb.append(Strings
        .getString(306)
        .replace("$v", AppCore.VERSION + " build " + AppCore.launchCount).replace(
            "$d", GeoFormat.formatDate(Calendar.getInstance().getTimeInMillis()))
        + "\n");

    // The renderer's result is returned unchanged, and progress reaches 100 only after rendering
    // finishes.
    String ret = reportWriter.renderToFile(reportName,
        sb.toString());

    reportProgress(100);

    return ret;

  }

  /**
   * Square image edge for the training report, the same sizes createComparisonReport chooses
   * inline.
   */
  private int imageWidth(boolean big) {
    if (big)
      return 800;
    else
      return 350;
  }

  /**
   * Appends one lap to two builders: a single summary row (number, start offset, distance, speed)
   * to sbh and a full detail table to sbs. createTrainingReport prints all sbh rows before all sbs
   * sections, which is why they are kept apart.
   */
  void appendLapRows(int no, TrainingProfile tp, Lap lap, StringBuilder sbh,
      StringBuilder sbs) {

    // The lap start is taken relative to the stopwatch's first start and clamped at zero. For
    // example, a first start of 1 000 000 ms and a lap start of 1 600 000 ms give 600 000 ms,
    // passed to formatHms as 600 seconds.
    long time1 = lap.sessionStart;
    long time0 = tp.getStopwatch().getFirstStartTime();
    long deltaT = time1 - time0;
    if (deltaT < 0)
      deltaT = 0;

    // The summary row shows elapsedAverageSpeed; the detail table below lists it next to
    // averageSpeed.
    sbh.append("|" + no + "|" + GeoFormat.formatHms((int) (deltaT / 1000))
        + "|" + GeoFormat.formatDistance(lap.distance / 1000.0) + "|"
        + GeoFormat.formatDistanceOneDecimal(lap.elapsedAverageSpeed())
        + "\n");

    sbs.append("!" + Strings.getString(61) + " " + no + "\n");

    // Each detail row has the form '|__label__|value', with the label taken from a resource id
    // through appendResource.
    StringBuilder row = new StringBuilder();
    row.append("|__");
    TextBuilder.appendResource(22, row, "__|");
    sbs.append(row.append(GeoFormat.formatDistance(lap.distance / 1000.0))
        .append(" ").append(GeoFormat.distanceUnitSymbol()).append("\n")
        .toString());

    row = new StringBuilder();
    row.append("|__");
    TextBuilder.appendResource(249, row, "__|");
    sbs.append(row.append(GeoFormat.formatDistance(lap.startDistance / 1000.0))
        .append(" ").append(GeoFormat.distanceUnitSymbol()).append("\n")
        .toString());

    sbs.append("|__" + Strings.getString(250) + "__|"
        + GeoFormat.formatElapsed(deltaT) + "\n");

    row = new StringBuilder();
    row.append("|__");
    TextBuilder.appendResource(103, row, "__|");
    sbs.append(row.append(GeoFormat.formatElapsed(lap.elapsedTime))
        .append("\n").toString());

    row = new StringBuilder();
    row.append("|__");
    TextBuilder.appendResource(233, row, "__|");
    sbs.append(row.append(GeoFormat.heightWhole(lap.minAltitude)).append(" ")
        .append(GeoFormat.heightUnitSymbol()).append("\n").toString());

    row = new StringBuilder();
    row.append("|__");
    TextBuilder.appendResource(234, row, "__|");
    sbs.append(row.append(GeoFormat.heightWhole(lap.maxAltitude)).append(" ")
        .append(GeoFormat.heightUnitSymbol()).append("\n").toString());

    row = new StringBuilder();
    row.append("|__");
    TextBuilder.appendResource(235, row, "__|");
    sbs.append(row.append(GeoFormat.heightWhole(lap.ascent)).append(" ")
        .append(GeoFormat.heightUnitSymbol()).append("\n").toString());

    row = new StringBuilder();
    row.append("|__");
    TextBuilder.appendResource(236, row, "__|");
    sbs.append(row.append(GeoFormat.heightWhole(lap.descent)).append(" ")
        .append(GeoFormat.heightUnitSymbol()).append("\n").toString());

    row = new StringBuilder();
    row.append("|__");
    TextBuilder.appendResource(229, row, "__|");
    sbs.append(row.append(GeoFormat.formatDistanceOneDecimal(lap.maxSpeed))
        .append(" ").append(GeoFormat.speedUnitSymbol()).append("\n")
        .toString());

    sbs.append("|__" + Strings.getString(230) + "__|"
        + GeoFormat.formatDistanceOneDecimal(lap.elapsedAverageSpeed()) + " "
        + GeoFormat.speedUnitSymbol() + "\n");
    sbs.append("|__" + Strings.getString(231) + "__|"
        + GeoFormat.formatDistanceOneDecimal(lap.averageSpeed()) + " "
        + GeoFormat.speedUnitSymbol() + "\n");

    row = new StringBuilder();
    row.append("|__");
    TextBuilder.appendResource(645, row, "__|");
    // Average heart rate is truncated toward zero; for example, 142.8 prints as 142 bpm.
    row.append((int) lap.avgHeartRate).append(" ");
    DistanceUnit units = GeoFormat.distanceUnit;
    sbs.append(row.append("bpm").append("\n").toString());

    row = new StringBuilder();
    row.append("|__");
    TextBuilder.appendResource(648, row, "__|");
    // An Integer.MAX_VALUE minimum (and, below, an Integer.MIN_VALUE maximum) means no sample
    // reached the lap and prints as '--'. The Object cast lets the conditional mix a String with
    // an Integer.
    sbs.append(row.append(lap.minHeartRate == Integer.MAX_VALUE ? "--" : (Object) Integer.valueOf(lap.minHeartRate))
        .append(" ").append("bpm").append("\n").toString());

    row = new StringBuilder();
    row.append("|__");
    TextBuilder.appendResource(649, row, "__|");
    sbs.append(row.append(lap.maxHeartRate == Integer.MIN_VALUE ? "--" : (Object) Integer.valueOf(lap.maxHeartRate))
        .append(" ").append("bpm").append("\n").toString());

    row = new StringBuilder();
    row.append("|__");
    TextBuilder.appendResource(653, row, "__|");
    // Cadence rows carry no unit suffix, unlike the heart-rate rows.
    sbs.append(row.append((int) lap.avgCadence).append("\n").toString());

    row = new StringBuilder();
    row.append("|__");
    TextBuilder.appendResource(678, row, "__|");
    // Same sentinel rule as the heart-rate minimum: MAX_VALUE means no cadence sample.
    sbs.append(row.append(lap.minCadence == Integer.MAX_VALUE ? "--" : (Object) Integer.valueOf(lap.minCadence))
        .append("\n").toString());

    row = new StringBuilder();
    row.append("|__");
    TextBuilder.appendResource(679, row, "__|");
    // The condition is written the other way round from the minimum row but means the same thing:
    // MIN_VALUE prints '--'.
    sbs.append(row.append(lap.maxCadence != Integer.MIN_VALUE ? (Object) Integer.valueOf(lap.maxCadence) : "--")
        .append("\n").toString());

  }

  /**
   * Returns one '[miniApple.png]' link per whole unit of d, dropping the fraction. For example,
   * 2.7 gives two icons, and anything below 1, including negatives, gives an empty string. Callers
   * scale calories before calling, so each icon stands for a fixed kcal amount.
   */
  String repeatMiniApple(double d) {
    int n = (int) d;
    String s = "";
    for (int i = 0; i < n; ++i)
      s = TextBuilder.appendText(s, "[miniApple.png]");
    return s;
  }

  /**
   * Week number follows the calendar's locale rules for first day of week and minimal days in the
   * first week. Around New Year, a late-December date can report week 1 while YEAR still returns
   * the old year.
   */
  int weekOfYear(Calendar c) {
    return c.get(Calendar.WEEK_OF_YEAR);
  }

  /**
   * Lists trainings between the two dates in one table per calendar month, each closed by a totals
   * row, and returns the rendered path or null on cancel. Each training is compared only with the
   * month currently open, so an entry out of time order would open a second table for a month
   * already shown.
   */
  public String createMonthsReport(Calendar dateFrom, Calendar dateTo) {
    reportName = "MonthsReport";
    cancelled = false;

    String user = AppCore.getInstance().getUserProfile().userName;
    StringBuilder sb = new StringBuilder(TextBuilder.wrapResource(
        313, TextBuilder.buildTitle("!!!", user, "'s "),
        "\n"));

    title = reportName;

    sb.append(TextBuilder.newBuilder("|__").append(Strings.getString(223))
        .append("__|").append(user).append("\n").toString());

    // Date rows appear only for a bounded range: both ends given and neither equal to its
    // sentinel.
    if (dateFrom != null && dateTo != null && !dateFrom.equals(EARLIEST_DATE)
        && !dateTo.equals(LATEST_DATE)) {
      sb.append(TextBuilder.newBuilder("|__").append(Strings.getString(99))
          .append("__|").append(GeoFormat.formatDate(dateFrom.getTimeInMillis()))
          .append("\n").toString());
      sb.append("|__" + Strings.getString(272)
          + "__|"
          + GeoFormat.formatDate(dateTo.getTimeInMillis()) + "\n");
    }

    sb.append("\n");

    reportProgress(10);

    // Null or sentinel bounds are passed through to listTracks unchanged.
    Vector<TrainingProfile> entries = TrackFiles.listTracks(dateFrom, dateTo);

    if (cancelled)
      return null;

    reportProgress(40);

    // The copy of EARLIEST_DATE means no month table is open yet; the equals check below uses it
    // to skip the totals row before the first table.
    Calendar currentMonth = (Calendar) EARLIEST_DATE.clone();
    ActivityTypes wps = AppCore.getInstance().getActivityTypes();

    double totalDist = 0;
    int totalSecs = 0;
    double totalCalories = 0;
    int cni = 0;
    for (TrainingProfile tp : entries) {
      Calendar c = new GregorianCalendar();
      c.setTimeInMillis(tp.startTime);

      // neue tabelle, wenn monat gewechselt hat
      if (currentMonth.get(Calendar.YEAR) != c.get(Calendar.YEAR)
          || currentMonth.get(Calendar.MONTH) != c.get(Calendar.MONTH)) {

        // Closes the previous month's table with its totals before the new one starts. Average
        // speed is metres per second times 3.6: 21 000 m in 6 300 s gives 12.0, and zero seconds
        // gives 0 instead of a division.
        if (!currentMonth.equals(EARLIEST_DATE)) {
          sb.append(TextBuilder.newBuilder("|__").append(
              Strings.getString(311)).append("__| | ").toString());
          sb.append("|__" + GeoFormat.formatDistance(totalDist / 1000.0)
              + "__");
          sb.append("|__" + GeoFormat.formatElapsed(totalSecs * 1000L)
              + "__");
          double avgSpeed = totalSecs == 0 ? 0d
              : totalDist * 3.6 / totalSecs;
          sb.append(TextBuilder.newBuilder("|__").append(
              GeoFormat.formatDistanceOneDecimal(avgSpeed)).append("__")
              .toString());
          // Calories are stored a thousand times finer than the printed kcal, hence the division.
          // The suffix ends the row and appends the '\\' line also used between sections.
          TextBuilder.appendRow(new StringBuilder().append("|__"),
              (int) (totalCalories / 1000.0), "__\n\\\\\n", sb);

          // The running totals are reset so the next month starts from zero.
          totalDist = 0;
          totalSecs = 0;
          totalCalories = 0;
        }

        // The heading is the abbreviated month name and four-digit year in the default locale.
        sb.append(TextBuilder.newBuilder("\n\n!!").append(
            String.format("%1$tb %1$tY", c)).append("\n").toString());

        sb.append("||" + Strings.getString(310)
            + "||" + Strings.getString(125) + "||"
            + Strings.getString(106) + "||"
            + Strings.getString(22) + "||"
            + Strings.getString(103) + "||"
            + Strings.getString(127)
            + "||" + Strings.getString(196) + "\n");
        sb.append("|| || || ||" + GeoFormat.distanceUnitSymbol()
            + "|| ||" + GeoFormat.speedUnitSymbol() + "||kcal\n");
        // This training's calendar becomes the open month; afterwards only its YEAR and MONTH are
        // compared.
        currentMonth = c;
      }

      // A row starts with the weekday, day of month and 24-hour start time.
      sb.append(TextBuilder.newBuilder("|").append(
          String.format("%1$ta %1$td, %1$tR", c)).toString());

      if (copyImage("sp_" + tp.sport))
        sb.append(TextBuilder.newBuilder("|[sp_").append(tp.sport)
            .append(".png]").toString());
      else
        sb.append(TextBuilder.newBuilder("|").append(
            wps.canonicalName(tp.sport)).toString());
      sb
          .append("|"
              + (tp.getName2() != null && tp.getName2().length() != 0 ? tp
                  .getName2() : Strings.getString(74)));
      // Per-training figures are saved values plus manual additions. savedTime is in milliseconds
      // and manualDurationSec in seconds, so both are summed as whole seconds: 3 599 900 ms and 60
      // s give 3 599 + 60 = 3 659 s.
      double dist = tp.savedDistance + tp.manualDistance;
      sb.append(TextBuilder.newBuilder("|").append(
          GeoFormat.formatDistance(dist / 1000.0)).toString());
      int secs = (int) (tp.savedTime / 1000L + tp.manualDurationSec);
      sb.append(TextBuilder.newBuilder("|").append(
          GeoFormat.formatElapsed(secs * 1000L)).toString());
      double avgSpeed = secs == 0 ? 0d : 3.6 * dist / secs;
      sb.append(TextBuilder.newBuilder("|").append(
          GeoFormat.formatDistanceOneDecimal(avgSpeed)).toString());
      sb.append("|" + (int) (tp.calories / 1000.0) + "\n");

      totalDist += dist;
      totalSecs += secs;
      totalCalories += tp.calories;

      // Progress spans 40 to 100 across the entries. cni is incremented after reporting, so four
      // entries report 40, 55, 70 and 85.
      reportProgress(cni * 60 / entries.size() + 40);
      ++cni;
    }

    // Totals row for the last open month, written only if at least one training was listed.
    if (!currentMonth.equals(EARLIEST_DATE)) {
      sb.append(TextBuilder.newBuilder("|__").append(
          Strings.getString(311)).append("__| | ").toString());
      sb.append("|__" + GeoFormat.formatDistance(totalDist / 1000.0)
          + "__");
      sb.append("|__" + GeoFormat.formatElapsed(totalSecs * 1000L)
          + "__");
      double avgSpeed = totalSecs == 0 ? 0d : totalDist * 3.6 / totalSecs;
      sb.append(TextBuilder.newBuilder("|__").append(
          GeoFormat.formatDistanceOneDecimal(avgSpeed)).append("__").toString());
      TextBuilder.appendRow(new StringBuilder().append("|__"),
          (int) (totalCalories / 1000.0), "__\n", sb);
    }

    if (cancelled)
      return null;

    // Same logo and footer as the other reports.
    sb.append("\n\\\\\n");
    if (copyImage("logo"))
      sb.append("[logo.png]\n");
    sb.append(Strings
        .getString(306)
        .replace("$v", AppCore.VERSION + " build " + AppCore.launchCount).replace(
            "$d",
            GeoFormat.formatDate(Calendar.getInstance().getTimeInMillis()))
        + "\n");

    String ret = reportWriter.renderToFile(reportName, sb.toString());
    reportProgress(100);

    return ret;

  }

  /**
   * Summarizes trainings per sport. It writes one overview table with a row per sport and a grand
   * total, then one table per sport listing its trainings with a totals row. Returns the rendered
   * path, or null once cancelled.
   */
  public String createSportsReport(Calendar dateFrom, Calendar dateTo) {

    reportName = "SportsReport";
    cancelled = false;

    ActivityTypes wps = AppCore.getInstance().getActivityTypes();
    String user = AppCore.getInstance().getUserProfile().userName;
    StringBuilder sb = new StringBuilder(TextBuilder.wrapResource(
        307, TextBuilder.buildTitle("!!!", user, "'s "),
        "\n"));

    title = reportName;

    sb.append(TextBuilder.newBuilder("|__").append(Strings.getString(223))
        .append("__|").append(user).append("\n").toString());

    if (dateFrom != null && dateTo != null && !dateFrom.equals(EARLIEST_DATE)
        && !dateTo.equals(LATEST_DATE)) {
      sb.append(TextBuilder.newBuilder("|__").append(Strings.getString(99))
          .append("__|").append(GeoFormat.formatDate(dateFrom.getTimeInMillis()))
          .append("\n").toString());
      sb.append("|__" + Strings.getString(272)
          + "__|"
          + GeoFormat.formatDate(dateTo.getTimeInMillis()) + "\n");
    }

    sb.append("\n");

    // Per-sport accumulators. The RouteSummary fields hold: index the training count, totalValue
    // the distance in metres, count the seconds and maxValue the stored calories.
    HashMap<String, RouteSummary> sports = new HashMap<String, RouteSummary>();
    reportProgress(10);

    Vector<TrainingProfile> entries = TrackFiles.listTracks(dateFrom, dateTo);

    if (cancelled)
      return null;

    reportProgress(40);

    for (TrainingProfile tp : entries) {

      // The first training of a sport creates its accumulator; later trainings of that sport reuse
      // it.
      RouteSummary rs = null;
      if (sports.containsKey(tp.sport))
        rs = sports.get(tp.sport);
      else {
        rs = new RouteSummary(this);
        sports.put(tp.sport, rs);
      }

      ++rs.index;
      rs.totalValue = tp.savedDistance + tp.manualDistance + rs.totalValue;
      // Seconds per training are savedTime/1000, using integer division, plus the manual seconds.
      rs.count += (int) (tp.savedTime / 1000L + tp.manualDurationSec);
      rs.maxValue += tp.calories;
      // items keeps the sport's trainings in listTracks order for its own table.
      rs.items.add(tp);
    }
    reportProgress(60);

    // gesamtzusammenfassung pro sportart
    {

      if (cancelled)
        return null;

      sb.append(TextBuilder.newBuilder("!").append(
          Strings.getString(308)).append("\n").toString());

      sb.append(
          "||" + Strings.getString(125) + "||"
              + Strings.getString(22) + "||"
              + Strings.getString(103) + "||"
              + Strings.getString(196) + "\n");
      sb.append("|| ||" + GeoFormat.distanceUnitSymbol()
          + "|| ||kcal\n");

      int totalSecs = 0;
      double totalDist = 0;
      double totalCalories = 0;

      // HashMap iteration order is unspecified, so sports appear in no sorted order in either
      // pass.
      Iterator<String> it = sports.keySet().iterator();
      while (it.hasNext()) {

        String sport = it.next();

        if (cancelled)
          return null;

        RouteSummary rs = sports.get(sport);
        sb.append("|");
        if (copyImage("sp_" + sport))
          sb.append("[sp_" + sport + ".png] ");
        // The sport name is followed by its training count in parentheses, e.g. 'Running (3)'.
        sb.append(wps.canonicalName(sport) + " (" + rs.index + ")");

        sb.append("|" + GeoFormat.formatDistance(rs.totalValue / 1000.0));
        sb.append("|" + GeoFormat.formatElapsed(rs.count * 1000L));
        sb.append("|" + (int) (rs.maxValue / 1000.0));
        sb.append("\n");

        totalDist += rs.totalValue;
        totalSecs += rs.count;
        totalCalories += rs.maxValue;
      }

      { // gesamtsumme

        // The grand total is built from the per-sport sums gathered in the loop above.
        sb.append(TextBuilder.newBuilder("|__").append(
            Strings.getString(311)).append("__").toString());
        sb.append("|__" + GeoFormat.formatDistance(totalDist / 1000.0)
            + "__");
        sb.append("|__" + GeoFormat.formatElapsed(totalSecs * 1000L)
            + "__");
        sb.append("|__" + (int) (totalCalories / 1000.0) + "__");
        sb.append("\n");
      }

    }
    reportProgress(80);

    // eine tabelle pro sportart
    {

      if (cancelled)
        return null;

      // Second pass: one table per sport, headed by the sport icon when it can be copied and the
      // quoted sport name.
      Iterator<String> it = sports.keySet().iterator();
      while (it.hasNext()) {

        String sport = it.next();

        if (cancelled)
          return null;

        RouteSummary rs = sports.get(sport);

        sb.append(TextBuilder.newBuilder("!").append(
            Strings.getString(309)).append(" ").toString());
        if (copyImage("sp_" + sport))
          sb.append("[sp_" + sport + ".png] ");
        sb.append(TextBuilder.newBuilder("\"").append(
            wps.canonicalName(sport)).append("\"\n").toString());

        sb.append(
            "||" + Strings.getString(310)
                + "||" + Strings.getString(106) + "||"
                + Strings.getString(22) + "||"
                + Strings.getString(103) + "||"
                + Strings.getString(127)
                + "||" + Strings.getString(196) + "\n");
        sb.append("|| || ||" + GeoFormat.distanceUnitSymbol()
            + "|| ||" + GeoFormat.speedUnitSymbol() + "||kcal\n");

        // eine tabellenzeile pro eintrag
        for (TrainingProfile tp : (Vector<TrainingProfile>) rs.items) {
          // Each row holds the weekday abbreviation plus formatDateTime of the start, then name,
          // distance, duration, average speed (metres per second times 3.6) and calories.
          Calendar c = new GregorianCalendar();
          c.setTimeInMillis(tp.startTime);
          sb.append("|" + String.format("%1$ta ", c)
              + GeoFormat.formatDateTime(tp.startTime, false));
          sb
              .append("|"
                  + (tp.getName2() != null && tp.getName2().length() != 0 ? tp
                      .getName2() : Strings.getString(74)));
          double dist = tp.savedDistance + tp.manualDistance;
          sb.append(TextBuilder.newBuilder("|").append(
              GeoFormat.formatDistance(dist / 1000.0)).toString());
          int sec = (int) (tp.savedTime / 1000L + tp.manualDurationSec);
          sb.append(TextBuilder.newBuilder("|").append(
              GeoFormat.formatElapsed(sec * 1000L)).toString());
          double avgSpeed = sec == 0 ? 0d : dist * 3.6 / sec;
          sb.append(TextBuilder.newBuilder("|").append(
              GeoFormat.formatDistanceOneDecimal(avgSpeed)).toString());
          TextBuilder.appendRow(new StringBuilder().append("|"),
              (int) (tp.calories / 1000.0), "\n", sb);
        }

        { // Summenzeile
          sb
              .append(TextBuilder.newBuilder("|__").append(
                  Strings.getString(311)).append("__| ")
                  .toString());
          // The totals row averages over the summed values, not over the per-training speeds. For
          // example, 5 000 m in 1 800 s plus 10 000 m in 3 600 s gives 15 000 * 3.6 / 5 400 =
          // 10.0.
          double dist = rs.totalValue;
          sb.append(TextBuilder.newBuilder("|__").append(
              GeoFormat.formatDistance(dist / 1000.0)).append("__").toString());
          int sec = rs.count;
          sb.append(TextBuilder.newBuilder("|__").append(
              GeoFormat.formatElapsed(sec * 1000L)).append("__").toString());
          double avgSpeed = sec == 0 ? 0d : dist * 3.6 / sec;
          sb.append(TextBuilder.newBuilder("|__").append(
              GeoFormat.formatDistanceOneDecimal(avgSpeed)).append("__")
              .toString());
          TextBuilder.appendRow(new StringBuilder().append("|__"),
              (int) (rs.maxValue / 1000.0), "__\n", sb);
        }

      }
    }

    if (cancelled)
      return null;

    sb.append("\n\\\\\n");
    if (copyImage("logo"))
      sb.append("[logo.png]\n");
    sb.append(Strings
        .getString(306)
        .replace("$v", AppCore.VERSION + " build " + AppCore.launchCount).replace(
            "$d",
            GeoFormat.formatDate(Calendar.getInstance().getTimeInMillis()))
        + "\n");

    String ret = reportWriter
        .renderToFile(reportName, sb.toString());
    reportProgress(100);

    return ret;

  }

  /**
   * Can be called from another thread while a list report is running; that method returns null at
   * its next check of cancelled.
   */
  public void cancel() {
    cancelled = true;
    // replace the listener so no further progress reaches the caller
    progressListener = new ProgressBar();
  }

  /**
   * Builds the full report for one training. It covers header facts, a speed diagram with a
   * two-minute split table, altitude, the track map, laps, pauses, heart rate, cadence,
   * temperature and dilution diagrams, and the training's pictures placed on a map. One
   * 140-px-high bitmap is reused for every diagram and one square bitmap for the map images, each
   * saved before the next drawing. Returns the rendered path; this method never checks cancelled.
   */
  public String createTrainingReport(TrainingProfile tp, boolean big) {
    XAxisMode time = XAxisMode.time;
    reportName = "TrainingReport";
    cancelled = false;
    int pxSize = imageWidth(big);

    String report = TextBuilder.wrapResource(222,
        TextBuilder.newBuilder("!!!"), "\n");

    reportProgress(5);

    // check if all data loaded
    synchronized (tp) {
      // Entries are loaded on demand: an empty entry list triggers a load under the profile's
      // monitor.
      if (tp.getEntries().size() == 0) {
        tp.load();
      }
    }

    Calendar c = new GregorianCalendar();
    c.setTimeInMillis(tp.startTime);

    // One GraphRenderer and one ChartBuilder serve all diagrams. Each diagram calls buildPoints
    // before reading the builder's maximum, minimum, cutoff and end time.
    GraphRenderer gr = new GraphRenderer();
    ChartBuilder cpb = new ChartBuilder(tp);

    // Graph

    Bitmap imageData = Bitmap.createBitmap(pxSize, 140,
        Bitmap.Config.RGB_565);
    Canvas canvas = new Canvas(imageData);

    reportProgress(10);

    // Training Map
    Bitmap mapImage = Bitmap.createBitmap(pxSize, pxSize,
        Bitmap.Config.RGB_565);
    mapImage.eraseColor(Color.WHITE);
    // Density is set to 1 while the MapPainter is configured and restored right after; renderImage
    // sets it again for each drawing.
    double density = MapView.density;
    MapView.density = 1; // ignoriere density
    MapPainter trackRenderer = new MapPainter();
    trackRenderer.setValueLabels(false);
    trackRenderer.showPath = true;
    trackRenderer.showStartEnd = true; //damit man die färbchen sieht
    trackRenderer.showAxes = true;
    trackRenderer.showPoints = false;
    trackRenderer.showLaps = false;
    trackRenderer.showGrid = true;
    trackRenderer.showPauses = true;
    trackRenderer.showLabels = true;
    trackRenderer.showCompass = false;
    trackRenderer.setMode(FollowMode.Full);
    trackRenderer.setWidth(pxSize);
    trackRenderer.setHeight(pxSize);
    LocationTracker.getCurrentPosition(true);

    Canvas mapCanvas = new Canvas(mapImage);
    MapView.density = density;

    reportProgress(15);

    // The title, and with it exportZip's zip name, is 'TA-' plus the training name or resource
    // string 219.
    title = TextBuilder.newBuilder("TA-").append(
        tp.getName2() != null && tp.getName2().length() != 0 ? tp.getName2()
            : Strings.getString(219)).toString();

    // Header
    report = TextBuilder.builderFrom(report, "|__")
        .append(Strings.getString(106)).append("__|").append(tp.getName2())
        .append("\n").toString();
    report = TextBuilder.builderFrom(report, "|__")
        .append(Strings.getString(224)).append("__|")
        .append(GeoFormat.formatDateTime(c.getTimeInMillis(), false))
        .append("\n").toString();
    report = TextBuilder.surround(TextBuilder.builderFrom(report, "|__")
        .append(Strings.getString(223)).append("__|"),
        AppCore.getInstance().getUserProfile().userName, "\n");
    report = TextBuilder.wrapResource(125,
        TextBuilder.builderFrom(report, "|__"), "__|");
    // The sport icon link precedes the sport's name when the icon can be copied.
    if (copyImage(TextBuilder.newBuilder("sp_").append(tp.sport).toString()))
      report = TextBuilder.surround(TextBuilder.builderFrom(report, "[sp_"),
          tp.sport, ".png]");
    ActivityTypes wps = AppCore.getInstance().getActivityTypes();
    StringBuilder row = TextBuilder.builderFrom(TextBuilder.newBuilder(report)
        .append(wps.canonicalName(tp.sport)).append("\n").toString(), "|__");
    TextBuilder.appendResource(126, row, "__|");
    report = TextBuilder.surround(row, tp.description, "\n");

    // Distance divided by 1000, used for the distance row and again as the numerator of the
    // average speed.
    double dist = (tp.manualDistance + tp.distance) / 1000.0;
    report = TextBuilder.builderFrom(report, "|__")
        .append(Strings.getString(22)).append("__|")
        .append(GeoFormat.formatDistance(dist)).append(" ")
        .append(GeoFormat.distanceUnitSymbol()).append("\n").toString();

    // sec holds milliseconds: the stopwatch difference plus manual seconds times 1000.
    long elapsed = tp.getStopwatch().getPrimaryDifferenceNow();
    long sec = tp.manualDurationSec * 1000L + elapsed;
    row = TextBuilder.builderFrom(TextBuilder.builderFrom(report, "|__")
        .append(Strings.getString(225)).append("__|")
        .append(GeoFormat.formatElapsed(sec)).append("\n").toString(), "|__");
    TextBuilder.appendResource(226, row, "__|");
    // Adds the active-time row, then a level-two heading from resource 196 and a line with the
    // calories divided by 1000 and truncated.
    report = TextBuilder.newBuilder(TextBuilder.wrapResource(196,
        TextBuilder.builderFrom(row.append(GeoFormat.formatElapsed(tp.activeTime))
            .append("\n").toString(), "!!"), "\n"))
        .append(Strings.getString(196)).append(" ")
        .append((int) (tp.getCalories() / 1000.0)).append(" ")
        .append(Strings.getString(228)).append("\n").toString();

    reportProgress(20);

    // Speed Diagram

    report = TextBuilder.wrapResource(63,
        TextBuilder.builderFrom(report, "!!"), "\n");

    // sec / 1000L is integer division, so partial seconds are dropped before the double
    // conversion. Average speed is distance per hour: 10.0 over 3 600 s gives 10.0.
    double seconds = sec / 1000L;
    double avgSpeed = dist / (seconds / 60.0 / 60.0);
    // A zero average speed, e.g. zero distance over a nonzero time, replaces both the speed
    // figures and the split table with the no-data text.
    if (avgSpeed == 0.0)
      report = TextBuilder.wrapResource(238,
          TextBuilder.builderFrom(report, "''"), "''\n");
    else {
      row = TextBuilder.builderFrom(report, "|__");
      TextBuilder.appendResource(229, row, "__|");
      row = TextBuilder.builderFrom(TextBuilder.builderFrom(
          row.append(GeoFormat.formatDistanceOneDecimal(tp.maxSpeed))
              .append(" ").append(GeoFormat.speedUnitSymbol()).append("\n")
              .toString(), "|__").append(Strings.getString(230))
          .append("__|").append(GeoFormat.formatDistanceOneDecimal(avgSpeed))
          .append(" ").append(GeoFormat.speedUnitSymbol()).append("\n")
          .toString(), "|__");
      TextBuilder.appendResource(231, row, "__|");
      report = row.append(GeoFormat.formatDistanceOneDecimal(tp.avgSpeedActive))
          .append(" ").append(GeoFormat.speedUnitSymbol()).append("\n")
          .toString();

      reportProgress(25);

      // The speed chart is drawn only for trainings with at least one position fix.
      if (tp.getFirstPosition() != null) {
        MetricType speed = MetricType.speed;
        // Points cover the full range 0..Integer.MAX_VALUE. The canvas is cleared to white because
        // the bitmap still holds whatever was drawn on it before.
        Vector vla = cpb.buildPoints(time, speed, 0, Integer.MAX_VALUE, false);
        canvas.drawColor(Color.WHITE);
        int maxX = cpb.getMaximum();
        int minX = cpb.getMinimum();
        int timeMax = cpb.getCutoff();
        int timeMin = cpb.getEndTime();
        String plotTitle = Strings.getString(63) + " "
            + GeoFormat.speedUnitSymbol();
        gr.setMetric(speed);
        gr.setLimits(0, 0, cpb.getLastValue());
        gr.drawGraph(canvas, timeMax, timeMin, minX, maxX, 0, vla, null,
            plotTitle, pxSize, 140, 8, time, "0.0",
            10);

        canvas.drawRect(SizedRect.fromSize(0, 0, pxSize, 140), borderPaint);

        // speicher
        String filename = getAttachmentPath(reportName, "speedDiagram.png");
        (new File(filename)).getParentFile().mkdirs();
        try {
          FileOutputStream fos = new FileOutputStream(filename);
          imageData.compress(Bitmap.CompressFormat.PNG, 80, fos);
          fos.close();
        } catch (Exception ex) {
        }
        report = TextBuilder.appendText(report, "[speedDiagram.png]\n");
      }
    }

    //split stuff
    reportProgress(30);

    // Heading of the split table section.
    report = TextBuilder.wrapResource(232,
        TextBuilder.builderFrom(report, "!"), "\n");
    if (avgSpeed == 0.0)
      report = TextBuilder.wrapResource(238,
          TextBuilder.builderFrom(report, "''"), "''\n");
    else {
      report = TextBuilder.builderFrom(report, "||")
          .append(Strings.getString(86)).append("||")
          .append(Strings.getString(22)).append("||")
          .append(Strings.getString(63)).append("||")
          .append(Strings.getString(25)).append("||")
          .append(Strings.getString(641)).append("||")
          .append(Strings.getString(652)).append("\n").toString();

      if (tp.getFirstPosition() != null) {
        Vector<TrackPoint> entries = tp.getEntries();
        int positionCount = 0;
        int i = 0;
        int noPositionCount = 0;
        int minutes = 0;
        // nextSplit steps by 120 000 per row while the printed label steps by two minutes.
        long nextSplit = 120000L;
        double speedSum = 0;
        double altSum = 0;
        double cadenceSum = 0;
        double heartRateSum = 0;
        // A row is written when an entry reaches nextSplit or is the last entry, before that
        // entry's values are added, so the triggering entry opens the next bucket. nextSplit
        // advances one step per row, so after a long gap each following entry closes another
        // bucket until nextSplit catches up.
        for (TrackPoint tpe : entries) {
          ++i;
          boolean lastCheck = i == entries.size();
          // one row every two minutes
          if (tpe.sequence >= nextSplit || lastCheck) {
            // Speed and altitude average over Position points only; heart rate and cadence average
            // over Position and NoPosition points. Example: Position speeds 10 and 12 with heart
            // rates 140 and 146, plus one NoPosition at 150, give speed 11 and heart rate 145.3,
            // printed as 145.
            if (positionCount > 0) {
              speedSum /= positionCount;
              altSum /= positionCount;
            }
            if (positionCount > 0 || noPositionCount > 0) {
              heartRateSum /= (positionCount + noPositionCount);
              cadenceSum /= (positionCount + noPositionCount);
            }
            // The label is the bucket's start (0, 2, 4 ... minutes), while the distance column
            // comes from the entry that closed the bucket.
            report = TextBuilder.builderFrom(report, "|")
                .append(GeoFormat.formatElapsed(minutes * 60 * 1000L))
                .toString();
            report = TextBuilder.builderFrom(report, "|")
                .append(GeoFormat.formatDistance(tpe.distance / 1000.0))
                .append(" ").append(GeoFormat.distanceUnitSymbol()).toString();
            report = TextBuilder.builderFrom(report, "|")
                .append(GeoFormat.formatDistanceOneDecimal(speedSum))
                .append(" ").append(GeoFormat.speedUnitSymbol()).toString();
            report = TextBuilder.builderFrom(report, "|")
                .append(GeoFormat.heightWhole(altSum)).append(" ")
                .append(GeoFormat.heightUnitSymbol()).toString();
            StringBuilder splitRow = TextBuilder.builderFrom(report, "|")
                .append((int) heartRateSum).append(" ");
            DistanceUnit units = GeoFormat.distanceUnit;
            report = TextBuilder.appendText(TextBuilder.builderFrom(
                splitRow.append("bpm").toString(), "|")
                .append((int) cadenceSum).toString(), "\n");
            minutes += 2;
            nextSplit += 120000L;
            positionCount = 0;
            noPositionCount = 0;
            heartRateSum = 0;
            speedSum = 0;
            altSum = 0;
            cadenceSum = 0;
          }
          PointType type = tpe.type;
          if (type == PointType.Position) {
            speedSum += tpe.speed;
            altSum += tpe.position.alt;
            heartRateSum += tpe.heartRate;
            // cadenceTenths is stored times ten, so 853 adds 85.3.
            cadenceSum = tpe.cadenceTenths / 10.0 + cadenceSum;
            positionCount++;
          }
          // Points of any other type add to no sum and no count.
          if (type == PointType.NoPosition) {
            heartRateSum += tpe.heartRate;
            noPositionCount++;
            cadenceSum = tpe.cadenceTenths / 10.0 + cadenceSum;
          }
        }
      }
    }

    reportProgress(35);

    report = TextBuilder.wrapResource(25,
        TextBuilder.builderFrom(report, "!!"), "\n");

    // A minimum altitude below -1000 or above 15000 is treated as missing altitude data, and the
    // whole section shows the no-data text.
    if (tp.minAltitude < -1000.0 || tp.minAltitude > 15000.0) {
      StringBuilder noData = TextBuilder.builderFrom(report, "''");
      noData.append(Strings.getString(238));
      report = noData.append("''\n").toString();
    } else {
      row = TextBuilder.builderFrom(report, "|__");
      TextBuilder.appendResource(233, row, "__|");
      row = TextBuilder.builderFrom(row.append(GeoFormat.heightWhole(tp.minAltitude))
          .append(" ").append(GeoFormat.heightUnitSymbol()).append("\n")
          .toString(), "|__");
      TextBuilder.appendResource(234, row, "__|");
      report = TextBuilder.builderFrom(TextBuilder.builderFrom(
          row.append(GeoFormat.heightWhole(tp.maxAltitude)).append(" ")
              .append(GeoFormat.heightUnitSymbol()).append("\n").toString(),
          "|__").append(Strings.getString(235)).append("__|")
          .append(GeoFormat.heightWhole(tp.getElevation().ascent)).append(" ")
          .append(GeoFormat.heightUnitSymbol()).append("\n").toString(), "|__")
          .append(Strings.getString(236)).append("__|")
          .append(GeoFormat.heightWhole(tp.getElevation().descent)).append(" ")
          .append(GeoFormat.heightUnitSymbol()).append("\n").toString();

      if (tp.getFirstPosition() != null) {
        XAxisMode distance = XAxisMode.distance;
        MetricType altitude = MetricType.altitude;
        // Altitude is the only chart plotted against distance rather than time.
        Vector vla = cpb.buildPoints(distance, altitude, 0,
            Integer.MAX_VALUE, false);
        canvas.drawColor(Color.WHITE);
        int maxX = cpb.getMaximum();
        int minX = cpb.getMinimum();
        int timeMax = cpb.getCutoff();
        int timeMin = cpb.getEndTime();
        String plotTitle = Strings.getString(25) + " "
            + GeoFormat.heightUnitSymbol();
        gr.setMetric(altitude);
        gr.setLimits(Integer.MIN_VALUE, Integer.MIN_VALUE, cpb.getLastValue());
        gr.drawGraph(canvas, timeMax, timeMin, minX, maxX, 0, vla, null,
            plotTitle, pxSize, 140, 8, distance,
            "0", 1);

        canvas.drawRect(SizedRect.fromSize(0, 0, pxSize - 1, 139), borderPaint);

        // speicher
        String filename = getAttachmentPath(reportName, "altitudeDiagram.png");
        (new File(filename)).getParentFile().mkdirs();
        try {
          FileOutputStream fos = new FileOutputStream(filename);
          imageData.compress(Bitmap.CompressFormat.PNG, 80, fos);
          fos.close();
        } catch (Exception ex) {
        }
        report = TextBuilder.newBuilder(report)
            .append("[altitudeDiagram.png]\n").toString();
      }
    }

    reportProgress(40);

    report = TextBuilder.wrapResource(237,
        TextBuilder.builderFrom(report, "!!"), "\n");
    // The track map uses the renderer as configured above, with grid, axes and labels on.
    if (tp.getFirstPosition() != null) {
      renderImage("map.png", pxSize, reportName, tp, mapImage, mapCanvas,
          trackRenderer, null);
      report = TextBuilder.newBuilder(report).append("[map.png]\n").toString();
    } else {
      StringBuilder noData = TextBuilder.builderFrom(report, "''");
      noData.append(Strings.getString(238));
      report = noData.append("''\n").toString();
    }

    reportProgress(50);

    report = TextBuilder.wrapResource(58,
        TextBuilder.builderFrom(report, "!!"), "\n");

    // The lap section needs both a position fix and at least one lap.
    if (tp.getFirstPosition() != null && tp.getLaps().size() != 0) {

      // Header
      StringBuilder sbh = new StringBuilder(); // header
      StringBuilder sbs = new StringBuilder(); // prolog
      sbh.append(TextBuilder.newBuilder("!").append(
          Strings.getString(240)).append("\n").toString());

      // track renderer
      trackRenderer.showLabels = false; //axiseninfo
      // The lap map drops the axes, axis labels and start/end markers the first map showed, and
      // draws on the same bitmap as map.png.
      trackRenderer.showPauses = true;
      trackRenderer.showStartEnd = false;
      trackRenderer.showAxes = false;

      renderImage("laps.png", pxSize, reportName, tp, mapImage,
          mapCanvas, trackRenderer, null);
      sbh.append("[laps.png]\n");

      // Table header
      sbh.append("||"
          + Strings.getString(61)
          + "||"
          + Strings.getString(239)
          + "||"
          + Strings.getString(22)
          + "||" + Strings.getString(127) + "\n");
      sbh.append("|| ||"
          + Strings.getString(241) + "||"
          + GeoFormat.distanceUnitSymbol() + "||" + GeoFormat.speedUnitSymbol() + "\n");

      reportProgress(60);

      // Laps are numbered from 1 while progress runs from 60 to 70; four laps report 62, 65, 67
      // and 70.
      int n = 0;
      for (Lap lap : (Vector<Lap>) tp.getLaps()) {
        ++n;

        appendLapRows(n, tp, lap, sbh, sbs);

        reportProgress(n * 10 / tp.getLaps().size() + 60);
      }
      // One more row, numbered after the last lap, is built from tp.newSnapshot().
      appendLapRows(n + 1, tp, tp.newSnapshot(), sbh, sbs);

      // prolog
      report = TextBuilder.newBuilder(TextBuilder.newBuilder(report)
          .append(sbh.toString()).toString()).append(sbs.toString())
          .toString();

    } else {
      StringBuilder noData = TextBuilder.builderFrom(report, "''");
      noData.append(Strings.getString(238));
      report = noData.append("''\n").toString();
    }

    reportProgress(70);

    report = TextBuilder.wrapResource(56,
        TextBuilder.builderFrom(report, "!!"), "\n");

    // Pause section from getCompletedSegments. An empty list shows the no-data text; a non-empty
    // list with no position fix adds nothing under the heading.
    Vector<Interval> segList = tp.getCompletedSegments();
    if (segList.size() == 0)
      report = TextBuilder.wrapResource(238,
          TextBuilder.builderFrom(report, "''"), "''\n");
    else if (tp.getFirstPosition() != null) {
      StringBuilder pauses = new StringBuilder();

      // showPauses is off here; instead the intervals are passed to renderImage as the overlay
      // list.
      trackRenderer.showLabels = false; //axiseninfo
      trackRenderer.showPauses = false;
      trackRenderer.showStartEnd = true; //damit man die färbchen sieht
      trackRenderer.showAxes = false;

      // Copies the intervals into a raw Vector for renderImage's highlight parameter.
      Vector<Interval> vec = new Vector<Interval>();
      for (Interval i : segList) vec.add(i);

      renderImage("pauses.png", pxSize, reportName, tp, mapImage,
          mapCanvas, trackRenderer, vec);
      pauses.append("[pauses.png]\n");

      pauses.append("|| ||"
          + Strings.getString(239) + "||"
          + Strings.getString(103) + "||" + Strings.getString(22)
          + "\n");
      pauses.append("|| ||"
          + Strings.getString(241) + "|| ||"
          + GeoFormat.distanceUnitSymbol() + "\n");
      reportProgress(75);
      long totalPause = 0;
      int i = 0;
      for (Interval interval : segList) {
        i++;
        // The start offset is relative to the training start in milliseconds, followed by duration
        // and distance; an interval starting 900 000 ms after the start shows 15 minutes.
        pauses.append("|" + i + "|"
            + GeoFormat.formatElapsed(interval.startTime - tp.startTime)
            + "|" + GeoFormat.formatElapsed(interval.getDuration()) + "|"
            + GeoFormat.formatDistance(interval.distance / 1000.0) + "\n");
        // The total adds getDuration of every interval.
        totalPause += interval.getDuration();
      }
      report = report + pauses.append(TextBuilder.newBuilder("| |__Total__|")
          .append(GeoFormat.formatElapsed(totalPause)).append("|\n")
          .toString()).toString();
    }

    report = TextBuilder.wrapResource(641,
        TextBuilder.builderFrom(report, "!!"), "\n");
    StringBuilder section = TextBuilder.newBuilder(report);
    // A zero average heart rate means the training has no heart-rate data.
    if (tp.avgHeartRate == 0.0)
      report = section.append("''").append(Strings.getString(238))
          .append("''\n").toString();
    else {
      StringBuilder avgRow = section.append("|__")
          .append(Strings.getString(645)).append("__|")
          .append((int) tp.avgHeartRate).append(" ");
      DistanceUnit units = GeoFormat.distanceUnit;
      row = TextBuilder.builderFrom(TextBuilder.surround(avgRow, "bpm", "\n"),
          "|__");
      TextBuilder.appendResource(648, row, "__|");
      row = TextBuilder.builderFrom(row.append(tp.minHeartRate).append(" ")
          .append("bpm").append("\n").toString(), "|__");
      TextBuilder.appendResource(649, row, "__|");
      // heartRateText already contains the whole report so far, because every builder in this
      // chain started from report. It becomes the new report once the chart link is appended.
      String heartRateText = row.append(tp.maxHeartRate).append(" ")
          .append("bpm").append("\n").toString();

      MetricType heartRate = MetricType.heartRate;
      // Unlike the speed and altitude charts, this chart is drawn without checking for a position
      // fix.
      Vector vla = cpb.buildPoints(time, heartRate, 0, Integer.MAX_VALUE,
          false);
      canvas.drawColor(Color.WHITE);
      int maxX = cpb.getMaximum();
      int minX = cpb.getMinimum();
      int timeMax = cpb.getCutoff();
      int timeMin = cpb.getEndTime();
      String plotTitle = Strings.getString(641) + " bpm";
      gr.setMetric(heartRate);
      gr.setLimits(Integer.MIN_VALUE, Integer.MIN_VALUE, cpb
          .getLastValue());
      gr.drawGraph(canvas, timeMax, timeMin, minX, maxX, 0, vla, null,
          plotTitle, pxSize, 140, 8, time, "0", 1);

      canvas.drawRect(SizedRect.fromSize(0, 0, pxSize, 140), borderPaint);

      // speicher
      String filename = getAttachmentPath(reportName, "heartRateDiagram.png");
      (new File(filename)).getParentFile().mkdirs();
      try {
        FileOutputStream fos = new FileOutputStream(filename);
        imageData.compress(Bitmap.CompressFormat.PNG, 80, fos);
        fos.close();
      } catch (Exception ex) {
      }
      report = TextBuilder.appendText(heartRateText,
          "[heartRateDiagram.png]\n");
    }

    report = TextBuilder.wrapResource(652,
        TextBuilder.builderFrom(report, "!!"), "\n");
    section = new StringBuilder();
    section.append(report);
    // Cadence mirrors heart rate: a zero average means no data, and the text chain carries the
    // full report into cadenceText.
    if (tp.avgCadence == 0.0)
      report = section.append("''").append(Strings.getString(238))
          .append("''\n").toString();
    else {
      row = TextBuilder.builderFrom(section.append("|__")
          .append(Strings.getString(653)).append("__|")
          .append((int) tp.avgCadence).append("\n").toString(), "|__");
      TextBuilder.appendResource(678, row, "__|");
      row = TextBuilder.builderFrom(row.append(tp.minCadence).append("\n")
          .toString(), "|__");
      TextBuilder.appendResource(679, row, "__|");
      String cadenceText = row.append(tp.maxCadence).append("\n").toString();

      MetricType cadence = MetricType.cadence;
      Vector vla = cpb.buildPoints(time, cadence, 0, Integer.MAX_VALUE, false);
      canvas.drawColor(Color.WHITE);
      int maxX = cpb.getMaximum();
      int minX = cpb.getMinimum();
      int timeMax = cpb.getCutoff();
      int timeMin = cpb.getEndTime();
      String plotTitle = Strings.getString(652);
      gr.setMetric(cadence);
      gr.setLimits(Integer.MIN_VALUE, Integer.MIN_VALUE, cpb
          .getLastValue());
      gr.drawGraph(canvas, timeMax, timeMin, minX, maxX, 0, vla, null,
          plotTitle, pxSize, 140, 8, time, "0.0",
          10);

      canvas.drawRect(SizedRect.fromSize(0, 0, pxSize, 140), borderPaint);

      // speicher
      String filename = getAttachmentPath(reportName, "cadenceDiagram.png");
      (new File(filename)).getParentFile().mkdirs();
      try {
        FileOutputStream fos = new FileOutputStream(filename);
        imageData.compress(Bitmap.CompressFormat.PNG, 80, fos);
        fos.close();
      } catch (Exception ex) {
      }
      report = TextBuilder.appendText(cadenceText, "[cadenceDiagram.png]\n");
    }

    report = TextBuilder.wrapResource(642,
        TextBuilder.builderFrom(report, "!!"), "\n");
    section = TextBuilder.newBuilder(report);
    // A zero average temperature selects the no-data text.
    if (tp.avgTemperature == 0.0)
      report = section.append("''").append(Strings.getString(238))
          .append("''\n").toString();
    else {
      StringBuilder avgRow = section.append("|__")
          .append(Strings.getString(663)).append("__|")
          .append(String.format("%.1f", tp.avgTemperature)).append(" ");
      DistanceUnit units = GeoFormat.distanceUnit;
      row = TextBuilder.builderFrom(TextBuilder.surround(avgRow, "\u00b0C",
          "\n"), "|__");
      TextBuilder.appendResource(664, row, "__|");
      row = TextBuilder.builderFrom(row.append(String.format("%.1f",
          tp.minTemperature)).append(" ").append("\u00b0C").append("\n")
          .toString(), "|__");
      TextBuilder.appendResource(665, row, "__|");
      String temperatureText = row.append(String.format("%.1f",
          tp.maxTemperature)).append(" ").append("\u00b0C").append("\n")
          .toString();

      MetricType temperature = MetricType.temperature;
      Vector vla = cpb.buildPoints(time, temperature, 0, Integer.MAX_VALUE,
          false);
      canvas.drawColor(Color.WHITE);
      int maxX = cpb.getMaximum();
      int minX = cpb.getMinimum();
      int timeMax = cpb.getCutoff();
      int timeMin = cpb.getEndTime();
      String plotTitle = Strings.getString(642) + " \u00b0C";
      gr.setMetric(temperature);
      gr.setLimits(Integer.MIN_VALUE, Integer.MIN_VALUE, cpb.getLastValue());
      gr.drawGraph(canvas, timeMax, timeMin, minX, maxX, 0, vla, null,
          plotTitle, pxSize, 140, 8, time, "0.0",
          10);

      canvas.drawRect(SizedRect.fromSize(0, 0, pxSize, 140), borderPaint);

      // speicher
      String filename = getAttachmentPath(reportName, "temperatureDiagram.png");
      (new File(filename)).getParentFile().mkdirs();
      try {
        FileOutputStream fos = new FileOutputStream(filename);
        imageData.compress(Bitmap.CompressFormat.PNG, 80, fos);
        fos.close();
      } catch (Exception ex) {
      }
      report = TextBuilder.appendText(temperatureText,
          "[temperatureDiagram.png]\n");
    }

    report = TextBuilder.wrapResource(386,
        TextBuilder.builderFrom(report, "!!"), "\n");

    // The dilution chart depends only on hasFirstPosition; it has no average check.
    if (!tp.hasFirstPosition())
      report = TextBuilder.wrapResource(238,
          TextBuilder.builderFrom(report, "''"), "''\n");
    else {
      MetricType dilution = MetricType.dilution;
      Vector vla = cpb.buildPoints(time, dilution, 0, Integer.MAX_VALUE,
          false);
      canvas.drawColor(Color.WHITE);
      int maxX = cpb.getMaximum();
      int minX = cpb.getMinimum();
      int timeMax = cpb.getCutoff();
      int timeMin = cpb.getEndTime();
      String plotTitle = Strings.getString(386);
      gr.setMetric(dilution);
      gr.setLimits(Integer.MIN_VALUE, Integer.MIN_VALUE,
          cpb.getLastValue());
      gr.drawGraph(canvas, timeMax, timeMin, minX, maxX, 0, vla, null,
          plotTitle, pxSize, 140, 8, time, "0.0",
          10);

      canvas.drawRect(SizedRect.fromSize(0, 0, pxSize, 140), borderPaint);

      // speicher
      String filename = getAttachmentPath(reportName, "dopDiagram.png");
      (new File(filename)).getParentFile().mkdirs();
      try {
        FileOutputStream fos = new FileOutputStream(filename);
        imageData.compress(Bitmap.CompressFormat.PNG, 80, fos);
        fos.close();
      } catch (Exception ex) {
      }
      report = TextBuilder.appendText(report, "[dopDiagram.png]\n");
    }

    reportProgress(80);

    report = TextBuilder.wrapResource(243,
        TextBuilder.builderFrom(report, "!!"), "\n");
    // list of pictures
    String trainingFiles = tp.getTrainingDir();
    // File.list returns null when the directory is missing or unreadable, which is treated like no
    // files. Only names ending in lower-case '.jpg' or '.png' count.
    String[] fileList = (new File(trainingFiles)).list();
    Vector<String> imageArr = new Vector<String>();
    if (fileList != null)
      for (String fn : fileList) {
        if (fn.endsWith(".jpg") || fn.endsWith(".png"))
          imageArr.add(fn);
      }

    // With no pictures, resource text 244 wrapped in '' takes the place of the overview.
    if (imageArr.size() == 0)
      report = TextBuilder.wrapResource(244,
          TextBuilder.builderFrom(report, "''"), "''\n");
    else {

      // overview
      report = TextBuilder.appendText(TextBuilder.wrapResource(240,
          TextBuilder.builderFrom(report, "!"), "\n"),
          "[trainingImages.png]\n");

      // marks collects one Locatable for each picture matched to a track point. They are drawn on
      // trainingImages.png after the loop; the link to that image is already in the text by then.
      Vector<Locatable> marks = new Vector<Locatable>();
      Vector<Vector2D> plotPoints = tp.getPlotPoints();

      int i = 1;
      for (String fileName : imageArr) {
        File picFile = new File(trainingFiles, fileName);
        String subFileName = picFile.getName();
        // The file's modification time is what gets matched against track timestamps below.
        long lastModified = picFile.lastModified();

        String imageText = TextBuilder.builderFrom(report, "!")
            .append(Strings.getString(245)).append(" ").append(i)
            .append(" '").append(subFileName).append("'\n").toString();

        // copy
        String dstFileName = getAttachmentPath(reportName, subFileName);

        // copy foto
        (new File(dstFileName)).getParentFile().mkdirs();
        // A failed copy adds an error line with the exception message; the picture's table is
        // still written.
        try {
          FileUtil.copy(picFile.getPath(), dstFileName);
        } catch (Exception e1) {
          imageText = TextBuilder.builderFrom(imageText, "\n\n")
              .append(Strings.getString(80)).append(": ")
              .append(e1.getMessage()).append("\n\n").toString();
        }

        // Beschreibungstabelle
        report = TextBuilder.builderFrom(imageText + "[" + subFileName + "]\n",
            "|__").append(Strings.getString(246)).append("__|")
            .append(subFileName).append("\n").toString();
        report = TextBuilder.builderFrom(report, "|__")
            .append(Strings.getString(247)).append("__|")
            .append((int) (picFile.length() / 1024L)).append(" KB\n")
            .toString();
        report = TextBuilder.builderFrom(report, "|__")
            .append(Strings.getString(86)).append("__|")
            .append(GeoFormat.formatDateTime(lastModified, true))
            .append("\n").toString();

        // suche entsprechenden trackpoint: erster mit zeit >= bildzeit,
        // sonst der letzte
        TrackPoint trackPoint = null;
        // plotIndex ends at the first plot entry at or after the picture time, or equals the entry
        // count when no entry is that late; trackPoint is then the last entry.
        int plotIndex;
        synchronized (tp.getPlotEntries()) {
          Iterator iterator = tp.getPlotEntries().iterator();
          plotIndex = 0;
          while (iterator.hasNext()) {
            trackPoint = (TrackPoint) iterator.next();
            if (trackPoint.timestamp >= lastModified)
              break;
            plotIndex++;
          }
        }
        // With no plot entries trackPoint stays null, and the position rows and the map mark are
        // skipped for that picture.
        if (trackPoint != null) {
          row = TextBuilder.builderFrom(report, "|__");
          TextBuilder.appendResource(248, row, "__|");
          row = TextBuilder.builderFrom(row.append(
              GeoFormat.formatElapsed(trackPoint.timestamp - tp.startTime))
              .append("\n").toString(), "|__");
          TextBuilder.appendResource(22, row, "__|");
          row = TextBuilder.builderFrom(row.append(
              GeoFormat.formatDistance(trackPoint.distance / 1000.0))
              .append(" ").append(GeoFormat.distanceUnitSymbol())
              .append("\n").toString(), "|__");
          TextBuilder.appendResource(392, row, "__|");
          row = TextBuilder.builderFrom(row.append(
              GeoFormat.formatCoordinateShort(trackPoint.position.lat))
              .append("\n").toString(), "|__");
          TextBuilder.appendResource(393, row, "__|");
          row = TextBuilder.builderFrom(row.append(
              GeoFormat.formatCoordinateLong(trackPoint.position.lon))
              .append("\n").toString(), "|__");
          TextBuilder.appendResource(25, row, "__|");
          report = row.append(GeoFormat.heightWhole(trackPoint.position.alt))
              .append(" ").append(GeoFormat.heightUnitSymbol()).append("\n")
              .toString();

          Locatable locatable = new Locatable();
          // The track point's course is stored in the mark's offset.
          locatable.offset = trackPoint.course;

          synchronized (plotPoints) {
            // plotIndex is clamped to the last plot point, which covers the case where no entry
            // was late enough.
            if (plotIndex >= plotPoints.size())
              plotIndex = plotPoints.size() - 1;
            Vector2D p1 = plotPoints.elementAt(plotIndex);
            // ungültige plotpunkte überspringen
            if (p1.x == Double.MAX_VALUE && plotIndex > 0)
              p1 = plotPoints.elementAt(--plotIndex);
            // x == Double.MAX_VALUE marks an invalid point. At most two steps back are taken:
            // index 5 with points 5 and 4 invalid ends at 3, and index 0 is used as it is.
            if (p1.x == Double.MAX_VALUE && plotIndex > 0)
              p1 = plotPoints.elementAt(--plotIndex);

            locatable.restoreState(new GeoPoint(), p1,
                LocationTracker.getCurrentPosition(false));
            marks.add(locatable);
          }
        }
        // i numbers the pictures in their headings, counting those with no matched track point
        // too.
        ++i;
      }
      // All picture marks are overlaid on the shared map bitmap, using the renderer settings as
      // last changed above.
      renderImage("trainingImages.png", pxSize, reportName, tp, mapImage,
          mapCanvas, trackRenderer, marks);
    }
    report = TextBuilder.appendText(report, "\n\\\\\n");

    // Logo and footer are appended as in the other reports before rendering.
    String ret = TextBuilder.newBuilder(copyImage("logo")
        ? TextBuilder.appendText(report, "[logo.png]\n") : report)
        .append(Strings
            .getString(306)
            .replace("$v", AppCore.VERSION + " build " + AppCore.launchCount)
            .replace("$d",
                GeoFormat.formatDate(Calendar.getInstance().getTimeInMillis())))
        .append("\n").toString();
    
    ret = reportWriter.renderToFile(reportName, ret);
    
    reportProgress(100);

    return ret;

  }

  /**
   * Lists every training with its calories and mini-apple bars, plus monthly and weekly tables
   * whose content is known only at the end. The header therefore carries the placeholders
   * $totalCalories, $monthReport and $weekReport, which are replaced in the finished text.
   */
  public String createCaloriesReport(Calendar dateFrom, Calendar dateTo) {
    reportName = "CaloriesReport";
    cancelled = false;

    String user = AppCore.getInstance().getUserProfile().userName;
    StringBuilder sb = new StringBuilder(TextBuilder.wrapResource(
        275, TextBuilder.buildTitle("!!!", user, "'s "),
        "\n"));

    title = reportName;

    sb.append(TextBuilder.newBuilder("|__").append(Strings.getString(223))
        .append("__|").append(user).append("\n").toString());
    sb.append("|__" + Strings.getString(196)
        + "__|$totalCalories kcal\n");

    if (dateFrom != null && dateTo != null && !dateFrom.equals(EARLIEST_DATE)
        && !dateTo.equals(LATEST_DATE)) {
      sb.append(TextBuilder.newBuilder("|__").append(Strings.getString(99))
          .append("__|").append(GeoFormat.formatDate(dateFrom.getTimeInMillis()))
          .append("\n").toString());
      sb.append("|__" + Strings.getString(272)
          + "__|"
          + GeoFormat.formatDate(dateTo.getTimeInMillis()) + "\n");
    }

    // The mini apple is copied once up front, because every calorie row and table heading links to
    // it.
    copyImage("miniApple");
    sb.append("\\\\\n");
    sb.append("!!" + Strings.getString(348) + "\n$monthReport\n\\\\\n");
    sb.append("\\\\\n");
    sb.append("!!" + Strings.getString(350) + "\n$weekReport\n\\\\\n");
    sb.append("!!" + Strings.getString(349) + "\n");

    // Scales: one apple per 500 kcal for single trainings, per 3000 kcal for months and per 1000
    // kcal for weeks. The divisors 500000, 3E06 and 1E06 include the factor 1000 of the stored
    // calorie unit.
    sb.append("\\\\\n||" + Strings.getString(276) + "||"
        + Strings.getString(196) + "\\\\(1 [miniApple.png] = 500 kcal)\n");

    reportProgress(10);

    Vector<TrainingProfile> entries = TrackFiles.listTracks(dateFrom, dateTo);

    String currentWeekStr = null;
    if (cancelled)
      return null;

    reportProgress(30);

    String aggregateReport = TextBuilder.newBuilder("||").append(
        Strings.getString(101)).append("||").append(
        Strings.getString(196)).append(
        "\\\\(1 [miniApple.png] = 3000 kcal)\n")
        .toString();

    String weeksAggregateReport = TextBuilder.newBuilder("||").append(
        Strings.getString(315)).append("||").append(
        Strings.getString(196)).append(
        "\\\\(1 [miniApple.png] = 1000 kcal)\n")
        .toString();

    ActivityTypes wps = AppCore.getInstance().getActivityTypes();
    double weekCalories = 0;
    double totalCalories = 0;
    int cni = 0;
    double calories = 0;
    String currentMonthStr = null;
    for (TrainingProfile tp : entries) {
      // previousWeekStr saves the preceding training's week before currentWeekStr is overwritten
      // below.
      String previousWeekStr = currentWeekStr;

      if (cancelled)
        return null;

      reportProgress(cni * 70 / entries.size() + 30);

      Calendar c = new GregorianCalendar();
      c.setTimeInMillis(tp.startTime);
      double dist = tp.savedDistance + tp.manualDistance;

      sb.append("|");

      if (copyImage("sp_" + tp.sport))
        sb.append(TextBuilder.newBuilder("[sp_").append(tp.sport)
            .append(".png] ").toString());
      sb.append(wps.canonicalName(tp.sport) + " "
          + GeoFormat.formatDistance(dist / 1000.0) + " "
          + GeoFormat.distanceUnitSymbol());
      sb.append("\\\\" + GeoFormat.formatDateTime(c.getTimeInMillis(), true));

      // name: wenn gesetzt, dann neue zeile
      if (tp.getName2() != null && tp.getName2().length() > 0)
        sb.append(
            TextBuilder.newBuilder("\\\\\"").append(tp.getName2()).append("\"")
                .toString());

      // For example, 1 250 000 stored calories print as 1250 kcal with 2 apples.
      double tpCalories = tp.calories;
      totalCalories += tpCalories;
      // kalorien spalte immer in eigener zelle
      sb.append(TextBuilder.newBuilder("|").append((int) (tpCalories / 1000.0))
          .append(" kcal\\\\").append(
              repeatMiniApple(tpCalories / 500000.0)).append("\n")
          .toString());

      String nextMonthStr = String.format("%1$tb %1$tY", c);

      // monatszeile hinzufügen falls monat gewechselt hat
      if (currentMonthStr != null && !nextMonthStr.equals(currentMonthStr)) {
        // A month row is written when the month label changes, before the current training's
        // calories are added, so those count toward the new month. The cast applies before the
        // division, so whole kcal come from integer division.
        aggregateReport = TextBuilder.surround(
            new StringBuilder().append(aggregateReport).append("|").append(
                currentMonthStr).append("|").append((int) calories / 1000)
                .append(" kcal\\\\"),
            repeatMiniApple(calories / 3E06), "\n");
        calories = 0;
      }

      // inkrementiere gesamt kalorien monat
      calories += tpCalories;

      // The week key combines year and week number as text; weekOfYear explains the New Year case.
      currentWeekStr = String.format("%tY ", c) + Strings.getString(315)
          + " " + weekOfYear(c);

      // wochenzeile hinzufügen falls woche gewechselt hat
      if (previousWeekStr != null && !currentWeekStr.equals(previousWeekStr)) {
        // The previous week's row is written when the key changes, before this training's calories
        // go into weekCalories.
        weeksAggregateReport = TextBuilder.surround(
            new StringBuilder().append(weeksAggregateReport).append("|")
                .append(previousWeekStr).append("|").append(
                    (int) weekCalories / 1000).append(" kcal\\\\"),
            repeatMiniApple(weekCalories / 1E06), "\n");
        weekCalories = 0;
      }

      ++cni;
      weekCalories += tpCalories;
      currentMonthStr = nextMonthStr;
    }

    // The last month row is written only if its sum is nonzero; the last week row below follows
    // the same rule.
    if (calories != 0)
      aggregateReport = TextBuilder.surround(
          new StringBuilder().append(aggregateReport).append("|")
              .append(currentMonthStr).append("|").append((int) calories / 1000)
              .append(" kcal\\\\"),
          repeatMiniApple(calories / 3E06), "\n");

    String weeksReport = weekCalories != 0
        ? TextBuilder.surround(
            new StringBuilder().append(weeksAggregateReport).append("|")
                .append(currentWeekStr).append("|")
                .append((int) weekCalories / 1000).append(" kcal\\\\"),
            repeatMiniApple(weekCalories / 1E06), "\n")
        : weeksAggregateReport;

    // Grand total row at the end of the training list.
    TextBuilder.appendRow(TextBuilder.newBuilder("||").append(
        Strings.getString(277)).append("||"), (int) (totalCalories / 1000.0),
        " kcal\n", sb);

    if (cancelled)
      return null;

    sb.append("\n\\\\\n");
    if (copyImage("logo"))
      sb.append("[logo.png]\n");
    // This footer uses date and time. The placeholders are then replaced across the whole text
    // with the totals computed in the loop.
    String ret = sb.append(Strings
        .getString(306)
        .replace("$v", AppCore.VERSION + " build " + AppCore.launchCount).replace(
            "$d",
            GeoFormat.formatDateTime(Calendar.getInstance().getTimeInMillis(),
                false)) + "\n").toString()
        .replace("$totalCalories", String.valueOf((int) totalCalories / 1000))
        .replace("$monthReport", aggregateReport)
        .replace("$weekReport", weeksReport);

    ret = reportWriter.renderToFile(reportName, ret);
    reportProgress(100);

    return ret;

  }

  /**
   * Same layout as the months report but grouped by calendar week: a new table starts when the
   * year or week number differs from the open week.
   */
  public String createWeeksReport(Calendar dateFrom, Calendar dateTo) {
    reportName = "WeeksReport";
    cancelled = false;

    String user = AppCore.getInstance().getUserProfile().userName;
    StringBuilder sb = new StringBuilder(TextBuilder.wrapResource(
        314, TextBuilder.buildTitle("!!!", user, "'s "),
        "\n"));

    title = reportName;

    sb.append(TextBuilder.newBuilder("|__").append(Strings.getString(223))
        .append("__|").append(user).append("\n").toString());

    if (dateFrom != null && dateTo != null && !dateFrom.equals(EARLIEST_DATE)
        && !dateTo.equals(LATEST_DATE)) {
      sb.append(TextBuilder.newBuilder("|__").append(Strings.getString(99))
          .append("__|").append(GeoFormat.formatDate(dateFrom.getTimeInMillis()))
          .append("\n").toString());
      sb.append("|__" + Strings.getString(272)
          + "__|"
          + GeoFormat.formatDate(dateTo.getTimeInMillis()) + "\n");
    }

    sb.append("\n");

    reportProgress(10);
    
    Vector<TrainingProfile> entries = TrackFiles.listTracks(dateFrom, dateTo);

    if (cancelled)
      return null;

    reportProgress(40);

    // The EARLIEST_DATE copy means no week table is open yet.
    Calendar currentWeek = (Calendar) EARLIEST_DATE.clone();

    double dist, totalDist = 0;
    int secs, totalSecs = 0;
    double totalCalories = 0;
    int cni = 0;
    for (TrainingProfile tp : entries) {
      Calendar c = new GregorianCalendar();
      c.setTimeInMillis(tp.startTime);

      // YEAR and WEEK_OF_YEAR are compared separately, so a week spanning New Year can split into
      // two tables: YEAR changes while the week number may not.
      if (currentWeek.get(Calendar.YEAR) != c.get(Calendar.YEAR)
          || weekOfYear(currentWeek) != weekOfYear(c)) {

        if (!currentWeek.equals(EARLIEST_DATE)) {
          sb.append(TextBuilder.newBuilder("|__").append(
              Strings.getString(311)).append("__| | ").toString());
          sb.append("|__" + GeoFormat.formatDistance(totalDist / 1000.0)
              + "__");
          sb.append("|__" + GeoFormat.formatElapsed(totalSecs * 1000L)
              + "__");
          double avgSpeed = totalSecs == 0 ? 0d
              : totalDist * 3.6 / totalSecs;
          sb.append(TextBuilder.newBuilder("|__").append(
              GeoFormat.formatDistanceOneDecimal(avgSpeed)).append("__").
              toString());

          TextBuilder.appendRow(new StringBuilder().append("|__"),
              (int) (totalCalories / 1000.0), "__\n\\\\\n", sb);

          totalDist = 0;
          totalSecs = 0;
          totalCalories = 0;
        }

        // The heading uses the first training's month and year plus the week number.
        sb.append(TextBuilder.newBuilder("\n\n!!").append(
            String.format("%1$tb %1$tY - ", c)).append(
            Strings.getString(315)).append(" ").append(
            weekOfYear(c)).append("\n").toString());

        sb.append("||" + Strings.getString(310)
            + "||" + Strings.getString(125) + "||"
            + Strings.getString(106) + "||"
            + Strings.getString(22) + "||"
            + Strings.getString(103) + "||"
            + Strings.getString(127)
            + "||" + Strings.getString(196) + "\n");
        sb.append("|| || || ||" + GeoFormat.distanceUnitSymbol()
            + "|| ||" + GeoFormat.speedUnitSymbol() + "||kcal\n");
        currentWeek = c;
      }

      ActivityTypes wps = AppCore.getInstance().getActivityTypes();
      sb.append(TextBuilder.newBuilder("|").append(String.format("%1$ta ", c))
          .append(GeoFormat.formatDate(c.getTimeInMillis())).toString());

      sb.append(copyImage("sp_" + tp.sport) ? TextBuilder
          .surround(TextBuilder.newBuilder("|[sp_"), tp.sport, ".png]") : TextBuilder
          .newBuilder("|").append(wps.canonicalName(tp.sport)).toString());
      sb
          .append("|"
              + (tp.getName2() != null && tp.getName2().length() != 0 ? tp
                  .getName2() : Strings.getString(74)));
      dist = tp.savedDistance + tp.manualDistance;
      sb.append(TextBuilder.newBuilder("|").append(
          GeoFormat.formatDistance(dist / 1000.0)).toString());
      secs = (int) (tp.savedTime / 1000L + tp.manualDurationSec);
      sb.append(TextBuilder.newBuilder("|").append(
          GeoFormat.formatElapsed(secs * 1000L)).toString());
      double avgSpeed = secs == 0 ? 0d : 3.6 * dist / secs;
      sb.append(TextBuilder.newBuilder("|").append(
          GeoFormat.formatDistanceOneDecimal(avgSpeed)).toString());
      sb.append("|" + (int) (tp.calories / 1000.0) + "\n");

      totalDist += dist;
      totalSecs += secs;
      totalCalories += tp.calories;

      reportProgress(cni * 60 / entries.size() + 40);
      ++cni;
    }

    if (!currentWeek.equals(EARLIEST_DATE)) {
      sb.append(TextBuilder.newBuilder("|__").append(
          Strings.getString(311)).append("__| | ").toString());
      sb.append("|__" + GeoFormat.formatDistance(totalDist / 1000.0)
          + "__");
      sb.append("|__" + GeoFormat.formatElapsed(totalSecs * 1000L)
          + "__");
      double avgSpeed = totalSecs == 0 ? 0d : totalDist * 3.6
          / totalSecs;
      sb.append(TextBuilder.newBuilder("|__").append(
          GeoFormat.formatDistanceOneDecimal(avgSpeed)).append("__").toString());
      // Unlike the months report, this final totals row also ends with the '\\' line.
      TextBuilder.appendRow(new StringBuilder().append("|__"),
          (int) (totalCalories / 1000.0), "__\n\\\\\n", sb);

    }

    if (cancelled)
      return null;

    sb.append("\n\\\\\n");
    if (copyImage("logo"))
      sb.append("[logo.png]\n");
    sb.append(Strings
        .getString(306)
        .replace("$v", AppCore.VERSION + " build " + AppCore.launchCount).replace("$d",
            GeoFormat.formatDate(Calendar.getInstance().getTimeInMillis()))
        + "\n");

    String ret = reportWriter.renderToFile(reportName,
        sb.toString());

    reportProgress(100);

    return ret;

  }

  /**
   * Label for the ranking tables: the training name or resource string 74, plus the list number
   * from codeMap, e.g. 'Evening run (2)'. A training missing from the map prints '(null)', because
   * StringBuilder appends null as text.
   */
  String trainingLabel(TrainingProfile tp, HashMap<String, Integer> codeMap) {
    String name = tp.getName2();
    return TextBuilder.builderFrom(
        name == null || name.length() == 0 ? Strings.getString(74) : name,
        " (").append(codeMap.get(tp.getTrainingDir())).append(")").toString();
  }

  /**
   * Reads the field once into a local, so a concurrent cancel() replacing the listener cannot
   * change it between the null check and the call. With no listener the progress value is dropped.
   */
  void reportProgress(int percent) {
    ProgressBar listener = progressListener;
    if (listener == null)
      return;
    listener.setProgress(percent);
  }

}
