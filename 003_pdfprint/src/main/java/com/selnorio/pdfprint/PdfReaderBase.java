/*
 * Interprets PDF content streams and draws them on a Graphics2D. readToken turns bytes into
 * operands until it reaches an Operator, and runOperator then dispatches on
 * PdfDocument.operatorTypes to path, text, colour, state, shading and XObject handling. Painting
 * goes through the GlyphOutline helper and fillWithPaint. A GraphicsState plus a DrawingState
 * (text state, colour spaces, pattern paint) make up the current state; q pushes copies of both
 * and Q pops them. init must run first, since it sets the object reader, loads resources and
 * creates the state; render then concatenates and runs the page streams. Form XObjects and tiling
 * patterns re-enter processContent, swapping resources and state in and out around the nested run.
 */
package com.selnorio.pdfprint;

import com.selnorio.pdfprint.c.ColorSpaceHandler;
import com.selnorio.pdfprint.c.DeviceGrayColorSpace;
import com.selnorio.pdfprint.common.PdfParseInfoHolder;
import com.selnorio.pdfprint.exception.AtPdfException;
import com.selnorio.pdfprint.fonts.Glyph;
import com.selnorio.pdfprint.fonts.GlyphPathBuilder;
import com.selnorio.pdfprint.fonts.PdfFont;
import com.selnorio.pdfprint.fonts.PositionedGlyph;
import com.selnorio.pdfprint.fonts.StandardEncodings;
import com.selnorio.pdfprint.objects.AtPdfReadUtil;
import com.selnorio.pdfprint.objects.GraphicsState;
import com.selnorio.pdfprint.objects.PageBox;
import com.selnorio.pdfprint.objects.PdfDictionary;
import com.selnorio.pdfprint.objects.PdfFunction;
import com.selnorio.utils.AtDebug;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferInt;
import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

/**
 * The content-stream interpreter. It tokenises page, form XObject and pattern content, runs the
 * operators, keeps the graphics state stack and the text state, and draws paths, text, images and
 * shadings onto the graphics given by setGraphics through the GlyphOutline helper. Subclasses load
 * the resources (fonts above all) in readResources.
 */
public abstract class PdfReaderBase {

    /** the object reader of the document */
    protected PdfDictionary objectReader;

    /** one line per loaded font: name, font name, type and how it is held */
    protected String fontInfo = "";

    /** the loaded fonts by resource name without the slash, e.g. "F1" */
    protected Map fontTable = new Hashtable();

    /** what fonts need from the document, handed to every font read */
    protected PdfContext fontContext;

    /**
     * Nothing in the methods shown here reads or sets this flag.
     */
    protected boolean hasEmbeddedFonts = false;

    /**
     * Both maps are keyed by the resource name used in the Resources map.
     */
    protected Map patterns = new HashMap();
    /**
     * Values are either inline dictionaries or reference text such as "7 0 R"; setPattern and the
     * sh operator accept both forms.
     */
    protected Map shadings = new HashMap();

    /** the resource names of Type0 fonts, whose codes are two bytes */
    private Map twoByteFonts = new HashMap();

    /** colour spaces and XObjects by resource name without the slash */
    private Map colorSpaces = new HashMap();
    /**
     * Values here are a dictionary or a reference string, and drawXObject handles both.
     */
    private Map xObjects = new HashMap();

    /** builds the colour spaces and converts their colours */
    private PdfParseInfoHolder parseInfo = new PdfParseInfoHolder();

    /** the ExtGState maps of the loaded resources, loaded again into every new graphics state */
    private Vector extGStates = new Vector();

    /**
     * Replaced by the helper passed to init, so drawing uses the caller's helper.
     */
    private GlyphOutline helper = new GlyphOutline();
    private Graphics2D graphics;
    /**
     * The clip the graphics had when render or runContent began. applyClip starts from it every
     * time, because Graphics2D.clip can only narrow a clip.
     */
    private Shape initialClip;

    /**
     * Rebuilt by render, resetState and runContent, and replaced on Q by the copy saved at the
     * matching q.
     */
    private GraphicsState state;
    private DrawingState drawing = new DrawingState();
    /**
     * Each entry is an Object[] of a GraphicsState and a DrawingState, pushed by saveState and
     * popped by restoreState.
     */
    private Vector stateStack = new Vector();
    /**
     * The CTM at the start of render. setPattern places patterns relative to this, not to the CTM
     * in force when the pattern is selected.
     */
    private AffineTransform initialCtm = new AffineTransform();

    /**
     * Null until m or re starts a path. l, c, v and y on a null path throw, and processContent
     * logs that and skips the operator.
     */
    private GeneralPath path;
    /**
     * -1 means no clip is pending; otherwise it holds the winding rule chosen by W or W*, applied
     * when the path ends.
     */
    private int pendingClip = -1;

    /**
     * One StringBuffer per string shown. textMarkers holds the font resource name at the same
     * index.
     */
    private Vector textItems = new Vector();
    private Vector textMarkers = new Vector();

    /** content being read by processContent */
    private byte[] data;
    /**
     * readToken works on data and pos. processContent, parseValue and stringBytes each point them
     * at other bytes and restore them afterwards, so a nested read leaves the outer stream's
     * position untouched.
     */
    private int pos;

    /**
     * A distinct marker for the PDF null keyword, because readToken uses a Java null to mean end
     * of input or a closing bracket.
     */
    private static final Object NULL_OPERAND = new Object();


    /**
     * Sets the reader up for one page: keeps the helper and object reader, and loads the
     * resources of the page tree and then those of the page.
     */
    public void init(boolean renderPage, boolean compatibilityMode, int renderFlags, int extractionMode,
                     PageBox pageModel, int pageNumber, GlyphOutline helper, PdfDictionary objectReader,
                     Map resources, Map pageResources) {
        // Only the helper and object reader are kept from the parameters; the other arguments are
        // not read here.
        this.helper = helper;
        this.objectReader = objectReader;
        fontContext = new PdfContext();
        // Clearing every map keeps resources of the previous page from answering names on this
        // one.
        fontTable.clear();
        twoByteFonts.clear();
        colorSpaces.clear();
        xObjects.clear();
        patterns.clear();
        shadings.clear();
        extGStates.clear();
        // resetState must come before loadResources, because loadResources loads ExtGState entries
        // into the current state. extGStates is already cleared, so the fresh state starts with
        // none.
        initialize();
        resetState();
        try {
            // The tree's resources load first and the page's second, so where a loader stores
            // entries by put or putAll a page entry replaces a tree entry of the same name.
            if (resources != null)
                loadResources(resources);
            if (pageResources != null)
                loadResources(pageResources);
        } catch (Exception e) {
            // A failing resource load is only logged; the page still renders with whatever was
            // loaded before the failure.
            AtDebug.debug(e);
        }
    }

    /** load the colour spaces, fonts, XObjects, shadings and patterns of a Resources map */
    public abstract void readResources(Map resources) throws AtPdfException;

    private void loadResources(Map resources) throws AtPdfException {
        // The subclass loads its resources first; the scans below then work from the raw Resources
        // map.
        readResources(resources);
        Object fonts = resources.get("Font");
        // The iterator is null when there is no Font dictionary, which ends the loop at once.
        for (Iterator names = fonts instanceof Map ? ((Map) fonts).keySet().iterator() : null; names != null && names.hasNext();) {
            Object name = names.next();
            Object font = ((Map) fonts).get(name);
            // A font entry is an inline dictionary or a reference, which is read through the
            // object reader.
            Map dictionary = font instanceof Map ? (Map) font : objectReader.readObject(font.toString(), false, null);
            // Subtype values are kept in their text form with the slash, hence "/Type0". Their
            // names mark fonts whose string codes showText reads two bytes at a time.
            if ("/Type0".equals(dictionary.get("Subtype")))
                twoByteFonts.put(name, name);
        }
        Object gs = resources.get("ExtGState");
        // The map is kept so that every later fresh state can load it too, and it is loaded into
        // the current state now so gs works at once.
        if (gs instanceof Map) {
            extGStates.add(gs);
            state.loadExtGStates((Map) gs, objectReader);
        }
    }

    public GlyphOutline getHelper() {
        return helper;
    }

    public void setGraphics(Graphics2D graphics) {
        this.graphics = graphics;
    }

    public Graphics2D getGraphics() {
        return graphics;
    }

    /** clears the text collected from earlier content */
    public void initialize() {
        // New vectors rather than clear(), so vectors handed out earlier by the getters keep their
        // contents.
        textItems = new Vector();
        textMarkers = new Vector();
    }

    /** a new graphics state at the page origin, with an empty stack */
    public void resetState() {
        state = newState(0, 0);
        drawing = new DrawingState();
        stateStack.clear();
        path = null;
        pendingClip = -1;
    }

    private GraphicsState newState(int x, int y) {
        // Each fresh state is given all ExtGState maps seen so far, so gs names still resolve
        // after render or runContent start a new state.
        GraphicsState fresh = new GraphicsState(x, y);
        for (int i = 0; i < extGStates.size(); i++)
            fresh.loadExtGStates((Map) extGStates.get(i), objectReader);
        return fresh;
    }

