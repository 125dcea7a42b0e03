/*
 * Records path segments into seven parallel growable lists and later replays them into a java.awt
 * GeneralPath, optionally merging closed subpaths into an Area. Each of moveTo, lineTo, quadTo,
 * curveTo, curveToFromCurrent and closePath appends exactly one entry to the op list and one to
 * each coordinate list, so index a in every list describes the same segment. buildShape reads all
 * lists, applies a 3x3 matrix, and reports near-axis lines and tiny shapes to an optional
 * PathListener. reset empties the lists for reuse, while clean drops them, so no recording or
 * building may follow it.
 */
package com.selnorio.pdfprint.function;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;

public class PathBuilder implements Cleanable {

    // Segment codes stored in the operation list.
    private static final int SEG_MOVETO = 1;
    private static final int SEG_LINETO = 2;
    private static final int SEG_CLOSE = 3;
    private static final int SEG_QUADTO = 4;
    private static final int SEG_CUBICTO = 5;
    /**
     * Marks a cubic whose first control point is taken from the path's current point at build
     * time.
     */
    private static final int SEG_QUADTOPOINTS = 6;

    private PathOpList ops;
    /**
     * First coordinate slot: end point for moveTo and lineTo, first control point for curveTo and
     * quadTo, zero for closePath.
     */
    private FloatTrack xs;
    private FloatTrack ys;

    // FloatTrack buffers for control points used by line/curve enumeration.
    private FloatTrack c1x;
    /**
     * c2x/c2y hold the end point of every curve; c1x/c1y hold curveTo's second control point or
     * curveToFromCurrent's control point.
     */
    private FloatTrack c2x;
    private FloatTrack c1y;
    private FloatTrack c2y;

    /**
     * Given to each GeneralPath created in buildShape, so it must be set before building.
     */
    private int windingRule;

    /**
     * Creates an empty path builder.
     */
    public PathBuilder() {

        c1x = new FloatTrack(10);
        ops = new PathOpList(10);
        c2x = new FloatTrack(10);
        c2y = new FloatTrack(10);
        c1y = new FloatTrack(10);
        ys = new FloatTrack(10);
        xs = new FloatTrack(10);

        windingRule = GeneralPath.WIND_NON_ZERO;
    }

    /**
     * Unlike reset, this leaves every list field null, so any later call that records or builds
     * fails.
     */
    public void clean() {
        if (c1x != null) {
            c1x.clear();
            c1x = null;
        }

        if (ys != null) {
            ys.clear();
            ys = null;
        }

        if (ops != null) {
            ops.clear();
            ops = null;
        }

        if (c2x != null) {
            c2x.clear();
            c2x = null;
        }

        if (c2y != null) {
            c2y.clear();
            c2y = null;
        }

        if (c1y != null) {
            c1y.clear();
            c1y = null;
        }

        if (xs != null) {
            xs.clear();
            xs = null;
        }
    }

    /**
     * Add a line to the path going from the current point back to the start of
     * the current path.
     */
    public final void closePath() {

        ops.add(SEG_CLOSE);

        // Zero padding keeps all seven lists as long as ops; buildShape does not read these values
        // for a close.
        xs.add(0f);
        ys.add(0f);

        c1x.add(0f);
        c1y.add(0f);

        c2x.add(0f);
        c2y.add(0f);
    }


    public final void curveTo(float xc1, float yc1,
            float xc2, float yc2,
            float x, float y) {

        ops.add(SEG_CUBICTO);

        // Slot order matches the curveTo call in buildShape: first control point in xs/ys, second
        // in c1, end point in c2.
        xs.add(xc1);
        ys.add(yc1);

        c1x.add(xc2);
        c1y.add(yc2);

        c2x.add(x);
        c2y.add(y);
    }


    public final void setWindingNonZero() {
        windingRule = GeneralPath.WIND_NON_ZERO;
    }


    public final void lineTo(float x, float y) {

        ops.add(SEG_LINETO);

        xs.add(x);
        ys.add(y);

        c1x.add(0f);
        c1y.add(0f);

        c2x.add(0f);
        c2y.add(0f);
    }


