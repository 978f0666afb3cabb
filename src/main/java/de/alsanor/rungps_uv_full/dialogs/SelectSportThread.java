/*
 * Worker that exports the owner's training as a GPX file, hands the returned file name to
 * owner.showMessage, then dismisses the progress indicator.
 */
package de.alsanor.rungps_uv_full.dialogs;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

class SelectSportThread extends Thread 
{
	final TrainingMenu2 owner;
	@Override
	public void run()
	{
		String filename = owner.training.exportGpxFile();
		owner.showMessage(filename);
		ProgressUi.dismissProgress();
	}
	SelectSportThread(TrainingMenu2 owner) {
		super();
		this.owner = owner;
	}
}
