/*
 * Parses PDF box strings of four numbers into current scalar values and, on setPageDefaults,
 * stores them into per-page lists indexed by page number, which the getters read back. The
 * expected order is one or both parse calls, then setPageDefaults for that page. The scalars are
 * not cleared between pages, so a page stored without a new parse repeats the previous page's
 * values. Rotation is stored directly by parseRotation instead.
 */
package com.selnorio.pdfprint.objects;

import com.selnorio.utils.AtDebug;

import java.util.StringTokenizer;

/** object to keep all boxes of one page */
public class PageBox {

	private int rotation;
	
	private IntList rotations= new IntList(20);

	private StringList rawBoxes;
	
	private StringList boxStrings;
	
	private IntList widths;

	private IntList heights;

	private IntList originXs;

	private IntList originYs;

	private IntList spanWidths;

	private IntList spanHeights;

	private IntList leftEdges;

	private IntList bottomEdges;

	private int left;

	private int bottom;
	
	private int spanWidth;

	private int spanHeight;

	private int originX;
	private int originY;

	private int width;
	private int height;

	private String boxText;
	private String rawText;
	
	/**
	 * Width and height start at 0, so setPageDefaults falls back to 612 x 792 unless a box is
	 * parsed; left, bottom, originX and the spans keep these starting values until a parse sets
	 * them.
	 */
	public PageBox() {
		spanWidth=-1;
		bottom=-1;
		originX=-1;
		left=-99999;
		spanHeight=-1;
		rotation=0;
		boxText="";
		rotations=new IntList(20);
		rawBoxes = new StringList(20);
		boxStrings = new StringList(20);
		widths = new IntList(20);
		heights = new IntList(20);
		originXs = new IntList(20);
		originYs = new IntList(20);
		spanWidths = new IntList(20);
		spanHeights = new IntList(20);
		leftEdges = new IntList(20);
		bottomEdges = new IntList(20);
		rawText="";
		
	}

	/** store the current box values for a page, with defaults where missing */
	 
	public void setPageDefaults(int currentPage) {
		/**default to 612 x 792 if none set*/
		if((width==0) | (height==0)){
			// A zero width or height replaces both, e.g. a box "0 0 100 0" still stores 612 x 792.
			width = 612;
			height = 792;
		}
		
		originXs.set(originX, currentPage);
		
		originYs.set(originY, currentPage);
		 
		widths.set(width, currentPage);

		heights.set(height, currentPage);

		leftEdges.set(left, currentPage);
		
		bottomEdges.set(bottom, currentPage);
		
		spanWidths.set(spanWidth, currentPage);

		spanHeights.set(spanHeight, currentPage);
		
		boxStrings.set(boxText, currentPage);
		
		rawBoxes.set(rawText, currentPage);
		
	}

	 
	public final int getHeight(int currentPage) {
		
		return heights.get(currentPage);
	}

	
	public final int getRotation(int currentPage) {
		
		return rotations.get(currentPage);
	}

	 
	public final int getOriginY(int currentPage) {
		
		return originYs.get(currentPage);
	}

	 
	public final int getOriginX(int currentPage) {
		
		return originXs.get(currentPage);
	}
	
	/**
	 * generic parse code to read a media box
	 * 
	 * 10 20 100 100
	 */
	 
	public void parseBox(String inValues) {
		String values = AtPdfReadUtil.removeArrayDeleminators(inValues);
		StringTokenizer boxVals = new StringTokenizer(values, " ");
		rawText=values;
		boxText=values;
		
		// Corners become origin plus size, rounded: "10 20 100 100" gives origin (10,20), width 90
		// and height 80, and the left, bottom and span values copy these.
		originX = Math.round(Float.parseFloat(boxVals.nextToken()));

		originY = Math.round(Float.parseFloat(boxVals.nextToken()));

		width = Math.round(Float.parseFloat(boxVals.nextToken()) - originX);

		height = Math.round(Float.parseFloat(boxVals.nextToken())
				- originY);

		left = originX;

		bottom =originY;

		spanWidth = width;

		spanHeight =height;
		
	}
	
	
    /** read ints */
     
    public void parseBoxInts(String inValues){
    		String values = AtPdfReadUtil.removeArrayDeleminators(inValues);
    		StringTokenizer boxVals = new StringTokenizer(values, " ");
    		boxText=values;
    		
    		// Unlike parseBox, this truncates instead of rounding and leaves origin, width, height
    		// and rawText unchanged: "10.7 20 100.2 100" gives left 10, bottom 20, spanWidth 90,
    		// spanHeight 80.
    		left= (int) Float.parseFloat(boxVals.nextToken());
    		bottom=(int) Float.parseFloat(boxVals.nextToken());
    		spanWidth=(int) Float.parseFloat(boxVals.nextToken())-left;
    		spanHeight=(int) Float.parseFloat(boxVals.nextToken())-bottom;
    	}
       

	public int parseRotation(String widthText,int currentPage) {
		rotation = 0;

		try {
			
			rotation = Integer.parseInt(widthText);
			// Negative angles are shifted into range, e.g. -90 becomes 270; a non-numeric value is
			// logged, nothing is stored and 0 is returned.
			if (rotation < 0)
				rotation = 360 + rotation;

			rotations.set(rotation, currentPage);

		} catch (Exception e) {
			 
			AtDebug.debug(e);
		}

		return rotation;
	}

	
	public final int getWidth(int page) {
		return widths.get(page);
	}

	
	public String getRawBox(int pageNo) {		 
		return rawBoxes.get(pageNo);
	}

	public String getBoxText(int page) {		
		return boxStrings.get(page);
	}
	
	public int getLeftEdge(int page){
		return leftEdges.get(page);		
	}

	public int getSpanWidth(int page){		
		return spanWidths.get(page);		
	}

	public int getBottomEdge(int page) {		
		return bottomEdges.get(page);		
	}

	public int getSpanHeight(int page) {		
		return spanHeights.get(page);		
	}

	
}
