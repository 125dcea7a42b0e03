package com.selnorio.print;

import java.awt.Color;
import java.awt.Font;

/**
 * Elements that can be added to a header or footer.
 */
public class AtHeaderFooterElement extends AtStringElement {
	/**
	 * These reuse the numbers 10 to 12 of AtElement's LEADING, CENTER and TRAILING with other
	 * meanings: CENTER here equals LEADING there.
	 */
	public final static int CENTER = 10;
	public final static int LEFT = 11;
	public final static int RIGHT = 12;
	
	/**The default alignment for this header/footer element */
	protected int alignment = 10;
	/**
	 * @param str
	 * @param font
	 * @param foreground
	 * @param background
	 * @param underlined
	 * @param alignment
	 */
	public AtHeaderFooterElement(String str, Font font, Color foreground, Color background, boolean underlined,
			int alignment) {
		super(str, font, foreground, background, underlined);
		//For header & footer, set the font to TimesNewRoman
		if(font != null) {
			// Only the family becomes Times New Roman; style and size are kept from the given
			// font.
			super.setFont(new Font("Times New Roman", 
				font.getStyle(), font.getSize()));
		} else {
			//plain TimesNewRoman size 12
			setFont(new Font("Times New Roman", 0, 12));		
		}
		
		// Stored in this class's own field, which hides AtElement.alignment.
		this.alignment = alignment;
	}
	
	public int getAlignment() {
		return alignment;
	}
	
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}	

}
