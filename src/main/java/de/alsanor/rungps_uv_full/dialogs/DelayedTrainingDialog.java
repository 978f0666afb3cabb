/*
 * Shows a countdown before a training starts. The constructor starts a CountdownTask thread that
 * reads and writes this dialog's package fields (finished, lastAnnounced, listener). Each draw
 * shows the remaining seconds. A tap on the primary field or on the countdown starts the training
 * at once, and the secondary field closes the dialog without starting; both set finished so the
 * thread stops. A lock toggle makes every other tap ignored while it is on.
 */
package de.alsanor.rungps_uv_full.dialogs;

import android.graphics.Canvas;
import android.support.v4.media.session.u;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import de.alsanor.rungps_uv_full.j.a.f.map.TrainingProfileListener;
import app.core.AppCore;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.PickerPanel;
import app.ui.container.LayoutContainer;
import app.ui.widget.ImageToggle;
import app.ui.widget.TextWidget;
import app.config.AppConfig;

public class DelayedTrainingDialog extends PickerPanel implements TrainingProfileListener
{
	TextWidget countdownText;
	ImageToggle lockButton;
	long startTime;
	int totalSeconds;
	/**
	 * Set once the dialog is done; the countdown thread polls it to stop.
	 */
	boolean finished;
	/**
	 * Last multiple of five that the countdown thread announced; it starts at 0.
	 */
	int lastAnnounced;

	public DelayedTrainingDialog()
	{
		super("delayedTrainingStartDialog", Strings.get(857), 
				Strings.get(858), Strings
				.get(88), new LayoutContainer());
		
		// 1x1 container
		countdownText = new TextWidget("");
		inputHandler.addChild(countdownText);
		countdownText.setTextColor(-1);
		countdownText.setTexts(null, null);
		countdownText.setListener(this);
		
		lockButton = new ImageToggle();
		lockButton.loadImage("lockIcon");
		lockButton.setListener(this);
		inputHandler.addChild(lockButton);
		((LayoutContainer)inputHandler).applyLayout("1x1");
		
		// Reference reading for getRemainingSeconds, so the countdown runs from the moment the
		// dialog is built.
		startTime = u.Y();
		totalSeconds = AppCore.getInstance().getAppSettings().getTrainingStartDelay();
		finished = false;
		
		// The thread is started only after totalSeconds and finished are set, because it reads
		// them right away.
		new Thread(
				new CountdownTask(this)
				).start();
	}
	
	public int getRemainingSeconds()
	{
		// The difference of two u.Y() readings, divided by 1000, is subtracted from the delay and
		// clamped at 0. For example, a delay of 10 and a difference of 3500 give 10 - 3 = 7.
		int s = totalSeconds - (int)((u.Y() - startTime) / 1000);
		if(s < 0) s = 0;
		return s;
	}

	@Override
	public void onDraw(Canvas g)
	{
		int remaining = getRemainingSeconds();
		countdownText.setText("" + remaining);
		
		super.onDraw(g);
	}
	
	@Override
	public void setBounds(int left, int top, int width, int height)
	{
	    super.setBounds(left, top, width, height);

	    // The lock icon's side is 20 dp and its margin is 4 dp, both converted to pixels.
	    int length = MapView.dpToPixelsInt(20);
	    int space = MapView.dpToPixelsInt(4);
	    
	    // The text fills the input area minus a bottom strip that leaves room for the lock.
	    countdownText.setBounds(inputHandler.getLeft(), inputHandler.getTop(),
	    		inputHandler.getWidth(), inputHandler.getHeight() - length - space);
	    
	    // lock button in the bottom right corner
	    lockButton.setBounds(inputHandler.getLeft() + inputHandler.getWidth() - length - space,
	    		inputHandler.getTop() + inputHandler.getHeight() - length - space, length, length);
	}
	
	@Override
	public void onClick(Widget w)
	{
		if(w == lockButton)
		{
			lockButton.toggle();
			// The toggle state is kept in AppConfig.licensed; while it is true, every other click
			// returns early.
			AppConfig.licensed = lockButton.isToggled();
			return;
		}		
		else if(AppConfig.licensed)
		{
			return;
		}
		else if (w == primaryField || w == countdownText)
		{
			// finished is set before starting, so the countdown thread stops instead of starting
			// the training again.
			finished = true;
			MainController.getInstance().startTraining(false);
			listener.onToggle(this.title, true);
		}
		else if (w == secondaryField)
		{
			finished = true;
			// The secondary field closes the dialog without starting any training.
			listener.onToggle(this.title, true);
		}
		else 
			super.onClick(w);		
	}
}
