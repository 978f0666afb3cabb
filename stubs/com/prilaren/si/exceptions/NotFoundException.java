/*
 * Stand-in for com.prilaren.si.exceptions.NotFoundException of the cloud-storage library (not in the
 * tree).
 */
package com.prilaren.si.exceptions;

public class NotFoundException extends RuntimeException {
	public NotFoundException(String message) {
		super(message);
	}
}
