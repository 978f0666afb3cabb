/*
 * Stand-in for com.prilaren.si.errors.OpException of the cloud-storage library (not in the tree).
 */
package com.prilaren.si.errors;

public class OpException extends Exception {
	public OpException(String message) {
		super(message);
	}
}
