/*
 * Shows a start button on the left and a stop button on the right, with a logo, a sport icon and a
 * title between them. setBounds lays out the children from the panel height. onDraw refreshes the
 * button labels from the tracker's stopwatch, and the sport image and title from the tracker,
 * before drawing each frame. The start button calls MainController.startTraining(false), the stop
 * button calls recordLap, and a touch-up that no child takes but that falls inside the panel opens
 * a TrainingMenu. While AppConfig.licensed is true, clicks and touches are ignored.
 */
package de.alsanor.rungps_uv_full.panels;

import android.graphics.Canvas;
import android.graphics.Color;

import app.text.Strings;
import app.core.AppCore;
import app.config.AppConfig;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.net.BitmapView;
import app.ui.container.ComponentGroup;
import app.ui.geometry.SizedRect;
import ui.image.BitmapIcon;
import ui.image2.ImageManager;
import app.ui.list.WrappedLabel;
import app.ui.listener.ClickListener;
import ui.skin.Skin;
import app.ui.widget.TextWidget;
import de.alsanor.rungps_uv_full.dialogs.TrainingMenu;
import de.alsanor.rungps_uv_full.app.workers.MainController;

public class StartStopPanel extends ComponentGroup implements ClickListener {

	TextWidget startButton = new TextWidget(Strings.getString(83));
	TextWidget stopButton = new TextWidget(Strings.getString(85));
	BitmapView spImage = new BitmapView("sp_default", true);
	BitmapView logoImage = new BitmapView("logo", true);
	WrappedLabel titleLabel = new WrappedLabel("");
	BitmapIcon bhfIcon = ImageManager.getInstance().loadImage("bhf", false);
	
	public StartStopPanel() {
		setBackgroundColor
			(Color.rgb(0xE2, 0xED, 0xF4));
	
		startButton.setListener(this);
		startButton.setTexts("grbRecGreen", "grbRecBlack");
		startButton.setTextScale(0.3f);
		startButton.setBackgroundColor(backgroundColor);
		addChild(startButton);

		stopButton.setTexts("grbRecOrange", "grbRecBlack");
		stopButton.setTextScale(0.3f);
		stopButton.setListener(this);
		stopButton.setBackgroundColor(backgroundColor);
		addChild(stopButton);
		
		titleLabel.setColor(Skin
				.getColor("trainingStartStopPanelFG"));
	}

	@Override
	public void onClick(Widget component) {
		if(AppConfig.licensed) return;
		
		if (component == startButton) {
			MainController.getInstance().startTraining(false);
			// Refreshed at once, so the start button takes its running label and red texture
			// without waiting for the next draw.
			refreshLabels();
		}

		if (component == stopButton) {
			MainController.getInstance().recordLap();
		}
	}

	@Override
	public boolean onTouchUp(int x, int y) {
		if(AppConfig.licensed) return false;
		
		boolean res1 = super.onTouchUp(x, y);
		// Only a release that no child consumed opens the menu; the value returned is still the
		// children's result.
		if(!res1 && contains2(x, y)) {
			MapView.getInstance().setScreen(new TrainingMenu(), true);
		}
		return res1;
	}

	void refreshLabels() {
		// The label follows the primary stopwatch: string 84 with the red texture while it runs,
		// string 83 with the green one otherwise.
		boolean isRecording = AppCore.getInstance().getTracker().getStopwatch().isPrimaryRunning();
		
		String text = Strings.getString(isRecording
				?84
				:83);
		String textureName = isRecording
				?"grbRecRed"
				:"grbRecGreen";

		// Text and texture are set only when the button does not already hold this same string
		// object.
		if (!(startButton.getText() == text)) {
			startButton.setText(text);
			startButton.setNormalText(textureName);
		}
		
		stopButton.setText(Strings.getString(85));
	}
	
	@Override
	public boolean onTouchDown(int x, int y) {
		// While the flag is set, touches are not passed to the buttons at all.
		if(AppConfig.licensed) return false; 
		
		if (super.onTouchDown(x, y))
			return true;
		
		return false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		refreshLabels();
		
		drawBackground(canvas);
		
		bhfIcon.draw(canvas, new SizedRect(left, top, this.width, this.height));
		
		logoImage.onDraw(canvas);

		AppCore core = AppCore.getInstance();
		String sport = core.getTracker().sport;
		// Sports missing from the core's activity type list fall back to the default image.
		if(AppCore.getInstance().getActivityTypes().contains(sport)) {
			spImage.setBitmapName("sp_" + sport);
		} else 
			spImage.setBitmapName("sp_default");
		
		float f = MapView.scaleFloat(MapView.landscape?12:8);
		String title = core.getTracker().getName2();
		if(title == null || title.length() == 0) {
			title = Strings.getString(74);
		}
		
		titleLabel.setTextSize(f);
		titleLabel.setText(title);
		titleLabel.onDraw(canvas);
		
		startButton.onDraw(canvas);
		stopButton.onDraw(canvas);
	}

	@Override
	public void setBounds(int left, int top, int width,
			int height) {
		super.setBounds(left, top, width, height);
		
		// Both buttons are squares of the panel height less a 2 dp margin on each side; a 48 px
		// panel at 1 px per dp gives 44 px buttons at left + 2 and left + width - 46.
		int h1 = MapView.dpToPixelsInt(2);
		int h2 = h1 + h1;
		int size = height - h2;

		startButton.setBounds(left + h1, top + h1, size, size);
		stopButton.setBounds(left + width - size - h1, top + h1, size, size);

		int logoWidth = MapView.dpToPixelsInt(77);
		int h3 = MapView.dpToPixelsInt(20);
		logoImage.setBounds((width - logoWidth) / 2 + left,
				top + h1, logoWidth, h3);
		
		int iconSize = MapView.dpToPixelsInt(22);
		// The sport icon sits just right of the start button, 26 dp below the top margin.
		spImage.setBounds(left + h2 + size, top + h1 + MapView.dpToPixelsInt(26), iconSize, iconSize);
		
		int x, y, w, h;
		// The title starts one pixel right of the sport icon and 21 dp below the top.
		x = spImage.getLeft() + spImage.getWidth() + 1;
		y = top + MapView.dpToPixelsInt(21);
		w = width - x - size;
		h = height - h1 - MapView.dpToPixelsInt(21);
		titleLabel.setBounds(x, y, w, h);
	}

}
