/*
 * Stand-in for com.prilaren.si.types.ErrorResponse of the cloud-storage library (not in the
 * tree): the error a failed script step leaves as its result.
 */
package com.prilaren.si.types;

public class ErrorResponse {
	private ErrorType type;
	private String message;

	public ErrorResponse() {
	}

	public ErrorResponse(ErrorType type, String message) {
		this.type = type;
		this.message = message;
	}

	public ErrorType getType() {
		return type;
	}

	public String toString() {
		return type + ": " + message;
	}
}
