/*
 * Keeps object ids and their rectangular areas in two lists that are filled together, so entry i
 * of getObjectIds belongs to entry i of getAreas. reset starts both lists again with 1000 slots
 * each.
 */
package com.selnorio.pdfprint.objects;

import java.awt.geom.Area;
import java.awt.geom.GeneralPath;

public class ObjectStore {
	
	int capacity=1000;
	public static final boolean active=true;

	private IntList objectIds=new IntList(capacity);
	private AreaList areas=new AreaList(capacity);

    public final void reset(){
    	objectIds=new IntList(capacity);
    	areas=new AreaList(capacity);
    }
    
	/**
	  * Adds a rectangular area for the given object id
	  */  
	public final void addRectangleArea(int objectId, float x1,float y1, float x2, float y2){
    	// The path runs through (x1,y1), (x1,y2), (x2,y2) and (x2,y1) and then closes, so the
    	// corners can be given in either order and still make the same rectangle.
    	GeneralPath path = new GeneralPath();
    	path.moveTo(x1,y1);
    	path.lineTo(x1,y2);
    	path.lineTo(x2,y2);
    	path.lineTo(x2,y1);    		
    	path.closePath();  
		this.objectIds.append(objectId);
		this.areas.append(new Area(path));
	}
		
	public IntList getObjectIds() {
		return objectIds;
	}
	
	public AreaList getAreas() {
		return areas;
	}

}
