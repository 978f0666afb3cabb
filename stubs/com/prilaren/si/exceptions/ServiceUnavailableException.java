/*
 * Stand-in for com.prilaren.si.exceptions.ServiceUnavailableException of the cloud-storage library (not in the
 * tree).
 */
package com.prilaren.si.exceptions;

public class ServiceUnavailableException extends RuntimeException {
	public ServiceUnavailableException(String message) {
		super(message);
	}
}
