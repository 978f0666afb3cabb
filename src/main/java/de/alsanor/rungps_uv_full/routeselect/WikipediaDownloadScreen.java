/*
 * Lets the user pick a Wikipedia language. On the primary button it searches for articles near the
 * last GPS fix on a thread named "downloadWikipedia", using a PlaceSearch that reports into the
 * progress bar. The chosen language code is saved in the profile, and the constructor restores it
 * or falls back to the app text language. run() then opens a WikipediaArticleList or an error
 * dialog that returns here. Cancel stops the search and waits briefly for the thread.
 */
package de.alsanor.rungps_uv_full.routeselect;

import java.util.Vector;

import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.geo.units.LanguageCodes;
import app.location.model.GeoPoint;
import app.net.ProgressBar;
import app.places.search.PlaceSearch;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.PickerPanel;
import app.ui.container.ComponentGroup;
import app.ui.list.WrappedLabel;
import ui.select.ChoiceButton;
import app.text.Strings;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import ui.skin.Skin;

/**
 * Screen for downloading Wikipedia articles near the current position.
 */
public class WikipediaDownloadScreen extends PickerPanel implements Runnable {
	
	WrappedLabel label = new WrappedLabel(Strings.getString(544));
	/**
	 * The options are display names built from the codes in text 546, and run() turns the selected
	 * name back into a code with getCodeForName.
	 */
	ChoiceButton languageField = new ChoiceButton("", Strings.getString(545),
			LanguageCodes.getLanguageNames(GeoFormat.splitString(Strings.getString(546), '|')), 0);
	ProgressBar separator = new ProgressBar();

	boolean searching = false;
	boolean cancelled = false;
	PlaceSearch downloader = null;
	Thread downloadThread;
	
	GeoPoint startPoint;

	public WikipediaDownloadScreen() {
		super("", Strings.getString(543),
				Strings.getString(506), Strings.getString(73),
				new ComponentGroup());
		setBackgroundColor(Skin.bgColor);
		inputHandler.setBackgroundColor(backgroundColor);

		// create all widgets
		inputHandler.addChild(label);

		languageField.setBackgroundColor(backgroundColor);
		languageField.setListener(this);
		String pl = AppCore.getInstance().getUserProfile()
				.getExtendedString("wikipediaLanguage", null);
		// A stored value shorter than two characters counts as unset, so the app text language is
		// used instead.
		if(pl == null || pl.length() < 2) pl = AppCore.getInstance().getAppSettings().getTextLanguage();
		languageField.selectOption(LanguageCodes.getNameForCode(pl));
		inputHandler.addChild(languageField);

		inputHandler.addChild(separator);
	}

	@Override
	public void onClick(Widget source) {
		// primary button clicked: ask database
		if ((source == primaryField) && (!searching)) {
			startPoint = AppCore.getInstance().getGpsProvider()
						.getLastPosition();
			// A 0,0 fix counts as no position, and the error dialog returns to this screen without
			// starting a thread.
			if ((startPoint.lat == 0) && (startPoint.lon == 0)) {
				ContainerWidget errorDlg = new InputDialog(
						1, "returnToParent",
						Strings.getString(505), Strings
								.getString(507));
				errorDlg.setChild(this);
				MapView.getInstance().setScreen(errorDlg, true);
			} else {
				downloadThread = new Thread(this);
				downloadThread.setName("downloadWikipedia");
				downloadThread.start();
				primaryField.setEnabled(false);
			}
		}

		if ((source == secondaryField) && (listener != null)) {
			// dialog has been cancelled
			if (searching) {
				cancelled = true;
				if (downloader != null) {
					downloader.cancel();
					if (downloadThread != null) {
						try {
							downloadThread.interrupt();
							// After cancel and interrupt, the UI thread waits at most 5 s for the
							// worker before the dialog closes.
							downloadThread.join(5000);
						} catch (Exception ie) {
						}
					}
				}
			}
			listener.onToggle("", true);
		}
	}

	@Override
	public boolean onKeyUp(char character, int keyCode, boolean altPressed) {
		// Left and right are consumed so they do not reach the parent panel.
		if ((keyCode == 22) || (keyCode == 21)) // left / right key
		{
				return true;
		} else if (keyCode == 4 && secondaryField != null) {
			// back button
			secondaryField.notifyListener();
			return true;
		}

		return super.onKeyUp(character, keyCode, altPressed);
	}

	@Override
	public void run() {
		// searching is not reset after a successful download, so the start button then does
		// nothing.
		searching = true;
		downloader = new PlaceSearch(separator);
		
		String language = LanguageCodes.getCodeForName(languageField.getSelectedOption());
		
		String s = AppCore.getInstance().getUserProfile()
				.getExtendedString("wikipediaLanguage", null);
		if (s != language)
			AppCore.getInstance()
					.getUserProfile()
					.setExtendedParameter("wikipediaLanguage",
							language);

		// Blocks until done: null means failure with the text from getError, and an empty vector
		// means no articles were found.
		Vector articles = downloader.findNearbyWikipedia(startPoint, language);

		if (!cancelled) {
			// Both error outcomes share the reset and display below, while the success branch
			// leaves through its own return.
			ContainerWidget errorDlg = null;
			
			if (articles == null) {
				errorDlg = new InputDialog(
						1, "returnToParent",
						Strings.getString(543), downloader.getError());
				
			} else if (articles.size() == 0) {
				errorDlg = new InputDialog(
						1, "returnToParent",
						Strings.getString(543),
						Strings.getString(510));
			} else {
				MapView.getInstance().setScreen(
						new WikipediaArticleList(articles),
						true);
				return;
			}
			searching = false;
			primaryField.setEnabled(true);
			errorDlg.setChild(this);
			MapView.getInstance().setScreen(errorDlg, true);
		}
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);

		// Stacked with a 4 dp inset: a 48 dp label, a 22 dp language row, then the 30 dp progress
		// bar four paddings below that row.
		int padding = MapView.dpToPixelsInt(4);
		label.setBounds(inputHandler.getLeft() + padding, inputHandler.getTop()
				+ padding, inputHandler.getWidth() - 2 * padding, MapView
				.dpToPixelsInt(48));

		languageField.setBounds(inputHandler.getLeft() + padding, label.getTop()
				+ label.getHeight(), inputHandler.getWidth() - 2 * padding, MapView
				.dpToPixelsInt(22));

		separator.setBounds(inputHandler.getLeft() + padding, languageField.getTop()
				+ languageField.getHeight() + 4 * padding, inputHandler
				.getWidth() - 2 * padding, MapView.dpToPixelsInt(30));
	}
}
