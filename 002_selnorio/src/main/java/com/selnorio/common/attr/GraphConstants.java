package com.selnorio.common.attr;

/** Marks a holder of the graphics constants; the keys are read by their literal names. */
public interface GraphConstants {
}
