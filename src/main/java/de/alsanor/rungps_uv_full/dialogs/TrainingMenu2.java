/*
 * Builds the detail menu for one recorded training and carries out the action picked from it. The
 * constructor adds status rows, action buttons, totals, report, navigation and export sections.
 * Which ones appear depends on whether this training is the one the tracker is recording, whether
 * it is a manual entry, and the license level. onClick finds the button by its title and then
 * opens a dialog or screen, or shows progress and starts a worker thread that receives this menu.
 * The reverse and analyzer fields are state that those threads or later calls can read back.
 */
package de.alsanor.rungps_uv_full.dialogs;

import app.activity2.PointType;
import app.activity2.TrainingProfile;
import app.config.AppConfig;
import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import ui.select.ChoiceButton;
import ui.select.Divider;
import ui.select.LabelButton;
import app.util.TextBuilder;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.report.ReportGenerator;
import de.alsanor.rungps_uv_full.report.TrackList;
import de.alsanor.rungps_uv_full.routeselect.ShareMenu;
import de.alsanor.rungps_uv_full.routeselect.UploadScreen;
import java.io.File;
import java.util.Date;
import java.util.Vector;

public class TrainingMenu2 extends ItemListView {

	TrainingProfile training;
	ReportGenerator analyzer;
	ChoiceButton choice;
	boolean reverse;
	boolean isManualEntry;
	
