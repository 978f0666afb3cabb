/*
 * Stand-in for com.prilaren.si.path.Command of the cloud-storage library (not in the tree): the
 * interface of the script commands under com/prilaren/si.
 */
package com.prilaren.si.path;

public interface Command {
	void execute(PathContext context, Object[] params) throws Exception;

	String getName();
}
