/*
 * Stores text runs as six parallel lists, adding one entry to each list on every append: code,
 * text, x, y, width and height. One index therefore reads the same run through every getter, and
 * count equals the number of runs appended.
 */
package com.selnorio.pdfprint.objects;

public class TextRunList {
	
	private FloatList xs=new FloatList(100);
	private FloatList ys=new FloatList(100);
	private FloatList heights=new FloatList(100);
	private FloatList widths=new FloatList(100);
	private StringList texts=new StringList(100);
	private IntList codes=new IntList(100);
	private int count=0;
	
	public final void append(String text, int code,float x, float y, float width, float height){
		this.codes.append(code);
		this.texts.append(text);
		this.xs.append(x);
		this.ys.append(y);
		this.heights.append(height);
		this.widths.append(width);
		
		count++;

		
	}
	
	
	/**
	 * Getters take an index from 0 up to getCount minus one and read straight from the matching
	 * list.
	 */
	public final float getY(int index){
		return this.ys.get(index);
	}
	
	public final float getWidth(int index){
		return this.widths.get(index);
	}
	
	public final float getHeight(int index){
		return this.heights.get(index);
	}
	
	public final int getCode(int index){
		return this.codes.get(index);
	}
	
	public final String getText(int index){
		return this.texts.get(index);
	}
	
	/**
	 * All six lists and count are reset together, which keeps the lists aligned for later appends.
	 */
	public final void clear(){
		this.texts.clear();
		this.codes.clear();
		this.xs.clear();
		this.ys.clear();
		this.widths.clear();
		this.heights.clear();
		count=0;
	}
	
	
	public final float getX(int index){
		return this.xs.get(index);
	}
	
	public final int getCount(){
		return this.count;
	}
	
}
