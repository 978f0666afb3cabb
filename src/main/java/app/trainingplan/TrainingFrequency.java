/*
 * Repetition choices for a training item. TrainingPlan stores them by constant name, so renaming a
 * constant breaks the reading of saved plans.
 */
package app.trainingplan;

public enum TrainingFrequency {
	once, everyDay, everyWeek
}
