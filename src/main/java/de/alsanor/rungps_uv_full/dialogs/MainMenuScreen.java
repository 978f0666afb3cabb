/*
 * Shows the start screen: a backdrop and logo, a centred square group holding a translucent
 * overlay, two wrapped labels, the device seed split into blocks of four and a scrolling box with
 * licence state, version and attribution text, plus a licence button and a navigate button along
 * the bottom. The constructor builds all the text once from the licence checker, and setBounds
 * must run before drawing to place every child. Touches go to both buttons and the group, and
 * clicks come back to onClick, where navigation can be refused with a toast.
 */
package de.alsanor.rungps_uv_full.dialogs;

import android.graphics.Canvas;
import android.view.KeyEvent;
import app.core.AppCore;
import license.LicenseChecker;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.container.ComponentGroup;
import app.ui.field.TextField;
import app.net.BitmapView;
import app.ui.list.ScrollableList;
import app.ui.list.WrappedLabel;
import app.ui.listener.ClickListener;
import app.ui.calendar.ContainerWidget;
import app.ui.widget.TextWidget;

public class MainMenuScreen extends ContainerWidget implements ClickListener 
{
	protected TextWidget navigateButton;
	protected TextWidget licenceButton;
	protected BitmapView backdrop;
	BitmapView logo = new BitmapView("default_skin_rungps_logo", true);
	BitmapView overlay = new BitmapView("default_skin_half_transparent", true);
	ComponentGroup container = new ComponentGroup();
	WrappedLabel headerText, subtitleText;
	TextField deviceIdLabel;
	ScrollableList infoBox;

	public MainMenuScreen() 
	{
		licenceButton = new TextWidget(Strings.get(278));
		navigateButton = new TextWidget(Strings.get(73));
		backdrop = new BitmapView("default_skin_abg", false);
		headerText = new WrappedLabel(Strings.get(730));
		subtitleText = new WrappedLabel(Strings.get(280));
		
		// group the seed in blocks of four characters separated by '-'
		String seed = new LicenseChecker().getSeed();
		String seedFormatted = "";
		// Example: a ten-character seed ABCDEFGHIJ gives ABCD-EFGH-IJ, and an eight-character seed
		// gives ABCD-EFGH with no trailing dash because the loop stops at exactly four left; a
		// seed of four or fewer characters is shown unchanged.
		while(seed.length() > 4) 
		{
			seedFormatted += seed.substring(0, 4) + '-';
			seed = seed.substring(4);
		}
		seedFormatted += seed;
		
		deviceIdLabel = new TextField(seedFormatted);
		infoBox = new ScrollableList("");
		
		licenceButton.setListener(this);
		navigateButton.setListener(this);
		
		headerText.setColor(0xff000000);
		headerText.setTextSize(MapView.scaleFloat(9));
		
		subtitleText.setColor(0xff000000);
		subtitleText.setTextSize(MapView.scaleFloat(9));
		
		String licenceStateText = Strings.get(282) + " ";
		String trialWarning = Strings.get(289) + "\n";
		String trialText = "";
		
		LicenseChecker checker = new LicenseChecker();
		int licenceLevel = checker.loadLicenseLevel();
		
		// Levels 4, 5 and 6 each get their own state string, and only level 4 disables the licence
		// button; any other level shows the remaining day count in place of $d and adds the
		// warning line.
		if(licenceLevel == 4) {
			licenceStateText += Strings.get(734);
			licenceButton.setEnabled(false);
		}
		else if(licenceLevel == 5) {
			licenceStateText += Strings.get(283);
		}
		else if(licenceLevel == 6) {
			licenceStateText += Strings.get(284);
		}
		else {
			licenceStateText += Strings.get(285);
			licenceStateText += " ";
			licenceStateText += Strings.get(286).replace("$d", String.valueOf(
					checker.getRemainingDays()));
			trialText = trialWarning;
		}
		licenceStateText += "\n" + trialText;
		
		licenceStateText += Strings.get(287) + " " + AppCore.VERSION + " build "
			+ AppCore.launchCount + ", " + Strings.get(288) + "\n";
		
		String copyright = Strings.get(698);
		if(copyright.length() > 0) licenceStateText += copyright + "\n"; 
		licenceStateText += 
			"\nOpenStreetMap map tiles: " + "\u00a9" + " OpenStreetMap contributors, www.openstreetmap.org\n";
		
		licenceStateText += 
			"Placemark icons: " + "\u00a9" + " Maps Icons Collection, mapicons.example\n";
		
		infoBox.setText(licenceStateText);
		
		infoBox.setBackgroundColor(0xffffffff);
		infoBox.setTextSize(MapView.scaleFloat(9));
		
		deviceIdLabel.setCursorVisible(false);
		
		// The overlay is added first so it is the group's first child, ahead of the labels, field
		// and box.
		container.addChild(overlay);
		container.addChild(headerText);
		container.addChild(subtitleText);
		container.addChild(deviceIdLabel);
		container.addChild(infoBox);
	}

