/*
 * Stand-in for com.prilaren.si.storage.DropboxDefaults, the cloud-storage library's service
 * script for Dropbox (not in the tree). It defines no steps; the one step the app uses is done by
 * the interpreter's stand-in (ArrayHelper).
 */
package com.prilaren.si.storage;

import java.util.TreeMap;

public class DropboxDefaults extends TreeMap {
}
