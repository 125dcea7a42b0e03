/*
 * Describes one piece drawn on a printed page: its element type code, value, font and metrics,
 * text attributes, a style map and an alignment, plus a bounding box and a border flag and color
 * for cell borders. Subclasses must supply how a value is set, the width and height, and how to
 * make a new instance. Position and size go through the shared bounding rectangle, so setX, setY,
 * setWidth and setHeight all edit one object.
 */
package com.selnorio.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.io.Serializable;
import java.util.Hashtable;

import javax.swing.text.AttributeSet;

/**
 * This class stores the information related to a piece of chunk that is drawn.
 * It contains type of element, value of element and font to be used for
 * printing the element.
 */
public abstract class ElementDescriptor implements Serializable {
	/**
	 * Keys for the styles map, used with addStyle and getStyle.
	 */
	public static final String BACKGROUND_COLOR = "BackgroundColor";
	public static final String FOREGROUND_COLOR = "ForegroundColor";
	public static final String FONT = "Font";
	public static final String UNDERLINE = "Underline";
	public static final String STRIKE_THROUGH = "StrikeThrough";
	public static final String STRIKE_THROUGH_COLOR = "StrikeThroughColor";
	
	
	/**
	 * Codes stored in elementType. The no-argument constructor leaves elementType at -1, which
	 * matches none of them.
	 */
	public static final int STRING_ELEMENT = 1;
	public static final int ICON_ELEMENT = 2;
	public static final int COMPONENT_ELEMENT = 3;
	public static final int SHAPE_ELEMENT = 4;
	
	/**
	 * Alignment codes; new elements start as LEADING.
	 */
	public static final int LEADING = 10;
	public static final int CENTER = 11;
	public static final int TRAILING = 12;
	
	public static final int TOP = 13;
	public static final int BOTTOM = 14;
	/**
	 * Maps style keys to values. The table is shared with whoever passes it to setStyles.
	 */
	Hashtable styles = new Hashtable();
	
	int elementType = -1;
	Object value;
	Font font;
	FontMetrics fontMetrics;
	AttributeSet attrSet;
	
	//border information
	boolean isDrawCellBorder = false;
	/**
	 * Float positions and sizes are cut to int when stored here, so setX(3.9f) makes getX() return
	 * 3.0.
	 */
	Rectangle bbox = new Rectangle();
	Color borderColor = SystemColor.LIGHT_GRAY;
	int alignment = LEADING;
	
	
	public ElementDescriptor() {}
	
	public ElementDescriptor(int elementType,Object value,Font font,FontMetrics fm,AttributeSet attrs) {
		this.elementType = elementType; 
		this.value = value;
		this.font = font;
		this.fontMetrics = fm;
		this.attrSet = attrs;
	}

	public int getAlignment() {
		return alignment;
	}
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}
	public void setValueType(int valueType) {
		this.elementType = valueType;
	}

	public int getValueType() {
		return elementType;
	}

	public Object getValue() {
		return value;
	}


	public abstract void setValue(Object value);


	public void setFont(Font font) {
		this.font = font;
	}
	public Font getFont() {
		return font;
	}

	public void setFontMetrics(FontMetrics fm) {
		this.fontMetrics = fm;
	}
	
	public FontMetrics getFontMetrics(){
		return fontMetrics;
	}

	public abstract float getWidth();

	public abstract float getHeight();

	public AttributeSet getAttributeSet(){
		return attrSet;
	}

	public void setAttributeSet(AttributeSet attrSet){
		this.attrSet = attrSet;
	}
	/**
	 * Returns null when the value is null, not the text "null".
	 */
	public String toString() {
		if(value instanceof String)return (String)value;
		else if(value==null) return null;
		else return value.toString();
	}

	public abstract ElementDescriptor newInstance() ;


	public boolean isDrawBorder() {
		return isDrawCellBorder;
	}

	public void setDrawBorder(boolean drawBorder) {
		this.isDrawCellBorder = drawBorder;
	}

	public void setX(float x) {
		this.bbox.x = (int)x;
	}

	public void setY(float y) {
		this.bbox.y = (int)y;
	}

	public float getX() {
		return this.bbox.x;
	}

	public float getY() {
		return this.bbox.y;
	}

	public Color getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(Color borderColor) {
		this.borderColor = borderColor;
	}

	/**
	 * Returns a copy, so changing the result does not move the element. setBounds, by contrast,
	 * keeps the rectangle it is given, so later changes to that rectangle do move it.
	 */
	public Rectangle getBounds() {
		return (Rectangle) bbox.clone();
	}
	
	public void setBounds(Rectangle r) {
		this.bbox = r;
	}

	public void setWidth(float w) {
		bbox.width = (int)w;
	}

	public void setHeight(float h) {
		bbox.height = (int)h;
	}

	public Object getStyle(Object key){
		return styles.get(key);
	}

	/**
	 * The copy is shallow: adding keys to it does not change this element, but the style values
	 * are the same objects.
	 */
	public Hashtable getStyles() {
		return (Hashtable)styles.clone();
	}

	public void setStyles(Hashtable styles) {
		this.styles = styles;
	}

	public void addStyle(Object key,Object value){
		styles.put(key,value);
	}
}
