/*
 * Holds the page boxes of a pdf page (media, crop, bleed, trim and art) as float rectangles,
 * together with a zoom factor and a rotation in degrees. Box strings in bracketed form are parsed
 * by getParsedMedia, which every string setter and the two-string constructor use. Getters hand
 * out clones so callers cannot change the stored rectangles. setRotation reshapes the media and
 * crop boxes in place to landscape for quarter turns.
 */
package com.selnorio.pdfprint;

import com.selnorio.pdfprint.objects.PdfPrintHelper;

import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * The media box.<br>
 * It can also store rotational information about this page and the zoom factor.
 */
public class AtPdfMediaBox implements Serializable{

    double zoom = 1.0;
    int rotation = 0;
    /**
     * Defaults to a 612 by 792 rectangle at the origin and is kept whenever a parsed string is
     * null, so it stays non-null unless assigned directly.
     */
    Rectangle2D.Float mediaBox = new Rectangle2D.Float(0.0f, 0.0f, 612f, 792f);
    Rectangle2D.Float cropBox;
    Rectangle2D.Float bleedBox;
    Rectangle2D.Float trimBox;
    Rectangle2D.Float artBox;

    /**
     * Copies zoom and rotation and clones each box, so the copy shares no rectangle with this one;
     * boxes that are null stay null.
     */
    public  AtPdfMediaBox newInstance() {
        AtPdfMediaBox rtnBox = new AtPdfMediaBox();
        rtnBox.zoom = this.zoom;
        rtnBox.rotation = this.rotation;

        rtnBox.mediaBox = this.mediaBox == null ? this.mediaBox : (Rectangle2D.Float) this.mediaBox.clone();
        rtnBox.cropBox = this.cropBox == null ? this.cropBox : (Rectangle2D.Float) this.cropBox.clone();
        rtnBox.bleedBox = this.bleedBox == null ? this.bleedBox : (Rectangle2D.Float) this.bleedBox.clone();
        rtnBox.trimBox = this.trimBox == null ? this.trimBox : (Rectangle2D.Float) this.trimBox.clone();
        rtnBox.artBox = this.artBox == null ? this.artBox : (Rectangle2D.Float) this.artBox.clone();

        return rtnBox;
    }

    public AtPdfMediaBox() {
    }

    public AtPdfMediaBox(String mediaBoxStr, String cropBoxStr) {
        Rectangle2D.Float mbox = getParsedMedia(mediaBoxStr);
        if (mbox != null) {
            mediaBox = mbox;
        }
        // Unlike the media box, a null crop string leaves the crop box null.
        cropBox = getParsedMedia(cropBoxStr);
    }

    public Rectangle2D.Float getMediaBox() {
        return (Rectangle2D.Float) mediaBox.clone();
    }

    public void setMediaBox(String str) {
        Rectangle2D.Float mbox = getParsedMedia(str);
        if (mbox != null) {
            mediaBox = mbox;
        }
    }

    public Rectangle2D.Float getCropBox() {
        if (cropBox != null) {
            return (Rectangle2D.Float) cropBox.clone();
        }
        return null;
    }

    public void setCropBox(String str) {
        cropBox = getParsedMedia(str);
    }

    public void setBleedBox(String str) {
        bleedBox = getParsedMedia(str);
    }

    public Rectangle2D.Float getBleedBox() {
        if (bleedBox != null) {
            return (Rectangle2D.Float) bleedBox.clone();
        }
        return null;
    }

    public void setTrimBox(String str) {
        trimBox = getParsedMedia(str);
    }

    public Rectangle2D.Float getTrimBox() {
        if (trimBox != null) {
            return (Rectangle2D.Float) trimBox.clone();
        }
        return null;
    }

    public void setArtBox(String str) {
        artBox = getParsedMedia(str);
    }

    public Rectangle2D.Float getArtBox() {
        if (artBox != null) {
            return (Rectangle2D.Float) artBox.clone();
        }
        return artBox;
    }

    public void setZoom(double val) {
        zoom = val;
    }

    public double getZoom() {
        return zoom;
    }

    public Rectangle2D.Float getPrintableArea() {
        PdfPrintHelper ph = new PdfPrintHelper();
        // A new helper is created on each call and given this whole object to work out the visible
        // box.
        return ph.computeVisibleBox(this);
    }

    //[-179 -329 965 1053]
    //[0 0 731 1036]

    public Rectangle2D.Float getParsedMedia(String str) {
        // A null string yields null; any other string yields a rectangle.
        if (str == null) return null;
        String cleaned = new String(str);
        if (cleaned != null) {
            // Everything before the first '[' and from the last ']' on is dropped, so the brackets
            // are optional.
            int pos = cleaned.indexOf('[');
            if (pos >= 0) {
                cleaned = cleaned.substring(pos + 1);
            }
            pos = cleaned.lastIndexOf(']');
            if (pos >= 0) {
                cleaned = cleaned.substring(0, pos);
            }
            StringTokenizer tokenizer = new StringTokenizer(cleaned, " ");
            String tempStr = null;
            // Missing or unparseable numbers stay 0, and each value is cut to a whole number, e.g.
            // "[0 0 612.7 792]" gives width 612.
            float x = 0, y = 0, width = 0, height = 0;
            if (tokenizer.hasMoreElements()) {
                tempStr = (String) tokenizer.nextElement();
                try {
                    x = (int) Float.parseFloat(tempStr);
                } catch (Throwable e) {
                }
            }
            if (tokenizer.hasMoreElements()) {
                tempStr = (String) tokenizer.nextElement();
                try {
                    y = (int) Float.parseFloat(tempStr);
                } catch (Throwable e) {
                }
            }
            if (tokenizer.hasMoreElements()) {
                tempStr = (String) tokenizer.nextElement();
                try {
                    width = (int) Float.parseFloat(tempStr);
                } catch (Throwable e) {
                }
            }
            if (tokenizer.hasMoreElements()) {
                tempStr = (String) tokenizer.nextElement();
                try {
                    height = (int) Float.parseFloat(tempStr);
                } catch (Throwable e) {
                }
            }
            // The four numbers are used in order as x, y, width and height, so "[0 0 731 1036]"
            // gives a 731 by 1036 rectangle at the origin.
            return new Rectangle2D.Float(x, y, width, height);
        }
        return null;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
        swapDimensionsForRotation(mediaBox);
        swapDimensionsForRotation(cropBox);
    }

    private void swapDimensionsForRotation(Rectangle2D.Float r) {
        if (r == null) return;

        // Only 90 and 270 trigger a swap, and only for a box taller than wide, e.g. 612 by 792 at
        // 90 becomes 792 by 612; a later rotation of 0 or 180 does not swap it back.
        boolean swap = (rotation == 90) | (rotation == 270);

        if (swap && r.width < r.height) {
            double tmp = r.width;
            r.width = r.height;
            r.height = (float) tmp;
        }
    }
}
