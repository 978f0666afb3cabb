/*
 * Stand-in for com.prilaren.si.model.PropertyBag of the cloud-storage library (not in the tree):
 * an object whose keys are set by name and read through its getters.
 */
package com.prilaren.si.model;

public interface PropertyBag {
	void setProperty(String key, Object value);
}
