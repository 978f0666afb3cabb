/*
 * Gives one shared Vector. The first getInstance call creates it, and every later call returns
 * that same object.
 */
package de.alsanor.rungps_uv_full.report;

import java.util.Vector;

public class TrackList extends Vector
{
    static TrackList instance = null;

    public static TrackList getInstance()
    {
        if(instance == null) instance = new TrackList();
        return instance;
    }
}
