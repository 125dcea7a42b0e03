package com.selnorio.utils;

/** The string helpers under the name the older code uses. */
public class AtStringUtil extends com.selnorio.common.utils.StringUtil {
}
