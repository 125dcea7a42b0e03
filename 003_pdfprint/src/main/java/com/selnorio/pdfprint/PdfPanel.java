/*
 * Abstract Swing panel implementing PageRenderer that declares the state its subclasses work with,
 * such as scale, page box, selection, bounds collector, form field helpers, font, border and an
 * attribute table.
 */
package com.selnorio.pdfprint;

import com.selnorio.pdfprint.forms.ResourceReader;
import com.selnorio.pdfprint.objects.ObjectStore;
import com.selnorio.pdfprint.objects.FormFieldList;
import com.selnorio.pdfprint.objects.PageBox;
import com.selnorio.pdfprint.objects.PageRenderer;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.Hashtable;

import javax.swing.JPanel;
import javax.swing.RepaintManager;
import javax.swing.border.Border;

public abstract class PdfPanel extends JPanel implements PageRenderer {
	protected Rectangle bounds = null;
	private RepaintManager repaintManager = RepaintManager.currentManager(this);
	protected int scale;
	protected boolean dirty = false;
	protected PageBox pageModel = new PageBox();
	protected ObjectStore selection;
	protected com.selnorio.pdfprint.objects.BoundsCollector document;
	int[] widths = null;
	int[] heights = null;
	protected int margin = 20;
	protected Font  font = null;
	protected Border border = null;
	Hashtable attributes;
	protected boolean enabled;
	public boolean visible;
	protected com.selnorio.pdfprint.forms.FormFieldManager renderer;
	protected FormFieldList layout;
	/**
	 * Field initializers run in declaration order, so repaintManager is already set when
	 * GlyphOutline receives it.
	 */
	protected GlyphOutline helper = new GlyphOutline(repaintManager, this);
	protected ResourceReader painter;

	public PdfPanel() {
		enabled = true;
		// This public field is separate from the visibility that Component.setVisible controls.
		visible = false;
	}
}
