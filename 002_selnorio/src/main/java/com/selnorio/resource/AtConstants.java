package com.selnorio.resource;

/** The widget colours under the name the older code uses. */
public class AtConstants extends com.selnorio.common.resource.AtConstants {
}
