package com.selnorio.pdfprint.function;

import com.selnorio.common.utils.AtDebug;

import java.util.StringTokenizer;

/**
 * Holds the box and rotation values of the page being parsed. storeAt files a copy under a page
 * index.
 */
public class PageDataStore implements Cleanable{
	private int capacity = 20;
	
    private PerPageDoubles rotations;
    private PerPageStrings mediaBoxStrings;
    private PerPageStrings cropBoxStrings;
    private PerPageDoubles widths;
    private PerPageDoubles heights;
    private PerPageDoubles originXs;
    private PerPageDoubles originYs;
    private PerPageDoubles clipWidths;
    private PerPageDoubles clipHeights;
    private PerPageDoubles clipXs;
    private PerPageDoubles clipYs;

    /** page rotation in degrees */
    private double rotation;

    /** current clip settings */
    private double clipX;
    private double clipY;
    private double clipWidth;
    private double clipHeight;

    /** current mediabox settings */
    private double x0;
    private double y0;
    private double width;
    private double height;

    /** crop box settings */
    private String cropBoxText;
    private String mediaBoxText;

    /** previous scale */
    private double previousScale= -1;

    /** current scaling to be applied */
    private double scale = 1;
    
    /**
     * After clean, every store or get call throws NullPointerException because the per-page lists
     * are gone.
     */
    public void clean(){
    	
    	if (rotations!=null){
    		rotations.clear();
    		rotations=null;
    	}
    	
    	if (mediaBoxStrings!=null){
    		mediaBoxStrings.clear();
    		mediaBoxStrings=null;
    	}
    	
    	if (cropBoxStrings!=null){
    		cropBoxStrings.clear();
    		cropBoxStrings=null;
    	}
    	
    	if (widths!=null){
    		widths.clear();
    		widths=null;
    	}

    	if (heights!=null){
    		heights.clear();
    		heights=null;
    	}
    	
    	if (originXs!=null){
    		originXs.clear();
    		originXs=null;
    	}
    	
    	if (originYs!=null){
    		originYs.clear();
    		originYs=null;
    	}
    	
    	if (clipWidths!=null){
    		clipWidths.clear();
    		clipWidths=null;
    	}
    	
    	if (clipHeights!=null){
    		clipHeights.clear();
    		clipHeights=null;
    	}
    	
    	if (clipXs!=null){
    		clipXs.clear();
    		clipXs=null;
    	}
    	
    	if (clipYs!=null){
    		clipYs.clear();
    		clipYs=null;
    	}

    	
    }

    /** default constructor */
    public PageDataStore() {
    	
        rotation = 0;
        rotations=new PerPageDoubles(capacity);
        mediaBoxStrings=new PerPageStrings(capacity);
        cropBoxStrings=new PerPageStrings(capacity);
        widths=new PerPageDoubles(capacity);
        heights=new PerPageDoubles(capacity);
        originXs=new PerPageDoubles(capacity);
        originYs=new PerPageDoubles(capacity);
        clipWidths=new PerPageDoubles(capacity);
        clipHeights=new PerPageDoubles(capacity);
        clipXs=new PerPageDoubles(capacity);
        clipYs=new PerPageDoubles(capacity);
        
        // storeAt files these values as they are if neither box was parsed.
        clipX = -99999;
        clipY = -1;
        clipWidth = -1;
        clipHeight = -1;

        x0 = -1;
        cropBoxText = "";
        mediaBoxText = "";
    }

    public void storeAt(int index){
        //if no MediaBox was set we can't calc height, so assume Letter as default
        if(width==0 | height==0) {
            width=612;
            height=792;
        }

        originXs.set(x0, index);
        originYs.set(y0, index);
        widths.set(width, index);
        heights.set(height, index);
        clipXs.set(clipX, index);
        clipYs.set(clipY, index);
        clipWidths.set(clipWidth, index);
        clipHeights.set(clipHeight, index);
        cropBoxStrings.set(cropBoxText, index);
        mediaBoxStrings.set(mediaBoxText, index);

    }

    /** sets the scale and stores the previous scaling */
    public void setScale(double newScale) {
        // The scale is narrowed to float precision. previousScale starts at -1, so hasScaleChanged
        // is true until setScale runs.
        previousScale = scale;
        scale = (float) newScale;
    }

    /** checks if scaling has changed since page started */
    public boolean hasScaleChanged() {
        return previousScale != scale;
    }

    /** returns the previous scaling applied */
    public double getPreviousScale() {
        return previousScale;
    }