	public TrainingMenu2 (TrainingProfile t) {
		super("", Strings.getString(71), "-", Strings.getString(73), null);
		training = t;
		// A fresh profile is loaded from training.xml in the training directory to read the
		// manual-duration flag and description. The name, sport, start time and totals come from
		// the passed-in profile instead.
		TrainingProfile tp = new TrainingProfile();
		tp.loadXml(t.getTrainingDir() + File.separatorChar + "training.xml");
		isManualEntry = tp.isManualDuration();
		
		// ----------------  Status ----------------
		
		String s = t.getName2();
		// A null or empty name falls back to string 74, so the row never shows blank text.
		if(s == null || s.length() == 0) s = Strings.getString(74);
		addItem(new Divider("","edti", s));
		s = tp.description;
		if(s == null || s.length() == 0) s = Strings.getString(75);
		addItem(new Divider("","edde", s));
		// The row key joins "sp_" with the sport value, e.g. sport 3 gives "sp_3".
		String key = TextBuilder.newBuilder("sp_").append(t.sport).toString();
		AppCore core = AppCore.getInstance();
		s = core.getActivityTypes().canonicalName(t.sport);
		addItem(new Divider("", key, s));
		long t1 = t.startTime;
		// The start time in milliseconds is shown as abbreviated weekday, abbreviated month, day
		// of month and 24-hour hour:minute, in the default locale.
		s = String.format("%1$ta %1$tb %1$td %1$tR", new Date(t1));
		addItem(new Divider("", "dt", s));	

		// Text comparison: this is true when both directory strings hold equal text. While this
		// holds, load, edit, trim, delete and navigation are
		// left out of the menu.
		boolean currentTraining = training.getTrainingDir().equals(
				core.getTracker().getTrainingDir());

		// ---------------- Buttons ----------------
		
		if( ! currentTraining) {
			// Manual entries have no recorded track to load, so they get an edit button in place
			// of load.
			if( ! isManualEntry) {
				String v = TextBuilder.buildLabel(72, TextBuilder.newBuilder(""+((char) 60)), ">");
				addItem(new LabelButton("load", "disk", v));				
			} else {
				s = TextBuilder.buildLabel(534, TextBuilder.newBuilder(""+((char) 60)), ">");
				addItem(new LabelButton("edit", "edde", s));
			}
		}

		String value = TextBuilder.buildLabel(77, TextBuilder.newBuilder(""+((char) 60)), ">");
		addItem(new LabelButton("upload", "updl",value)); // upload

		// Share is left out only at license level 4.
		if(AppConfig.licenseLevel != 4) {
			s = TextBuilder.buildLabel(895, TextBuilder.newBuilder(""+((char) 60)), ">");
			addItem(new LabelButton("share", "share",s)); // share
		}
		
		if(! currentTraining) {
			// Trim needs a recorded track and license level exactly 6; delete is offered for any
			// training not being recorded.
			if(! isManualEntry && AppConfig.licenseLevel == 6) {
				s = TextBuilder.buildLabel(874, TextBuilder.newBuilder(""+((char) 60)), ">");
				addItem(new LabelButton("trim", null, s));
			}
			s = TextBuilder.buildLabel(81, TextBuilder.newBuilder(""+((char) 60)), ">");
			addItem(new LabelButton("delete","del",s));			
		}
		
		// ---------------- Information ----------------

		addItem(new Divider("",null,""));
		StringBuilder sb = new StringBuilder();
		TextBuilder.appendLabel(22, sb, ": ");
		// Manual and saved distances are added, then divided by 1000 before formatting, e.g. 5000
		// + 2500 gives 7.5.
		s = sb.append(GeoFormat.formatDistance((training.manualDistance + training.savedDistance) / 1000.)).append(" ")
			.append(GeoFormat.distanceUnitSymbol()).toString();
		addItem(new Divider("","dist", s));
		sb = new StringBuilder();
		TextBuilder.appendLabel(86, sb, ": ");
		// Manual seconds are scaled to milliseconds in long arithmetic and added to the saved
		// time, e.g. 600 s plus 30000 gives 630000.
		s = sb.append(GeoFormat.formatElapsed(training.manualDurationSec * 1000L + training.savedTime)).toString();
		addItem(new Divider("","time", s));
		sb = new StringBuilder();
		TextBuilder.appendLabel(127, sb, ": ");
		s = sb.append(GeoFormat.formatDistanceOneDecimal(training.avgSpeedTotal)).append(" ").append(GeoFormat.speedUnitSymbol()).toString();
		addItem(new Divider("","spd", s));
		sb = new StringBuilder();
		TextBuilder.appendLabel(196, sb, ": ");
		// Calories are divided by 1000 and truncated, e.g. 254700 shows as "254 kcal".
		s = sb.append((int)(training.calories / 1000.0)).append(" kcal").toString();
		addItem(new Divider("","food", s));

		// The report, choice and compare section needs license level 6 or higher.
		if(AppConfig.licenseLevel >= 6) {
			addItem(new Divider("",null,""));
			String s2 = TextBuilder.buildLabel(195, new StringBuilder(), ":");
			addItem(new Divider("",null,s2));

			s2 = TextBuilder.buildLabel(174, TextBuilder.newBuilder(""+((char) 60)), ">");
			addItem(new LabelButton("createReport","HTML",s2));		
			s2 = Strings.getString(251);
			// The choice is kept in a field so onClick can recognise it and leave it to the button
			// itself.
			addItem(choice=new ChoiceButton("",s2,new String[] {
					Strings.getString(252),
					Strings.getString(253)}, 0));

			s2 = TextBuilder.buildLabel(175, TextBuilder.newBuilder(""+((char) 60)), ">");
			addItem(new LabelButton("compare", null, s2));		
		}
		
		// Navigation needs a recorded track and is hidden for the training now being recorded.
		if(! isManualEntry) {
			if(! currentTraining) {

				// ---------------- Navigation ----------------
				addItem(new Divider("",null,""));
				s = TextBuilder.buildLabel(182, new StringBuilder(), ":"); 
				addItem(new Divider("",null,s));
				
				String s2 = TextBuilder.buildLabel(442, TextBuilder.newBuilder(""+((char) 60)), ">");
				addItem(new LabelButton("navigate","nadl",s2));
				s2 = TextBuilder.buildLabel(443, TextBuilder.newBuilder(""+((char) 60)), ">");
				addItem(new LabelButton("navigateReverse","nadl",s2));
			}
		}
		
		// ---------------- Export----------------
		if(AppConfig.licenseLevel != 5
		   && ! isManualEntry) {
			// Exports appear for every license level except 5, and only for recorded tracks.
			addItem(new Divider("",null,""));
			s = TextBuilder.buildLabel(218, new StringBuilder(), ":");
			addItem(new Divider("",null,s));
			
			String s2 = TextBuilder.buildLabel(176, TextBuilder.newBuilder(""+((char) 60)), ">");
			addItem(new LabelButton("exportCSV","CSV",s2)); //CSV
			s2 = TextBuilder.buildLabel(177, TextBuilder.newBuilder(""+((char) 60)), ">");
			addItem(new LabelButton("exportKML","KML",s2));		
			s2 = TextBuilder.buildLabel(178, TextBuilder.newBuilder(""+((char) 60)), ">");
			addItem(new LabelButton("exportGPX","GPX",s2));		
			s2 = TextBuilder.buildLabel(892, TextBuilder.newBuilder(""+((char) 60)), ">");
			addItem(new LabelButton("exportTCX","TCX",s2));	
		}
	}
	
