/*
 * Lists the summaries of recorded trainings from TrackList. The user can remove one, start a
 * training comparison report, or reload the training log screen. Removing an entry rebuilds the
 * dialog. The report swaps the core's tracker to the first entry only while its worker thread
 * starts.
 */
package de.alsanor.rungps_uv_full.dialogs;

import android.view.KeyEvent;

import app.activity2.TrainingProfile;
import app.core.AppCore;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import app.util.TextBuilder;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.report.TrackList;
import ui.select.ChoiceButton;
import ui.select.Divider;
import ui.select.LabelButton;
import java.util.Vector;

public class TrainingLogDialog extends ItemListView 
{
	/**
	 * Held by reference, not copied, so the removals below change the list that
	 * TrackList.getInstance returned.
	 */
	Vector<TrainingProfile> routes = TrackList.getInstance();
	LabelButton redownloadItem = new LabelButton("", "redl", 
			TextBuilder.localize(341, TextBuilder.newBuilder("<"), ">") );
	LabelButton goToTrainingLogItem = new LabelButton("goToTrainingLog", "tldl", 
			TextBuilder.localize(347, TextBuilder.newBuilder("<"), ">") );
	ChoiceButton comparisonSelector = new ChoiceButton ("", Strings.get(251),
			new String[] {Strings.get(252), Strings.get(253) }, 0);
	
	public TrainingLogDialog()
	{
		super ("",  Strings.get(340),  
				"-", 
				Strings.get(133),
				Strings.get(73)); 
		
		// This header is item 0, so route i sits at item index i + 1; that is why onClick
		// subtracts one from selectedIndex.
		addItem(new Divider ("", null,
				TextBuilder.localize(345, new StringBuilder(), ":") ));
		
		for(TrainingProfile trainingDir : routes)
		{
			String s = trainingDir.summary(); 
			addItem(new LabelButton ("", null, s));
		}
		
		if(routes.size() > 0)
		{
			addItem(new Divider ("", null, ""));
			addItem(new Divider ("", null, 
					TextBuilder.localize(346, new StringBuilder(), ":") ));
			addItem(comparisonSelector);
			addItem(redownloadItem);
		}
		else
		{
			addItem(new LabelButton ("", null, Strings.get(342)));
		}
		addItem(new Divider ("", null, ""));
		addItem(goToTrainingLogItem);
	}

	@Override
	public void onClick(Widget w) 
	{
		if(w == firstButton)
		{
			// Valid selections are 1 to size. For example, selectedIndex 1 picks routes[0], while
			// 0, the header, does nothing.
			if((selectedIndex <= 0) || (selectedIndex > routes.size())
					|| (routes.size() <= 0)) return;
			
			String routeName = routes.elementAt(selectedIndex - 1).getTrainingDir();
			for(TrainingProfile routeItem : routes)
			{
				if(routeItem.getTrainingDir() == routeName)
				{
					routes.remove(routeItem);
					break;
				}
			}
			// A fresh dialog rebuilds the rows from the shortened list and keeps the same child to
			// return to.
			TrainingLogDialog d = new TrainingLogDialog();
			d.setChild(this.getChild());
			MapView.getInstance().setScreen(d, true);
			return;
		}
		else if(w == goToTrainingLogItem)
		{
			// ReloadThread closes this progress indicator when it finishes.
			ProgressUi.showProgress();
			new ReloadThread(this).start();
			return;
		}
		else if(w == redownloadItem)
		{
			if(routes.size() == 0) return;
			TrainingProfile currentTracker = AppCore.getInstance().getTracker();
			// While the current tracker's primary stopwatch runs, no report is started; a message
			// dialog that returns here is shown instead.
			if(currentTracker.getStopwatch().isPrimaryRunning()) 
			{
				ContainerWidget dlg = new InputDialog(1, "returnToParent", 
						Strings.get(195), Strings.get(639));
				dlg.setChild(this);
				MapView.getInstance().setScreen(dlg, true);
				return;
			}
			
			ReportExportDialog dlg = new ReportExportDialog();
			dlg.setChild(this);
			MapView.getInstance().setScreen(dlg, true);
			
			// The first route is made the core tracker only while the worker thread starts, and
			// the previous tracker is put back right after.
			AppCore.getInstance().setTracker(routes.elementAt(0));
			// Selector index 1 turns on vector mode for the report.
			boolean b = (comparisonSelector.getSelectedIndex() == 1);
			dlg.reportType = "trainingComparison";
			dlg.vectorMode = b;
			(dlg.worker = new Thread(dlg)).start();
			AppCore.getInstance().setTracker(currentTracker);
			return;
		}
		else if(w == secondButton && getChild() != null)
		{
			MapView.getInstance().setScreen(getChild(), true);
			return;
		}
		else if(w instanceof LabelButton) 
		{
			// Summary rows and other label buttons end here and never reach the base handler.
			return;
		}
		super.onClick(w);
	}

	@Override
	public boolean onKeyUp(char keyCharacter, int keyCode, boolean keyUp) 
	{
		// Back is forwarded to the second button, which returns to the child when one is set.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			if(secondButton != null)
			{
				secondButton.notifyListener();
				return true;
			}
		}
		return super.onKeyUp(keyCharacter, keyCode, keyUp);
	}	
}
