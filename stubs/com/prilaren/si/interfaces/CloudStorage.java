/*
 * Stand-in for com.prilaren.si.interfaces.CloudStorage of the cloud-storage library (not in the
 * tree): the one operation the app calls.
 */
package com.prilaren.si.interfaces;

import java.io.InputStream;

public interface CloudStorage {
	void upload(String path, InputStream inputStream, long size, boolean overwrite);
}