    public final void curveToFromCurrent(float xc1, float yc1, float x,
            float y) {

        ops.add(SEG_QUADTOPOINTS);

        xs.add(200f);
        ys.add(200f);

        // At build time the current point becomes the first cubic control point, this one the
        // second, and (x, y) the end.
        c1x.add(xc1);
        c1y.add(yc1);

        c2x.add(x);
        c2y.add(y);

    }


    /**
     * Replays segments in order, opening a new GeneralPath with a moveTo to the segment's own
     * first point whenever none is open: at the start, and after each close when convertToArea is
     * true. With b false, lineTo steps are reported to the listener as drawn; with b true, only
     * the final bounds are classified.
     */
    public final Shape buildShape(float[][] transform, boolean convertToArea,PathListener listerner, boolean b) {

        GeneralPath shape = null;
        Area clip = null;
        Shape result = null;

        // Index 0 is read below before the loop, so at least one segment must be recorded before
        // calling.
        float[] x = xs.toArray();
        float[] y = ys.toArray();
        float[] xc1 = c1x.toArray();
        float[] yc1 = c1y.toArray();
        float[] xc2 = c2x.toArray();
        float[] yc2 = c2y.toArray();
        int[] ops1 = ops.toArray();
        Rectangle bounds;

        // Last point, used to detect near-vertical and near-horizontal lines.
        float currentx = x[0];
        float currenty = y[0];

        int count = ops.size();

        for (int a = 0; a < count; a++) {

            if (shape == null) {
                shape = new GeneralPath(windingRule);
                float xp = identityCoord(x[a]);
                float yp = identityCoord(y[a]);

                shape.moveTo(xp, yp);

                currentx = xp;
                currenty = yp;
            }


            // Check for move for SEG_MOVETO
            if (ops1[a] == SEG_MOVETO) {

                float xp = identityCoord(x[a]);
                float yp = identityCoord(y[a]);
                shape.moveTo(xp, yp);

                currentx = xp;
                currenty = yp;
            } else if (ops1[a] == SEG_LINETO) {
                float xp = identityCoord(x[a]);
                float yp = identityCoord(y[a]);

                shape.lineTo(xp, yp);
                // A step is vertical when x moves under 2 and y over 8; e.g. (100,50) to (101,200)
                // gives dx 1 and dy 150, so it is reported as vertical. Horizontal is the mirror
                // case.
                if(listerner!=null&&!b){
                    if((Math.abs(currentx-x[a])<2&&Math.abs(currenty-y[a])>8)){
                        listerner.addVerticalLine(currentx, currenty, x[a], y[a]);
                    }else if((Math.abs(currenty-y[a])<2&&Math.abs(currentx-x[a])>8)){
                        listerner.addHorizontalLine(currentx, currenty, x[a], y[a]);
                    }
                }
                currentx = xp;
                currenty = yp;
            } else {
                // Close the current subpath.
                if (ops1[a] == SEG_CLOSE) {
                    shape.closePath();

                    // If this is a clipping path, then accumulate it in our
                    // clip area object.
                    if (convertToArea) {
                        if (clip == null) {
                            clip = new Area(shape);

                            // A subpath whose Area has zero width or height is replaced by an Area
                            // of its bounding rectangle.
                            if ((clip.getBounds2D().getWidth() == 0)
                                    | (clip.getBounds2D().getHeight() == 0)) {
                                clip = new Area(shape.getBounds2D());
                            }
                        } else {
                            clip.add(new Area(shape));
                        }

                        // Dropping the path makes the next segment open a fresh GeneralPath, so
                        // each subpath is added to the Area on its own.
                        shape = null;
                    }
                }

                // Curve segments
                if (ops1[a] == SEG_QUADTO) {
                    // The quadratic is drawn as a cubic whose first control point is the stored
                    // control point and whose second equals the end point.
                    shape.curveTo(x[a], y[a], xc2[a], yc2[a], xc2[a], yc2[a]);
                    currentx = xc2[a];
                    currenty = yc2[a];
                } else if (ops1[a] == SEG_CUBICTO) {
                    shape.curveTo(x[a], y[a], xc1[a], yc1[a], xc2[a], yc2[a]);
                    currentx = xc2[a];
                    currenty = yc2[a];
                } else if (ops1[a] == SEG_QUADTOPOINTS) {
                    float cx=(float)shape.getCurrentPoint().getX();
                	float cy=(float)shape.getCurrentPoint().getY();
                	shape.curveTo(cx,cy, xc1[a], yc1[a], xc2[a], yc2[a]);
                    currentx = xc2[a];
                    currenty = yc2[a];
                }
            }
        }

        // An extra moveTo point widens the bounds; e.g. a horizontal line at y 5 gains height 4
        // from the point (0,1).
        if(shape!=null&&shape.getBounds2D().getHeight()==0)
        	shape.moveTo(0f,1f);
        
        if(shape!=null&&shape.getBounds2D().getWidth()==0)
        	shape.moveTo(1f,0f);

        // The transform step is skipped only when the matrix is exactly the identity.
        if (transform[0][0] != 1 || transform[1][0] != 0
                || transform[2][0] != 0 || transform[0][1] != 0
                || transform[1][1] != 1 || transform[2][1] != 0
                || transform[0][2] != 0 || transform[1][2] != 0
                || transform[2][2] != 1) {
            // Row-vector form: x' = t[0][0]x + t[1][0]y + t[2][0] and y' = t[0][1]x + t[1][1]y +
            // t[2][1]; the third column only takes part in the identity check. The open path is
            // transformed in preference to the Area.
            AffineTransform new_at = new AffineTransform(transform[0][0],
                    transform[0][1], transform[1][0], transform[1][1],
                    transform[2][0], transform[2][1]);

            if (shape != null) {
                shape.transform(new_at);
            } else if (clip != null) {
                clip.transform(new_at);
            }
        }

        // With convertToArea the Area is returned, which is null if no subpath was closed.
        if (convertToArea) {
            result = clip;
        } else {
            if (clip == null) {
                result = shape;
            } else {
                result = clip;
            }
        }

        if(listerner!=null&&result!=null){
	        bounds = result.getBounds();
	        int width=bounds.width;
	        int height=bounds.height;
	        int x1=bounds.x;
	        int y1=bounds.y;
	        // Only the origin is clamped to zero; width and height are kept, so bounds at x -4
	        // with width 10 are reported from 0 to 10.
	        if(x1<0)
	        	x1=0;
	        if(y1<0)
	        	y1=0;
	        // Bounds under 3 by 3 are reported as a point whatever b is; with b set, thin tall or
	        // wide bounds become one line.
	        if(width<3&&height<3){
	        	listerner.addPoint(x1, y1, x1+width, y1+height);
	        }else if(b){
	        	if(width<3&&height>8){
	                listerner.addVerticalLine(x1, y1, x1+width, y1+height);
	        	}else if(height<3&&width>8){
	                listerner.addHorizontalLine(x1, y1, x1+width, y1+height);
	        	}
	        }
        }
        return result;
    }
    /**
     * Returns its argument unchanged; path coordinates for moveTo and lineTo pass through it.
     */
    private float identityCoord(float f){
    	return f;
    }