	/**
	 * Text starting with the error tag has each tag replaced by label 80 and a colon. Any other
	 * text gets string 220 as a prefix, and a space is added after each backslash. The dialog
	 * returns to this menu.
	 */
	void showMessage(String message) {

		if(message.startsWith("<ERROR>")) {
			message = message.replace("<ERROR>", 
					Strings.getString(80) + ": ");
		}
		else message = Strings.getString(220) + " " 
				+ message.replace("\\", "\\ ");
		InputDialog dialog = new InputDialog(1, "returnToParent", Strings.getString(221), message);
		dialog.setChild(this);
		MapView.getInstance().setScreen(dialog, true);
	}
	
	/**
	 * Returns true and shows a notice only when this training's directory text matches the
	 * tracker's and the tracker's primary stopwatch is running. Otherwise it returns false with no
	 * UI, and callers continue.
	 */
	boolean blockIfActive() {
		AppCore appCore = AppCore.getInstance();
		if(!training.getTrainingDir().equals(appCore.getTracker().getTrainingDir())
				|| ! appCore.getTracker().getStopwatch().isPrimaryRunning()) return false;
		InputDialog dialog = new InputDialog(1, "returnToParent", Strings.getString(222), 
				Strings.getString(254));
		dialog.setChild(this);
		MapView.getInstance().setScreen(dialog, true);
		return true;
	}

