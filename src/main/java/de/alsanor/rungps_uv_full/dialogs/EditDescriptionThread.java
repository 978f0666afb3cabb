/*
 * Worker that exports the owner's training as KML, hands the returned file name to
 * owner.showMessage, then dismisses the progress indicator.
 */
package de.alsanor.rungps_uv_full.dialogs;

import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;

class EditDescriptionThread extends Thread 
{
	final TrainingMenu2 owner;
	@Override
	public void run()
	{
		String filename = owner.training.exportKml();
		owner.showMessage(filename);
		ProgressUi.dismissProgress();
	}
	EditDescriptionThread(TrainingMenu2 owner) {
		super();
		this.owner = owner;
	}
}
