/*
 * Holds one page's PDF-style boxes (media, crop, bleed, trim and art) together with a zoom factor
 * and a rotation value. Every box is set from a bracketed "[x y w h]" string that getParsedMedia
 * turns into a rectangle. Each getter hands back a clone, so callers cannot change the stored
 * rectangles. newInstance makes a deep copy, and getPrintableArea passes the whole object to
 * PrintableAreaCalc.
 */
package com.selnorio.pdfprint.common;

import com.selnorio.pdfprint.layout.PrintableAreaCalc;

import java.awt.geom.Rectangle2D;
import java.awt.print.PageFormat;
import java.io.Serializable;
import java.util.StringTokenizer;

public class AtPdfMediaBox
implements Serializable {
    double zoom = 1.0;
    int rotation = 0;
    /**
     * Starts as a 612 by 792 rectangle. None of this class's constructors or setters assigns null
     * here, and getMediaBox clones it without a null check.
     */
    Rectangle2D.Float mediaBox = new Rectangle2D.Float(0.0f, 0.0f, 612.0f, 792.0f);
    Rectangle2D.Float cropBox;
    Rectangle2D.Float bleedBox;
    Rectangle2D.Float trimBox;
    Rectangle2D.Float artBox;

    /**
     * Deep copy: each non-null box is cloned, so changing the copy's rectangles leaves this object
     * untouched, while null boxes stay null.
     */
    public AtPdfMediaBox newInstance() {
        AtPdfMediaBox mbox = new AtPdfMediaBox();
        mbox.zoom = this.zoom;
        mbox.rotation = this.rotation;
        mbox.mediaBox = this.mediaBox == null ? this.mediaBox : (Rectangle2D.Float)this.mediaBox.clone();
        mbox.cropBox = this.cropBox == null ? this.cropBox : (Rectangle2D.Float)this.cropBox.clone();
        mbox.bleedBox = this.bleedBox == null ? this.bleedBox : (Rectangle2D.Float)this.bleedBox.clone();
        mbox.trimBox = this.trimBox == null ? this.trimBox : (Rectangle2D.Float)this.trimBox.clone();
        mbox.artBox = this.artBox == null ? this.artBox : (Rectangle2D.Float)this.artBox.clone();
        return mbox;
    }

    public AtPdfMediaBox() {
        PageFormat pageFormat = new PageFormat();
        // Builds "[0 0 W H]" from the default PageFormat size so that both boxes come from the
        // same parser. Parsing truncates each value to a whole number.
        String mb = new StringBuffer().append("[0 0 ").append(pageFormat.getWidth()).append(" ").append(pageFormat.getHeight()).append("]").toString();
        Rectangle2D.Float a = this.getParsedMedia(mb);
        if (a != null) {
            this.mediaBox = a;
        }
        // Parsed again rather than shared, so the crop box is its own rectangle with the same
        // values as the media box.
        this.cropBox = this.getParsedMedia(mb);
    }

    public AtPdfMediaBox(String mediaBox, String cropBox) {
        // A null media string keeps the 612 by 792 default. A null crop string leaves cropBox
        // null.
        Rectangle2D.Float a = this.getParsedMedia(mediaBox);
        if (a != null) {
            this.mediaBox = a;
        }
        this.cropBox = this.getParsedMedia(cropBox);
    }

    public Rectangle2D.Float getMediaBox() {
        return (Rectangle2D.Float)this.mediaBox.clone();
    }

    public void setMediaBox(String media) {
        // A null string is ignored here, so the media box is never cleared, unlike the other
        // setters, which store null.
        Rectangle2D.Float f = this.getParsedMedia(media);
        if (f != null) {
            this.mediaBox = f;
        }
    }

    public Rectangle2D.Float getCropBox() {
        if (this.cropBox != null) {
            return (Rectangle2D.Float)this.cropBox.clone();
        }
        return null;
    }

    public void setCropBox(String crop) {
        // A null string clears the crop box, and getCropBox then returns null.
        this.cropBox = this.getParsedMedia(crop);
    }

    public void setBleedBox(String bleed) {
        this.bleedBox = this.getParsedMedia(bleed);
    }

    public Rectangle2D.Float getBleedBox() {
        if (this.bleedBox != null) {
            return (Rectangle2D.Float)this.bleedBox.clone();
        }
        return null;
    }

    public void setTrimBox(String bleed) {
        this.trimBox = this.getParsedMedia(bleed);
    }

    public Rectangle2D.Float getTrimBox() {
        if (this.trimBox != null) {
            return (Rectangle2D.Float)this.trimBox.clone();
        }
        return null;
    }

    public void setArtBox(String bleed) {
        this.artBox = this.getParsedMedia(bleed);
    }

    public Rectangle2D.Float getArtBox() {
        if (this.artBox != null) {
            return (Rectangle2D.Float)this.artBox.clone();
        }
        return this.artBox;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

    public double getZoom() {
        return this.zoom;
    }

    /*
     * Parses a box of the form "[x y w h]"; each value is truncated to a whole number,
     * missing or unparsable values stay 0.
     */
    public Rectangle2D.Float getParsedMedia(String media) {
        if (media == null) return null;
        String iS = new String(media);
        if (iS != null) {
            // strip the surrounding '[' and ']'
            int i = iS.indexOf(91);
            if (i >= 0) {
                iS = iS.substring(i + 1);
            }
            if ((i = iS.lastIndexOf(93)) >= 0) {
                iS = iS.substring(0, i);
            }
            // Tokens are split on single spaces only, so a value joined to a tab or comma fails to
            // parse and stays 0.
            StringTokenizer st = new StringTokenizer(iS, " ");
            String x = null;
            String y = null;
            String w = null;
            String h = null;
            float lx = 0.0f;
            float ly = 0.0f;
            float lw = 0.0f;
            float lh = 0.0f;
            // Tokens fill x, y, width and height in order, and any tokens after the fourth are
            // ignored. For example, "[10 20 300.9]" gives (10, 20, 300, 0).
            if (st.hasMoreElements()) {
                x = (String)st.nextElement();
                try {
                    lx = (int)Float.parseFloat(x);
                }
                catch (Throwable e) {}
            }
            if (st.hasMoreElements()) {
                y = (String)st.nextElement();
                try {
                    ly = (int)Float.parseFloat(y);
                }
                catch (Throwable e) {}
            }
            if (st.hasMoreElements()) {
                w = (String)st.nextElement();
                try {
                    lw = (int)Float.parseFloat(w);
                }
                catch (Throwable e) {}
            }
            if (st.hasMoreElements()) {
                h = (String)st.nextElement();
                try {
                    lh = (int)Float.parseFloat(h);
                }
                catch (Throwable e) {}
            }
            // Any non-null input yields a rectangle, even an empty string, which gives (0, 0, 0,
            // 0).
            return new Rectangle2D.Float(lx, ly, lw, lh);
        }
        return null;
    }

    public int getRotation() {
        return this.rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public Rectangle2D.Float getPrintableArea() {
        new PrintableAreaCalc();
        // Delegates to the static calculate method, passing this object with all its boxes and its
        // rotation.
        return PrintableAreaCalc.calculate(this);
    }

    public String toString() {
        // Boxes print in Rectangle2D.Float's own format, and a missing box prints as "null". No
        // newline follows the last line.
        StringBuffer sb = new StringBuffer();
        sb.append(new StringBuffer().append("rotation=").append(this.rotation).append("\n").toString());
        sb.append(new StringBuffer().append("MediaBox=").append(this.mediaBox).append("\n").toString());
        sb.append(new StringBuffer().append("CropBox=").append(this.cropBox).append("\n").toString());
        sb.append(new StringBuffer().append("BleedBox=").append(this.bleedBox).append("\n").toString());
        sb.append(new StringBuffer().append("TrimBox=").append(this.trimBox).append("\n").toString());
        sb.append(new StringBuffer().append("ArtBox=").append(this.artBox).toString());
        return sb.toString();
    }
}
