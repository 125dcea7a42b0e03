/*
 * Subclass of DemoShape whose drawing method is left empty.
 */
package com.selnorio.pdfprint.common;

import com.selnorio.common.internal.DemoShape;

import java.awt.Graphics2D;
import java.awt.print.PageFormat;

/**
 * Demo shape for PDF pages; it draws nothing.
 */  
public class PdfDemoShape extends DemoShape
{
	/**
	 * Package-private constructor that passes the image name to DemoShape.
	 */
	PdfDemoShape(String imageName) {
		super(imageName);
	}

	// ----------------------------------------------------------------------------
    public void drawDemoShape(Graphics2D g2D, PageFormat pageFormat) {
    }
}
