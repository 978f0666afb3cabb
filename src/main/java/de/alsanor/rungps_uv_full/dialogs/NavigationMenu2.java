/*
 * Builds a paged menu of six navigation entries, each registered with an action key, a second
 * identifier and a localized label.
 */
package de.alsanor.rungps_uv_full.dialogs;

import app.text.Strings;
import app.ui.calendar.PagedListDialog;

public class NavigationMenu2 extends PagedListDialog {

    public NavigationMenu2() {
        super(Strings.d(182));
        addItem("selectRouteDialog", "nadl", Strings.d(166));
        addItem("createRouteDialog", "edde", Strings.d(950));
        addItem("selectWaypointDialog", "wadl", Strings.d(167));
        addItem("navigateBack", "blb", Strings.d(615));
        addItem("searchPlace", "plac", Strings.d(631));
        addItem("resetNavigation", "resetNavigation", Strings.d(170));
    }
}
