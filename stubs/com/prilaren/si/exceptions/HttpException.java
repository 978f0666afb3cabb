/*
 * Stand-in for com.prilaren.si.exceptions.HttpException of the cloud-storage library (not in the
 * tree).
 */
package com.prilaren.si.exceptions;

public class HttpException extends RuntimeException {
	public HttpException(String message) {
		super(message);
	}
}
