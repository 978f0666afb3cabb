/*
 * Plain holder for one turn: its point index, neighbour window and stored value.
 */
package app.map.navigation;

public class TurnPoint {
    public int distanceToTurn;
    public int pointIndex;
    public int previousIndex;
    public int nextIndex;
	public boolean isGuidedTurn = false;
}
