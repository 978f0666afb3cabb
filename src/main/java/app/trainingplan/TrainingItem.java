/*
 * Plain data for one planned session, which TrainingPlan reads and writes field by field. Loading
 * drops items with no sport or a duration of zero or less, and a missing routeFilename becomes
 * empty.
 */
package app.trainingplan;

public class TrainingItem {
	public String sport;
	public short duration;
	public String description;
	public TrainingFrequency frequency;
	public short trainingStart;
	public short trainingEnd;
	public short minHeartRate;
	public short maxHeartRate;
	public short intensity;
	public boolean isCompetition;
	public double avgSpeed;
	public int distance;
	public int outlookItemId;
	public short timeOfDay = 12;
	public String routeFilename = "";
}
