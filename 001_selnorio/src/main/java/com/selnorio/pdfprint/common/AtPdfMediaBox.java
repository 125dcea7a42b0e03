/*
 * Holds a PDF page's geometry boxes (media, crop, bleed, trim, art) together with zoom and
 * rotation, each box parsed from bracketed text such as "[0 0 612 792]" by getParsedMedia. Setters
 * accept that text, getters return clones so callers cannot change the stored rectangles, and
 * newInstance makes a deep copy. getPrintableArea passes this object to PrintableAreaCalculator to
 * get the effective crop area.
 */
package com.selnorio.pdfprint.common;

import com.selnorio.pdfprint.function.PrintableAreaCalculator;

import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.io.Serializable;
import java.util.StringTokenizer;

public class AtPdfMediaBox implements Serializable{
	double zoom=1;
	double rotation=0;
	/**
	 * US Letter size in points, kept whenever a constructor or setMediaBox is given null text, so
	 * mediaBox is never null.
	 */
	Rectangle2D.Double mediaBox=new Rectangle2D.Double(0,0,612,792);
	Rectangle2D.Double cropBox=null;
	Rectangle2D.Double bleedBox=null;
	Rectangle2D.Double trimBox=null;
	Rectangle2D.Double artBox=null;

	public AtPdfMediaBox newInstance(){
		AtPdfMediaBox mb=new AtPdfMediaBox();
		mb.zoom=zoom;
		mb.rotation=rotation;
		// Each box is cloned when present, so the copy shares no mutable rectangle with this
		// instance; null boxes stay null.
		mb.mediaBox = this.mediaBox==null?mediaBox:(Rectangle2D.Double)mediaBox.clone();
		mb.cropBox = this.cropBox==null?cropBox:(Rectangle2D.Double)cropBox.clone();
		mb.bleedBox = this.bleedBox==null?bleedBox:(Rectangle2D.Double)bleedBox.clone();
		mb.trimBox = this.trimBox==null?trimBox:(Rectangle2D.Double)trimBox.clone();
		mb.artBox = this.artBox==null?artBox:(Rectangle2D.Double)artBox.clone();
		return mb;
	}


	/**
	 * Creates a media box whose MediaBox and CropBox both match the size
	 * of the default page format.
	 */
    public AtPdfMediaBox(){
    	// The default page size is formatted as box text and parsed, so it goes through the same
    	// path as caller-supplied boxes.
    	PageFormat pf=new PageFormat();
    	String mediaBoxStr="[0 0 "+pf.getWidth()+" "+pf.getHeight()+"]";
    	String cropBoxStr=mediaBoxStr;
    	Rectangle2D.Double p = getParsedMedia(mediaBoxStr);
        if (p != null)
        	this.mediaBox = p;
        this.cropBox = getParsedMedia(cropBoxStr);
    }

	/**
	 * A null mediaBox string keeps the 612x792 default, while a null cropBox string leaves the
	 * crop box unset.
	 */
	public AtPdfMediaBox(String mediaBox,String cropBox){
    	Rectangle2D.Double p = getParsedMedia(mediaBox);
        if (p != null)
        	this.mediaBox = p;
        this.cropBox = getParsedMedia(cropBox);
    }

	public Rectangle2D.Double getMediaBox(){
		// No null check is needed because mediaBox is only ever assigned non-null rectangles.
		return (Rectangle2D.Double)this.mediaBox.clone();
	}

	public void setMediaBox(String media){
		Rectangle2D.Double p = getParsedMedia(media);
		if(p!=null)this.mediaBox = p;
	}

	/**
	 * @return null or a copy of the CropBox
	 */
	public Rectangle2D.Double getCropBox(){
		if(this.cropBox!=null)
			return (Rectangle2D.Double)this.cropBox.clone();
		else
			return null;
	}

	public void setCropBox(String media){
		// Unlike setMediaBox, null text clears the crop box instead of keeping the old one.
		this.cropBox = getParsedMedia(media);
	}