	@Override 
	public void onClick(Widget w) 
	{
		if(w == licenceButton) {
			MapView.getInstance().showErrorMessage("enterLicenceNow", 
					Strings.get(291), Strings.get(731));
		}
		else if(w == navigateButton) {
			LicenseChecker lc = new LicenseChecker();
			// Navigation is refused only when both hold, a negative day count and a level below 4;
			// otherwise the screen's listener, if one is set, is toggled with this screen's title.
			if(lc.getRemainingDays() < 0 && lc.loadLicenseLevel() < 4) {
				MapView.getInstance().showToast(Strings.get(285), Strings.get(732));
			} else
				if(listener != null) listener.onToggle(title, true);
		}
	}
	
	@Override
	public boolean onKeyUp(char character, int keyCode, boolean translated) {
		// Back is handled by having the navigate button notify its listener, and the key counts as
		// consumed; other keys go to the group but are reported as unused.
		if(keyCode == KeyEvent.KEYCODE_BACK) { // Back-Button
			if(navigateButton != null) {
				navigateButton.notifyListener();
				return true; // Event used
			}
		}
		if(container != null) container.onKeyUp(character, keyCode, translated);
		return false; // Event not used
	}	

	@Override
	public boolean onTouchDown(int x, int y)
	{
		licenceButton.onTouchDown(x, y);
		if(navigateButton != null) navigateButton.onTouchDown(x, y);
		if(container != null) container.onTouchDown(x, y);
		// The touch is always claimed, whether or not any child was hit.
		return true;
	}
	
	@Override
	public boolean onTouchUp(int x, int y) {
		licenceButton.onTouchUp(x, y);
		if(navigateButton != null) navigateButton.onTouchUp(x, y);
		if(container != null) container.onTouchUp(x, y);
		return true;
	}

	@Override
	public void onDraw(Canvas canvas) 
	{
		// Draw order sets the stacking: backdrop at the back, then logo and group, with both
		// buttons painted last on top.
		backdrop.onDraw(canvas);
		logo.onDraw(canvas);
		container.onDraw(canvas);
		licenceButton.onDraw(canvas);
		navigateButton.onDraw(canvas);
	}
	
	@Override
	public void setBounds(int left, int top, int width, int height) 
	{
		super.setBounds(left, top, width, height);
		backdrop.setBounds(left, top, width, height);
		int offsetY = top;
		int gap = MapView.dpToPixelsInt(2);
		int spacing = gap;
		logo.setBounds(gap + left, spacing + offsetY, 
			MapView.dpToPixelsInt(143), MapView.dpToPixelsInt(35));
		// The group is a centred square of the shorter side; e.g. 800 by 480 gives a 480 square at
		// x 160, y 0. These offsets are measured from zero, not from left or top.
		int innerWidth = Math.min(width, height);
		int containerLeft = (width - innerWidth) / 2;
		int containerTop = (height - innerWidth) / 2;
		container.setBounds(containerLeft, containerTop, innerWidth, innerWidth);
		offsetY = containerTop + MapView.dpToPixelsInt(35);
		int headerTop = offsetY;
		headerText.setBounds(gap + left, offsetY, width - 2 * gap, MapView.dpToPixelsInt(32));
		offsetY += headerText.getHeight() + spacing;
		subtitleText.setBounds(containerLeft + gap, offsetY, innerWidth - 2 * gap, MapView.dpToPixelsInt(22));
		offsetY += subtitleText.getHeight() + spacing;
		// The seed field is inset by fifteen gaps on each side of the square, so thirty gaps come
		// off its width.
		deviceIdLabel.setBounds(containerLeft + gap * 15, offsetY, innerWidth - 30 * gap, MapView.dpToPixelsInt(26));
		offsetY += deviceIdLabel.getHeight() + spacing;
		int buttonWidth = (int)(MapView.density * 110.0);
		int buttonHeight = (int)(MapView.density * 30.0);
		// The info box fills what is left above the button row, keeping two spacings clear; e.g.
		// height 480, offsetY 200, 30 px buttons and 2 px spacing give 480 - 200 - 4 - 30 = 246
		// px.
		int boxHeight = height - offsetY - 2 * spacing - buttonHeight;
		infoBox.setBounds(left + gap, offsetY, width - 2 * gap, boxHeight);
		offsetY += boxHeight;
		if(navigateButton != null) {
			// With both buttons, licence sits bottom-left and navigate bottom-right, each 2 px
			// from the edges; otherwise the licence button is centred.
			licenceButton.setBounds(2, height - buttonHeight - 2, buttonWidth, buttonHeight);
			navigateButton.setBounds(width - buttonWidth - 2, height - buttonHeight - 2, buttonWidth, buttonHeight);
		}
		else licenceButton.setBounds((width - buttonWidth) / 2, height - buttonHeight - 2,
				buttonWidth, buttonHeight);
		// The overlay spans the full width, from one gap above the header down to two spacings
		// below the info box.
		overlay.setBounds(0, headerTop - gap, width, offsetY + 2 * spacing - headerTop);
	}
}
