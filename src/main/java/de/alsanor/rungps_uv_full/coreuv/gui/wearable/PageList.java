/*
 * Holds the five wearable pages in a fixed order and tracks which one is shown.
 */
package de.alsanor.rungps_uv_full.coreuv.gui.wearable;

import java.util.LinkedList;

public class PageList extends LinkedList {

    private static final long serialVersionUID = 1;
    int index = 0;

    public PageList(int index) {

        add(new SummaryPage());
        add(new HeartRatePage());
        add(new NavigationPage());
        add(new LapPage());
        add(new AscentPage());

        int i = 0;
        for(Object o: this) {

            WearPage p = (WearPage)o;
            // Positions are 1-based and feed the page titles, e.g. "1/SUM".
            p.position = ++i;
        }

        this.index = index;
        // Clamps a stored index into range: -1 becomes 0 and 7 becomes 4.
        if(this.index < 0) this.index = 0;
        if(this.index >= size()) this.index = size() - 1;
    }

    public WearPage currentPage() {

        return (WearPage)get(index);
    }
}
