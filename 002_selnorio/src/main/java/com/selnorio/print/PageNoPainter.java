package com.selnorio.print;

import java.awt.Graphics;
import java.io.Serializable;

public interface PageNoPainter extends Serializable {
  /**
   * Page number placement codes 0 to 4. Callers compare them by value.
   */
  public static final int LOWER_CENTER = 0;
  public static final int LOWER_RIGHT  = 1;
  public static final int UPPER_CENTER = 2;
  public static final int UPPER_RIGHT  = 3;
  public static final int PAGE_NONE    = 4;

  /**
   * This method is called to draw a page number.
   */
  public void drawPageNumber(Graphics g);
}
