/*
 * Turns Java2D drawing calls into PDF content operators appended to a page g. Shapes, stroke
 * outlines and glyph outlines are mapped to page coordinates and filled as paths, text is shown
 * with Tf, Tz, Tm and Tj, and images are placed with a cm matrix and Do. A call to a(g) must come
 * before any drawing, because every drawing goes through prepare, which writes to the page.
 * prepare compares this object's clip and colour with the page's own clip and fill fields and
 * writes operators only when they differ, so copies from create that share the page stay in step.
 */
package com.selnorio.print.a;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.font.LineMetrics;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Path2D;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.io.UnsupportedEncodingException;
import java.text.AttributedCharacterIterator;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * A Graphics2D that draws onto a PDF page (g): shapes become filled paths, strokes are filled
 * as their outlines, text is shown in a font of the font table, and images go to the object
 * list once and are placed on the page. The clip, transform, colour and font are kept as in
 * Java2D. Pixels cannot be read back, so copyArea and the XOR mode draw nothing special.
 */
public class p extends Graphics2D {

    /** Gives the font metrics and device configuration of a plain image */
    private static final Graphics2D SCRATCH = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();

    /**
     * Maps each Java font that drawString uses to an l; every copy made by create shares it.
     */
    private final r.FontTable fonts;

    /**
     * Gives the image object for a drawn image; when it returns null, place skips the image.
     */
    private final r.ObjectList objects;

    /**
     * Null after the constructor until a(g) sets it; prepare writes to it, so it must be set
     * before any drawing.
     */
    private g page;

    /**
     * User space to page coordinates; clips are mapped through it when they are set, so a later
     * change to it does not move an existing clip.
     */
    private AffineTransform transform;

    /** Clip in page coordinates, or null */
    private Shape clip;

    /**
     * What getColor returns and what prepare fills with, unless paint is a GradientPaint.
     */
    private Color color;

    /**
     * May be a non-Color paint; only a GradientPaint gets a colour of its own, its first one.
     */
    private Paint paint;

    /**
     * The colour clearRect fills with.
     */
    private Color background;

    private Font font;

    /**
     * Draw uses only its outline: draw fills stroke.createStrokedShape of the shape.
     */
    private Stroke stroke;

    private Composite composite;

    /**
     * Only text antialiasing and fractional metrics are read, by getFontRenderContext.
     */
    private RenderingHints hints;

    public p(r.FontTable fonts, r.ObjectList objects) {
        this.fonts = fonts;
        this.objects = objects;
        // Sets the default state; the page stays null until a(g).
        reset();
    }

    /** Makes the page the one that is drawn onto next, with the graphics state reset. */
    public void a(g page) {
        this.page = page;
        // Without the reset, the transform and clip of the previous page would carry over; with
        // clip null, a new page, whose clip is also still null, gets no Q and q at its first
        // drawing.
        reset();
    }

    /**
     * Default state: identity transform, no clip, black colour and paint, white background, plain
     * Dialog 12, a default BasicStroke, SrcOver and no hints.
     */
    private void reset() {
        transform = new AffineTransform();
        clip = null;
        color = Color.black;
        paint = Color.black;
        background = Color.white;
        font = new Font("Dialog", Font.PLAIN, 12);
        stroke = new BasicStroke();
        composite = AlphaComposite.SrcOver;
        hints = new RenderingHints(null);
    }

    public Graphics create() {
        // The copy shares the page, fonts and objects, so its drawing lands on the same page.
        p copy = new p(fonts, objects);
        copy.page = page;
        // The transform is changed in place by translate, scale and the like, so it is copied; the
        // clip, font, stroke and colours are only ever replaced, so sharing them keeps the two
        // independent.
        copy.transform = new AffineTransform(transform);
        copy.clip = clip;
        copy.color = color;
        copy.paint = paint;
        copy.background = background;
        copy.font = font;
        copy.stroke = stroke;
        copy.composite = composite;
        // Cloned because put and putAll change the hints in place.
        copy.hints = (RenderingHints) hints.clone();
        return copy;
    }

