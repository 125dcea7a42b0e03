/*
 * Records a glyph outline as a sequence of move, line, curve and close commands, then replays them
 * into Java2D paths. Each recording call appends one command code to pathCommands and one value to
 * each of the six coordinate lists, so index i in every list describes the same step. buildShape
 * walks that sequence and starts each sub-path at the origin. On every close command it closes the
 * sub-path and hands it to a ShapeBuilder, and at the end it empties the lists so the same builder
 * can record the next glyph. setOffsetAndScale must be called before buildShape for the baseline
 * shift to apply.
 */
package com.selnorio.pdfprint.fonts;

import com.selnorio.pdfprint.objects.FloatList;
import com.selnorio.pdfprint.objects.IntList;
import com.selnorio.pdfprint.objects.ShapeBuilder;

import java.awt.geom.GeneralPath;

/** Records path commands for a glyph and builds its outline shapes.
 *
 */

public class GlyphPathBuilder implements PathSink{

    private final int ALPHA_UNUSED = 1;

    private static final float ZERO = 0.0f;

    /**
     * Seven parallel lists, each presized to 1000 entries; they must stay the same length, which
     * every recording method keeps by padding unused coordinates with zero.
     */
    private FloatList x2Coords=new FloatList(1000);
    private FloatList y1Coords=new FloatList(1000);
    private IntList pathCommands=new IntList(1000);
    private FloatList x3Coords=new FloatList(1000);
    private FloatList y3Coords=new FloatList(1000);
    private FloatList y2Coords=new FloatList(1000);
    private FloatList x1Coords=new FloatList(1000);

    /** the command to use */
    private static final int CMD_CLOSE = 3;

    /** the command to use */
    private static final int CMD_LINE = 2;

    /** the command to use */
    private static final int CMD_MOVE = 1;

    /** the command to use */
    private static final int CMD_CURVE = 5;

    private double[] transform;

    private float advanceX;

    private float advanceY;

    private float baselineY = 0;

    private float scale = 1.0f;

    /** setup the transform */
    public void setTransform(double[] transform){
        this.transform=transform;
    }

    public Glyph buildShape(){

        ShapeBuilder shapeFactory =  new ShapeBuilder(10);

        //get 1X, 1Y, 2X, 2Y, 3X, 3Y
        GeneralPath newPath=new GeneralPath(GeneralPath.WIND_NON_ZERO);
        newPath.moveTo(ZERO, ZERO);
        float x1=x1Coords.get(0);
        // Every y value is shifted by baselineY while x is left unchanged; for example, with
        // baselineY 5 a recorded moveTo(10, 20) is replayed as moveTo(10, 15).
        float y1=y1Coords.get(0)-baselineY;
        float x2=x2Coords.get(0);
        float y2=y2Coords.get(0)-baselineY;
        float x3=x3Coords.get(0);
        float y3=y3Coords.get(0)-baselineY;
        // length is one less than the command count, so the loop replays entries 0 through size
        // minus 2.
        int  length=pathCommands.size()-1;
        //loop through adding path elements
        for(int i=0; i<length ; i++){

            x1=x1Coords.get(i);
            y1=y1Coords.get(i)-baselineY;
            x2=x2Coords.get(i);
            y2=y2Coords.get(i)-baselineY;
            x3=x3Coords.get(i);
            y3=y3Coords.get(i)-baselineY;
            //try for line
            if(pathCommands.get(i)==CMD_LINE)
                newPath.lineTo(x1, y1);
            else if (pathCommands.get(i)==CMD_CLOSE) {
                // A close ends the current sub-path: it is stored in shapeFactory and replaced by
                // a fresh path starting at the origin, so a glyph can hold several separate
                // contours.
                newPath.closePath();
                shapeFactory.addPath(newPath);
                newPath=new GeneralPath(GeneralPath.WIND_NON_ZERO);
                newPath.moveTo(ZERO, ZERO);
            } else if(pathCommands.get(i)==(CMD_MOVE))
                newPath.moveTo(x1, y1);
            else if (pathCommands.get(i) == CMD_CURVE) {
                newPath.curveTo(x1,y1,x2,y2,x3,y3);
            }
        }
        //allows this object to be recycled
        x2Coords.truncate();
        y1Coords.truncate();
        pathCommands.clear();
        x3Coords.truncate();
        y3Coords.truncate();
        y2Coords.truncate();
        x1Coords.truncate();

        return new PathGlyph(shapeFactory);

    }

    /** reset the values for a new character*/
    public final void reset(){
        // Appends a close entry with zero coordinates, which makes buildShape close and store the
        // sub-path recorded so far.
        pathCommands.add(CMD_CLOSE);
        x1Coords.add(ZERO);
        y1Coords.add(ZERO);
        x2Coords.add(ZERO);
        y2Coords.add(ZERO);
        x3Coords.add(ZERO);
        y3Coords.add(ZERO);
    }

    /** add a curve to path */
    public final void curveTo(final float x1, final float y1, final float x2, final float y2, final float x3, final float y3){
        pathCommands.add(CMD_CURVE);
        x1Coords.add(x1);
        y1Coords.add(y1);
        x2Coords.add(x2);
        y2Coords.add(y2);
        x3Coords.add(x3);
        y3Coords.add(y3);
    }

    /** add a line to the path */
    public final void lineTo(final float x1, final float y1){
        pathCommands.add(CMD_LINE);
        x1Coords.add(x1);
        y1Coords.add(y1);
        // Lines and moves use only the first point; the other four lists get zero so all seven
        // lists keep the same length.
        x2Coords.add(ZERO);
        y2Coords.add(ZERO);
        x3Coords.add(ZERO);
        y3Coords.add(ZERO);
    }

    /** move to position without creating a line */
    public final void moveTo(final float x1, final float y1){
        pathCommands.add(CMD_MOVE);
        x1Coords.add(x1);
        y1Coords.add(y1);
        x2Coords.add(ZERO);
        y2Coords.add(ZERO);
        x3Coords.add(ZERO);
        y3Coords.add(ZERO);
    }

    public void setOffsetAndScale(float baselineY, float scale) {
        this.baselineY = baselineY;
        this.scale = scale;
    }
}
