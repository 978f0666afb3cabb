/*
 * Stand-in for com.prilaren.si.exceptions.AuthenticationException of the cloud-storage library (not in the
 * tree).
 */
package com.prilaren.si.exceptions;

public class AuthenticationException extends RuntimeException {
	public AuthenticationException(String message) {
		super(message);
	}
}
