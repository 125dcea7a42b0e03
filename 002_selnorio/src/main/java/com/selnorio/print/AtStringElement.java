/*
 * Describes one piece of printable text: its string, font, foreground and background colours,
 * underline and strike-through flags, and strike colour. Paragraph attributes are kept in a Swing
 * attribute set, and line spacing is the only one this class writes. Each constructor passes its
 * defaults down to the five-argument one. getText and setText read and write the same field as
 * getStr and setStr.
 */
package com.selnorio.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class AtStringElement extends AtElement {

    protected String str;
    protected Font font = DEFAULT_FONT;
	protected Color foreground = DEFAULT_FOREGROUND;
	protected Color background = DEFAULT_BACKGROUND;
	protected boolean underlined = false;
	protected boolean strikeThrough = false;
 	/**
 	 * No constructor takes this colour, so it stays black unless setStrikeThroughColor is called.
 	 */
 	protected Color strikeThroughColor = SystemColor.black;

    /**
     * getAttributeSet hands out this same instance, so anything a caller adds or removes there is
     * what getLineSpacing later reads.
     */
    protected SimpleAttributeSet attrs = new SimpleAttributeSet();

    public AtStringElement(String str) {
        this(str, DEFAULT_FONT);
    }

	public AtStringElement(String str, Font font) {
		this(str, font, DEFAULT_FOREGROUND);
	}

	public AtStringElement(String str, Font font, Color foreground) {
		this(str, font, foreground, DEFAULT_BACKGROUND);
	}

	public AtStringElement(String str, Font font, Color foreground, Color background) {
		this(str, font, foreground, background, false);
	}

    public AtStringElement(String str, Font font, Color foreground, Color background,
		boolean underlined) {
        this.str = str;
        this.font = font;
        this.foreground = foreground;
        this.background = background;
		this.underlined = underlined;

        // Each constructor ends up here, so every new element starts with a line spacing of 2.0.
        setLineSpacing(2.0f);
    }

    public String getText() {
        return getStr();
    }

    public void setText(String str) {
        setStr(str);
    }

    public void setLineSpacing(float lineSpacing) {
        // Adding under the same key replaces any earlier spacing rather than keeping both.
        attrs.addAttribute(StyleConstants.LineSpacing, new Float(lineSpacing));
    }

    public float getLineSpacing() {
        Object obj = attrs.getAttribute(StyleConstants.LineSpacing);
        // Gives 0 when the attribute is missing or holds a non-number, for example after a caller
        // removed it through the shared set.
        if (obj != null && obj instanceof Number) {
            return ((Number)obj).floatValue();
        }
        return 0.0f;
    }

    public AttributeSet getAttributeSet() {
        return attrs;
    }

    public String getStr() {
        return str;
    }

    public void setStr(String str) {
        this.str = str;
    }

	public Font getFont() {
		return font;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Color getForeground() {
		return foreground;
	}

	public void setForeground(Color foreground) {
		this.foreground = foreground;
	}

	public Color getBackground() {
		return background;
	}

	public void setBackground(Color background) {
		this.background = background;
	}

	public boolean isUnderlined() {
		return underlined;
	}

	/**
	 * This is the setter paired with isUnderlined.
	 */
	public void setUnderslined(boolean underlined) {
		this.underlined = underlined;
	}

	public void setStrikeThrough(boolean strikeThrough) {
		this.strikeThrough = strikeThrough;
	}

	public boolean isStrikeThrough() {
		return strikeThrough;
	}

	public Color getStrikeThroughColor() {
		return strikeThroughColor;
	}

	public void setStrikeThroughColor(Color strikeThroughColor) {
		this.strikeThroughColor = strikeThroughColor;
	}
}
