/*
 * Holds the alignment codes, shared newline and page-break instances, default colours and font for
 * printable elements, plus a per-element alignment; font metrics come from one static text field.
 */
package com.selnorio.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.SystemColor;
import java.io.Serializable;

import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * Base class of the printable elements.
 */
public abstract class AtElement implements Serializable {
	/**
	 * Codes run 10 to 14, and AtHeaderFooterElement reuses 10 to 12 with different names, so
	 * CENTER there equals LEADING here.
	 */
	public final static int LEADING = 10;
	public final static int CENTER = 11;
	public final static int TRAILING = 12;
	
	public final static int TOP = 13;
	public final static int BOTTOM = 14;
	
	//-------------------------------------------------
	public final static AtNewlineElement NEWLINE = new AtNewlineElement();
	/**
	 * These are shared instances; AtBook.write(String) passes NEWLINE on for each line feed it
	 * splits out.
	 */
	public final static AtPageBreak PAGE_BREAK = new AtPageBreak();
	
	//-------------------------------------------------
	
    //used by static method below to get FontMetrics
    private static JTextComponent metricsSource =
            new JTextField();
	
	public static final Color DEFAULT_FOREGROUND = SystemColor.black;
	public static final Color DEFAULT_BACKGROUND = SystemColor.white;
	public static final Font DEFAULT_FONT = new Font("Helvetica", 0, 12);
	
	/**
	 * Starts as LEADING until setAlignment replaces it, and setAlignment accepts any int without a
	 * range check.
	 */
	protected int alignment = LEADING;
	
	/**
	 * Returns the FontMetrics of a text field for the specified font.
	 */
	public static FontMetrics getFontMetrics(Font font) {
		return metricsSource.getFontMetrics(font);
	}
	
	 public int getAlignment() {
		 return alignment;
	 }
	 
	 public void setAlignment(int alignment) {
		 this.alignment = alignment;
	 }
}
