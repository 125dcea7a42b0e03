/*
 * Declares the calls a page view makes on a form layer: clear a container, show or rezoom a page's
 * fields, fetch components and paint them.
 */
package com.selnorio.pdfprint.forms;

import java.awt.Component;
import java.awt.Graphics2D;

public interface FormRenderer {
	public abstract void clearContainer(javax.swing.JComponent theTarget);
	public abstract void showPage(int pageNumber, javax.swing.JComponent theTarget, double zoom, int rotation);
	public abstract void setZoom(double zoom, int rotation);
	public abstract Component[] getComponents(int pageNumber); 
	public abstract void paint(Graphics2D g, int pageNumber, double zoom, int rotation);
}
