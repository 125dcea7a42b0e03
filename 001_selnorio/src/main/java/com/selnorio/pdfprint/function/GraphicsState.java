package com.selnorio.pdfprint.function;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.Area;
import java.util.Map;

/**
 * represents the current graphics state
 */
public class GraphicsState implements Cleanable, Cloneable {
    
    /** normal */
    public static final int BLEND_NORMAL = 0;
    
    /** multiply */
    public static final int BLEND_MULTIPLY = 1;
    
    /** screen */
    public static final int BLEND_SCREEN = 2;
    
    /** overlay */
    public static final int BLEND_OVERLAY = 3;
    
    /** darken */
    public static final int BLEND_DARKEN = 4;
    
    /** lighten */
    public static final int BLEND_LIGHTEN = 5;
    
    /** color dodge */
    public static final int BLEND_COLOR_DODGE = 6;
    
    /** color burn */
    public static final int BLEND_COLOR_BURN = 7;
    
    /** blend mode */
    private int blendMode = BLEND_NORMAL;
    
    /** current clip */
    private Area clip;
    
    /** current character spacing */
    private float charSpacing;
    
    /** current word spacing */
    private float wordSpacing;
    
    /** current stroke opacity */
    private float strokeOpacity;
    
    /** current fill opacity */
    private float fillOpacity;
    
    /** do we adjust strokes for screen */
    private boolean strokeAdjust;
    
    /** is alpha per shape (true) or per object (false) */
    private boolean alphaIsShape;
    
    /** current stroke color */
    private Color strokeColor;
    
    /** current fill color */
    private Color fillColor;
    
    /** current ctm */
    private float[][] ctm;
    
    /** current dash phase */
    private float dashPhase;
    
    /** current fill rule */
    private int fillRule;
    
    /** current mitre limit */
    private int miterLimit;
    
    /** current dash array */
    private float[] dashArray;
    
    /** current linecap */
    private int lineCap;
    
    /** current line width */
    private float lineWidth;
    
    /** current line join */
    private int lineJoin;
    
    /** current origin offset from top left for padding */
    private int originX;
    
    /** current origin offset from top left for padding */
    private int originY;
    
    /** stores Extended Graphics State information for later use */
    ExtGState extGState;
    
    private Map softMaskMap;
    
    /** clean up */
    public void clean() {
        // Only the clip is released; the state stays usable and acts as unclipped.
        clip=null;
    }
    
    /**
     * sets the current render character spacing
     * @param charSpace -character spacing amount
     */
    public void setCharSpacing(float charSpace) {
        charSpacing = charSpace;
    }
    
    /**
     * returns the current rendering character spacing
     * @return character spacing amount
     */
    public float getCharSpacing() {
        return charSpacing;
    }
    
    /**
     * sets the current render word spacing
     * @param wordSpace -word spacing amount
     */
    public void setWordSpacing(float wordSpace) {
        wordSpacing = wordSpace;
    }
    
    /**
     * returns the current rendering word spacing
     * @return word spacing amount
     */
    public float getWordSpacing() {
        return wordSpacing;
    }
    
    /**
     * returns the current ctm
     * @return ctm
     */
    public float[][] getCtm() {
        return ctm;
    }
    
    /**
     * sets the current ctm
     * @param ctm ctm
     */
    public void setCtm(float[][] ctm) {
        // The array is kept by reference and resetMatrix writes into it. createStroke and
        // resetMatrix need at least 3 by 3.
        this.ctm = ctm;
    }
    
    /**
     * constructor for the GraphicsState Class
     * @param originX padding offset for the origin from the top left of the image
     */
    public GraphicsState(int originX, int originY) {
        // originY is the matching vertical offset. Both offsets end up negated in the matrix
        // translation.
        this.reset(originX, originY);
    }
    
    /** resets all the parameters */
    public void reset(int originXoffset, int originYoffset) {
        // Character spacing, word spacing, fill rule, extGState and the soft mask keep their
        // values across a reset.
        this.strokeOpacity = 1.0f;
        this.fillOpacity = 1.0f;
        strokeAdjust = false;
        alphaIsShape = false;
        strokeColor = Color.black;
        fillColor = Color.black;
        clip = null;
        this.ctm = new float[3][3];
        this.dashPhase = 0;
        this.miterLimit = 0;
        this.dashArray = new float[0];
        this.lineCap = 0;
        this.lineWidth = 1.0f;
        this.lineJoin = 0;
        this.blendMode = BLEND_NORMAL;
        this.originX = 0;
        this.originY = 0;
        
        this.originX = -originXoffset;
        this.originY = -originYoffset;
        this.resetMatrix();
        
    }
    
    /** get stroke opacity */
    public float getStrokeOpacity() {
        
        return strokeOpacity;
    }
    
    /** get Fill opacity */
    public float getFillOpacity() {
        
        return fillOpacity;
    }
    
    /** get stroke opacity, under the name the content renderer calls */
    public float getStrokeAlpha() {
        return getStrokeOpacity();
    }
    
