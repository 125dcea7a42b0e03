/*
 * Extracts the text of a form XObject by running its decoded content stream through a
 * ResourceReader and joining the text items it collects. The reader's resources are loaded first
 * from the form's Resources entry. The reader's state is then reset, and its graphics target is
 * temporarily swapped for a tiny offscreen one while the content is processed.
 */
package com.selnorio.pdfprint.forms;

import com.selnorio.pdfprint.PdfContext;
import com.selnorio.pdfprint.objects.PdfObject;
import com.selnorio.utils.AtDebug;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Map;
import java.util.Vector;

public class XFormReader implements Serializable {

    protected PdfObject streamObject;

    protected PdfContext context;
    private int gapX, gapY;

    protected ResourceReader resources;
    
    /**
     * Only this constructor sets resources, which extractText needs.
     */
    public XFormReader(PdfObject xform, PdfContext ctx, ResourceReader rr) {
        streamObject = xform;
        context = ctx;
        resources = rr;
        gapX = 20;
        gapY = 20;
    }
    public XFormReader() {
        super();
        gapX = 20;
        gapY = 20;
    }

    public Object extractText(Map PdfMap) {
        // small offscreen surface used while the form content is processed
        BufferedImage image = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D g2D = (Graphics2D) image.getGraphics();

    	Object dataset = null;

// A failure while reading resources is only logged, and text extraction still goes ahead.
try {
      if(PdfMap.get("Resources")!=null)
        resources.readResources((Map) PdfMap.get("Resources"));
}
catch (Throwable e) {
		AtDebug.debug("Problem reading resources in XForm Object");
		AtDebug.debug(e);
	}

        StringBuffer dataObj=new StringBuffer();

        byte[] objectData;
try {
        objectData = (byte[]) PdfMap.get("DecodedStream");

        if (objectData != null) {
            resources.initialize();
            resources.resetState();
            // The reader's own graphics is put back in the finally block, so it is restored even
            // when processing throws.
            Graphics2D g2Drawer = resources.getGraphics();
            resources.setGraphics(g2D);
            try {
                resources.processContent(objectData);
            } finally {
                resources.setGraphics(g2Drawer);
            }

            Vector v = resources.getTextItems();
            Vector marker = resources.getTextMarkers();

            // Text items and markers are parallel by index, and only StringBuffer items whose
            // marker is non-null contribute text.
            for (int i = 0; (v != null) && i < v.size(); i++) {

                Object obj = v.get(i);

                if (obj instanceof StringBuffer) {
                    String m = (String) marker.get(i);
                    if(m!=null)
                        dataObj.append(obj.toString());
                }
            }
            //remove if the last character is \n
            if(dataObj.length()>0 && dataObj.charAt(dataObj.length()-1) == '\n') {
                dataObj.deleteCharAt(dataObj.length()-1);
            }
        }
}
catch(Throwable th) { 
AtDebug.debug(th);
}

	    // Empty text yields null rather than an empty string. This includes a missing stream or a
	    // failure before any text was appended.
	    if(dataObj==null || dataObj.length() <= 0)
	    {
		    dataset = null;
	    }
	    else
	    dataset =  dataObj.toString();

	    return dataset;
	}
  
}