    public Vector getTextItems() {
        return textItems;
    }

    public Vector getTextMarkers() {
        return textMarkers;
    }

    /** keep the colour spaces of a Resources map, by name */
    protected void loadColorSpaces(Map spaces) {
        colorSpaces.putAll(spaces);
    }

    /** keep the XObjects of a Resources map, by name */
    protected void loadXObjects(Map objects) {
        xObjects.putAll(objects);
    }

    /**
     * Draws the page content: one stream reference "12 0 R" or an array of them, read as one
     * content. x and y are the page origin, which the graphics state translates away.
     */
    public void render(String contents, int x, int y) {
        if (contents == null)
            return;
        // The state starts at the page origin x, y; stack and text state start empty for each
        // render.
        state = newState(x, y);
        drawing = new DrawingState();
        stateStack.clear();
        // Captured after the new state exists, so it holds exactly the origin translation of this
        // page.
        initialCtm = ctmTransform();
        // An array of references is read as a list; a single reference becomes a one-item list.
        List refs = contents.startsWith("[") ? parseArray(contents) : null;
        if (refs == null) {
            refs = new ArrayList();
            refs.add(contents);
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        for (int i = 0; i < refs.size(); i++) {
            // A stream that cannot be read returns null and is skipped, so the rest of the page
            // still renders.
            byte[] bytes = objectReader.readStream((String) refs.get(i));
            if (bytes != null) {
                content.write(bytes, 0, bytes.length);
                // A separator between streams keeps the last token of one stream from running into
                // the first token of the next.
                content.write('\n');
            }
        }
        // Saving the clip here and restoring it after the run stops clip operators of the page
        // from outliving render.
        if (graphics != null)
            initialClip = graphics.getClip();
        processContent(content.toByteArray());
        if (graphics != null)
            graphics.setClip(initialClip);
    }

    /**
     * Runs the operators of a content stream with the current state, resources and graphics.
     * A failing operator is logged and the next one runs.
     */
    public void processContent(byte[] content) {
        // processContent is re-entered from operators such as Do and from tiling patterns, so the
        // outer stream's bytes and position are put back in the finally block.
        byte[] savedData = data;
        int savedPos = pos;
        data = content;
        pos = 0;
        List operands = new ArrayList();
        try {
            while (pos < data.length) {
                Object token = readToken();
                // A null token is either the end of data, where the loop condition stops, or a
                // stray closing bracket, which is skipped.
                if (token == null) {
                    continue;
                } else if (token instanceof Operator) {
                    String op = ((Operator) token).name;
                    try {
                        // BI is handled apart from other operators because it reads its own
                        // dictionary tokens and then raw image bytes straight from data.
                        if (op.equals("BI"))
                            inlineImage();
                        else
                            runOperator(op, operands);
                    } catch (Exception e) {
                        AtDebug.debug("Operator " + op + ": " + e);
                    }
                    // Operands are cleared after every operator, including one that failed, so
                    // leftovers never reach the next operator.
                    operands.clear();
                } else {
                    operands.add(token);
                }
            }
        } finally {
            data = savedData;
            pos = savedPos;
        }
    }

    private void runOperator(String op, List operands) throws Exception {
        int n = operands.size();
        // Operators missing from the type table are ignored with their operands.
        String type = (String) PdfDocument.operatorTypes.get(op);
        if (type == null)
            return;
        // Type "t" covers the text state and showing operators; BT and ET are routed here
        // explicitly.
        if (type.equals("t") || op.equals("BT") || op.equals("ET")) {
            textOperator(op, operands);
        } else if (type.equals("s") && !op.equals("d")) {
            pathOperator(op, operands);
        } else if (op.equals("q")) {
            saveState();
        } else if (op.equals("Q")) {
            restoreState();
        } else if (op.equals("cm")) {
            concatenate(matrix(operands, 0));
        } else if (op.equals("w")) {
            state.setLineWidth(number(operands, 0));
        } else if (op.equals("J")) {
            state.setLineCap((int) number(operands, 0));
        } else if (op.equals("j")) {
            state.setLineJoin((int) number(operands, 0));
        } else if (op.equals("M")) {
            state.setMiterLimit((int) number(operands, 0));
        } else if (op.equals("d")) {
            // The dash array arrives as a List of Floats and is scaled by the CTM's scale. Under
            // "2 0 0 2 0 0 cm" the determinant is 4, the scale 2, so [3] becomes [6].
            List dashes = (List) operands.get(0);
            float[] dashArray = new float[dashes.size()];
            for (int i = 0; i < dashArray.length; i++)
                dashArray[i] = ((Float) dashes.get(i)).floatValue() * scaleOf(ctmTransform());
            state.setDashArray(dashArray);
            state.setDashPhase(number(operands, 1) * scaleOf(ctmTransform()));
        } else if (op.equals("gs")) {
            // The name is passed with its leading slash, exactly as tokenised.
            state.applyExtGState((String) operands.get(0));
        } else if (op.equals("Do")) {
            drawXObject(name(operands.get(0)));
        } else if (op.equals("sh")) {
            Map shading = (Map) shadings.get(name(operands.get(0)));
            if (shading != null && graphics != null) {
                // sh fills the current clip. Without one it uses the graphics' initial clip, and
                // without that a square 200000 units wide centred on the origin.
                Area area = state.getClipArea() != null ? state.getClipArea() : new Area(initialClip != null
                        ? initialClip : new Rectangle2D.Float(-1e5f, -1e5f, 2e5f, 2e5f));
                // Shading coordinates are in user space, so the CTM maps the paint onto the page.
                AffineTransform space = ctmTransform();
                fillWithPaint(area, shadingPaint(shading, space), space);
            }
        } else if (op.equals("CS") || op.equals("cs")) {
            ColorSpaceHandler space = colorSpace(operands.get(0));
            // Choosing a space also resets the colour to that space's initial value, as
            // initialValues gives it.
            drawing.setSpace(op.equals("cs"), space);
            setColor(op.equals("cs"), space, initialValues(space));
        } else if (op.equals("SC") || op.equals("SCN") || op.equals("sc") || op.equals("scn")) {
            // The case of the first letter selects fill or stroke: sc, scn, g, rg and k fill;
            // their upper-case forms stroke.
            boolean fill = Character.isLowerCase(op.charAt(0));
            ColorSpaceHandler space = fill ? drawing.fillSpace : drawing.strokeSpace;
            // A trailing name marks a Pattern colour. Only a fill pattern is applied; any numbers
            // before the name are not read, and a stroke pattern changes nothing.
            if (n > 0 && operands.get(n - 1) instanceof String) {
                if (fill)
                    setPattern(name(operands.get(n - 1)));
            }
            else
                setColor(fill, space, numbers(operands));
        } else if (op.equals("g") || op.equals("G") || op.equals("rg") || op.equals("RG") || op.equals("k") || op.equals("K")) {
            boolean fill = Character.isLowerCase(op.charAt(0));
            // The operand count chooses the space: 1 gray, 3 RGB, anything else CMYK. A new
            // handler is built on each call.
            ColorSpaceHandler space = createColorSpace(n == 1 ? "/DeviceGray" : n == 3 ? "/DeviceRGB" : "/DeviceCMYK");
            drawing.setSpace(fill, space);
            setColor(fill, space, numbers(operands));
        }
    }

    // ------------------------------------------------------------------------------------------
    // graphics state

    private void saveState() {
        // clone is relied on only for the scalar fields; the matrix rows are copied below so a
        // later cm cannot change the saved CTM.
        GraphicsState copy = (GraphicsState) state.clone();
        copy.ctm = new float[3][3];
        for (int i = 0; i < 3; i++)
            System.arraycopy(state.ctm[i], 0, copy.ctm[i], 0, 3);
        // The saved state gets its own Area, so it shares no clip object with the live state.
        if (state.getClipArea() != null)
            copy.setClipArea(new Area(state.getClipArea()));
        // DrawingState.copy is shallow, so the text matrices are shared; restoreState puts the
        // live ones back anyway.
        stateStack.add(new Object[] {copy, drawing.copy()});
    }

    private void restoreState() {
        // An unmatched Q is ignored.
        if (stateStack.isEmpty())
            return;
        Object[] saved = (Object[]) stateStack.remove(stateStack.size() - 1);
        state = (GraphicsState) saved[0];
        DrawingState savedText = (DrawingState) saved[1];
        // the text matrices belong to the text object, not to the graphics state
        savedText.matrix = drawing.matrix;
        // Text matrices carry on across Q because they belong to the text object; only the other
        // text and colour settings revert.
        savedText.lineMatrix = drawing.lineMatrix;
        drawing = savedText;
        // The graphics clip is rebuilt from the restored state, which undoes any clip set since
        // the matching q.
        applyClip();
    }

    private void concatenate(float[][] m) {
        // The new matrix is multiplied on the left, so it acts before the existing CTM on
        // user-space points, in PDF's row-vector convention.
        state.ctm = AtPdfReadUtil.multiply(m, state.ctm);
    }

    private AffineTransform ctmTransform() {
        return transform(state.ctm);
    }

    private static AffineTransform transform(float[][] m) {
        // In the row layout [a b 0; c d 0; e f 1] the six numbers sit where AffineTransform
        // expects them, so "1 0 0 1 10 20" becomes a translation by 10, 20.
        return new AffineTransform(m[0][0], m[0][1], m[1][0], m[1][1], m[2][0], m[2][1]);
    }

    private static float scaleOf(AffineTransform at) {
        // The square root of the absolute determinant is the average scale of the two axes:
        // scaling by 2 and 8 gives sqrt(16) = 4.
        return (float) Math.sqrt(Math.abs(at.getDeterminant()));
    }

    private void applyClip() {
        if (graphics == null)
            return;
        // Resetting to the initial clip first is needed because Graphics2D.clip only intersects
        // with the clip already there.
        graphics.setClip(initialClip);
        if (state.getClipArea() != null)
            graphics.clip(state.getClipArea());
    }

    // ------------------------------------------------------------------------------------------
    // paths

    private void pathOperator(String op, List operands) {
        if (op.equals("m")) {
            // m and re start a new path when none is open; later m operators add subpaths to it.
            if (path == null)
                path = new GeneralPath();
            path.moveTo(number(operands, 0), number(operands, 1));
        } else if (op.equals("l")) {
            path.lineTo(number(operands, 0), number(operands, 1));
        } else if (op.equals("c")) {
            path.curveTo(number(operands, 0), number(operands, 1), number(operands, 2), number(operands, 3),
                    number(operands, 4), number(operands, 5));
        } else if (op.equals("v")) {
            // v takes the current point as the first control point.
            Point2D p = path.getCurrentPoint();
            path.curveTo((float) p.getX(), (float) p.getY(), number(operands, 0), number(operands, 1),
                    number(operands, 2), number(operands, 3));
        } else if (op.equals("y")) {
            // y repeats the end point as the second control point.
            path.curveTo(number(operands, 0), number(operands, 1), number(operands, 2), number(operands, 3),
                    number(operands, 2), number(operands, 3));
        } else if (op.equals("h")) {
            if (path != null)
                path.closePath();
        } else if (op.equals("re")) {
            if (path == null)
                path = new GeneralPath();
            // re adds a closed rectangle subpath starting at its corner x, y.
            float x = number(operands, 0), y = number(operands, 1);
            float w = number(operands, 2), h = number(operands, 3);
            path.moveTo(x, y);
            path.lineTo(x + w, y);
            path.lineTo(x + w, y + h);
            path.lineTo(x, y + h);
            path.closePath();
        } else if (op.equals("W") || op.equals("W*")) {
            // W and W* do not clip yet; the winding rule waits until the next painting operator or
            // n ends the path.
            pendingClip = op.equals("W") ? GeneralPath.WIND_NON_ZERO : GeneralPath.WIND_EVEN_ODD;
        } else if (op.equals("n")) {
            endPath();
        } else {
            // S s f F f* B B* b b*
            boolean close = op.startsWith("s") || op.startsWith("b");
            // s, b and b* close the path before painting, and a trailing * selects the even-odd
            // rule.
            boolean evenOdd = op.endsWith("*");
            // S and s stroke; f, f* and F fill; the B and b forms fill and stroke.
            int mode = op.equalsIgnoreCase("s") ? GraphicsState.STROKE
                    : op.startsWith("f") || op.equals("F") ? GraphicsState.FILL : GraphicsState.FILL_STROKE;
            // A painting operator with no open path paints nothing, but still clears a pending W.
            if (path != null) {
                if (close)
                    path.closePath();
                path.setWindingRule(evenOdd ? GeneralPath.WIND_EVEN_ODD : GeneralPath.WIND_NON_ZERO);
                // Paths are built in user space and transformed by the CTM into page space before
                // painting.
                paintPath(ctmTransform().createTransformedShape(path), mode);
            }
            // The clip is applied after painting, so W n and W f both leave the clip in place for
            // what follows, not for this paint.
            endPath();
        }
    }

    /** ends the path, making it the clip first if W or W* came before */
    private void endPath() {
        // The clip is built in page space and intersected with the state's clip, so it can only
        // shrink until Q restores it.
        if (pendingClip != -1 && path != null) {
            path.setWindingRule(pendingClip);
            state.intersectClip(new Area(ctmTransform().createTransformedShape(path)));
            applyClip();
        }
        pendingClip = -1;
        path = null;
    }

    /** fills and/or strokes a shape given in page space */
    private void paintPath(Shape shape, int mode) {
        if (graphics == null)
            return;
        // A pattern fill paints the shape with its own paint and then drops the fill bit. For B
        // with a pattern, the pattern fills and the stroke is drawn normally by the helper.
        if ((mode & GraphicsState.FILL) != 0 && drawing.fillPaint != null) {
            fillWithPaint(shape, drawing.fillPaint, drawing.fillPaintSpace);
            mode &= ~GraphicsState.FILL;
        }
        // Only a fill, already done by the pattern, leaves nothing for the helper to draw.
        if (mode == 0)
            return;
        Composite composite = graphics.getComposite();
        // -1 means no alpha has been set. For fill-and-stroke the fill alpha applies to both.
        float alpha = mode == GraphicsState.STROKE ? state.getStrokeAlpha() : state.getFillAlpha();
        if (alpha != -1)
            graphics.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        state.setBlendMode(mode);
        helper.drawShape(shape, state, graphics);
        // The previous composite is restored so later drawing is not affected by this path's
        // alpha.
        graphics.setComposite(composite);
    }

    /** fills a shape given in page space with a paint defined in the space paintSpace maps */
    private void fillWithPaint(Shape shape, Paint paint, AffineTransform paintSpace) {
        AffineTransform saved = graphics.getTransform();
        try {
            // The shape is carried into paint space and the graphics transformed the same way, so
            // gradient points and tile anchors line up with the page. A singular transform fails
            // here and is only logged.
            Shape local = paintSpace.createInverse().createTransformedShape(shape);
            graphics.transform(paintSpace);
            graphics.setPaint(paint);
            graphics.fill(local);
        } catch (Exception e) {
            AtDebug.debug(e);
        }
        // Restoring the transform outside the try undoes it even when filling fails.
        graphics.setTransform(saved);
    }

    // ------------------------------------------------------------------------------------------
    // text

    private void textOperator(String op, List operands) {
        if (op.equals("BT")) {
            // BT starts both text matrices at identity.
            drawing.matrix = new AffineTransform();
            drawing.lineMatrix = new AffineTransform();
        } else if (op.equals("ET")) {
            // the text object ends; nothing is kept from it
        } else if (op.equals("Tc")) {
            // Tc, Tw, TL and Ts keep their operands as text-space units, read by showText and
            // newLine.
            drawing.charSpacing = number(operands, 0);
        } else if (op.equals("Tw")) {
            drawing.wordSpacing = number(operands, 0);
        } else if (op.equals("Tz")) {
            // Tz takes a percentage; 100 becomes a factor of 1.
            drawing.horizontalScaling = number(operands, 0) / 100f;
        } else if (op.equals("TL")) {
            drawing.leading = number(operands, 0);
        } else if (op.equals("Ts")) {
            drawing.rise = number(operands, 0);
        } else if (op.equals("Tr")) {
            drawing.renderMode = (int) number(operands, 0);
        } else if (op.equals("Tf")) {
            drawing.fontName = name(operands.get(0));
            // The font is looked up by name without the slash. An unknown name leaves font null,
            // and showText then advances by spacing only and draws nothing.
            drawing.font = (PdfFont) fontTable.get(drawing.fontName);
            drawing.fontSize = number(operands, 1);
        } else if (op.equals("Td") || op.equals("TD")) {
            // TD also sets the leading to minus ty: "0 -14 TD" leaves a leading of 14 for later
            // T*.
            if (op.equals("TD"))
                drawing.leading = -number(operands, 1);
            newLine(number(operands, 0), number(operands, 1));
        } else if (op.equals("Tm")) {
            drawing.matrix = transform(matrix(operands, 0));
            // Tm replaces both matrices, rather than multiplying them.
            drawing.lineMatrix = (AffineTransform) drawing.matrix.clone();
        } else if (op.equals("T*")) {
            newLine(0, -drawing.leading);
        } else if (op.equals("Tj")) {
            // Tj, ' and " take their string operand as raw bytes from readToken.
            showText((byte[]) operands.get(0));
        } else if (op.equals("'")) {
            newLine(0, -drawing.leading);
            showText((byte[]) operands.get(0));
        } else if (op.equals("\"")) {
            drawing.wordSpacing = number(operands, 0);
            drawing.charSpacing = number(operands, 1);
            newLine(0, -drawing.leading);
            showText((byte[]) operands.get(2));
        } else if (op.equals("TJ")) {
            // TJ numbers are thousandths of text space, subtracted from x: 250 at font size 10
            // with no scaling moves the matrix 2.5 units left, narrowing the gap.
            List items = (List) operands.get(0);
            for (int i = 0; i < items.size(); i++) {
                Object item = items.get(i);
                if (item instanceof byte[])
                    showText((byte[]) item);
                else if (item instanceof Float)
                    drawing.matrix.translate(-((Float) item).floatValue() / 1000f * drawing.fontSize * drawing.horizontalScaling, 0);
            }
        }
    }

    private void newLine(float tx, float ty) {
        // AffineTransform.translate works in the matrix's own space, so tx and ty are scaled by
        // any Tm in force.
        drawing.lineMatrix.translate(tx, ty);
        drawing.matrix = (AffineTransform) drawing.lineMatrix.clone();
        // A vertical move marks a line break in the collected text by ending the last item with a
        // newline.
        if (ty != 0 && !textItems.isEmpty())
            ((StringBuffer) textItems.lastElement()).append('\n');
    }

    /** draws the glyphs of a string and moves the text matrix past them */
    private void showText(byte[] string) {
        PdfFont font = drawing.font;
        StringBuffer shown = new StringBuffer();
        // Fonts recorded as Type0 during resource loading have two-byte codes.
        boolean twoBytes = twoByteFonts.containsKey(drawing.fontName);
        // Invisible and clip-only text still advances and is still collected; it is just not
        // drawn.
        boolean visible = drawing.renderMode != GraphicsState.TEXT_RENDER_INVISIBLE
                && drawing.renderMode != GraphicsState.TEXT_RENDER_CLIP;
        // Stroke render modes draw in the stroke colour; every other mode uses the fill colour.
        Color color = drawing.renderMode == GraphicsState.TEXT_RENDER_STROKE
                || drawing.renderMode == GraphicsState.TEXT_RENDER_STROKE_CLIP ? state.getStrokeColor() : state.getFillColor();
        for (int i = 0; i < string.length; i++) {
            int code = string[i] & 255;
            // Two bytes join high byte first: 0x01 0x23 gives code 0x0123. An odd final byte is
            // used on its own.
            if (twoBytes && i + 1 < string.length)
                code = (code << 8) | (string[++i] & 255);
            // Widths come in thousandths of the font size; width 500 at size 10 later gives an
            // advance of 5.
            float width = font == null ? 0 : font.getWidth(code) / 1000f;
            if (font != null) {
                // Simple fonts map the glyph name to Unicode; two-byte fonts, and names with no
                // mapping, keep the raw code as the character.
                int unicode = twoBytes ? -1 : StandardEncodings.getUnicode(font.getGlyphName(code));
                shown.append((char) (unicode >= 0 ? unicode : code));
                // Glyphs are built only when they will be drawn.
                Glyph glyph = visible && graphics != null ? font.buildGlyph(new GlyphPathBuilder(), null, null, code, null, drawing.fontSize) : null;
                if (glyph != null) {
                    // The glyph transform is CTM × text matrix, then the rise, then a scale of
                    // size × horizontal scaling over 1000 across and size over 1000 up.
                    AffineTransform at = ctmTransform();
                    at.concatenate(drawing.matrix);
                    at.translate(0, drawing.rise);
                    at.scale(drawing.fontSize * drawing.horizontalScaling / 1000f, drawing.fontSize / 1000f);
                    // PositionedGlyph results are drawn as Type0 glyphs; anything else is drawn as
                    // a Type3 glyph.
                    int type = glyph instanceof PositionedGlyph ? GlyphOutline.TYPE_TYPE0_FONT : GlyphOutline.TYPE_TYPE3_FONT;
                    helper.drawFontObject(glyph, type, graphics, at, false, color);
                }
            }
            // With width 500, size 10, Tc 1 and scaling 1, a code advances 500/1000 × 10 + 1 = 6
            // units.
            float advance = width * drawing.fontSize + drawing.charSpacing;
            // Word spacing applies only to the single-byte code 32, never to two-byte codes.
            if (!twoBytes && code == 32)
                advance += drawing.wordSpacing;
            drawing.matrix.translate(advance * drawing.horizontalScaling, 0);
        }
        // One item per shown string, with the font name at the same index in textMarkers.
        textItems.add(new StringBuffer(shown.toString()));
        textMarkers.add(drawing.fontName);
    }

    // ------------------------------------------------------------------------------------------
    // colour

    private void setColor(boolean fill, ColorSpaceHandler space, float[] values) {
        Color color = toColor(space, values);
        if (fill) {
            // Setting a plain fill colour drops any pattern paint, so later fills use the colour.
            drawing.fillPaint = null;
            state.setFillColor(color);
        } else {
            state.setStrokeColor(color);
        }
    }

    /** a Pattern fill colour: tiling patterns and shading patterns become the fill paint */
    private void setPattern(String name) {
        Object ref = patterns.get(name);
        // A pattern entry may be an inline dictionary or a reference.
        Map pattern = ref instanceof Map ? (Map) ref : objectReader.readObject((String) ref, false, null);
        // Pattern space starts from the CTM captured at render, not the current CTM, and then
        // takes on the pattern's Matrix.
        AffineTransform space = (AffineTransform) initialCtm.clone();
        if (pattern.get("Matrix") != null) {
            space.concatenate(transform(matrix(parseArray((String) pattern.get("Matrix")), 0)));
        }
        Paint paint;
        // PatternType 2 is a shading pattern; every other value is treated as a tiling pattern.
        if ("2".equals(pattern.get("PatternType"))) {
            Object shading = pattern.get("Shading");
            Map shadingMap = shading instanceof Map ? (Map) shading : objectReader.readObject((String) shading, false, null);
            HashMap resolved = new HashMap();
            // The shading dictionary is resolved into a new map before shadingPaint reads it.
            objectReader.resolveDictionary(shadingMap, resolved, null, null, null);
            paint = shadingPaint(resolved, space);
        } else {
            paint = tilingPaint(pattern, space);
        }
        // The paint space is kept with the paint, because fillWithPaint needs both to place the
        // pattern.
        drawing.fillPaint = paint;
        drawing.fillPaintSpace = space;
    }

    /** the colour space named in content, or given by a value of a dictionary */
    private ColorSpaceHandler colorSpace(Object value) {
        String text = value instanceof String ? (String) value : null;
        // A name such as "/CS0" found in the resource colour spaces is replaced by its definition;
        // any other value, such as "/DeviceRGB", is built as it stands.
        if (text != null && text.startsWith("/") && colorSpaces.containsKey(text.substring(1)))
            value = colorSpaces.get(text.substring(1));
        return createColorSpace(value);
    }

    /**
     * The colour space of a value through the holder; an Indexed space is its base space with the
     * palette attached, and a CIE-based space gets its parameter dictionary under its family name.
     */
    private ColorSpaceHandler createColorSpace(Object value) {
        // For a reference, the object's rawValue text is used when present, otherwise its
        // dictionary.
        if (value instanceof String && ((String) value).endsWith(" R")) {
            Map object = objectReader.readObject((String) value, false, null);
            value = object.get("rawValue") != null ? object.get("rawValue") : object;
        }
        String text = value.toString();
        List items = text.startsWith("[") ? parseArray(text) : null;
        // The family is the first item of an array definition, or the whole text for a plain name.
        String family = items == null ? text : (String) items.get(0);
        // The abbreviations used in inline images are mapped to full family names.
        family = family.equals("/G") ? "/DeviceGray" : family.equals("/RGB") ? "/DeviceRGB"
                : family.equals("/CMYK") ? "/DeviceCMYK" : family.equals("/I") ? "/Indexed" : family;
        if (family.equals("/Indexed")) {
            // An Indexed array is [/Indexed base hival lookup]. The base is built recursively and
            // gets the palette, so [/Indexed /DeviceRGB 255 <...>] yields 256 RGB entries.
            ColorSpaceHandler space = createColorSpace(items.get(1));
            String lookup = (String) items.get(3);
            byte[] palette;
            // The lookup is either a stream reference, using its decoded bytes or else its raw
            // string, or an inline string.
            if (lookup.endsWith(" R")) {
                Map object = objectReader.readObject(lookup, false, null);
                palette = object.get("DecodedStream") != null ? (byte[]) object.get("DecodedStream")
                        : stringBytes((String) object.get("rawValue"));
            } else {
                palette = stringBytes(lookup);
            }
            space.setIndexedLookup(palette, Integer.parseInt((String) items.get(2)));
            return space;
        }
        Map entries = new Hashtable();
        // CIE-based families carry their parameter dictionary as the second item; it is passed on
        // under the family name without the slash, such as "Lab".
        if (family.equals("/CalGray") || family.equals("/CalRGB") || family.equals("/Lab")) {
            Object parameters = items.get(1);
            entries.put(family.substring(1), parameters instanceof Map ? parameters : objectReader.readObject((String) parameters, false, null));
        }
        int type = parseInfo.convertNameToID(family);
        // Separation spaces go through the overload that takes the whole definition text.
        return type == PdfParseInfoHolder.SEPERATION ? parseInfo.getColorSpaceInstance(text, null, objectReader, parseInfo)
                : parseInfo.getColorSpaceInstance(text, type, entries, objectReader, parseInfo);
    }

    /** the colour of values in a space, which takes them as text in reverse order */
    private static Color toColor(ColorSpaceHandler space, float[] values) {
        // Missing values are padded with zeros, so an Indexed space receives at least its single
        // index.
        if (values.length < space.getComponentCount())
            values = java.util.Arrays.copyOf(values, space.getComponentCount());
        String[] operands = new String[values.length];
        // Handlers read operands in reverse: values [r, g, b] become operands ["b", "g", "r"].
        for (int i = 0; i < values.length; i++)
            operands[values.length - 1 - i] = Float.toString(values[i]);
        space.setColor(operands, values.length);
        return space.getColor();
    }

    /** the values a colour space starts with: black, or index 0, or full tint */
    private static float[] initialValues(ColorSpaceHandler space) {
        // Zeros mean black in gray and RGB, and index 0 in an Indexed space.
        float[] values = new float[space.getComponentCount()];
        // Indexed is checked first, so an Indexed space over CMYK starts at index 0 rather than
        // setting a fourth component.
        int type = space.isIndexed() ? PdfParseInfoHolder.INDEXED : space.getColorSpaceType();
        // CMYK starts at K = 1, black; Separation and DeviceN start at full tint.
        if (type == PdfParseInfoHolder.DEVICE_CMYK)
            values[3] = 1;
        else if (type == PdfParseInfoHolder.SEPERATION || type == PdfParseInfoHolder.DEVICE_N)
            java.util.Arrays.fill(values, 1);
        return values;
    }

    /** the function(s) of a value: a reference, a dictionary, "<<...>>" text or an array of them */
    private List functions(Object value) {
        List result = new ArrayList();
        // An array of functions is flattened by handling each item on its own.
        if (value instanceof String && ((String) value).startsWith("[")) {
            List items = parseArray((String) value);
            for (int i = 0; i < items.size(); i++)
                result.addAll(functions(items.get(i)));
            return result;
        }
        Map dict;
        // Inline "<<...>>" text is parsed and turned into the object reader's text form, like a
        // dictionary read from a reference.
        if (value instanceof Map)
            dict = (Map) value;
        else if (((String) value).startsWith("<<"))
            dict = (Map) textValue(parseValue((String) value));
        else
            dict = objectReader.readObject((String) value, false, null);
        // Domain must be present; Range is optional and passed as null when absent.
        float[] domain = PdfFunction.readFloats((String) dict.get("Domain"));
        float[] range = dict.get("Range") == null ? null : PdfFunction.readFloats((String) dict.get("Range"));
        result.add(PdfFunction.create((byte[]) dict.get("DecodedStream"), dict, domain, range,
                Integer.parseInt((String) dict.get("FunctionType")), objectReader));
        return result;
    }

    /** runs the functions on the input, one output per function when there are several */
    static float[] evaluate(List functions, float[] input, int outputs) {
        float[] result = new float[outputs];
        int at = 0;
        for (int i = 0; i < functions.size(); i++) {
            PdfFunction f = (PdfFunction) functions.get(i);
            // A single function fills every output. With several, each gives one output, so three
            // functions for RGB give r, g and b in order.
            float[] out = new float[functions.size() == 1 ? outputs : 1];
            f.compute(input, out);
            // Outputs beyond those the functions give stay 0.
            for (int j = 0; j < out.length && at < outputs; j++)
                result[at++] = out[j];
        }
        return result;
    }

    // ------------------------------------------------------------------------------------------
    // shadings and patterns

    /**
     * The paint of an axial, radial or function-based shading, in shading space; space maps that
     * to the page, and takes on the Matrix of a function-based shading.
     */
    private Paint shadingPaint(Map shading, AffineTransform space) {
        int type = Integer.parseInt((String) shading.get("ShadingType"));
        ColorSpaceHandler colorSpace = createColorSpace(shading.get("ColorSpace"));
        List function = functions(shading.get("Function"));
        int outputs = colorSpace.getComponentCount();
        // A function-based shading is sampled into a 64 × 64 image spread across its
        // two-dimensional Domain.
        if (type == 1) {
            float[] domain = shading.get("Domain") == null ? new float[] {0, 1, 0, 1} : PdfFunction.readFloats((String) shading.get("Domain"));
            int size = 64;
            BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; y < size; y++)
                for (int x = 0; x < size; x++) {
                    // Samples are taken at cell centres: column 0 reads x = d0 + (d1 − d0) ×
                    // 0.5/64.
                    float[] in = {domain[0] + (domain[1] - domain[0]) * (x + 0.5f) / size,
                            domain[2] + (domain[3] - domain[2]) * (y + 0.5f) / size};
                    image.setRGB(x, y, toColor(colorSpace, evaluate(function, in, outputs)).getRGB());
                }
            // The anchor stretches the image over the Domain rectangle, so the texture maps domain
            // coordinates onto the sampled image.
            Rectangle2D anchor = new Rectangle2D.Float(domain[0], domain[2], domain[1] - domain[0], domain[3] - domain[2]);
            // The Matrix is concatenated into the caller's transform, which fillWithPaint later
            // uses as the paint space.
            if (shading.get("Matrix") != null) {
                space.concatenate(transform(matrix(parseArray((String) shading.get("Matrix")), 0)));
            }
            return new TexturePaint(image, anchor);
        }
        float[] coords = PdfFunction.readFloats((String) shading.get("Coords"));
        float[] domain = shading.get("Domain") == null ? new float[] {0, 1} : PdfFunction.readFloats((String) shading.get("Domain"));
        // Axial and radial shadings take 32 evenly spaced colours, t from 0 to 1 mapped across the
        // Domain.
        int steps = 32;
        float[] fractions = new float[steps];
        Color[] colors = new Color[steps];
        for (int i = 0; i < steps; i++) {
            float s = i / (float) (steps - 1);
            fractions[i] = s;
            colors[i] = toColor(colorSpace, evaluate(function, new float[] {domain[0] + (domain[1] - domain[0]) * s}, outputs));
        }
        if (type == 2) {
            // A zero-length axis cannot define a gradient, so the colour at t = 0 is returned as a
            // solid paint.
            if (coords[0] == coords[2] && coords[1] == coords[3])
                return colors[0];
            return new LinearGradientPaint(coords[0], coords[1], coords[2], coords[3], fractions, colors,
                    MultipleGradientPaint.CycleMethod.NO_CYCLE);
        }
        // radial: the end circle is the gradient circle, the start circle's centre its focus
        float r0 = coords[2], r1 = coords[5];
        // Coords are x0 y0 r0 x1 y1 r1. When the end circle is no larger than the start, or has no
        // size, the final colour is used as a solid paint.
        if (r1 <= r0 || r1 <= 0)
            return colors[steps - 1];
        // Stops are rescaled to distances from the end circle's centre: with r0 10 and r1 50, t =
        // 0 sits at 0.2 and t = 1 at 1.
        for (int i = 0; i < steps; i++)
            fractions[i] = (r0 + (r1 - r0) * fractions[i]) / r1;
        // RadialGradientPaint moves a focus lying outside the circle back inside it.
        return new RadialGradientPaint(new Point2D.Float(coords[3], coords[4]), r1,
                new Point2D.Float(coords[0], coords[1]), fractions, colors, MultipleGradientPaint.CycleMethod.NO_CYCLE);
    }

