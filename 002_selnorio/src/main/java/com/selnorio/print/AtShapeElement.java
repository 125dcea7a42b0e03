/*
 * Describes a shape, such as a line, as a printable element: a subclass of `ElementDescriptor`
 * created with element type 4 and the default font. When the wrapped value is an `AtLineElement`,
 * its colours and fit-to-width flag are copied at construction. `newInstance` duplicates the
 * descriptor together with these shape settings. Width comes from the line value, while height
 * comes from the font metrics.
 */
package com.selnorio.print;

import com.selnorio.resource.AtConstants;

import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.SystemColor;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;

public class AtShapeElement extends ElementDescriptor{

    /**
     * One empty attribute set is shared by every instance and passed to the superclass
     * constructor.
     */
    private static final AttributeSet attributes = new SimpleAttributeSet();

    protected boolean fitShapeToWidth;
    protected Paint foreground = AtConstants.DEFAULT_FOREGROUND;
    protected Paint background = SystemColor.white;
    protected boolean isFill = false;

    public AtShapeElement(AtElement value){
        super(4,value, AtElement.DEFAULT_FONT, AtElement.getFontMetrics(AtElement.DEFAULT_FONT), attributes);
        // Any other value keeps the default foreground, the white background and fit-to-width off.
        if(value instanceof AtLineElement){
            AtLineElement line = (AtLineElement)value;
            foreground = line.getForeGround();
            background = line.getBackground();
            fitShapeToWidth = line.isFitToWidth();
            fitShapeToWidth = line.isFitToWidth();
        }
    }

    /**
     * Builds a fresh element from the same value, then copies the inherited fields and the shape
     * fields. Only `bbox` is cloned, so moving the copy leaves the original in place; the other
     * fields share the same objects.
     */
    public ElementDescriptor newInstance(){
        AtElement aValue = (AtElement)value;
        AtShapeElement newLine = new AtShapeElement(aValue);
        newLine.attrSet = this.attrSet;
        newLine.bbox = (Rectangle)this.bbox.clone();
        newLine.borderColor = this.borderColor;
        newLine.elementType = this.elementType;
        newLine.font = this.font;
        newLine.fontMetrics = this.fontMetrics;
        newLine.value = this.value;
        newLine.isDrawCellBorder = this.isDrawCellBorder;

        newLine.fitShapeToWidth = this.fitShapeToWidth;
        newLine.foreground = this.foreground;
        newLine.background = this.background;
        newLine.isFill = this.isFill;

        return newLine;
    }

    public boolean isFitShapeToWidth() {
        return fitShapeToWidth;
    }

    public void setFitShapeToWidth(boolean fitLineToWidth) {
        this.fitShapeToWidth = fitLineToWidth;
    }

    public Paint getForeground() {
        return foreground;
    }

    public void setForeground(Paint foreground) {
        this.foreground = foreground;
    }

    public Paint getBackground() {
        return background;
    }

    public void setBackground(Paint background) {
        this.background = background;
    }

    public boolean isFill() {
        return isFill;
    }

    public void setFill(boolean fill) {
        isFill = fill;
    }
    public void setValue(Object value) {
        this.value = value;
    }

    public float getWidth() {
        // Only an AtLineElement value has a width; null or any other value gives width 0.
        Object lineValue = getValue();
        if(!(lineValue instanceof AtLineElement)) return 0F;
        AtLineElement line = (AtLineElement) lineValue;
        return line.getWidth();
    }

    /**
     * The height is the font's line height, not a size taken from the shape itself.
     */
    public float getHeight() {
        return super.getFontMetrics().getHeight();
    }

}