    /**
     * Holds nothing of its own to release; a copy's drawing stays on the shared page.
     */
    public void dispose() {
    }

    /**
     * Brings the page's clip and fill colour to this graphics' state before a drawing. A new
     * clip restores the saved state first, because PDF can only make a clip smaller.
     * Returns false when the colour is fully transparent, so nothing is to be drawn.
     */
    private boolean prepare() {
        // The identity test saves an equals call; a clip set on one side only also counts as a
        // change. g's content opens with the y flip and a saved state, so Q returns to that state
        // with no clip and q saves it again.
        if (page.clip != clip && (clip == null || !clip.equals(page.clip))) {
            page.write("Q\nq\n");
            if (clip != null) {
                // W makes the path the clip and n ends it without painting; W* is used for
                // even-odd shapes.
                page.write(path(clip) + (windingRule(clip) == PathIterator.WIND_EVEN_ODD ? "W* n\n" : "W n\n"));
            }
            page.clip = clip;
            // Q also restored the fill colour to its default, so forgetting the last colour forces
            // the next rg.
            page.fill = null;
        }
        Color fill = paintColor();
        // Only a fully transparent colour stops the drawing; any other alpha is drawn opaque, as
        // only the RGB part is written.
        if (fill.getAlpha() == 0) {
            return false;
        }
        if (!fill.equals(page.fill)) {
            // Components run from 0 to 1, so Color(255, 128, 0) is written as 1 0.502 0 rg.
            float[] rgb = fill.getRGBColorComponents(null);
            page.write(g.number(rgb[0]) + " " + g.number(rgb[1]) + " " + g.number(rgb[2]) + " rg\n");
            page.fill = fill;
        }
        return true;
    }

    /** The colour that fills: the colour, or the first colour of a gradient. */
    private Color paintColor() {
        // A gradient is filled in its first colour only.
        if (paint instanceof GradientPaint) {
            return ((GradientPaint) paint).getColor1();
        }
        return color;
    }

    /**
     * Read with no transform, so the rule of the shape itself is used.
     */
    private static int windingRule(Shape shape) {
        return shape.getPathIterator(null).getWindingRule();
    }

    /** The path operators of a shape in page coordinates. */
    private static String path(Shape shape) {
        // The shape is already in page coordinates, so its iterator is asked for no further
        // transform.
        StringBuffer sb = new StringBuffer();
        double[] c = new double[6];
        // The current point, which the quadratic case needs as its start point.
        double x = 0;
        double y = 0;
        for (PathIterator it = shape.getPathIterator(null); !it.isDone(); it.next()) {
            switch (it.currentSegment(c)) {
                case PathIterator.SEG_MOVETO:
                    sb.append(g.number(c[0]) + " " + g.number(c[1]) + " m\n");
                    x = c[0];
                    y = c[1];
                    break;
                case PathIterator.SEG_LINETO:
                    sb.append(g.number(c[0]) + " " + g.number(c[1]) + " l\n");
                    x = c[0];
                    y = c[1];
                    break;
                case PathIterator.SEG_QUADTO:
                    // PDF has no quadratic curve, so it is raised to a cubic: each control point
                    // lies two thirds of the way from an end point towards the quadratic control
                    // point. From (0,0) with control (3,3) to (6,0) this gives controls (2,2) and
                    // (4,2).
                    sb.append(g.number(x + 2 * (c[0] - x) / 3) + " " + g.number(y + 2 * (c[1] - y) / 3) + " "
                            + g.number(c[2] + 2 * (c[0] - c[2]) / 3) + " " + g.number(c[3] + 2 * (c[1] - c[3]) / 3) + " "
                            + g.number(c[2]) + " " + g.number(c[3]) + " c\n");
                    x = c[2];
                    y = c[3];
                    break;
                case PathIterator.SEG_CUBICTO:
                    sb.append(g.number(c[0]) + " " + g.number(c[1]) + " " + g.number(c[2]) + " " + g.number(c[3]) + " "
                            + g.number(c[4]) + " " + g.number(c[5]) + " c\n");
                    x = c[4];
                    y = c[5];
                    break;
                default:
                    // The only other segment type is SEG_CLOSE, which becomes h.
                    sb.append("h\n");
            }
        }
        return sb.toString();
    }