    /**
     * Records six segments: a moveTo at (x, y), four lineTo calls ending back at the start, and a
     * close.
     */
    public final void addRect(float x, float y, float width, float height) {

        moveTo(x, y);

        lineTo(x + width, y);
        lineTo(x + width, y + height);
        lineTo(x, y + height);
        lineTo(x, y);

        closePath();
    }


    public final void moveTo(float x, float y) {

        ops.add(SEG_MOVETO);

        xs.add(x);
        ys.add(y);

        c1x.add(0f);
        c1y.add(0f);

        c2x.add(0f);
        c2y.add(0f);
    }


    /**
     * Control point goes to xs/ys and end point to c2; c1 is zero-padded.
     */
    public final void quadTo(float xc, float yc, float x, float y) {

        ops.add(SEG_QUADTO);

        xs.add(xc);
        ys.add(yc);

        c1x.add(0f);
        c1y.add(0f);

        c2x.add(x);
        c2y.add(y);
    }

    /**
     * Keeps the list objects for reuse and restores the non-zero winding rule.
     */
    public final void reset() {

        ops.clear();

        xs.clear();
        ys.clear();

        c1x.clear();
        c1y.clear();

        c2x.clear();
        c2y.clear();

        windingRule = GeneralPath.WIND_NON_ZERO;
    }


    public final void setWindingEvenOdd() {
        windingRule = GeneralPath.WIND_EVEN_ODD;
    }



}
