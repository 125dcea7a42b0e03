/*
 * Holds Area objects in a growable array where size counts appended entries and capacity is the
 * array length. append, getArea and setArea call ensureCapacity first, so the array can be
 * replaced and an array returned earlier by getAreas may no longer be the one in use.
 */
package com.selnorio.pdfprint.objects;

import java.awt.Shape;
import java.awt.geom.Area;
import java.io.Serializable;

public class AreaList implements Serializable {

	
	int growthStep=25;
	int size=0;
	
	int capacity=25;
	public void finalize(){
		this.areas=null;
	}
	
	private Area[] areas=new Area[this.capacity];

	public AreaList(){}
	public AreaList(int size){
		this.capacity=size;
		this.areas=new Area[this.capacity];
	}
	
	

	public final Area[] getAreas() {
		return areas;
	}

	/**
	 * Later entries shift left one place, the last used slot gets an empty Area, and size drops by
	 * one.
	 */
	public final void removeAt(int index){
		if(index>=0){
			for(int i=index;i<this.size-1;i++){
				this.areas[i]=this.areas[i+1];
			}
			this.areas[this.size-1]=new Area();
		}else this.areas[0]=new Area();
		this.size--;
	}
	
	public final boolean containsShape(Shape area){
		return false;
	}

	/**
	 * The new array keeps the current capacity, including any growth from earlier appends.
	 */
	public final void clear() {
		this.areas=null;
		this.areas=new Area[this.capacity];
		this.size=0;
	}

    /**
     * capacity and size keep their old values after the array is replaced.
     */
    public final void setAreas(Area[] areas) {
        this.areas = areas;
    }
    
    public final Area getArea(int index) {
        if (index>=this.capacity) ensureCapacity(index);
        return this.areas[index];
    }

	public final void append(Area area) {
		ensureCapacity(this.size);
		this.areas[this.size]=area;
		this.size++;
	}
		
	final public int getSize(){
		return this.size;
	}
	
	
	public final void setArea(Area area,int index) {
		if(index>=this.capacity) ensureCapacity(index);
		this.areas[index]=area;
	}
	
	
	private final void ensureCapacity(int index){
		if(index>=this.capacity){
			int tempCapacity=this.capacity;
			// Example: capacity 25 and step 25 with index 25 gives capacity 50 and step 50. Index
			// 200 then exceeds 50+50, so capacity becomes 200+50+2=252. The step doubles only
			// while it is below 500.
			this.capacity+=this.growthStep;
			if(this.capacity<=index) this.capacity=index+this.growthStep+2;
			Area[] tempAreas=this.areas;
			this.areas=new Area[this.capacity];
	         System.arraycopy(tempAreas,0,this.areas,0,tempCapacity);
			if(this.growthStep<500) this.growthStep*=2;
		}
	}
	
}
