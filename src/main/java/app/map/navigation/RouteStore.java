/*
 * Builds the path of a "routes" directory through TextBuilder, creates the directory when it is
 * absent, and lists the route files it holds.
 */
package app.map.navigation;

import app.util.TextBuilder;

import java.io.File;
import java.util.Collections;
import java.util.Vector;

public class RouteStore {
    String directory;

    public RouteStore()
    {
        StringBuilder sb = new StringBuilder();
        TextBuilder.prepare(sb);
        directory = TextBuilder.path(sb, File.separatorChar, "routes");

        File f = new File(directory);
        if(!f.exists()) f.mkdirs();
    }

    public Vector listRouteFiles()
    {
        Vector result = new Vector();
        File inDir = new File(directory);
        String[] files = inDir.list();

        for(int i = 0; i < files.length; i++)
        {
            String fileName = files[i];

            fileName = fileName.toLowerCase();
            // The test uses the lower-cased name, so ".GPX" and ".Kml" also match, but the name is
            // added with its original spelling.
            if(fileName.endsWith(".gpx") || fileName.endsWith(".kml"))
                result.add(files[i]);
        }

        // Natural String order is case-sensitive, so upper-case names sort before lower-case ones.
        Collections.sort(result);
        return result;
    }

    public String getDirectory()
    {
        return directory;
    }

}
