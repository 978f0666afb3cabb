/*
 * Stand-in for com.prilaren.si.types.ErrorType of the cloud-storage library (not in the tree).
 */
package com.prilaren.si.types;

public enum ErrorType {
	ILLEGAL_ARGUMENT, AUTHENTICATION, NOT_FOUND, HTTP, SERVICE_UNAVAILABLE
}
