/*
 * Runs on its own thread for a DelayedTrainingDialog, checking the dialog's remaining seconds
 * every 200 ms until the dialog's finished flag is set. It speaks the countdown through the shared
 * TalkingInfoEngine. When the count reaches zero it starts the training and notifies the dialog's
 * listener itself.
 */
package de.alsanor.rungps_uv_full.dialogs;

import de.alsanor.rungps_uv_full.app.workers.MainController;
import app.alert.monitor.TalkingInfoEngine;
import app.text.StringResources;

class CountdownTask implements Runnable
{
	final DelayedTrainingDialog owner;
	int lastCount ;
	
	public void run()
	{
		TalkingInfoEngine engine = TalkingInfoEngine.getInstance();
		
		while (!owner.finished)
		{
			try
			{
				Thread.sleep(200L);
			} catch (InterruptedException e)
			{
			}

			// Checked again after the sleep, so a dialog closed by a click during the wait does
			// not start the training a second time.
			if (owner.finished)
				break;

			int remaining = owner.getRemainingSeconds();

			if (remaining != lastCount)
			{
				lastCount = remaining;

				owner.getClass();
			}

			int time = remaining % 5;
			String secondsLaute = null;

			// announce every fifth second once, and each of the last seconds while speech is idle
			if (remaining == 0)
			{
				// Reaching zero leaves the loop here, so the start runs only once even though
				// finished is never set on this path.
				MainController.getInstance().startTraining(false);
				owner.listener.onToggle(owner.title, true);
				break;
			}
			else if(time == 0 && (remaining != owner.lastAnnounced))
			{
				// Recording the announced value makes each multiple of five spoken once, although
				// the loop sees the same value about five times.
				owner.lastAnnounced = remaining;
				secondsLaute = "" + remaining + " " 
						+ StringResources.get(773);
				engine.speakText(secondsLaute, true, false, false);
			}
			else if(remaining < 5 && !engine.isSpeechBusy())					
			{
				engine.speakText("" + remaining, true, false, false);
			}			
		}
	}
	
	CountdownTask(DelayedTrainingDialog owner)
	{
		super();
		this.owner = owner;
		lastCount = -1;
	}

}
