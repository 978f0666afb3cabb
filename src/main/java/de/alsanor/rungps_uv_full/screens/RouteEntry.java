/*
 * Holds one screen: its key, title, layout code, description, enabled flag and a fixed array of 18
 * slot names. It converts the screen to and from a single '|'-separated line, with the slots
 * joined by '$'. Stored lines come in through parse, while defaults and new screens use the public
 * constructors. A null key gets a random key starting with '#', which isBuiltIn treats as
 * user-made, and a leading '$' marks a system screen.
 */
package de.alsanor.rungps_uv_full.screens;

import app.geo.units.GeoFormat;
import app.util.TextBuilder;

import java.util.Iterator;
import java.util.Random;

public class RouteEntry {
    String key;
    String title;
    String layout;
    String description;
    boolean enabled;
    /**
     * Always 18 entries; parse and init pad missing positions with "empty" and drop any names
     * beyond 18.
     */
    String[] slots = new String[18];

    /**
     * Reads the fields in the order serialize writes them: title, layout, description, slots, key,
     * enabled. Fewer than six fields yields null, and enabled is true only for the exact text
     * true.
     */
    public static RouteEntry parse(String str)
    {
        RouteEntry e = new RouteEntry();
        boolean ok = true;

        String[] parts = GeoFormat.splitString(str, '|');

        if (parts.length < 6)
        {
            // das passt schon mal gar nicht
            ok = false;
        }
        else
        {
            e.title = parts[0];
            e.layout = parts[1];
            e.description = parts[2];

            String[] slots = GeoFormat.splitString(parts[3], '$');
            e.key = parts[4];
            e.enabled = "true".equals(parts[5]);

            for (int i = 0; i < 18; ++i) {
                if (i < slots.length)
                    e.slots[i] = slots[i];
                else
                    e.slots[i] = "empty";
            }
        }

        if (ok) return e;
        else return null;
    }

    private RouteEntry()
    {
    }

    private void init(String key, String title, String layout,
                      String description, String[] slots,
                      boolean enabled)
    {
        if (key == null)
        {
            // random 12-digit hex key, marked with a leading '#'
            Random random = new Random();
            StringBuffer hex = new StringBuffer();
            // Integer.toHexString gives one to eight characters, so chunks are appended until
            // there are at least twelve, and the result is then cut to exactly twelve.
            while (hex.length() < 12)
                hex.append(Integer.toHexString(random.nextInt()));
            this.key = "#" + hex.toString().substring(0, 12);
        }
        else this.key = key;
        // A '|' in the title becomes a space so it cannot split the stored line.
        this.title = title.replace('|', ' ');
        this.layout = layout;
        this.description = description;
        this.enabled = enabled;
        for (int i = 0; i < 18; ++i) {
            if (i < slots.length)
                this.slots[i] = slots[i];
            else
                this.slots[i] = "empty";
        }
    }

    public void resetToDefault()
    {
        // User-made entries have no default to return to. For the others, only slots, layout and
        // title are copied from a freshly built default, leaving description and enabled as they
        // are, and an unknown key leaves the entry unchanged.
        if (key.startsWith("#")) return;
        String k = key;

        RouteEntry e = null;
        for (Iterator i = ScreenDefaults.createDefaults().iterator(); i.hasNext(); ) {
            e = (RouteEntry) i.next();
            if (k.equals(e.key)) break;
            else e = null;
        }
        if (e == null) return;
        slots = e.slots;
        layout = e.layout;
        title = e.title;
    }

    public RouteEntry(String key, String title, String layout,
                      String description,
                      String slots, boolean enabled)
    {
        // Slots given as one string are split on '$' before the shared init.
        this.init(key, title, layout, description,
                GeoFormat.splitString(slots, '$'),
                enabled);
    }

    public RouteEntry(String key, String title, String layout,
                      String description,
                      String[] slots, boolean enabled)
    {
        this.init(key, title, layout, description, slots, enabled);
    }

    public String getInfoButtonKey(int index)
    {
        // Builds e.g. infoButtonUsc_recorder_2 for key recorder and index 2, the three-part form
        // that Preferences.getSlotValue and setSlotValue split on underscores.
        return
                TextBuilder.newBuilder("infoButtonUsc_").append(key).append("_").append(index).toString();
    }

    public String getKey() {
        return key;
    }

    public String getLayout() {
        return layout;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Keys starting with '$' also count as built-in here, since only '#' is excluded.
     */
    public boolean isBuiltIn() {
        return !key.startsWith("#");
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isSystem() {
        return key != null && key.length() > 0 && key.startsWith("$");
    }

    public int getSlotCount()
    {
        return slots.length;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setTitle(String title) {
        this.title = title.replace('|', ' ');
    }

    public String serialize()
    {
        // Title and description have '|' replaced so the field count stays fixed; the line ends
        // with a trailing '|'.
        String s =
                this.title.replace('|', ' ') + "|" +
                        this.layout + "|" +
                        this.description.replace('|', ' ') + "|" +
                        GeoFormat.joinString(slots, '$') + "|" +
                        this.key + "|" +
                        this.enabled + "|"
        ;
        return s;
    }
}
