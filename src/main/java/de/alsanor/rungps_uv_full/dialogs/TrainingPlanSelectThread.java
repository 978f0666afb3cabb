/*
 * Background thread that trims the dialog's training folder with trimEntries(i), dismisses the
 * progress indicator and flags the training log for refresh. It then shows a message whose "$s" is
 * replaced by i and that returns to a TrainingMenu2 built from the trimmed folder.
 */
package de.alsanor.rungps_uv_full.dialogs;

import app.text.Strings;
import d.a.a.a.map.MapView;
import app.ui.calendar.InputDialog;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import app.util.TextBuilder;

class TrainingPlanSelectThread extends Thread {

	final int i;
	final TrainingTimerDialog tl;
	TrainingPlanSelectThread(TrainingTimerDialog tl, int i) {
		this.tl = tl;
		this.i = i;
	}
	@Override
	public void run() {
		// The trimmed folder replaces the dialog's field, so the menu below and any later reads of
		// tl see the trimmed folder.
		tl.trainingFolder = tl.trainingFolder.trimEntries(i);
		ProgressUi.dismissProgress();
		TrainingLogScreen.getInstance().needsRefresh = true;
		InputDialog dialog = new InputDialog(1, "returnToParent",
				TextBuilder.finishLabel(874, TextBuilder.builderOf("")),
				Strings.text(877).replace("$s",
					String.valueOf(i)
				)
		);
		dialog.setChild(new TrainingMenu2(tl.trainingFolder));
		MapView.getInstance().setScreen(dialog, true);
	}
}