	@Override
	public void onClick(Widget widget) {
		
		AppCore appCore = AppCore.getInstance();
		
		// The first button goes back to the log screen, shows progress and starts a worker that
		// receives this menu.
		if(widget == firstButton)
		{
			MapView.getInstance().setScreen (TrainingLogScreen.getInstance(), true);
			ProgressUi.showProgress();
			new ShowWorkoutThread(this).start();
			return;
		}
		
		else if(widget == choice) { 
			// Returning here keeps a click on the choice away from the parent's handling.
			return;
		}
		
		else if(widget instanceof LabelButton) {
			// Actions are dispatched by button title, so each title must match the name given when
			// the button was added.
			String name = ((LabelButton) widget).getTitle();
			
			if(name.equals("load")) { // load
				if(blockIfActive()) return;

				TrainingProfile tracker = appCore.getTracker();
				// blockIfActive only stops a running recording of this same directory. If a
				// different training is running, it is stopped with a stop event before saving
				// starts.
				if(tracker == training) return;
				if(tracker.getStopwatch().isPrimaryRunning()) {
					tracker.addEvent(PointType.TrainingStop,false);
					tracker.stopTraining();
				}
				
				ProgressUi.showProgress();
				new SaveTrainingThread(this).start();
				return;
			}
			
			if(name.equals("navigate")) {
				// After navigation is started, the parent click handling still runs.
				startNavigation(false);
				super.onClick(widget);
				return;
			}
			
			if(name.equals("navigateReverse")) {
				startNavigation(true);
				super.onClick(widget);
				return;
			}
			
			if(name.equals("upload")) { // upload
				if(blockIfActive()) return;
				
				// A training without data gets a notice in place of the upload screen.
				if(! training.hasData()) {
					InputDialog dialog = new InputDialog(1, "returnToParent",  
							Strings.getString(423), 
							Strings.getString(433));
					dialog.setChild(this);
					MapView.getInstance().setScreen(dialog, true);
					return;
				}

				MapView.getInstance().setScreen(new UploadScreen(false, training), true);
				return;
			}
			
			if(name.equals("share")) { //share 
				if(blockIfActive()) return;
				
				if(! training.hasData()) {
					InputDialog dialog = new InputDialog(1, "returnToParent", 								 
							Strings.getString(423), Strings.getString(433));
					dialog.setChild(this);
					MapView.getInstance().setScreen(dialog, true);
					return;
				}

				MapView.getInstance().setScreen(new ShareMenu(training), true);
				return;
			}


			if(name.equals("edit")) {
				ContainerWidget dialog = new TrainingProfileDialog(training.getTrainingDir());
				dialog.setChild(this);
				MapView.getInstance().setScreen(dialog, true);
				return;
			}

			if(name.equals("trim")) { // cut
				// The upgrade dialog is checked before the active-recording check, so it takes
				// priority.
				if(ProUpgradeHelper.showProUpgradeDialog()) return;
				
				if(blockIfActive()) return;
				
				// Identity check against the tracker object: a toast is shown in place of the
				// timer dialog.
				if(training == appCore.getTracker()) {
					MapView.getInstance().showToast(Strings.getString(71), 
							Strings.getString(78));
					return;
				}

				TrainingTimerDialog timerDialog = new TrainingTimerDialog(training);
				MapView.getInstance().setScreen(timerDialog, true);
				return;
			}
			
			if(name.equals("delete")) { // delete
				if(blockIfActive()) return;
				
				if(training == appCore.getTracker()) {
					MapView.getInstance().showToast(Strings.getString(71), 
							Strings.getString(78));
					return;
				}

				// No deletion happens here. A message is shown whose first argument joins
				// "deleteTraining:" with the directory, titled with strings 71 and 82.
				MapView.getInstance().showErrorMessage(TextBuilder.newBuilder("deleteTraining:").append(training.getTrainingDir()).toString(),
						Strings.getString(71), Strings.getString(82));
				return;
			}
				
			// Each export first checks the upgrade dialog, then active recording, then shows
			// progress before its worker thread starts.
			if(name.equals("exportKML")) { // KML
				if(ProUpgradeHelper.showProUpgradeDialog())
					return;

				if(blockIfActive()) return;
				
				ProgressUi.showProgress();
				new EditDescriptionThread(this).start();
				return;
			}

			if(name.equals("exportTCX")) { // TCX
				if(ProUpgradeHelper.showProUpgradeDialog())
					return;

				if(blockIfActive()) return;
				
				ProgressUi.showProgress();
				new EditDistanceThread(this).start();
				return;
			}

			if(name.equals("exportGPX")) { // GPX
				
				if(ProUpgradeHelper.showProUpgradeDialog())
					return;

				if(blockIfActive()) return;

				ProgressUi.showProgress();
				new SelectSportThread(this).start();
				return;
			}

			if(name.equals("exportCSV")) { // CSV
				if(ProUpgradeHelper.showProUpgradeDialog())
					return;

				if(blockIfActive()) return;

				ProgressUi.showProgress();
				new EditTitleThread(this).start();
				return;
			}

			if(name.equals("createReport")) { 
				// Unlike blockIfActive, this blocks report creation whenever any primary stopwatch
				// is running, not only this training's.
				if(AppCore.getInstance().getTracker().getStopwatch().isPrimaryRunning()) {
						InputDialog dialog = new InputDialog(1, "returnToParent", 
								Strings.getString(195), Strings.getString(639));
						dialog.setChild(this);
						MapView.getInstance().setScreen(dialog, true);
						return;
				}

				ProgressUi.showProgress();
				new ExportReportThread(this).start();
				return;
			}
			
			if(name.equals("compare")) { //compare
				// The shared track list is searched by directory text, and this training is added
				// only if no entry matches, so repeated compares add no duplicates. The log dialog
				// then opens with this menu as its child.
				Vector<TrainingProfile> tList = TrackList.getInstance();
				boolean inList = false;
				String trainingDir = training.getTrainingDir();
				
				for(TrainingProfile t: tList) {
					// Text comparison of directory strings, so a list entry with equal text counts
					// as a match even when it is a different string object.
					if(trainingDir.equals(t.getTrainingDir())) {
						inList = true;
						break;
					}
				}
				
				if(! inList) {
					tList.add(training); 
				}
				
				ContainerWidget dialog = new TrainingLogDialog();
				dialog.setChild(this);
				MapView.getInstance().setScreen(dialog, true);
				return;
			}
		}
		
		super.onClick(widget);
	}
	
	public String getAnalyzerStatus() {
		// Reading the field once into a local means the null check and exportZip use the same
		// reference, even if the field changes in between.
		ReportGenerator a = analyzer;
		if(a == null) return "ERROR_analyzer null";
		return a.exportZip();
	}
	
	void startNavigation(boolean rev) {
		AppCore appCore = AppCore.getInstance();
		// Navigating to the training currently being tracked does nothing.
		if(appCore.getTracker() == training) return;
		
		// The direction is stored before the refresh thread starts, and that thread receives this
		// menu.
		reverse = rev;
		ProgressUi.showProgress();
		new TrainingRefreshThread(this).start();
		//  ^ asynchron im Thread
		title = "navigatorScreen";
	}
	
	@Override
	public boolean onKeyUp(char character, int keyCode, boolean hasFocus) {
		// Back triggers the first button's listener and consumes the key. If there is no first
		// button, the parent handles it.
		if(keyCode == 4) { // BACK
			if(firstButton != null) {
				firstButton.notifyListener();
				return true;
			}
		}
		
		return super.onKeyUp(character, keyCode, hasFocus);
	}
}