    /** draws one cell of a tiling pattern into an image that the paint repeats */
    private Paint tilingPaint(Map pattern, AffineTransform space) {
        float[] box = PdfFunction.readFloats((String) pattern.get("BBox"));
        // Steps are made positive so the cell image has a valid size.
        float xStep = Math.abs(Float.parseFloat((String) pattern.get("XStep")));
        float yStep = Math.abs(Float.parseFloat((String) pattern.get("YStep")));
        AffineTransform device = graphics == null ? new AffineTransform() : graphics.getTransform();
        device.concatenate(space);
        // The resolution is the device scale, at least 1, and capped so the longer side stays
        // within 2048 pixels. Steps 100 × 50 at scale 4 give a 400 × 200 cell; at scale 30 the cap
        // 20.48 gives 2048 × 1024.
        float resolution = Math.max(1, Math.min(scaleOf(device), 2048 / Math.max(xStep, yStep)));
        BufferedImage cell = new BufferedImage(Math.max(1, Math.round(xStep * resolution)),
                Math.max(1, Math.round(yStep * resolution)), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = cell.createGraphics();
        // Scaling then translating puts the BBox's lower-left corner at the image origin.
        g2.scale(resolution, resolution);
        g2.translate(-box[0], -box[1]);
        Object resources = pattern.get("Resources");
        // The pattern's own resources are resolved and loaded only for this run.
        runContent((byte[]) pattern.get("DecodedStream"), resources == null ? null : objectReader.readResources(resources), g2);
        g2.dispose();
        // The tile repeats every XStep by YStep in pattern space, starting at the BBox origin.
        return new TexturePaint(cell, new Rectangle2D.Float(box[0], box[1], xStep, yStep));
    }

    /**
     * Runs content on other graphics with a fresh state, keeping the page's state, text and
     * resources to restore afterwards.
     */
    private void runContent(byte[] content, Map resources, Graphics2D target) {
        // Every piece of page state that processContent touches is saved, so drawing the pattern
        // leaves the page's state, stack, clip and resources as they were.
        Graphics2D savedGraphics = graphics;
        Shape savedClip = initialClip;
        GraphicsState savedState = state;
        DrawingState savedText = drawing;
        Vector savedStack = stateStack;
        // Resources are saved before the pattern's are loaded into the same maps, and restored
        // after.
        Map[] savedResources = saveResources();
        graphics = target;
        initialClip = target.getClip();
        state = newState(0, 0);
        drawing = new DrawingState();
        stateStack = new Vector();
        try {
            if (resources != null)
                loadResources(resources);
            processContent(content);
        } catch (Exception e) {
            AtDebug.debug(e);
        }
        restoreResources(savedResources);
        graphics = savedGraphics;
        initialClip = savedClip;
        state = savedState;
        drawing = savedText;
        stateStack = savedStack;
    }

    private Map[] saveResources() {
        // The order here must match the order in restoreResources, which refills by index.
        return new Map[] {new Hashtable(fontTable), new HashMap(twoByteFonts), new HashMap(colorSpaces), new HashMap(xObjects),
                new HashMap(patterns), new HashMap(shadings)};
    }

    private void restoreResources(Map[] saved) {
        Map[] current = {fontTable, twoByteFonts, colorSpaces, xObjects, patterns, shadings};
        for (int i = 0; i < current.length; i++) {
            // The same map objects are cleared and refilled rather than replaced, so every
            // reference to them stays valid.
            current[i].clear();
            current[i].putAll(saved[i]);
        }
    }

    // ------------------------------------------------------------------------------------------
    // XObjects and images

    private void drawXObject(String name) throws Exception {
        Object ref = xObjects.get(name);
        // An unknown XObject name draws nothing.
        if (ref == null)
            return;
        Map object = ref instanceof Map ? (Map) ref : objectReader.readObject((String) ref, false, null);
        String subtype = (String) object.get("Subtype");
        if ("/Image".equals(subtype)) {
            drawImage(object, (byte[]) object.get("DecodedStream"));
        } else if ("/Form".equals(subtype)) {
            // State is saved before the Matrix and BBox clip, so the final restoreState undoes
            // both.
            saveState();
            if (object.get("Matrix") != null)
                concatenate(matrix(parseArray((String) object.get("Matrix")), 0));
            if (object.get("BBox") != null) {
                float[] box = PdfFunction.readFloats((String) object.get("BBox"));
                // The BBox is normalised, so [100 100 0 0] becomes a box at 0, 0 with width and
                // height 100.
                Rectangle2D.Float bounds = new Rectangle2D.Float(Math.min(box[0], box[2]), Math.min(box[1], box[3]),
                        Math.abs(box[2] - box[0]), Math.abs(box[3] - box[1]));
                state.intersectClip(new Area(ctmTransform().createTransformedShape(bounds)));
                applyClip();
            }
            // The form's resources are added for its run only and the page's maps restored
            // afterwards.
            Map[] savedResources = saveResources();
            Object resources = object.get("Resources");
            if (resources != null)
                loadResources(objectReader.readResources(resources));
            processContent((byte[]) object.get("DecodedStream"));
            restoreResources(savedResources);
            restoreState();
        }
    }

    /** reads BI ... ID data EI and draws the image */
    private void inlineImage() throws Exception {
        Map dict = new HashMap();
        Object token;
        // Dictionary tokens are read until the ID operator, which readToken returns as an
        // Operator.
        while ((token = readToken()) != null && !(token instanceof Operator)) {
            String key = name(token).toString();
            // Values are stored in the object reader's text form, such as "8" or "/DeviceGray", so
            // later code parses them like stream dictionaries.
            Object value = textValue(readToken());
            String[][] keys = {{"W", "Width"}, {"H", "Height"}, {"BPC", "BitsPerComponent"}, {"CS", "ColorSpace"},
                    {"D", "Decode"}, {"IM", "ImageMask"}, {"F", "Filter"}, {"DP", "DecodeParms"}};
            // Abbreviated keys such as W and BPC are expanded to the full key names.
            for (int i = 0; i < keys.length; i++)
                if (key.equals(keys[i][0]))
                    key = keys[i][1];
            dict.put(key, value);
        }
        // ID is followed by exactly one white-space byte before the data.
        pos++; // the single white-space byte after ID
        int start = pos;
        int end = data.length;
        String filter = (String) dict.get("Filter");
        if (filter == null) {
            // unfiltered data has a known length, and may itself hold the bytes "EI"
            boolean mask = "true".equals(dict.get("ImageMask"));
            // Unfiltered data length is Height × bytes per row. Gray with Width 10, BPC 1 and
            // Height 4 gives (10 + 7)/8 = 2 bytes per row, 8 bytes in all.
            int components = mask ? 1 : colorSpace(dict.get("ColorSpace")).getComponentCount();
            int bits = mask ? 1 : (int) Float.parseFloat((String) dict.get("BitsPerComponent"));
            end = Math.min(data.length, start + (int) Float.parseFloat((String) dict.get("Height"))
                    * (((int) Float.parseFloat((String) dict.get("Width")) * components * bits + 7) / 8));
        } else {
            // Filtered data ends at an EI with white space before it and white space, a delimiter
            // or the end of data after it, which keeps an "EI" inside the data from ending the
            // image early.
            for (int i = start; i + 1 < data.length; i++) {
                if (data[i] == 'E' && data[i + 1] == 'I' && isWhite(data[i - 1]) && (i + 2 == data.length || isWhite(data[i + 2]) || isDelimiter(data[i + 2]))) {
                    end = i;
                    break;
                }
            }
        }
        byte[] bytes = new byte[Math.max(0, end - start)];
        System.arraycopy(data, start, bytes, 0, bytes.length);
        pos = end;
        // After the data, white space is skipped and then two bytes for EI.
        while (pos < data.length && isWhite(data[pos]))
            pos++;
        pos = Math.min(data.length, pos + 2);
        if (filter != null) {
            // A single filter name becomes a one-item list, and abbreviations are expanded into
            // the "[...]" text the object reader takes.
            List names = filter.startsWith("[") ? parseArray(filter) : new ArrayList();
            if (names.isEmpty())
                names.add(filter);
            String[][] abbreviations = {{"/AHx", "/ASCIIHexDecode"}, {"/A85", "/ASCII85Decode"}, {"/Fl", "/FlateDecode"},
                    {"/RL", "/RunLengthDecode"}, {"/CCF", "/CCITTFaxDecode"}, {"/DCT", "/DCTDecode"}};
            StringBuffer filters = new StringBuffer("[");
            for (int i = 0; i < names.size(); i++) {
                String name = (String) names.get(i);
                for (int a = 0; a < abbreviations.length; a++)
                    if (name.equals(abbreviations[a][0]))
                        name = abbreviations[a][1];
                filters.append(i == 0 ? "" : " ").append(name);
            }
            filter = filters.append(']').toString();
            // DCT data stays encoded, with its Filter kept, so readImage hands it to ImageIO.
            // Every other chain is decoded here and the Filter removed, so readImage treats the
            // bytes as raw samples.
            if (filter.indexOf("/DCTDecode") == -1) {
                bytes = objectReader.decode(bytes, filter, dict, (int) Float.parseFloat((String) dict.get("Width")),
                        (int) Float.parseFloat((String) dict.get("Height")), false);
                dict.remove("Filter");
            } else {
                dict.put("Filter", filter);
            }
        }
        drawImage(dict, bytes);
    }

    /** draws an image dictionary with its decoded data on the unit square of the CTM */
    private void drawImage(Map dict, byte[] bytes) throws Exception {
        // A null image, or no graphics to draw on, draws nothing.
        BufferedImage image = readImage(dict, bytes);
        if (image == null || graphics == null)
            return;
        helper.drawImage(image, state.getFillAlpha(), state, graphics, 0, 0, true);
    }

    /** the image of a dictionary and its data, with the alpha of its SMask or Mask */
    private BufferedImage readImage(Map dict, byte[] bytes) throws Exception {
        if (bytes == null)
            return null;
        String filter = (String) dict.get("Filter");
        BufferedImage image;
        // DCT and JPX data go through ImageIO, which returns null when it has no reader for the
        // data.
        if (filter != null && (filter.indexOf("DCTDecode") != -1 || filter.indexOf("JPXDecode") != -1)) {
            try {
                image = ImageIO.read(new ByteArrayInputStream(bytes));
            } catch (IOException e) {
                // a CMYK JPEG: its samples go through the colour space like raw ones
                ImageReader reader = (ImageReader) ImageIO.getImageReadersByFormatName("jpeg").next();
                // When ImageIO fails to read the JPEG, for example with CMYK data, its raster is
                // read directly and its 8-bit samples converted through the image's colour space.
                reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(bytes)));
                Raster raster = reader.readRaster(0, null);
                Map samples = new HashMap(dict);
                samples.put("Width", "" + raster.getWidth());
                samples.put("Height", "" + raster.getHeight());
                samples.put("BitsPerComponent", "8");
                image = readSamples(samples, ((DataBufferByte) raster.getDataBuffer()).getData());
            }
            // An image that stays null is only logged, and nothing is drawn.
            if (image == null)
                AtDebug.debug("Image filter " + filter + " not read");
        } else {
            image = readSamples(dict, bytes);
        }
        // a soft mask gives the alpha by its gray; a stencil Mask shows the image where it paints
        Object softMask = dict.get("SMask") != null ? dict.get("SMask") : dict.get("Mask");
        // SMask wins over Mask. Only a reference mask is applied; a Mask given as an array of
        // numbers leaves the image unmasked.
        if (image != null && softMask instanceof String && ((String) softMask).endsWith(" R")) {
            Map maskDict = objectReader.readObject((String) softMask, false, null);
            boolean stencil = "true".equals(maskDict.get("ImageMask"));
            // The mask is read with the same code, recursively.
            BufferedImage alpha = readImage(maskDict, (byte[]) maskDict.get("DecodedStream"));
            int width = image.getWidth(), height = image.getHeight();
            BufferedImage masked = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            for (int y = 0; alpha != null && y < height; y++)
                for (int x = 0; x < width; x++) {
                    // The mask is scaled to the image by nearest sample: a 50-wide mask under a
                    // 100-wide image gives column 37 mask column 18.
                    int a = alpha.getRGB(x * alpha.getWidth() / width, y * alpha.getHeight() / height);
                    // A stencil mask's alpha comes from its own alpha channel, which readSamples
                    // sets where the mask paints. A soft mask is gray, so its low byte is the
                    // alpha.
                    a = stencil ? a >>> 24 : a & 255;
                    masked.setRGB(x, y, (image.getRGB(x, y) & 0xffffff) | (a << 24));
                }
            image = alpha == null ? image : masked;
        }
        return image;
    }

    /** the samples of an image in its colour space, or of a stencil mask in the fill colour */
    private BufferedImage readSamples(Map dict, byte[] bytes) {
        int width = (int) Float.parseFloat((String) dict.get("Width"));
        int height = (int) Float.parseFloat((String) dict.get("Height"));
        boolean mask = "true".equals(dict.get("ImageMask"));
        // Stencil masks are 1 bit deep; a missing BitsPerComponent counts as 8.
        int bits = mask ? 1 : dict.get("BitsPerComponent") == null ? 8 : (int) Float.parseFloat((String) dict.get("BitsPerComponent"));
        // A stencil mask is read as one gray component per pixel.
        ColorSpaceHandler space = mask ? new DeviceGrayColorSpace(parseInfo) : colorSpace(dict.get("ColorSpace"));
        int components = space.getComponentCount();
        // Plain 8-bit CMYK without Decode converts as a whole image through the space's
        // createImage.
        float[] decode = dict.get("Decode") == null ? null : PdfFunction.readFloats((String) dict.get("Decode"));
        // plain 8-bit CMYK converts as a whole image, through the holder
        if (space.getColorSpaceType() == PdfParseInfoHolder.DEVICE_CMYK && !space.isIndexed() && bits == 8 && decode == null)
            return space.createImage(bytes, width, height);
        int type = space.getColorSpaceType();
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // plain 8-bit RGB and gray samples are the pixels themselves
        if ((type == PdfParseInfoHolder.DEVICE_RGB || type == PdfParseInfoHolder.DDEVICE_GRAY) && !space.isIndexed() && bits == 8 && decode == null) {
            // In this fast path, samples are written straight into the pixel array with alpha 255.
            // For gray, c % components is always 0, so the byte repeats into r, g and b; bytes
            // beyond the data read as 0.
            int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
            for (int i = 0; i < pixels.length; i++) {
                int argb = 255;
                for (int c = 0; c < 3; c++) {
                    int index = i * components + c % components;
                    argb = argb << 8 | (index < bytes.length ? bytes[index] & 255 : 0);
                }
                pixels[i] = argb;
            }
            return image;
        }
        // Rows are padded to whole bytes: width 10 with 1 component at 1 bit takes 2 bytes.
        int rowBytes = (width * components * bits + 7) / 8;
        // max is the largest sample: 15 at 4 bits, 65535 at 16.
        int max = (1 << bits) - 1;
        Color paint = state.getFillColor();
        float[] values = new float[components];
        Map cache = new HashMap();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                for (int c = 0; c < components; c++) {
                    int bit = (x * components + c) * bits;
                    int index = y * rowBytes + bit / 8;
                    int sample = index < bytes.length ? bytes[index] & 255 : 0;
                    // Sub-byte samples are taken high bits first: at 4 bits the second sample of a
                    // byte has bit % 8 = 4 and a shift of 0. Sixteen-bit samples are big-endian.
                    if (bits < 8)
                        sample = (sample >> (8 - bits - bit % 8)) & max;
                    else if (bits == 16)
                        sample = index + 1 < bytes.length ? ((sample << 8) | (bytes[index + 1] & 255)) : 0;
                    float value = sample / (float) max;
                    // Decode maps the 0–1 value onto its pair. Without Decode an Indexed space
                    // gets the raw sample as its index.
                    if (decode != null)
                        value = decode[c * 2] + value * (decode[c * 2 + 1] - decode[c * 2]);
                    else if (space.isIndexed())
                        value = sample;
                    values[c] = value;
                }
                int argb;
                if (mask) {
                    // With the default decoding, a stencil sample 0 paints the fill colour and
                    // sample 1 leaves the pixel transparent; Decode [1 0] swaps them.
                    argb = values[0] < 0.5f ? paint.getRGB() : 0;
                } else {
                    // Only one-component values are cached, so repeated gray levels or palette
                    // indices skip the conversion.
                    Float key = components == 1 ? new Float(values[0]) : null;
                    Integer known = key == null ? null : (Integer) cache.get(key);
                    argb = known != null ? known.intValue() : toColor(space, values).getRGB();
                    if (key != null && known == null)
                        cache.put(key, new Integer(argb));
                }
                image.setRGB(x, y, argb);
            }
        }
        return image;
    }

    // ------------------------------------------------------------------------------------------
    // tokens

    /** an operator of the content, told apart from names and other operands */
    private static final class Operator {
        /**
         * A separate type keeps bare words such as "re" apart from name operands, which are
         * Strings starting with a slash.
         */
        final String name;

        Operator(String name) {
            this.name = name;
        }
    }

    private static boolean isWhite(int b) {
        // NUL counts as white space, as PDF allows.
        return b == ' ' || b == '\n' || b == '\r' || b == '\t' || b == '\f' || b == 0;
    }

    private static boolean isDelimiter(int b) {
        return b == '(' || b == ')' || b == '<' || b == '>' || b == '[' || b == ']' || b == '{' || b == '}' || b == '/' || b == '%';
    }

    /**
     * The next token: Float for a number, String "/Name" for a name, byte[] for a string, List
     * for an array, Map (keys without slash) for a dictionary, Boolean, NULL_OPERAND, or an
     * Operator; null at the end, or at "]" and ">>" which close an array or dictionary.
     */
    private Object readToken() {
        while (pos < data.length) {
            int b = data[pos] & 255;
            if (isWhite(b)) {
                pos++;
            } else if (b == '%') {
                // A comment runs to the end of the line and produces no token.
                while (pos < data.length && data[pos] != '\n' && data[pos] != '\r')
                    pos++;
            } else {
                break;
            }
        }
        if (pos >= data.length)
            return null;
        int b = data[pos] & 255;
        if (b == '/') {
            int start = pos++;
            while (pos < data.length && !isWhite(data[pos]) && !isDelimiter(data[pos]))
                pos++;
            // A name keeps its slash and has its #xx escapes decoded.
            return decodeName(new String(data, start, pos - start));
        } else if (b == '(') {
            return readLiteral();
        } else if (b == '<' && pos + 1 < data.length && data[pos + 1] == '<') {
            pos += 2;
            Map dict = new HashMap();
            Object key;
            // A dictionary reads key and value pairs until the null that ">>" returns; keys are
            // stored without their slash.
            while ((key = readToken()) != null)
                dict.put(((String) key).substring(1), readToken());
            return dict;
        } else if (b == '<') {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int high = -1;
            // Characters other than hex digits, such as spaces, are skipped inside a hex string.
            for (pos++; pos < data.length && data[pos] != '>'; pos++) {
                int digit = Character.digit((char) data[pos], 16);
                if (digit == -1)
                    continue;
                if (high == -1) {
                    high = digit;
                } else {
                    out.write(high * 16 + digit);
                    high = -1;
                }
            }
            // An odd final digit is padded with zero: <ABC> gives the bytes AB and C0.
            if (high != -1)
                out.write(high * 16);
            pos++;
            return out.toByteArray();
        } else if (b == '[') {
            pos++;
            List list = new ArrayList();
            Object item;
            while ((item = readToken()) != null)
                list.add(item);
            return list;
        } else if (b == ']' || b == '>' || b == '}' || b == ')') {
            // Closing brackets end the array or dictionary being read; ">>" consumes both
            // characters.
            pos += (b == '>' && pos + 1 < data.length && data[pos + 1] == '>') ? 2 : 1;
            return null;
        } else if (b == '{') {
            // An opening brace is skipped, so the contents of braces are read as ordinary tokens.
            pos++;
            return readToken();
        }
        int start = pos;
        while (pos < data.length && !isWhite(data[pos]) && !isDelimiter(data[pos]))
            pos++;
        String word = new String(data, start, pos - start);
        char first = word.charAt(0);
        // A word starting like a number that fails to parse, such as "1.2.3", becomes 0.
        if ((first >= '0' && first <= '9') || first == '-' || first == '+' || first == '.') {
            try {
                return new Float(word);
            } catch (NumberFormatException e) {
                return new Float(0);
            }
        }
        if (word.equals("true") || word.equals("false"))
            return Boolean.valueOf(word);
        if (word.equals("null"))
            return NULL_OPERAND;
        // Any other word is an operator, including the R of a reference, which joinReferences
        // later folds into one item.
        return new Operator(word);
    }

    private static String decodeName(String name) {
        int hash = name.indexOf('#');
        if (hash == -1)
            return name;
        StringBuffer decoded = new StringBuffer();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // A '#' without two characters after it is kept as it is; "/A#20B" decodes to "/A B".
            if (c == '#' && i + 2 < name.length()) {
                decoded.append((char) Integer.parseInt(name.substring(i + 1, i + 3), 16));
                i += 2;
            } else {
                decoded.append(c);
            }
        }
        return decoded.toString();
    }

    private byte[] readLiteral() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int depth = 0;
        for (pos++; pos < data.length; pos++) {
            int b = data[pos] & 255;
            if (b == '(') {
                depth++;
            } else if (b == ')') {
                // Balanced parentheses inside the string are kept; only the unmatched ')' ends it.
                if (depth-- == 0)
                    break;
            } else if (b == '\\' && pos + 1 < data.length) {
                b = data[++pos] & 255;
                if (b >= '0' && b <= '7') {
                    int value = 0;
                    // An octal escape takes up to three digits: \101 gives 65. The loop leaves pos
                    // one past the digits, hence the step back.
                    for (int n = 0; n < 3 && pos < data.length && data[pos] >= '0' && data[pos] <= '7'; n++)
                        value = value * 8 + data[pos++] - '0';
                    pos--;
                    b = value & 255;
                } else if (b == '\r' || b == '\n') {
                    // A backslash before a line end joins lines; the escape and the line end,
                    // including a CR LF pair, produce no byte.
                    if (b == '\r' && pos + 1 < data.length && data[pos + 1] == '\n')
                        pos++;
                    continue;
                } else {
                    int i = "nrtbf".indexOf(b);
                    // Other escaped characters, such as \( or \\, stand for themselves.
                    if (i != -1)
                        b = "\n\r\t\b\f".charAt(i);
                }
            }
            out.write(b);
        }
        // Moves past the closing parenthesis.
        pos++;
        return out.toByteArray();
    }

    /** parses one value written as text, e.g. an array or a dictionary of a dictionary entry */
    private Object parseValue(String value) {
        byte[] savedData = data;
        int savedPos = pos;
        // Reuses readToken on the text by swapping data and pos, then restores them.
        data = value.getBytes();
        pos = 0;
        List items = new ArrayList();
        Object token;
        while ((token = readToken()) != null)
            items.add(token);
        data = savedData;
        pos = savedPos;
        // Only the first value is returned; text that yields no token would fail here.
        return joinReferences(items).get(0);
    }

    /** the items of an array written as text, each in the text form of the object reader */
    private List parseArray(String value) {
        Object parsed = parseValue(value);
        // Text that is not an array yields an empty list.
        List items = parsed instanceof List ? joinReferences((List) parsed) : new ArrayList();
        List result = new ArrayList();
        for (int i = 0; i < items.size(); i++)
            result.add(textValue(items.get(i)));
        return result;
    }

    /** "5", "0" and operator R in a list become the reference "5 0 R" */
    private static List joinReferences(List items) {
        for (int i = 0; i + 2 < items.size(); i++) {
            if (items.get(i + 2) instanceof Operator && ((Operator) items.get(i + 2)).name.equals("R")) {
                // Reference numbers are written as integers: 5.0 0.0 R becomes "5 0 R".
                String ref = ((Float) items.get(i)).intValue() + " " + ((Float) items.get(i + 1)).intValue() + " R";
                items.set(i, ref);
                items.remove(i + 1);
                items.remove(i + 1);
            }
        }
        return items;
    }

    /** a token in the text form of the object reader: numbers and names as text, arrays as "[...]" */
    private static Object textValue(Object token) {
        if (token instanceof Float) {
            float f = ((Float) token).floatValue();
            // Whole numbers lose their fraction: 3.0 becomes "3" and 0.5 stays "0.5".
            return f == (int) f ? Integer.toString((int) f) : Float.toString(f);
        } else if (token instanceof List) {
            List items = joinReferences((List) token);
            StringBuffer text = new StringBuffer("[");
            for (int i = 0; i < items.size(); i++)
                text.append(i == 0 ? "" : " ").append(textValue(items.get(i)));
            return text.append(']').toString();
        } else if (token instanceof Map) {
            Map dict = (Map) token;
            Map result = new Hashtable();
            for (Iterator keys = dict.keySet().iterator(); keys.hasNext();) {
                Object key = keys.next();
                result.put(key, textValue(dict.get(key)));
            }
            return result;
        } else if (token instanceof byte[]) {
            StringBuffer hex = new StringBuffer("<");
            byte[] bytes = (byte[]) token;
            // OR-ing in 256 keeps two hex digits per byte: 0x0a becomes "10a" and then "0a".
            for (int i = 0; i < bytes.length; i++)
                hex.append(Integer.toHexString((bytes[i] & 255) | 256).substring(1));
            return hex.append('>').toString();
        } else if (token instanceof Operator) {
            return ((Operator) token).name;
        }
        // Names stay as "/Name", and Booleans become "true" or "false".
        return token == NULL_OPERAND ? "null" : String.valueOf(token);
    }

    /** the bytes of a string in text form: "(...)" or "<...>" */
    private byte[] stringBytes(String value) {
        byte[] savedData = data;
        int savedPos = pos;
        data = value.getBytes();
        pos = 0;
        Object token = readToken();
        data = savedData;
        pos = savedPos;
        // Text that does not read as a string yields an empty array.
        return token instanceof byte[] ? (byte[]) token : new byte[0];
    }

    private static String name(Object operand) {
        String name = operand.toString();
        // Strips the leading slash, so "/F1" becomes "F1" and other text is returned unchanged.
        return name.startsWith("/") ? name.substring(1) : name;
    }

    private static float number(List operands, int index) {
        // An operand that is not a number throws here, and processContent logs that operator.
        return ((Float) operands.get(index)).floatValue();
    }

    private static float[] numbers(List operands) {
        float[] values = new float[operands.size()];
        // Non-numeric operands count as 0.
        for (int i = 0; i < values.length; i++)
            values[i] = operands.get(i) instanceof Float ? ((Float) operands.get(i)).floatValue() : 0;
        return values;
    }

    /** six numbers a b c d e f as the 3x3 matrix of GraphicsState.ctm */
    private static float[][] matrix(List operands, int index) {
        float[] m = new float[6];
        for (int i = 0; i < 6; i++) {
            Object value = operands.get(index + i);
            // Accepts content-stream Floats as well as the text items of parseArray, such as the
            // items of "[1 0 0 1 10 20]".
            m[i] = value instanceof Float ? ((Float) value).floatValue() : Float.parseFloat(value.toString());
        }
        return new float[][] {{m[0], m[1], 0}, {m[2], m[3], 0}, {m[4], m[5], 1}};
    }

    // ------------------------------------------------------------------------------------------

    /** the part of the graphics state that GraphicsState does not hold: text state, colour spaces and paints */
    private static final class DrawingState implements Cloneable {
        /**
         * The text matrix and the line matrix, reset by BT and moved by text positioning
         * operators.
         */
        AffineTransform matrix = new AffineTransform();
        AffineTransform lineMatrix = new AffineTransform();
        float charSpacing, wordSpacing, leading, rise;
        float horizontalScaling = 1;
        int renderMode;
        String fontName;
        PdfFont font;
        float fontSize;
        /**
         * Both spaces start as gray built without a holder.
         */
        ColorSpaceHandler fillSpace = new DeviceGrayColorSpace(null);
        ColorSpaceHandler strokeSpace = new DeviceGrayColorSpace(null);
        Paint fillPaint;
        /**
         * The transform from the fill paint's own space to page space, used by fillWithPaint
         * together with fillPaint.
         */
        AffineTransform fillPaintSpace;

        DrawingState copy() {
            try {
                // A shallow copy: the transforms, font and colour spaces are shared with the
                // original.
                return (DrawingState) clone();
            } catch (CloneNotSupportedException e) {
                // This fallback cannot run, since the class implements Cloneable.
                return this;
            }
        }

        void setSpace(boolean fill, ColorSpaceHandler space) {
            if (fill)
                fillSpace = space;
            else
                strokeSpace = space;
        }
    }
}
