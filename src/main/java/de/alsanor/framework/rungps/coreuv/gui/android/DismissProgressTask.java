/*
 * UI-thread task that dismisses the shared progress dialog under ProgressUi.lock, first polling up
 * to ten times a second apart for it to show, then clears the reference so the next show builds a
 * new dialog.
 */
package de.alsanor.framework.rungps.coreuv.gui.android;

final class DismissProgressTask implements Runnable {
	@Override
	public void run() {
		synchronized (ProgressUi.lock) {
			if (ProgressUi.dialog != null) {
				int i = 0;
				// in case the progress dialog was not yet opened but dismissed
				// already
				while ((!ProgressUi.dialog.isShowing()) && (i++ < 10)) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
				}
				try {
					ProgressUi.dialog.dismiss();
				} catch (Throwable e) {
					// could happen if dialog is already dismissed
				}
				ProgressUi.openCount--;
			}
			ProgressUi.dialog = null;
		}
	}
}
