/*
 * Serializable callback that draws one table cell's border from its value, row, column, selection,
 * graphics and bounds.
 */
package com.selnorio.print;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.Serializable;

import javax.swing.JTable;

public interface AtBorderRenderer extends Serializable {
	public void drawBorder(JTable table, Object value, int row, int column, boolean isSelected, 
			Graphics g, Rectangle cellRect);
}