    private static String matrix(AffineTransform at) {
        // PDF matrix order a b c d e f is scaleX, shearY, shearX, scaleY, translateX, translateY.
        return g.number(at.getScaleX()) + " " + g.number(at.getShearY()) + " " + g.number(at.getShearX()) + " "
                + g.number(at.getScaleY()) + " " + g.number(at.getTranslateX()) + " " + g.number(at.getTranslateY());
    }

    /** Maps a user space shape to page coordinates; a rectangle stays a rectangle under a translate or scale. */
    private Shape toPage(Shape s) {
        return transformed(s, transform);
    }

    private static Shape transformed(Shape s, AffineTransform at) {
        // When the transform only translates and scales, the corners are mapped directly and the
        // result stays a Rectangle2D, which clip can intersect without an Area. Translate (5,5)
        // then scale 2 maps (10,20,30,40) to (25,45,60,80); min and abs keep the size positive
        // under a negative scale.
        if (s instanceof Rectangle2D && (at.getType() & ~(AffineTransform.TYPE_TRANSLATION | AffineTransform.TYPE_MASK_SCALE)) == 0) {
            Rectangle2D rect = (Rectangle2D) s;
            double x1 = rect.getMinX() * at.getScaleX() + at.getTranslateX();
            double x2 = rect.getMaxX() * at.getScaleX() + at.getTranslateX();
            double y1 = rect.getMinY() * at.getScaleY() + at.getTranslateY();
            double y2 = rect.getMaxY() * at.getScaleY() + at.getTranslateY();
            return new Rectangle2D.Double(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
        }
        // Any other shape or transform gives a general transformed shape.
        return at.createTransformedShape(s);
    }

    public void fill(Shape s) {
        // prepare comes first, so a fully transparent colour writes nothing, not even the path.
        if (prepare()) {
            Shape shape = toPage(s);
            // f fills with the nonzero rule, f* with even-odd, as the mapped shape asks.
            page.write(path(shape) + (windingRule(shape) == PathIterator.WIND_EVEN_ODD ? "f*\n" : "f\n"));
        }
    }

    public void draw(Shape s) {
        // The outline is filled in the fill colour, so lines need no stroke operators and take
        // their width, caps and dashes from the Stroke.
        fill(stroke.createStrokedShape(s));
    }

    public void drawString(String str, float x, float y) {
        // Nothing is written for empty text or a fully transparent colour.
        if (str.length() == 0 || !prepare()) {
            return;
        }
        l pdfFont = fonts.font(font);
        page.use(pdfFont);
        // Text matrix: the user transform, moved to the baseline point, then the font's own
        // transform.
        AffineTransform at = new AffineTransform(transform);
        at.translate(x, y);
        at.concatenate(font.getTransform());
        // The page content runs with y turned over, so y is turned back here or the glyphs would
        // stand upside down.
        at.scale(1, -1);
        // the reader shows the text in its own font of that name, so the text is scaled to the
        // width Java measured, where the following text is placed
        float readerWidth = pdfFont.width(str, font.getSize2D());
        // Tz is a percentage of horizontal scaling; Java measuring 60 points against a reader
        // width of 50 gives 120. With no known reader width it stays 100.
        double scaling = readerWidth > 0 ? 100 * font.getStringBounds(str, getFontRenderContext()).getWidth() / readerWidth : 100;
        // The font resource name is the base font name, the same key g writes under /Font; Tm
        // fixes the position, so each string is placed on its own.
        page.write("BT\n/" + pdfFont.baseFont + " " + g.number(font.getSize2D()) + " Tf\n" + g.number(scaling) + " Tz\n"
                + matrix(at) + " Tm\n(" + literal(str) + ") Tj\nET\n");
    }

    /** A string in WinAnsiEncoding, as the inside of a PDF literal string. */
    private static String literal(String str) {
        byte[] bytes;
        try {
            // Characters not in Cp1252 become its replacement byte.
            bytes = str.getBytes("Cp1252");
        }
        catch (UnsupportedEncodingException e) {
            bytes = str.getBytes();
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i) {
            int b = bytes[i] & 0xff;
            // Parentheses and the backslash would end or escape the literal, so they get a
            // backslash.
            if (b == '(' || b == ')' || b == '\\') {
                sb.append('\\').append((char) b);
            }
            else if (b < 32 || b > 126) {
                String octal = Integer.toOctalString(b);
                // Other bytes are written as three octal digits: 0xE9 gives \351 and a tab gives
                // \011.
                sb.append("\\" + "000".substring(octal.length()) + octal);
            }
            else {
                sb.append((char) b);
            }
        }
        return sb.toString();
    }

    public void drawString(String str, int x, int y) {
        drawString(str, (float) x, (float) y);
    }

    /** Draws styled text run by run: each run in its font and foreground, underlined or struck through. */
    public void drawString(AttributedCharacterIterator iterator, float x, float y) {
        // Each run changes the font and paint; these are put back after every run.
        Font savedFont = font;
        Color savedColor = color;
        Paint savedPaint = paint;
        FontRenderContext frc = getFontRenderContext();
        // setIndex at the run limit returns DONE after the last run, which ends the loop.
        for (char c = iterator.first(); c != AttributedCharacterIterator.DONE; c = iterator.setIndex(iterator.getRunLimit())) {
            Map attributes = iterator.getAttributes();
            StringBuffer run = new StringBuffer();
            for (int i = iterator.getRunStart(); i < iterator.getRunLimit(); ++i) {
                run.append(iterator.setIndex(i));
            }
            String text = run.toString();
            // An explicit FONT attribute wins; without attributes the saved font is used;
            // otherwise the saved font is derived with the run's attributes.
            font = attributes.get(TextAttribute.FONT) instanceof Font ? (Font) attributes.get(TextAttribute.FONT)
                    : attributes.isEmpty() ? savedFont : savedFont.deriveFont(attributes);
            Object foreground = attributes.get(TextAttribute.FOREGROUND);
            if (foreground instanceof Paint) {
                // Sets paint, and color when it is a Color; both are put back at the end of the
                // run.
                setPaint((Paint) foreground);
            }
            drawString(text, x, y);
            // Java's width of the run moves x on and sizes the underline and strike-through bars.
            float width = (float) font.getStringBounds(text, frc).getWidth();
            Object underline = attributes.get(TextAttribute.UNDERLINE);
            // Any UNDERLINE value of 0 or more draws a bar one unit high, one unit below the
            // baseline.
            if (underline instanceof Integer && ((Integer) underline).intValue() >= 0) {
                fill(new Rectangle2D.Float(x, y + 1, width, 1));
            }
            if (TextAttribute.STRIKETHROUGH_ON.equals(attributes.get(TextAttribute.STRIKETHROUGH))) {
                LineMetrics metrics = font.getLineMetrics(text, frc);
                // The strike-through offset from the line metrics is measured from the baseline.
                fill(new Rectangle2D.Float(x, y + metrics.getStrikethroughOffset(), width, 1));
            }
            x += width;
            font = savedFont;
            color = savedColor;
            paint = savedPaint;
        }
    }

    public void drawString(AttributedCharacterIterator iterator, int x, int y) {
        drawString(iterator, (float) x, (float) y);
    }

    /** Glyphs carry no text, so they are filled as outlines. */
    public void drawGlyphVector(GlyphVector glyphs, float x, float y) {
        // Glyph outlines are filled like any shape, so no font resource is used.
        fill(glyphs.getOutline(x, y));
    }

    /**
     * Places an image on the page; at maps the image's pixel space to user space. A
     * background colour fills the image's area first.
     */
    private boolean place(Image img, AffineTransform at, Color bgcolor) {
        // A missing image or one the object list does not give is skipped but still reported as
        // drawn.
        if (img == null) {
            return true;
        }
        r.ImageObject image = objects.image(img);
        if (image == null) {
            return true;
        }
        if (bgcolor != null) {
            AffineTransform saved = transform;
            Paint savedPaint = paint;
            Color savedColor = color;
            // The image's pixel space is added to the transform for a moment, so a rectangle of
            // the image's pixel size covers exactly where the image goes.
            transform = new AffineTransform(transform);
            transform.concatenate(at);
            setColor(bgcolor);
            fill(new Rectangle(0, 0, image.width, image.height));
            transform = saved;
            paint = savedPaint;
            color = savedColor;
        }
        // Brings the clip up to date before the image; its result is ignored, so a transparent
        // colour does not hide the image.
        prepare();
        page.use(image);
        AffineTransform placement = new AffineTransform(transform);
        placement.concatenate(at);
        // A PDF image fills the unit square; this maps it to width by height pixels with y turned
        // over, putting the top edge of the image at pixel row 0.
        placement.concatenate(new AffineTransform(image.width, 0, 0, -image.height, 0, image.height));
        // q and Q keep the cm matrix from reaching later content.
        page.write("q\n" + matrix(placement) + " cm\n/" + image.name + " Do\nQ\n");
        return true;
    }

    private static int width(Image img) {
        // Other images are loaded through ImageIcon to learn their size.
        return img instanceof BufferedImage ? ((BufferedImage) img).getWidth() : new ImageIcon(img).getIconWidth();
    }

    private static int height(Image img) {
        return img instanceof BufferedImage ? ((BufferedImage) img).getHeight() : new ImageIcon(img).getIconHeight();
    }

    public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs) {
        // A null transform places the image at the origin at its pixel size.
        return place(img, xform != null ? xform : new AffineTransform(), null);
    }

