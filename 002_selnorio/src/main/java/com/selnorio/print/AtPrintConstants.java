package com.selnorio.print;

import java.awt.Color;
import java.io.Serializable;

/**
 * Constants or attributes that need to be global for all the AT_Print realted classes.
 *
 */
public class AtPrintConstants implements Serializable {
  
  public final static Color MS_BLUE_FG = java.awt.Color.decode("#6699FF");
  
  /**
   * darker() returns a new color with full alpha, so the 225 given here does not carry through.
   */
  public final static Color GENERAL_HEADER_COLOR = new Color(0, 51, 204, 225).darker();
  public final static Color GENERAL_HEADER_FG1   = java.awt.Color.decode("#3366cc");
  
}