	public void setBleedBox(String media){
		this.bleedBox = getParsedMedia(media);
	}
	public Rectangle2D.Double getBleedBox(){
		if(this.bleedBox!=null)
			return (Rectangle2D.Double)this.bleedBox.clone();
		else
			return null;
	}

	public void setTrimBox(String media){
		this.trimBox = getParsedMedia(media);
	}
	public Rectangle2D.Double getTrimBox(){
		if(this.trimBox!=null)
			return (Rectangle2D.Double)this.trimBox.clone();
		else
			return null;
	}

	public void setArtBox(String media){
		this.artBox = getParsedMedia(media);
	}
	public Rectangle2D.Double getArtBox(){
		if(artBox!=null)
			return (Rectangle2D.Double)artBox.clone();
		else
			return artBox;
	}

	public void setZoom(double zoom){
		this.zoom = zoom;
	}

	public double getZoom(){
		return this.zoom;
	}


	public Rectangle2D.Double getPrintableArea(){
		new PrintableAreaCalculator();
		return PrintableAreaCalculator.effectiveCropBox(this);
	}

    /**
     * Parse the media box string and return it as a rectangle. Returns
     * null if the string is null; values that cannot be parsed become 0.
     * @param sMediaBox the media box to parse.
     * @return the parsed rectangle.
     */
	public Rectangle2D.Double getParsedMedia(String sMediaBox)
	{
		if(sMediaBox==null)return null;
		String mb = new String(sMediaBox);
        // Drops everything up to the first "[" and from the last "]" onward, so "[0 0 612 792]"
        // becomes "0 0 612 792"; text without brackets passes through unchanged.
        mb = removeLeadingToken(mb, "[");
        mb = removeTrailingToken(mb, "]");
        double llx = 0, urx = 0, lly = 0, ury = 0;
	    // Runs of spaces count as one separator, but tabs or commas are not split on.
	    StringTokenizer st = new StringTokenizer(mb, " ");
        if(mb!=null){
	        // A missing or unparseable token leaves its coordinate at 0, so "[0 0 abc]" yields (0,
	        // 0, 0, 0).
	        if (st.hasMoreElements())
	        {
	        	String sLLX = (String)st.nextElement();
	            try{
	            	llx = Double.parseDouble(sLLX);
	            }catch(Throwable e){}
	        }
	        if (st.hasMoreElements())
	        {
	        	String sLLY = (String)st.nextElement();
	            try{
	            	lly = Double.parseDouble(sLLY);
	            }catch(Throwable e){}
	        }
	        if (st.hasMoreElements())
	        {
	        	String sURX = (String)st.nextElement();
	            try{
	            	urx = Double.parseDouble(sURX);
	            }catch(Throwable e){}
	        }
	        if (st.hasMoreElements())
	        {
	        	String sURY = (String)st.nextElement();
	            try{
	            	ury = Double.parseDouble(sURY);
	            }catch(Throwable e){}
	        }
	        // The third and fourth numbers become width and height as given, so "[10 20 612 792]"
	        // gives x=10, y=20, width=612, height=792, not 602 by 772.
	        return new Rectangle2D.Double(llx, lly, urx, ury);
        }else{
        	return null;
        }
	}

	private String removeLeadingToken(String str, String token)
	{
	    // indexOf finds the first match, so any text before the bracket is discarded with it.
	    int i = str.indexOf(token);
	    if (i >= 0)
	    {
	        str = str.substring(i + 1);
	    }
	    return str;
	}

	private String removeTrailingToken(String str, String token)
    {
	    int i = str.lastIndexOf(token);
	    if (i >= 0)
	    {
	        str = str.substring(0, i);
	    }
	    return str;
    }

	public double getRotation() {
		return rotation;
	}

	public void setRotation(double rotation) {
		this.rotation = rotation;
	}

	public String toString(){
		StringBuffer sb=new StringBuffer();
		sb.append("rotation="+rotation+"\n");
		sb.append("MediaBox="+mediaBox+"\n");
		sb.append("CropBox="+cropBox+"\n");
		sb.append("BleedBox="+bleedBox+"\n");
		sb.append("TrimBox="+trimBox+"\n");
		sb.append("ArtBox="+artBox);
		return sb.toString();
	}



}
