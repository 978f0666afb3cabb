/*
 * Maps the GPS provider's fix state to a localized text from Strings and reports type id 3.
 */
package de.alsanor.rungps_uv_full.info.field;

import de.alsanor.rungps_uv_full.infoview.InfoItem;
import app.text.Strings;
import app.core.AppCore;
import app.location.provider.GpsProvider;

public class SignalQualityItem extends InfoItem {

    public SignalQualityItem() {
        super("signalQuality", 388);
    }

    @Override
    public int getTypeId() {
        return 3;
    }

    @Override
    public String getValueText() {
        GpsProvider gpsProvider = AppCore.getInstance().getGpsProvider();
        // A null fix state shows a dash; the state is then read a second time for the switch.
        if(gpsProvider.getFixState() == null) return "- ";
        // Ordinals 1 to 3 pick string ids 389 to 391 in order; ordinal 0 and any higher ordinal
        // fall to the default dash.
        switch(gpsProvider.getFixState().ordinal()) {
            case 1: {
                return Strings.getString(389);
            }
            case 2: {
                return Strings.getString(390);
            }
            case 3: {
                return Strings.getString(391);
            }
            default : {
                return "- ";
            }
        }
    }

}
