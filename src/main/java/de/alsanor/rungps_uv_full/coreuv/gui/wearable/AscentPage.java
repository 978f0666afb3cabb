/*
 * Renders the altitude page: the header gets the current point's altitude with the height unit,
 * and the body lists total ascent and total descent, each on its own line.
 */
package de.alsanor.rungps_uv_full.coreuv.gui.wearable;

import app.geo.units.GeoFormat;

public class AscentPage extends WearPage {

    public AscentPage() {

        name = "ALT";
    }

    @Override
    public void buildText() {

        // Appends after the name and space that refresh has already put in the header.
        headerBuilder.append(GeoFormat.heightWhole(rideData.getCurrentPoint().position.alt));
        headerBuilder.append(' ');
        headerBuilder.append(altitudeUnit);
        headerBuilder.append(' ');


        textBuilder.append("ASCNT ");
        textBuilder.append(GeoFormat.heightWhole(rideData.getElevation().ascent));
        textBuilder.append(' ');
        textBuilder.append(altitudeUnit);
        textBuilder.append('\n');

        textBuilder.append("DSCNT ");
        textBuilder.append(GeoFormat.heightWhole(rideData.getElevation().descent));
        textBuilder.append(' ');
        textBuilder.append(altitudeUnit);
        textBuilder.append('\n');

        resultBuilder = new StringBuilder(textBuilder.toString());
    }
}
