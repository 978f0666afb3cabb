package com.dsi.ant.plugins.antplus.pcc.defines;

/**
 * Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), which is not served.
 * Flags of a sensor event; the stand-in sets none.
 */
public enum EventFlag
{
}
