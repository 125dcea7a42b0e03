/*
 * Accumulates two independent streams of rectangles, each given by two corner points. Each add
 * records the four float edges in per-edge lists and an integer Rectangle in a matching list, so
 * index n across one stream's lists describes the same rectangle. A separate call records four
 * ints per entry. All lists start with 20 slots and grow as entries are added.
 */
package com.selnorio.pdfprint.objects;

import java.awt.Rectangle;

/** collects character bounds */
public class BoundsCollector {

	private int capacity=20;
	
	private IntList firstInts= new IntList(capacity);
	private IntList secondInts = new IntList(capacity);
	private IntList thirdInts = new IntList(capacity);
	private IntList fourthInts = new IntList(capacity);
	
	private FloatList xLeft = new FloatList(capacity);
	private FloatList xRight = new FloatList(capacity);
	private FloatList yTop = new FloatList(capacity);
	private FloatList yBottom = new FloatList(capacity);	
	
	private RectangleList2 firstRects= new RectangleList2(capacity);
	
	private FloatList xMin = new FloatList(capacity);
	private FloatList xMax = new FloatList(capacity);
	private FloatList yMin = new FloatList(capacity);
	private FloatList yMax = new FloatList(capacity);
	
	private RectangleList2 secondRects= new RectangleList2(capacity);
	
	public BoundsCollector() {
		
	}
	
	/** add character rectangle 
	 * x+width as final in rec
	 * */
	public final void addFirstRect(float x1, float y1, float x2, float y2) {
		
		// ensure y always larger
		if(y1<y2){
			// Swaps whole corner points, not just y, so each x stays paired with its y:
			// (30,5,10,20) becomes x1=10, y1=20, x2=30, y2=5, giving Rectangle(10,5,20,15).
			float tmpY = y1;
			float tmpX=x1;			
			y1= y2;
			x1= x2;
			x2 = tmpX;
			y2 = tmpY;
		}

		xLeft.add(x1);
		xRight.add(x2);
		yBottom.add(y2);		
		yTop.add(y1);
		
		firstRects.add(new Rectangle((int)x1, (int)y2, (int)(x2-x1), (int)(y1-y2)));		
	}
	
	/** add character rectangle 
	 * x+width as final in rec
	 * */
	public final void addSecondRect(float x1, float y1, float x2, float y2) {
		
		// ensure x always smaller
		if(x1>x2){
			// Same point swap, keyed on x: (30,5,10,20) gives x1=10, y2=5 and
			// Rectangle(10,5,20,15); the int casts drop any fractions.
			float tmpY = y1;
			float tmpX=x1;			
			y1= y2;
			x1= x2;
			x2 = tmpX;
			y2 = tmpY;
		}

		xMin.add(x1);
		xMax.add(x2);
		yMin.add(y2);		
		yMax.add(y1);
		
		secondRects.add(new Rectangle((int)x1, (int)y2, (int)(x2-x1), (int)(y1-y2)));		
	}
	
	 

	public void setIntValues(int firstInt, int secondInt, int thirdInt,
			int fourthInt) {
		
		firstInts.add(firstInt);
		thirdInts.add(secondInt);
		secondInts.add(thirdInt);
		fourthInts.add(fourthInt);		
	}
}
