/*
 * Detail screen for one downloaded ".ratlas" atlas file. The constructor first runs AtlasLoader
 * over the file into the entry, then builds caption and indented value rows for the name,
 * description, file name, zoom range and file size, plus a delete button. Delete only opens a
 * confirmation dialog tagged "deleteRatlasFile"; deleteRatlasFile removes the file and resets
 * MapSources. Every file access goes through ratlasFile, so the path is rebuilt from the map image
 * directory and the entry name each time.
 */
package de.alsanor.rungps_uv_full.gui.route;

import static app.util.TextBuilder.concat;
import static app.util.TextBuilder.labelText;
import static app.util.TextBuilder.newBuilder;

import java.io.File;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.KeyEvent;
import app.text.Strings;
import app.map.images.AtlasLoader;
import app.map.images.AtlasMetadata;
import app.map.images.MapImage;
import app.map.images.MapSources;
import d.a.a.a.map.MapView;
import d.a.a.a.map.Widget;
import app.ui.calendar.ContainerWidget;
import app.ui.calendar.InputDialog;
import app.ui.calendar.ItemListView;
import ui.select.CheckBox;
import ui.select.Divider;
import ui.select.LabelButton;

public class RatlasFileMenu extends ItemListView 
{ 
  AtlasMetadata cacheEntry;
  LabelButton deleteButton;
  
  /**
   * entry and cacheEntry are the same object, so whatever loadAtlas sets on it is visible in the
   * rows built below.
   */
  public RatlasFileMenu(AtlasMetadata entry)
  {
    super("updateMapItems", Strings.getString(53), "-", 
        Strings.getString(148), null);
    cacheEntry = entry;
    
    AtlasLoader atlasLoader = new AtlasLoader();
    atlasLoader.loadAtlas(ratlasFile().getPath(), cacheEntry);
    // The loader is closed right after loading; the screen keeps only the metadata, not an open
    // atlas.
    atlasLoader.close();
    
    LabelButton item;    
    
    item = new Divider("", null, 
        labelText(106, new StringBuilder(), ":"));
    item.setTextStyle(Typeface.BOLD);
    addItem(item);
  
    item = new Divider("", null, entry.name);
    item.setLeftInset(MapView.dpToPixelsInt(15));
    item.setTextColor(Color.BLACK);
    addItem(item);

    item = new Divider("", null,  
        labelText(809, new StringBuilder(), ":"));
    item.setTextStyle(Typeface.BOLD);
    addItem(item);

    item = new Divider("", null, entry.description);
    item.setLeftInset(MapView.dpToPixelsInt(15));
    item.setTextColor(Color.BLACK);
    addItem(item);

    // file
    item = new Divider("", null,   
        labelText(810, new StringBuilder(), ":"));
    item.setTextStyle(Typeface.BOLD);
    addItem(item);
    
    item = new Divider("", null, 
        concat(new StringBuilder(), entry.name, ".ratlas"));
    item.setLeftInset(MapView.dpToPixelsInt(15));
    item.setTextColor(Color.BLACK);
    addItem(item);

    item = new Divider("", null,  
        labelText(811, new StringBuilder(), ":"));
    item.setTextStyle(Typeface.BOLD);
    addItem(item);

    item = new Divider("", null, 
        newBuilder("")
        .append(entry.minZoom) 
        .append(" - ") 
        .append(entry.maxZoom).toString());
    item.setLeftInset(MapView.dpToPixelsInt(15));
    item.setTextColor(Color.BLACK);
    addItem(item);
    
    // File.length returns 0 for a missing file, which would show as "0 KB".
    long fileSize = ratlasFile().length();
    item = new Divider("", null, 
        labelText(812, new StringBuilder(), ":"));
    item.setTextStyle(Typeface.BOLD);
    addItem(item);

    // Same rounding as MapCacheMenu.formatSize: 3000000 bytes gives 2929 KB, which is at least
    // 1024, so "2 MB".
    int size = (int)(fileSize / 1024);
    String s;
    if(size < 1024) s = size + " KB"; else {
      int size2 = (int)(size / 1024);
      s = size2 + " MB";
    }
    item = new Divider("", null, s);
    item.setLeftInset(MapView.dpToPixelsInt(15));
    item.setTextColor(Color.BLACK);
    addItem(item);
    
    deleteButton = 
        new LabelButton("", null, 
            labelText(133, newBuilder("<"), ">"));
    addItem(deleteButton);
  }

  /**
   * The delete button does not leave the screen itself; the dialog it opens has this menu as child
   * for the way back.
   */
  @Override
  public void onClick(Widget w)
  {    
    if (w == deleteButton)
    {
      // In string 813, "$f" is replaced with the file name, e.g. "alps.ratlas" for an entry named
      // "alps".
      ContainerWidget dialog = new 
          InputDialog(2, 
              "deleteRatlasFile",
            Strings.getString(133), Strings.getString(813).replace("$f", 
                cacheEntry.name + ".ratlas"));
      dialog.setChild(this);
      MapView.getInstance().setScreen(dialog, true);
    }
    else if (w instanceof CheckBox)
    {
      // do not leave screen
    }
    else 
    {
      if (child != null) 
        MapView.getInstance().setScreen(child, true);
      else if (listener != null)
        listener.onToggle(title, true);
    }
    
  }

  /**
   * MapSources.reset follows the delete so that the source list is rebuilt without this file.
   */
  public void deleteRatlasFile() {
    ratlasFile().delete();   
    MapSources.reset();
  }

  /**
   * For a map image directory "maps" and entry name "alps", this gives the path
   * "maps/alps.ratlas", using the platform separator.
   */
  File ratlasFile() {
    return new File(concat(newBuilder(MapImage.getMapImageDir())
        .append(File.separatorChar), cacheEntry.name, ".ratlas"));
  }
  
  /**
   * The back key acts as a press on firstButton and is consumed; other keys go to the base class.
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