    /** get fill opacity, under the name the content renderer calls */
    public float getFillAlpha() {
        return getFillOpacity();
    }
    
    /** is AlphaIsShape set? */
    public boolean isAlphaIsShape() {
        
        return alphaIsShape;
    }
    
    /** is StrokeAdjust set? */
    public boolean isStrokeAdjust() {
        
        return strokeAdjust;
    }
    
    /**
     * sets the current blend mode
     * @param blendMode = blend mode
     */
    final public void setBlendMode(int blendMode) {
        this.blendMode = blendMode;
    }
    
    /**
     * returns the current blend mode
     * @return blend mode
     */
    final public int getBlendMode() {
        return blendMode;
    }
    
    /**
     * sets the current mitre limit
     * @param miterSize mtire limit
     */
    final public void setMiterLimit(int miterSize) {
        // createStroke raises values below 1 to 1.
        miterLimit = miterSize;
    }
    
    /**
     * returns the current line width
     * @return line width
     */
    final public float getLineWidth() {
        return lineWidth;
    }
    
    /**
     * sets the current fill rule
     * @param fillRule even odd or nonzero winding rule
     */
    final public void setFillRule(int fillRule) {
        this.fillRule = fillRule;
    }
    
    /**
     * intersects the shape passed in as clip with the existing clip to form
     * a new clip shape
     * @param clip new Shape as clip
     */
    final public void intersectClip(Area clip) {
        
        // now append the clip
        if(this.clip == null)
            this.clip = clip;
        else
            this.clip.intersect(clip);
    }
    
    /**
     * returns a stroke for the current parameters
     * @return stroke
     */
    final public Stroke createStroke() {
        Stroke stroke;
        
        // get line width
        float linewidth = this.lineWidth;
        
        // scale the line width by the first non-zero ctm factor
        float scaling;
        
        // Line width is scaled by ctm[0][0], or by ctm[0][1] when that is zero, as in a 90-degree
        // rotation. Other matrix terms are ignored. For example, width 2 with ctm[0][0] = -1.5
        // gives 3 after the sign flip.
        if(ctm[0][0] != 0) {
            scaling = ctm[0][0];
            linewidth *= scaling;
        }
        else if(ctm[0][1] != 0) {
            scaling = ctm[0][1];
            linewidth *= scaling;
            
        }
        
        // if <0 then this is reversed image
        if(linewidth < 0)
            linewidth = -linewidth;
        
        // miter limit must be at least 1
        if(miterLimit < 1)
            miterLimit = 1;
                
        // create stroke
        if((dashArray != null) && (dashArray.length > 0)) {
            // BasicStroke rejects a negative width, a miter limit below 1, cap or join values
            // outside 0 to 2, and dash arrays that are all zero or hold negatives. PDF cap and
            // join numbers match the BasicStroke constants. The miter limit raised to 1 above
            // stays in the field.
            stroke = new BasicStroke(linewidth, this.lineCap, this.lineJoin, miterLimit,
                    dashArray, dashPhase);
        }
        else {
            stroke = new BasicStroke(linewidth, this.lineCap, this.lineJoin, miterLimit);
        }
        
        return stroke;
    }
    
    /**
     * sets the current line width
     * @param width line width
     */
    final public void setLineWidth(float width) {
        lineWidth = width;
    }
    
    /**
     * returns a stroke for the current parameters, as createStroke
     * @return stroke
     */
    final public Stroke getStroke() {
        return createStroke();
    }
    
    /**
     * returns the current clip, as getClip
     * @return clip shape
     */
    final public Area getClipArea() {
        return clip;
    }
    
    /**
     * returns the current clip
     * @return clip shape
     */
    final public Area getClip() {
        return clip;
    }
    
    /**
     * load and convert Extended Graphics State dictionary
     *
     * @param ExtGState dictionary with all properties
     */
    public void loadExtGState(Map ExtGState) {
        
        // Each call replaces extGState and the soft mask. The soft mask becomes null when the
        // dictionary has no SMaskMap entry.
        extGState = new ExtGState(ExtGState);
        
        // put these values into Graphics State
        float value = extGState.getStrokeOpacity();
        
        // Only a value the dictionary names is taken, so an ExtGState without CA or ca leaves the
        // earlier opacity in place.
        if(ExtGState.get("CA") != null)
            strokeOpacity = value;
        
        value = extGState.getFillOpacity();
        
        if(ExtGState.get("ca") != null)
            fillOpacity = value;
        
        // soft mask Map that should be used if not null
        this.softMaskMap = (Map) ExtGState.get("SMaskMap");
    }
    
    /** returns the soft mask Map, which should be used if not null */
    public Map getSoftMaskMap() {
        return this.softMaskMap;
    }
    
    /**
     * sets the current line cap
     * @param Linecap line cap
     */
    final public void setLineCap(int Linecap) {
        this.lineCap = Linecap;
    }
    
