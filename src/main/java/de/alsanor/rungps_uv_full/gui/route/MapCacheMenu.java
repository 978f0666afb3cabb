/*
 * Detail screen for one map cache entry. The constructor builds a fixed list of rows: bold caption
 * rows, each followed by an indented black value row for the name, description, ".ratlas" file
 * name and zoom range. After these come a size row, scan and empty buttons, a spacer and a delete
 * button. The size row starts as "???" and is filled in only when ScanCacheFolderThread or
 * CreateCacheFolderThread runs. Those threads reach back into cacheEntry, sizeItem and formatSize,
 * and show this screen again when they finish.
 */
package de.alsanor.rungps_uv_full.gui.route;

import static app.util.TextBuilder.concat;
import static app.util.TextBuilder.labelText;
import static app.util.TextBuilder.newBuilder;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.KeyEvent;
import app.text.Strings;
import app.map.images.AtlasMetadata;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import de.alsanor.framework.rungps.coreuv.gui.android.ProgressUi;
import ui.select.CheckBox;
import ui.select.Divider;
import ui.select.LabelButton;

public class MapCacheMenu extends ItemListView 
{ 
  /**
   * Entry shown on this screen; the folder threads read its dirName to find the cache folder on
   * disk.
   */
  AtlasMetadata cacheEntry;
  /**
   * Placeholder "???" until a scan thread overwrites its label with size and file count.
   */
  Divider sizeItem;
  LabelButton scanFolderButton;
  LabelButton emptyCacheButton;  
  LabelButton deleteButton;

  /**
   * The order of the addItem calls is the on-screen row order, so the onClick identity checks
   * depend on these exact field instances.
   */
  public MapCacheMenu(AtlasMetadata entry)
  {
    super("updateMapItems", Strings.getString(53), "-", 
        Strings.getString(148), null);
    cacheEntry = entry;

    LabelButton item;    
    item = new Divider("", null, labelText(106, new StringBuilder(), ":")); 
    item.setTextStyle(Typeface.BOLD);
    addItem(item);
  
    item = new Divider("", null, entry.name);
    item.setLeftInset(MapView.dpToPixelsInt(15));
    item.setTextColor(Color.BLACK);
    addItem(item);

    item = new Divider("", null, labelText(809, new StringBuilder(), ":")); 
    item.setTextStyle(Typeface.BOLD);
    addItem(item);

    item = new Divider("", null, entry.description);
    item.setLeftInset(MapView.dpToPixelsInt(15));
    item.setTextColor(Color.BLACK);
    addItem(item);

    item = new Divider("", null, labelText(810, new StringBuilder(), ":")); 
    item.setTextStyle(Typeface.BOLD);
    addItem(item);
    
    item = new Divider("", null, concat(new StringBuilder(), entry.name, ".ratlas"));
    item.setLeftInset(MapView.dpToPixelsInt(15));
    item.setTextColor(Color.BLACK);
    addItem(item);

    item = new Divider("", null, labelText(811, new StringBuilder(), ":")); 
    item.setTextStyle(Typeface.BOLD);
    addItem(item);

    item = new Divider("", null, 
        newBuilder("").append(entry.minZoom) .append(" - ") .append(entry.maxZoom).toString());
    item.setLeftInset(MapView.dpToPixelsInt(15));
    item.setTextColor(Color.BLACK);
    addItem(item);

    item = new Divider("", null, labelText(815, new StringBuilder(), ":")); 
    item.setTextStyle(Typeface.BOLD);
    addItem(item);

    // Kept in a field rather than the reused item variable, because the threads update it after
    // the constructor returns.
    sizeItem = new Divider("", null, "???");
    sizeItem.setLeftInset(MapView.dpToPixelsInt(15));
    sizeItem.setTextColor(Color.BLACK);
    addItem(sizeItem);
    
    scanFolderButton = 
        new LabelButton("", null, labelText(814, newBuilder("<"), ">"));
    addItem(scanFolderButton);
    
    emptyCacheButton = 
        new LabelButton("", null, labelText(816, newBuilder("<"), ">"));
    addItem(emptyCacheButton);
    
    addItem(item = new Divider("", null, ""));

    deleteButton = 
        new LabelButton("", null, labelText(489, newBuilder("<"), ">"));
    addItem(deleteButton);
  }

  /**
   * The progress indicator shown here stays up until CreateCacheFolderThread dismisses it at the
   * end of its run.
   */
  public void createCacheFolder() {
    ProgressUi.showProgress();
    (new CreateCacheFolderThread(this)).start();
  }
  
  /**
   * Truncates twice by integer division: 500000 bytes gives 488, which is under 1024, so "488 KB".
   * 5000000 bytes gives 4882 KB and then 4 MB, with no decimals.
   */
  public String formatSize(long sizeInBytes)
  {
    int size = (int)(sizeInBytes / 1024);
    if(size < 1024) return size + " KB";
    int size2 = (int)(size / 1024);
    return size2 + " MB";
  }
  
  
  
  @Override
  public void onClick(Widget w)
  {    
    // Opens a two-button InputDialog tagged "emptyOnlineMapCache" and makes this menu its child,
    // so the dialog can return here. It returns at once, so no other branch runs.
    if(w == emptyCacheButton) 
    {
      ContainerWidget dialog = new InputDialog(
          2, "emptyOnlineMapCache",
          Strings.getString(816),
          Strings.getString(817));
      dialog.setChild(this);
      MapView.getInstance().setScreen(dialog, true);
      return;
    }
    
    else if (w == scanFolderButton)
    {
      // Scanning runs off the click handler; ScanCacheFolderThread updates sizeItem, redisplays
      // this menu and dismisses the progress indicator.
      ProgressUi.showProgress();
      (new ScanCacheFolderThread(this)).start();
    }
        
    else if (w instanceof CheckBox)
    {
      // do not leave screen
    }
    else 
    {
      // Any widget not matched above, the delete button included, goes to the child screen if one
      // is set, otherwise reports the title to the listener.
      if (child != null) 
        MapView.getInstance().setScreen(child, true);
      else if (listener != null)
        listener.onToggle(title, true);
    }
    
    // Reached only after the branch above has already run its navigation for the delete button;
    // OpenCacheInfoThread then switches to the download screen.
    if (w == deleteButton) {
      ProgressUi.showProgress();
      (new OpenCacheInfoThread(this)).start();
      return;
    }
    
    
  }

  /**
   * The back key acts like a press on firstButton and is consumed; without a firstButton, or for
   * other keys, the base class handles it.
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
