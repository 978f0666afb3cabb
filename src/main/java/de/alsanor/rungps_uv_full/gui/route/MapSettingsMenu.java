/*
 * Settings screen for map display, map cache, colours and info popups. Field initialisers build
 * the widgets, the constructor loads their start values from UserProfile extended parameters and
 * AppSettings and adds them in display order. Changes stay only in the widgets until the user
 * leaves through firstButton (the back key leads there too). At that point onClick writes every
 * value back and clears the map through MainController. The two folder buttons start background
 * scan threads under a progress indicator instead of leaving the screen.
 */
package de.alsanor.rungps_uv_full.gui.route;

import static app.util.TextBuilder.appendText;
import static app.util.TextBuilder.labelText;
import static app.util.TextBuilder.newBuilder;

import android.graphics.Typeface;
import android.view.KeyEvent;
import app.core.AppCore;
import app.geo.units.GeoFormat;
import app.text.Strings;
import app.map.model.MarkerColors;
import app.settings.AppSettings;
import app.settings2.UserProfile;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ItemListView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import de.alsanor.rungps_uv_full.app.workers.MainController;
import ui.select.CheckBox;
import ui.select.ChoiceButton;
import ui.select.Divider;
import ui.select.LabelButton;
import ui.select.NumericSlider;

public class MapSettingsMenu extends ItemListView
{  
  Divider cacheHeader = 
    new Divider("", null, labelText(640, new StringBuilder(), ":")); 

  Divider mapHeader = 
    new Divider("", null, labelText(33, new StringBuilder(), ":")); 

  /**
   * Starts at AppSettings.getMaxMapImagesShown and is saved back with setMaxMapImagesShown,
   * truncated to int, for values between 1 and 12.
   */
  NumericSlider lineWidthField = 
    new NumericSlider("", Strings.getString(35), "", 
        AppCore.getInstance().getAppSettings().getMaxMapImagesShown(), 1, 12);

  /**
   * Starts a SilentDeviceScanThread.
   */
  LabelButton scanFolderButton = 
    new LabelButton("", "list", labelText(36, newBuilder("<"), ">"));

  /**
   * Starts a FullDeviceScanThread.
   */
  LabelButton createFolderButton = 
    new LabelButton("", "list", labelText(37, newBuilder("<"), ">"));
  
  Divider offlineHeader = 
    new Divider("", null, labelText(451, new StringBuilder(), ":"));

  /**
   * Bound to AppSettings instant trail mapping, read in the constructor and written on save.
   */
  CheckBox offlineOnlyCheck = new CheckBox("", Strings.getString(34));

  CheckBox autoDownloadCheck = new CheckBox("", Strings.getString(485));
  
  Divider colorHeader = 
      new Divider("", null, labelText(593, new StringBuilder(), ":")); 

  /**
   * The three colour choices share the same option list, string 596 split at '|'; the selected
   * index is converted to and from a colour name by MarkerColors.
   */
  ChoiceButton trackColorField = 
      new ChoiceButton("", Strings.getString(594),
        GeoFormat.splitString(Strings.getString(596), '|'), 0);
  
  ChoiceButton routeColorField = 
      new ChoiceButton("", Strings.getString(595),
          GeoFormat.splitString(Strings.getString(596), '|'), 0);

  ChoiceButton itmColorField = 
      new ChoiceButton("", Strings.getString(55),
          GeoFormat.splitString(Strings.getString(596), '|'), 0);
  
  Divider popupHeader = 
      new Divider("", null, labelText(694, new StringBuilder(), ":")); 

  CheckBox openInfoPopupCheck = new CheckBox("", Strings.getString(695));

  /**
   * Distance slider whose value is saved as "openInfoPopupMaxMAhead"; the constructor sets a step
   * of 10 and a start value of 100 unless the profile holds another value.
   */
  NumericSlider popupDistanceField = 
    new NumericSlider("", Strings.getString(130), 
        appendText(696, newBuilder(" m ")), 0, 10, 10000);

