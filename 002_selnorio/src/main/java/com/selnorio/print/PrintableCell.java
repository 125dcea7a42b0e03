package com.selnorio.print;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.JTable;

/**
 * A cell element that can be drawn when printing a JTable.
 */
public interface PrintableCell extends Serializable {
  /**
   * Called for each cell when a JTable is printed. r is the area for the cell at row and col.
   */
  public void draw(Graphics g,JTable table,Object value,int row,int col,boolean isSelect,
                   Rectangle r,double designerFactor);
  public int getCellWidth();
  public int getCellHeight();
  public AtElement getContent();
}
