/*
 * Holds Rectangle objects in a growable array where size counts appended entries and capacity is
 * the array length. append, getRectangle and setRectangle grow the array through ensureCapacity
 * and are the only synchronized methods; the other methods do not lock the instance.
 */
package com.selnorio.pdfprint.objects;

import java.awt.Rectangle;
import java.io.Serializable;

public class RectangleList implements Serializable {

	
	int growthStep=25;
	int size=0;
	
	int capacity=25;
	public void finalize(){
		rectangles=null;
	}
	
	private Rectangle[] rectangles=new Rectangle[this.capacity];

	public RectangleList(int size){
		this.capacity=size;
		this.rectangles=new Rectangle[this.capacity];
	}
	
	public RectangleList(){}
	
	public synchronized void append(Rectangle rectangle) {
		ensureCapacity(this.size);
		this.rectangles[this.size]=rectangle;
		this.size++;
	}

	/**
	 * Later entries shift left one place, the last used slot gets an empty Rectangle, and size
	 * drops by one.
	 */
	public final void removeAt(int index){
		if(index>=0){
			for(int i=index;i<this.size-1;i++){
				this.rectangles[i]=this.rectangles[i+1];
			}
			this.rectangles[this.size-1]=new Rectangle();
		}else this.rectangles[0]=new Rectangle();
		this.size--;
	}
	
	public final boolean containsRectangle(Rectangle rectangle){
		return false;
	}

	/**
	 * The new array keeps the current capacity, including any growth from earlier appends.
	 */
	public final void clear() {
		this.rectangles=null;
		this.rectangles=new Rectangle[this.capacity];
		this.size=0;
	}
	
	public final Rectangle[] getRectangles() {
		return rectangles;
	}
	
	
    public final synchronized Rectangle getRectangle(int index) {
        if (index>=this.capacity) ensureCapacity(index);
        return this.rectangles[index];
    }
    
	/**
	 * capacity and size keep their old values after the array is replaced.
	 */
	public final void setRectangles(Rectangle[] rectangles) {
		this.rectangles = rectangles;
	}

	final public int getSize(){
		return this.size;
	}
	
	
	public final synchronized void setRectangle(Rectangle rectangle,int index) {
		if(index>=this.capacity) ensureCapacity(index);
		this.rectangles[index]=rectangle;
	}
	
	
	private final void ensureCapacity(int index){
		if(index>=this.capacity){
			int tempCapacity=this.capacity;
			this.capacity+=this.growthStep;
			// Example: capacity 25 and step 25 with index 30 gives capacity 50 and step 50. Index
			// 500 then exceeds 50+50, so capacity becomes 500+50+2=552.
			if(this.capacity<=index) this.capacity=index+this.growthStep+2;
			Rectangle[] tempRectangles=this.rectangles;
			this.rectangles=new Rectangle[this.capacity];
	         System.arraycopy(tempRectangles,0,this.rectangles,0,tempCapacity);
			if(this.growthStep<500) this.growthStep*=2;
		}
	}
	
}
