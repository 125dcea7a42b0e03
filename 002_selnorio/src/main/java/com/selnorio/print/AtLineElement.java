package com.selnorio.print;

import com.selnorio.resource.AtConstants;

import java.awt.Color;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.SystemColor;

/**
 * Used for drawing lines in the specific direction and at the specific location of a page.
 *
 */
public class AtLineElement extends AtElement {

    /**
     * Alignment values for vertical alignment
     */
    public final static int CENTER = 1, TOP = 2, BOTTOM = 3;

    /**
     * Width of the area where this line may be drawn
     */
    protected int width;

    /**
     * Thickness/height of the line
     */
    protected int thickness;

    /**
     * Vertical alignment of the line
     */
    protected int alignment = CENTER;

    /**
     * Whether this line should take all the width available
     */
    protected boolean fitToWidth = false;

    /**
     * Foreground color
     */
    protected Paint fgColor = AtConstants.DEFAULT_FOREGROUND;

    /**
     * Background color
     */
    protected Paint bgColor = SystemColor.white;

    /**
     * Never assigned in this class.
     */
    private Rectangle bounds = null;

    /**
     * Constructor
     *
     * @param width       Width of the area where this line may be drawn
     * @param thickness   Thickness/height of the line
     * @param alignment   Vertical alignment of the line
     * @param fitToWidth  Whether this line should take all the width available
     */
    public AtLineElement(int width, int thickness, int alignment, boolean fitToWidth) {
        this.width = width;
        this.thickness = thickness;
        this.fitToWidth = fitToWidth;
        this.alignment = alignment;
    }

    /**
     * Constructor
     *
     * @param width       Width of the area where this line may be drawn
     * @param thickness   Thickness/height of the line
     * @param alignment   Vertical alignment of the line
     * @param fitToWidth  Whether this line should take all the width available
     * @param fgColor     Color of the line
     * @param bgColor     Component background color
     */
    public AtLineElement(int width, int thickness, int alignment, boolean fitToWidth, Color fgColor, Color bgColor) {
        this.width = width;
        this.thickness = thickness;
        this.alignment = alignment;
        this.fitToWidth = fitToWidth;
        this.fgColor = fgColor;
        this.bgColor = bgColor;
    }

    /**
     * Returns the vertical alignment
     */
    public int getAlignment() {
        return alignment;
    }

    /**
     * Sets the vertical alignment
     */
    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    /**
     * Returns the width of the area where this line may be drawn
     */
    public int getWidth() {
        return this.width;
    }

    /**
     * Sets the width of the area where this line may be drawn
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Returns the height of the line
     */
    public int getHeight() {
        // The height of the line is its thickness, so a line element takes up exactly its
        // thickness vertically.
        return this.getThickness();
    }

    /**
     * Returns the thickness of the line
     */
    public int getThickness() {
        return this.thickness;
    }

    /**
     * Sets the thickness of the line
     */
    public void setThickness(int thickness) {
        this.thickness = thickness;
    }

    /**
     * Whether this line should be sized to occupy all the available width
     */
    public boolean isFitToWidth() {
        return this.fitToWidth;
    }

    /**
     * Specifies whether this line should be sized to occupy all the available width
     */
    public void setFitToWidth(boolean fitToWidth) {
        this.fitToWidth = fitToWidth;
    }

    /**
     * Returns the color of this line
     */
    public Paint getForeGround() {
        return this.fgColor;
    }

    /**
     * Sets the color of this line
     */
    public void setForeGround(Paint fgColor) {
        this.fgColor = fgColor;
    }

    /**
     * Returns the component background color
     */
    public Paint getBackground() {
        return this.bgColor;
    }

    /**
     * Sets the component background color
     */
    public void setBackground(Paint bgColor) {
        this.bgColor = bgColor;
    }
}
