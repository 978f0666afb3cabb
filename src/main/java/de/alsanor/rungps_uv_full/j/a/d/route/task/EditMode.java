/*
 * Declares four route edit modes as enum constants with no fields or behaviour.
 */
package de.alsanor.rungps_uv_full.j.a.d.route.task;

public enum EditMode {
  insertAtEnd, insertAtStart, insertInMiddle, eraser;
}
