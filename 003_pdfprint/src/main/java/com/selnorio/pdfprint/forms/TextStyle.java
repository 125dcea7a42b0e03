package com.selnorio.pdfprint.forms;

import java.awt.Color;
import java.awt.Font;
import java.io.Serializable;

/**
 * Optional text styling. A null color or font and a size of -1 mean the value is not set.
 */
public class TextStyle implements Serializable {
	private Color color = null;
	private Font font = null;
	private int size = -1;
	/**
	 * @return Returns the color.
	 */
	public Color getColor() {
		return color;
	}
	/**
	 * @param color The color to set.
	 */
	public void setColor(Color color) {
		this.color = color;
	}
	/**
	 * @return Returns the font.
	 */
	public Font getFont() {
		return font;
	}
	/**
	 * @param font The font to set.
	 */
	public void setFont(Font font) {
		this.font = font;
	}
	/**
	 * @return Returns the size.
	 */
	public int getSize() {
		return size;
	}
	/**
	 * @param size The size to set.
	 */
	public void setSize(int size) {
		this.size = size;
	}

    /**
     * A new instance prints as "color [null] font [null] size [-1]".
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("color [").append(color).append("] font [").append(font);
        buf.append("] size [").append(size).append("]");
        return buf.toString();
    }
}
