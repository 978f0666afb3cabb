/*
 * Orders TurnPoint objects by the absolute value of distanceToTurn, smallest first, so a sort puts
 * the turn nearest zero at the front.
 */
package app.map.navigation;

import java.util.Comparator;

public class AbsoluteOrderComparator implements Comparator {

    final RouteTrack state;

    @Override
    public int compare(Object a, Object b) {
    	TurnPoint aNode = (TurnPoint) a;
    	TurnPoint bNode = (TurnPoint) b;
        // Example: -30 sorts before 50 because 30 < 50, and -40 against 40 compares as 0.
        int aValue = Math.abs(aNode.distanceToTurn);
        int bValue = Math.abs(bNode.distanceToTurn);
        if (aValue > bValue) {
            return 1;
        }
        return aValue < bValue ? -1 : 0;
    }

    public AbsoluteOrderComparator(RouteTrack navigationState) {
        this.state = navigationState;
    }

}
