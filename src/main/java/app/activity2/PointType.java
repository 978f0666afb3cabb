/*
 * Kinds of track point; the position in values() is the stored binary type code.
 */
package app.activity2;

public enum PointType {
	Undefined, Position, Stop, Lap, UNUSED, Active, Info, 
	PauseStart, PauseStop, TrainingStart, TrainingStop, NoPosition;
}
