package app.location.model;

/**
 * Order runs from least to most usable.
 */
public enum FixQuality {
    undefined,	//GPS is disabled
    none,	//GPS is enabled, but we don't have a fix
    weak,	//We have a fix, but it's not accurate enough to be good
    good    //We have a fix that is better than the good threshold
}