    /**
     * sets the current line join
     * @param LineJoin line join
     */
    final public void setLineJoin(int LineJoin) {
        this.lineJoin = LineJoin;
    }
    
    /**
     * throws away the clip if its height is at least the given value
     * @param ratio -height limit for the clip
     */
    final public void limitClipHeight(double ratio) {
        // Uses the integer bounding box of the clip. A clip at least ratio tall is dropped,
        // leaving the state unclipped.
        if((clip != null) && (clip.getBounds().getHeight() >= ratio))
            clip = null;
    }
    
    /**
     * sets the current dash array
     * @param ps dash array
     */
    final public void setDashArray(float[] ps) {
        // Kept by reference. A null or empty array gives a solid stroke.
        dashArray = ps;
    }
    
    /**
     * returns a clone of this GraphicsState object
     * @return copy of GraphicsState
     */
    public GraphicsState copy() {
        // The copy starts from a reset state. Colors, the extGState and the soft mask are shared
        // with this state; the clip Area is copied.
        GraphicsState newGs = new GraphicsState(0, 0);
        
        newGs.charSpacing = this.charSpacing;
        newGs.wordSpacing = this.wordSpacing;
        newGs.strokeOpacity = this.strokeOpacity;
        newGs.fillOpacity = this.fillOpacity;
        newGs.strokeAdjust = this.strokeAdjust;
        newGs.alphaIsShape = this.alphaIsShape;
        newGs.fillColor = this.fillColor;
        newGs.strokeColor = this.strokeColor;
        newGs.ctm = PrintableAreaCalculator.copyMatrix(this.ctm);
        newGs.dashPhase = this.dashPhase;
        newGs.fillRule = this.fillRule;
        newGs.blendMode = this.blendMode;
        newGs.miterLimit = this.miterLimit;
        newGs.dashArray = PrintableAreaCalculator.copyArray(this.dashArray);
        newGs.lineCap = this.lineCap;
        newGs.lineWidth = this.lineWidth;
        newGs.lineJoin = this.lineJoin;
        // Each state holds its own clip Area, since intersectClip changes a non-null clip in place.
        newGs.clip = (this.clip == null) ? null : new Area(this.clip);
        newGs.extGState = this.extGState;
        newGs.softMaskMap = this.softMaskMap;
        newGs.originX = this.originX;
        newGs.originY = this.originY;
        
        return newGs;
    }
    
    /**
     * This is a shallow copy: ctm, dash array and clip are shared with the original. It returns
     * null only if cloning throws.
     */
    public final Object clone() {
        Object obj = null;
        
        try {
            obj = super.clone();
        }
        catch(Exception ex) {
        }
        
        return obj;
    }
    
    /** sets the origin of the transformation matrix to be the current padding offsets */
    public final void resetMatrix() {
        
        // The layout is row-vector, with row 2 holding the translation, so this is the identity
        // moved by (originX, originY). For example, reset(10, 20) gives a translation of (-10,
        // -20).
        ctm[0][0] = 1.0f;
        ctm[1][0] = 0.0f;
        ctm[2][0] = this.originX;
        
        ctm[0][1] = 0.0f;
        ctm[1][1] = 1.0f;
        ctm[2][1] = this.originY;
        
        ctm[0][2] = 0.0f;
        ctm[1][2] = 0.0f;
        ctm[2][2] = 1.0f;
    }
    
    /**
     * sets the current dash phase
     * @param phase dash phase
     */
    final public void setDashPhase(float phase) {
        this.dashPhase = phase;
    }
    
    /**
     * returns the current fill rule
     * @return fill rule
     */
    final public int getFillRule() {
        return fillRule;
    }
    
    /**
     * sets the current clip shape to this new setting
     * @param newClip new clip Shape
     */
    final public void setClip(Area newClip) {
        this.clip = newClip;
    }
    
    /**
     * returns the current stroke color
     * @return stroke color
     */
    public Color getStrokeColor() {
        return strokeColor;
    }
    
    /**
     * sets the current stroke color
     * @param color stroke color
     */
    public void setStrokeColor(Color color) {
        strokeColor = color;
    }
    
    /**
     * returns the current fill color
     * @return fill color
     */
    public Color getFillColor() {
        return fillColor;
    }
    
    /**
     * sets the current fill color
     * @param color fill color
     */
    public void setFillColor(Color color) {
        fillColor = color;
    }
    
    /** how a shape is painted: 1 stroke, 2 fill, 3 fill and stroke */
    private int renderMode;

    /** the text rendering mode (Tr): 0 fill, 1 stroke, 2 fill and stroke, 3 invisible... */
    private int textRenderMode;

    public int getRenderMode() {
        return renderMode;
    }

    public int getTextRenderMode() {
        return textRenderMode;
    }

    /** the horizontal position: the translation of the ctm */
    public float getXOffset() {
        return ctm[2][0];
    }

    /** the vertical position: the translation of the ctm */
    public float getYOffset() {
        return ctm[2][1];
    }
}