    public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y) {
        // The op is applied first, into a new image from filter.
        place(op != null ? op.filter(img, null) : img, AffineTransform.getTranslateInstance(x, y), null);
    }

    public void drawRenderedImage(RenderedImage img, AffineTransform xform) {
        BufferedImage image;
        if (img instanceof BufferedImage) {
            image = (BufferedImage) img;
        }
        else {
            // Any other rendered image is copied into a BufferedImage with its colour model and
            // data.
            image = new BufferedImage(img.getColorModel(), img.copyData(null), img.getColorModel().isAlphaPremultiplied(), null);
        }
        drawImage(image, xform, (ImageObserver) null);
    }

    public void drawRenderableImage(RenderableImage img, AffineTransform xform) {
        drawRenderedImage(img.createDefaultRendering(), xform);
    }

    public boolean drawImage(Image img, int x, int y, ImageObserver observer) {
        return drawImage(img, x, y, null, observer);
    }

    public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer) {
        return place(img, AffineTransform.getTranslateInstance(x, y), bgcolor);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer) {
        return drawImage(img, x, y, width, height, null, observer);
    }

    public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer) {
        // An image of no known size is skipped, which also keeps 1064 from dividing by zero.
        if (img == null || width(img) <= 0 || height(img) <= 0) {
            return true;
        }
        AffineTransform at = AffineTransform.getTranslateInstance(x, y);
        // A 100 by 50 image drawn into 200 by 25 is scaled by 2 and 0.5.
        at.scale((double) width / width(img), (double) height / height(img));
        return place(img, at, bgcolor);
    }

    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
                             ImageObserver observer) {
        return drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null, observer);
    }

    /** Draws the source rectangle of the image into the destination rectangle, turned where their corners say. */
    public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2,
                             Color bgcolor, ImageObserver observer) {
        if (img == null || sx1 == sx2 || sy1 == sy2) {
            return true;
        }
        // The source rectangle is copied out with its smaller corner at the origin.
        BufferedImage part = new BufferedImage(Math.abs(sx2 - sx1), Math.abs(sy2 - sy1), BufferedImage.TYPE_INT_ARGB);
        Graphics2D pg = part.createGraphics();
        pg.drawImage(img, -Math.min(sx1, sx2), -Math.min(sy1, sy2), null);
        pg.dispose();
        AffineTransform at = AffineTransform.getTranslateInstance(dx1, dy1);
        // Reversed corners give negative scales, and the translate moves the sx1 corner onto dx1.
        // With sx1=10, sx2=0, dx1=0 and dx2=20, the scale is -2, part column 0 lands at 20 and
        // column 10 at 0, so the image is mirrored.
        at.scale((double) (dx2 - dx1) / (sx2 - sx1), (double) (dy2 - dy1) / (sy2 - sy1));
        at.translate(Math.min(sx1, sx2) - sx1, Math.min(sy1, sy2) - sy1);
        return place(part, at, bgcolor);
    }

    public boolean hit(Rectangle rect, Shape s, boolean onStroke) {
        // The rectangle is in device space, which here is page coordinates, so only the shape is
        // mapped.
        return toPage(onStroke ? stroke.createStrokedShape(s) : s).intersects(rect);
    }

    public GraphicsConfiguration getDeviceConfiguration() {
        return SCRATCH.getDeviceConfiguration();
    }

    public FontRenderContext getFontRenderContext() {
        // An identity transform makes text measurements independent of the current transform; the
        // two flags come from the hints.
        return new FontRenderContext(new AffineTransform(),
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON.equals(hints.get(RenderingHints.KEY_TEXT_ANTIALIASING)),
                RenderingHints.VALUE_FRACTIONALMETRICS_ON.equals(hints.get(RenderingHints.KEY_FRACTIONALMETRICS)));
    }

    public FontMetrics getFontMetrics(Font f) {
        // Metrics come from a plain image, as the page has no device of its own.
        return SCRATCH.getFontMetrics(f);
    }

    public void setComposite(Composite comp) {
        composite = comp;
    }

    public Composite getComposite() {
        return composite;
    }

    public void setPaint(Paint paint) {
        // A null paint is ignored; a non-Color paint leaves color at its last value.
        if (paint == null) {
            return;
        }
        this.paint = paint;
        if (paint instanceof Color) {
            color = (Color) paint;
        }
    }

    public Paint getPaint() {
        return paint;
    }

    public void setColor(Color c) {
        if (c != null) {
            color = c;
            paint = c;
        }
    }

    public Color getColor() {
        return color;
    }

    public void setStroke(Stroke s) {
        stroke = s;
    }

    public Stroke getStroke() {
        return stroke;
    }

    public void setBackground(Color color) {
        background = color;
    }

    public Color getBackground() {
        return background;
    }

    public void setFont(Font font) {
        if (font != null) {
            this.font = font;
        }
    }

    public Font getFont() {
        return font;
    }

    public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue) {
        hints.put(hintKey, hintValue);
    }

    public Object getRenderingHint(RenderingHints.Key hintKey) {
        return hints.get(hintKey);
    }

    public void setRenderingHints(Map hints) {
        // Replaces all hints, while addRenderingHints below keeps those not named in the map.
        this.hints = new RenderingHints(hints);
    }

    public void addRenderingHints(Map hints) {
        this.hints.putAll(hints);
    }

    public RenderingHints getRenderingHints() {
        // A clone, so the caller's changes do not reach this object.
        return (RenderingHints) hints.clone();
    }

    public void translate(int x, int y) {
        // The transform calls change the transform in place; clips set earlier stay where they
        // were.
        transform.translate(x, y);
    }

    public void translate(double tx, double ty) {
        transform.translate(tx, ty);
    }

    public void rotate(double theta) {
        transform.rotate(theta);
    }

    public void rotate(double theta, double x, double y) {
        transform.rotate(theta, x, y);
    }

    public void scale(double sx, double sy) {
        transform.scale(sx, sy);
    }

    public void shear(double shx, double shy) {
        transform.shear(shx, shy);
    }

    public void transform(AffineTransform tx) {
        transform.concatenate(tx);
    }

    public void setTransform(AffineTransform tx) {
        // Copied, so later changes to the caller's transform do not move this one.
        transform = new AffineTransform(tx);
    }

    public AffineTransform getTransform() {
        return new AffineTransform(transform);
    }

    public void setPaintMode() {
    }

    /**
     * Has no effect; drawing always paints over in the current colour.
     */
    public void setXORMode(Color c1) {
    }

    /** Returns the clip in user space. */
    public Shape getClip() {
        if (clip == null) {
            return null;
        }
        try {
            // The clip is kept in page coordinates, so it is mapped back through the current
            // transform; one that cannot be inverted gives null.
            return transformed(clip, transform.createInverse());
        }
        catch (NoninvertibleTransformException e) {
            return null;
        }
    }

    public Rectangle getClipBounds() {
        Shape userClip = getClip();
        return userClip != null ? userClip.getBounds() : null;
    }

    public void setClip(Shape s) {
        // Mapped now, so a later transform change does not move the clip; null removes it.
        clip = s != null ? toPage(s) : null;
    }

    public void setClip(int x, int y, int width, int height) {
        setClip(new Rectangle(x, y, width, height));
    }

    public void clip(Shape s) {
        // With no clip yet the new shape becomes the clip, and clip(null) removes the clip.
        if (s == null || clip == null) {
            setClip(s);
            return;
        }
        Shape added = toPage(s);
        if (clip instanceof Rectangle2D && added instanceof Rectangle2D) {
            Rectangle2D intersection = new Rectangle2D.Double();
            // Two rectangles intersect into a rectangle: (0,0,100,100) with (50,50,100,100) gives
            // (50,50,50,50).
            Rectangle2D.intersect((Rectangle2D) clip, (Rectangle2D) added, intersection);
            clip = intersection;
        }
        else {
            // Any other pair is intersected as areas.
            Area area = new Area(clip);
            area.intersect(new Area(added));
            clip = area;
        }
    }

    public void clipRect(int x, int y, int width, int height) {
        clip(new Rectangle(x, y, width, height));
    }

    /** The page cannot be read back, so nothing is copied. */
    public void copyArea(int x, int y, int width, int height, int dx, int dy) {
    }

    public void drawLine(int x1, int y1, int x2, int y2) {
        draw(new Line2D.Float(x1, y1, x2, y2));
    }

    public void fillRect(int x, int y, int width, int height) {
        fill(new Rectangle(x, y, width, height));
    }

    public void clearRect(int x, int y, int width, int height) {
        Paint savedPaint = paint;
        Color savedColor = color;
        // Fills with the background colour, then puts the colour and paint back.
        setColor(background);
        fillRect(x, y, width, height);
        paint = savedPaint;
        color = savedColor;
    }

    public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        draw(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
    }

    public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight) {
        fill(new RoundRectangle2D.Float(x, y, width, height, arcWidth, arcHeight));
    }

    public void drawOval(int x, int y, int width, int height) {
        draw(new Ellipse2D.Float(x, y, width, height));
    }

    public void fillOval(int x, int y, int width, int height) {
        fill(new Ellipse2D.Float(x, y, width, height));
    }

    public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        draw(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.OPEN));
    }

    public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle) {
        // An open arc is stroked, while fillArc fills a pie slice to the centre.
        fill(new Arc2D.Float(x, y, width, height, startAngle, arcAngle, Arc2D.PIE));
    }

    public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
        // No points draw nothing; the first point starts the line and each following one extends
        // it.
        if (nPoints > 0) {
            Path2D.Float line = new Path2D.Float();
            line.moveTo(xPoints[0], yPoints[0]);
            for (int i = 1; i < nPoints; ++i) {
                line.lineTo(xPoints[i], yPoints[i]);
            }
            draw(line);
        }
    }

    public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        draw(new Polygon(xPoints, yPoints, nPoints));
    }

    public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
        fill(new Polygon(xPoints, yPoints, nPoints));
    }
}
