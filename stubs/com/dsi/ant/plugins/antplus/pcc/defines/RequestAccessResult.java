package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), which is not served.
 * Answer to an access request.
 */
public enum RequestAccessResult
{
	SUCCESS, CHANNEL_NOT_AVAILABLE, OTHER_FAILURE, DEPENDENCY_NOT_INSTALLED, USER_CANCELLED,
	SEARCH_TIMEOUT, UNRECOGNIZED, ADAPTER_NOT_DETECTED, BAD_PARAMS
}
