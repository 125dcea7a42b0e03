package com.selnorio.utils;

/** The same debug output under the name the older code uses. */
public class AtDebug extends com.selnorio.common.utils.AtDebug {
}