    /** returns the current scaling to be applied */
    public double getScale() {
        return scale;
    }

    /** returns the stored height for the page at index */
    public final double getHeightAt(int index) {
        return heights.get(index);
    }

    public final double getRotationAt(int index){
    	return rotations.get(index); 
    }
    
    public final double getOriginYAt(int index) {
        return originYs.get(index);
    }

    public final double getOriginXAt(int index) {
        return originXs.get(index);
    }

    /** parses the MediaBox setting and saves it for later use */
    public void setMediaBox(String cropBox) {

        // if not set return
        if((cropBox == null) || (cropBox.length() == 0))
            return;
        
        String decodedCropBox = PdfUtil.stripArray(cropBox);
        // Expects "x0 y0 x1 y1" separated by spaces. Fewer tokens throw NoSuchElementException and
        // non-numbers throw NumberFormatException. Width and height are differences, so "0 0 612
        // 792" gives 612 by 792.
        StringTokenizer values = new StringTokenizer(decodedCropBox, " ");
        //saved as both the media box text and the crop box text
        mediaBoxText = decodedCropBox;
        cropBoxText = decodedCropBox;

        // extract bounding box
        x0 = Double.parseDouble(values.nextToken());
        y0 = Double.parseDouble(values.nextToken());
        width = Double.parseDouble(values.nextToken()) - x0;
        height = Double.parseDouble(values.nextToken()) - y0;

        // set defaults
        clipX = x0;
        // The crop box defaults to the media box, so setCropBox must run after setMediaBox or its
        // values are overwritten.
        clipY = y0;
        clipWidth = width;
        clipHeight = height;


    }

    /** parses the crop box setting */
    public void setCropBox(String cropBox) {
        // store
        String decodedCropBox=PdfUtil.stripArray(cropBox);
        // Each corner is cut to an int before subtracting. For example, "10.5 20.7 600.9 780.2"
        // gives clipX 10, clipY 20, width 590 and height 760.
        StringTokenizer values = new StringTokenizer(decodedCropBox, " ");
        cropBoxText = decodedCropBox;

        // extract bounding box
        clipX = (int) Float.parseFloat(values.nextToken());
        clipY = (int) Float.parseFloat(values.nextToken());
        clipWidth = (int) Float.parseFloat(values.nextToken()) - clipX;
        clipHeight = (int) Float.parseFloat(values.nextToken()) - clipY;

    }

    /** sets the page rotation and returns the value */
    public double setRotation(String rot, int index) {
        rotation = 0;

        try {
            // On a non-integer or null value the exception is logged, 0 is returned and nothing is
            // stored for the page.
            rotation = Integer.parseInt(rot);

            // Only one turn is added, so values below -360 stay negative, and values are not
            // reduced modulo 360.
            if(rotation < 0)
                rotation = 360 + rotation; //value -270 becomes 90
            
            rotations.set(rotation, index);
        }
        catch(Exception e) {

            AtDebug.debug(e);
        }

        return rotation;
    }

    /** returns the stored width for the page at index */
    public final double getWidthAt(int index) {
        return widths.get(index);
    }

    public String getMediaBoxAt(int index) {
        return mediaBoxStrings.get(index);
    }
    public String getCropBoxAt(int index) {
        return cropBoxStrings.get(index);
    }

    public double getClipXAt(int index) {
        return clipXs.get(index);
    }

    public  double getClipWidthAt(int index) {
        return clipWidths.get(index);
    }

    public  double getClipYAt(int index) {
        return clipYs.get(index);
    }

    public  double getClipHeightAt(int index) {
        return clipHeights.get(index);
    }

    /** returns the page rotation */
    public double getRotation() {
        return rotation;
    }

    /** returns the crop box  X origin */
    public double getClipX() {
        return clipX;
    }

    /** returns the crop box Y origin */
    public double getClipY() {
        return clipY;
    }

    /** returns the crop box width */
    public double getClipWidth() {
        return clipWidth;
    }

    /** returns the crop box height */
    public double getClipHeight() {
        return clipHeight;
    }

    public double getX0() {
        return x0;
    }
    public double getY0() {
        return y0;
    }

    public double getWidth() {
        return width;
    }
    public double getHeight() {
        return height;
    }

    public void addPage(int index) { storeAt(index); }
    public double getCropX() { return getClipX(); }
    public double getCropY() { return getClipY(); }
    public double getCropWidth() { return getClipWidth(); }
    public double getCropHeight() { return getClipHeight(); }
}
