package com.selnorio.utils;

/** The Swing helpers under the name the older code uses. */
public class AtComponentUtil extends com.selnorio.common.utils.AtComponentUtil {
}