  public MapSettingsMenu()
  {
    super("updateMapItems", Strings.getString(53), "-", Strings.getString(148), null); 
    UserProfile profile = AppCore.getInstance().getUserProfile();

    // map cache
    cacheHeader.setTextStyle(Typeface.BOLD);
    addItem(cacheHeader);
    
    // Automatic download is off unless the profile stores "osmAutomaticDownload" as true.
    autoDownloadCheck.setChecked(profile.getExtendedBoolean("osmAutomaticDownload", false));
    autoDownloadCheck.setLeftInset(MapView.dpToPixelsInt(10));
    addItem(autoDownloadCheck);
    
      
    AppSettings settings = AppCore.getInstance().getAppSettings();
    
    addItem(new Divider("", null, ""));

    addItem(colorHeader);
    // The stored name, defaulting to "blue", is turned back into a list index; the route and item
    // colours default to "green" and "gray" in the same way.
    trackColorField.setSelectedIndex(MarkerColors.indexOfName(
        profile.getExtendedString("trackColor", "blue")));
    addItem(trackColorField);
    
    routeColorField.setSelectedIndex(MarkerColors.indexOfName(
        profile.getExtendedString("routeColor", "green")));
    addItem(routeColorField);
    
    itmColorField.setSelectedIndex(MarkerColors.indexOfName(
        profile.getExtendedString("itmColor", "gray")));
    addItem(itmColorField);
    
    addItem(new Divider("", null, ""));
    addItem(mapHeader);
    
    // The map section holds the slider and both scan buttons; only the first two items of the
    // cache section sit at the top.
    addItem(lineWidthField);
    
    addItem(scanFolderButton);

    addItem(createFolderButton);
    
    addItem(new Divider("", null, ""));
    addItem(offlineHeader);
    
    offlineOnlyCheck.setChecked(settings.isInstantTrailMapping());
    addItem(offlineOnlyCheck);
    
    addItem(new Divider("", null, ""));
    addItem(popupHeader);
    
    openInfoPopupCheck.setChecked(profile.getExtendedBoolean("openInfoPopupWhenCloseToPlacemarks", true));
    addItem(openInfoPopupCheck);
    
    // The step is set before the value so the slider's stepping is configured when the stored
    // distance is applied.
    popupDistanceField.setStep(10);
    popupDistanceField.setValue(profile.getExtendedInt("openInfoPopupMaxMAhead", 100));    
    addItem(popupDistanceField);
  }

  /**
   * The first branch deliberately does nothing, so value widgets keep their state on screen until
   * the save below.
   */
  @Override
  public void onClick(Widget w)
  {
    // these values are only stored when the settings are saved
    if (w == trackColorField || w == routeColorField 
        || w == itmColorField || w == openInfoPopupCheck || w == popupDistanceField)
    {
    }
    else if (w == upButton || w == downButton)
    {
      // Up and down buttons scroll through the base list handling and never close the screen.
      super.onClick(w);
    }
    else if (w == scanFolderButton)
    {   
      ProgressUi.showProgress();
      (new SilentDeviceScanThread(this)).start();      
    }
    else if (w == createFolderButton)
    {
      ProgressUi.showProgress();
      (new FullDeviceScanThread(this)).start();      
    }      
    else
    {
      // leaving the dialog, save everything
      if (w == firstButton)
      {        
        UserProfile profile = AppCore.getInstance().getUserProfile();
        profile.setExtendedParameter("trackColor", 
            String.valueOf(MarkerColors.fromIndex(
                trackColorField.getSelectedIndex())));

        profile.setExtendedParameter("routeColor", 
            String.valueOf(MarkerColors.fromIndex(
                routeColorField.getSelectedIndex())));
        
        profile.setExtendedParameter("itmColor", 
            String.valueOf(MarkerColors.fromIndex(
                itmColorField.getSelectedIndex())));

        
        // -----------------------------------------------------------------
        // map cache
        // -----------------------------------------------------------------
        AppSettings settings = AppCore.getInstance().getAppSettings();
        
        settings.setInstantTrailMapping(offlineOnlyCheck.isChecked());
        settings.setMaxMapImagesShown((int)lineWidthField.getValue());
        
        profile.setExtendedParameter("osmAutomaticDownload", 
            String.valueOf(autoDownloadCheck.isChecked()));
        
        // -----------------------------------------------------------------
        // info popup settings
        // -----------------------------------------------------------------
        profile.setExtendedParameter("openInfoPopupWhenCloseToPlacemarks", 
            String.valueOf(openInfoPopupCheck.isChecked()));

        profile.setExtendedParameter("openInfoPopupMaxMAhead", 
           "" + (int)popupDistanceField.getValue());
        
        // Runs only after every value has been written, so the map is cleared once the new
        // settings are in place.
        MainController.getInstance().clearMap();
      }
      
      // A slider click falls into this branch but must keep the screen open, so it returns before
      // navigation.
      if (w == lineWidthField)
        return;  // leave open
      
      // Catches the auto-download and offline checkboxes, which are not matched earlier; the
      // info-popup checkbox is already handled in the first branch.
      if (w instanceof CheckBox)
        return;
      
      // Reached after saving, or by any other unmatched widget; it leaves via the child screen or
      // reports the title to the listener.
      if (child != null) 
        MapView.getInstance().setScreen(child, true);
      else if (listener != null)
        listener.onToggle(title, true);
    }
  }

  /**
   * The back key is turned into a press on firstButton, which runs the save-and-leave path above.
   */
  @Override
  public boolean onKeyUp(char charVal, int keyVal, boolean keyDown)
  {
    if (keyVal == KeyEvent.KEYCODE_BACK)
    {
      if (firstButton != null)
      {
        firstButton.notifyListener();
        return true;
      }
    }

    return super.onKeyUp(charVal, keyVal, keyDown);
  }

 
}
