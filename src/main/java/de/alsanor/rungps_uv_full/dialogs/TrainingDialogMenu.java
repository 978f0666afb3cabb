/*
 * Fills the paged main menu with entries, each given an identifier, an icon key and a label, in
 * the order they are shown. The license level changes the menu: at 6 or above the first entry uses
 * label 180 and a reports entry is added, below 6 it uses label 450; only level 4 adds the upgrade
 * entry.
 */
package de.alsanor.rungps_uv_full.dialogs;

import app.config.AppConfig;
import app.ui.calendar.PagedListDialog;
import app.text.Strings;

public class TrainingDialogMenu extends PagedListDialog {
    public TrainingDialogMenu() {
        super(Strings.get(194));
        this.addItem("trainingLogDialog", "tldl",
                Strings.get((AppConfig.licenseLevel >= 6) ? 180 : 450));
        this.addItem("trainingDialog", "trdl",
                Strings.get(181));
        this.addItem("navigateDialog", "nadl",
                Strings.get(182));
        this.addItem("voiceDialog", "vodl",
                Strings.get(183));
        this.addItem("onlineServicesDialog", "osdl",
                Strings.get(494));

        this.addItem("waypointsDialog", "wadl",
                Strings.get(59));
        this.addItem("heartRateZonesDialog", "hrzones",
                Strings.get(837));

        this.addItem("intervalTraining", "itvl",
                Strings.get(566));


        this.addItem("gpsDialog", "gpsdl",
                Strings.get(185));
        this.addItem("screensDialog", "scrdl",
                Strings.get(186));
        if (AppConfig.licenseLevel >= 6)
            this.addItem("reportsDialog", "redl",
                    Strings.get(193));
        this.addItem("configurationDialog", "codl",
                Strings.get(189));
        // Exactly level 4, not 4 and above, so levels 5 and higher get no upgrade entry.
        if (AppConfig.licenseLevel == 4)
            this.addItem("buyProVersionDialog", "default_skin_icon_pro",
                    "Get PRO|Version");
        this.addItem("openChangelog", "dodl",
                "Changelog/|Update");
        this.addItem("aboutDialog", "adl",
                Strings.get(191));
        this.addItem("quitApplication", "quitApplication",
                Strings.get(192));
    }
}
