package com.selnorio.pdfprint;

import com.selnorio.pdfprint.fonts.type1.Type1Font;
import com.selnorio.pdfprint.fonts.Glyph;
import com.selnorio.pdfprint.fonts.PathGlyph;
import com.selnorio.pdfprint.fonts.PositionedGlyph;
import com.selnorio.pdfprint.image.ImageConstants;
import com.selnorio.pdfprint.objects.RectangleList;
import com.selnorio.pdfprint.objects.AreaList;
import com.selnorio.pdfprint.objects.FloatList;
import com.selnorio.pdfprint.objects.GraphicsState;
import com.selnorio.pdfprint.objects.IntList;
import com.selnorio.utils.AtDebug;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.RepaintManager;

/**
 * Retained list of paint objects for one page. objects, types, transforms, bounds, xs and ys get
 * one entry per added object, in add order. Shapes, images and text clips also keep their extra
 * data in their own lists, read by a per-type counter during paint.
 */
public final class GlyphOutline
{
  private RepaintManager          repaintManager  = null;
  private JPanel                  panel;
  private static RenderingHints   renderingHints  = null;

  private int                     width           = 0;
  private int                     height          = 0;

  private Color                   background      = Color.white;

  public Vector                   colors          = new Vector();
  private FloatList               xs              = new FloatList();
  private FloatList               ys              = new FloatList();

  /**
   * objects to paint: areas, shapes, images or glyphs (null for text clips)
   */
  private Vector                  objects;

  /** graphics states of the added shapes */
  private Vector                  shapeStyles;

  /**
   * might not have any - all may be null, but if there is an entry it must line
   * up with objects
   */
  private Vector                  transforms;

  /** rectangular bounds of each object */
  private RectangleList           bounds;

  /** text clips */
  private AreaList                texts;

  /** type of object to paint for areas, images or fonts     */
  private IntList                 types;

  /** used for image alpha data */
  private FloatList               imageData;

  /**
   * Codes 1, 2 and 3 are used for areas, shapes and images. Type 0 means nothing is painted for
   * that entry.
   */
  public final static int         TYPE_TYPE1_FONT = 4;
  public final static int         TYPE_TYPE3_FONT = 5;
  public final static int         TYPE_TYPE0_FONT = 6;
  public final static int         TYPE_TEXT       = 7;
  public final static int         TYPE_RESERVED   = 8;

  private boolean                 fillBackground  = true;

  /**
   * Set while a non-forced paint runs, so a second non-forced call paints nothing until the first
   * one finishes.
   */
  private boolean                 painting        = false;
  private int                     itemCount       = 0;

  private boolean                 aborted;

  // origin of the background fill when there is no clip
  int                             offsetX         = 0;
  int                             offsetY         = 0;

  // work out the dirty rectangle
  private double                  clipMinX        = -1, clipMinY = -1,
      clipMaxX    = -1, clipMaxY    = -1;

  private Rectangle               clipRect        = null;

  private GraphicsState           state;

  static {
    // Shared by all instances and applied at most once per paint, just before the first object
    // that is actually drawn.
    RenderingHints hints = new RenderingHints(RenderingHints.KEY_RENDERING,
        RenderingHints.VALUE_RENDER_QUALITY);
    hints.put(RenderingHints.KEY_ANTIALIASING,
        RenderingHints.VALUE_ANTIALIAS_ON);
    renderingHints = hints;
  }

  public GlyphOutline() {

    objects = new Vector();
    shapeStyles = new Vector();
    transforms = new Vector();

    bounds = new RectangleList();

    texts = new AreaList();
    types = new IntList();
    imageData = new FloatList();
  }

  /**
   * keep the repaint manager and panel
   */
  public GlyphOutline(RepaintManager rm, JPanel panel) {
    this();
    repaintManager = rm;
    this.panel = panel;
  }

  /**
   * @param fillBackground
   *        whether paint covers the background first
   */
  public GlyphOutline(boolean fillBackground) {

    objects = new Vector();
    shapeStyles = new Vector();
    transforms = new Vector();

    bounds = new RectangleList();

    texts = new AreaList();
    types = new IntList();
    imageData = new FloatList();
    this.fillBackground = fillBackground;
  }

  public final void drawArea(Area area, Graphics2D g2, boolean useClip,
      Color color) {

    // default color for annotations
    if (color == null) {
      // Null colour falls back to the colour worked out from the state given to setState, so
      // setState must be called first.
      computeColors(this.state);
      color = (Color)colors.remove(colors.size() - 1);
    }
    g2.setColor(color);

    drawAreaStyled(area, this.state, g2);
  }

  public final void drawFontObject(Object glyph, int renderType, Graphics2D g2,
      AffineTransform transform, boolean useClip, Color color) {

    // default color for annotations
    if (color == null) {
      computeColors(this.state);
      color = (Color)colors.remove(colors.size() - 1);
    }

    Object newGlyph = null;

    // use appropriate type
    if (renderType == TYPE_TYPE0_FONT)
      newGlyph = (PositionedGlyph)glyph;
    else if (renderType == TYPE_TYPE3_FONT)
      newGlyph = (PathGlyph)glyph;
    else if (renderType == TYPE_TYPE1_FONT)
      newGlyph = (Type1Font)glyph;

    // check for similar matches on white in red, blue and green
    if (useClip) {
      // work out if replace with black

      int redDiff = 150 - color.getRed();
      if (redDiff < 0)
        redDiff = -redDiff;

      int greenDiff = 150 - color.getGreen();
      if (greenDiff < 0)
        greenDiff = -greenDiff;

      int blueDiff = 150 - color.getBlue();
      if (blueDiff < 0)
        blueDiff = -blueDiff;

      if (((redDiff > 120) & (redDiff < 136)) & ((greenDiff > 120) & (greenDiff < 136))
          & ((blueDiff > 120) & (blueDiff < 136)))
        g2.setColor(Color.black);
      else
        g2.setColor(new Color(redDiff, greenDiff, blueDiff));
    } else
      g2.setColor(color);

    if (newGlyph != null) {

       // The glyph transform is added to the current one and then undone. The draw exception is
       // caught, so the restore always runs.
       AffineTransform	saved=g2.getTransform();

       g2.transform(transform);

      try {
        ((Glyph) newGlyph).draw(g2, false);
      }
      catch (Exception e) {
        AtDebug.debug(e);
      }
       //restore original transform
       g2.setTransform(saved);
    }
  }

  /** draw an image, optionally with alpha */
    public final void drawImage(BufferedImage image, float alpha, GraphicsState state, Graphics2D g2,
                           float x,float y,boolean use_AffineTransform)
    {

        double scale_x = image.getWidth();
        double scale_y = image.getHeight();
        AffineTransform return_at = new AffineTransform();
        if (use_AffineTransform) {
            // The CTM is divided by the image size so that the whole image spans the CTM's unit
            // square.
            return_at = new AffineTransform(state.ctm[0][0] /  scale_x, state.ctm[0][1] / scale_x,
                                                 state.ctm[1][0] / scale_y,  state.ctm[1][1] / scale_y,
                                                 state.ctm[2][0],  state.ctm[2][1]);
            // Flips the image vertically within its own height. For a 100x50 image a point (x, y)
            // maps to (x, 50 - y), before the CTM is applied.
            return_at.translate(scale_x, scale_y);
            return_at.scale(1, -1);
            return_at.translate(-scale_x, 0);
        } else if (scale_y > 1){
            return_at.translate(scale_x, scale_y);
            return_at.scale(1, -1);
            return_at.translate(-scale_x, 0);
        }

        AffineTransformOp at_op=new AffineTransformOp(return_at, ImageConstants.INTERPOLATION_TYPE);

        Composite comp = g2.getComposite();
        // An alpha of -1 means no alpha composite is set.
        if (alpha != -1.0f) {
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
        }

        if (use_AffineTransform) {
            g2.drawImage(image, return_at, null);
        } else{
            // filter creates a transformed copy, which is drawn at the truncated integer position.
            g2.drawImage(at_op.filter(image,null),(int)x,(int)y,null);
        }

        // restore composite
        g2.setComposite(comp);
    }

  public final void drawShape(Shape shape, GraphicsState state, Graphics2D g2) {

    Stroke str = g2.getStroke();

    // Blend mode 2 or 3 fills the shape with the fill colour, and 1 or 3 outlines it with the
    // stroke colour. For 3 the fill comes first, so the outline stays on top.
    g2.setStroke(state.createStroke());

    int blend = state.getBlendMode();
    if (blend == 2 | blend == 3) {
      // draw fill color
      g2.setPaint(state.getFillColor());
      g2.fill(shape);
    }

    if (blend == 1 | blend == 3) {
      g2.setPaint(state.getStrokeColor());

      // check for error
      Rectangle bounds = shape.getBounds();
      // A negative bounding box is only logged; the shape is still drawn.
      if ((bounds.x < 0) || (bounds.y < 0) || (bounds.width < 0)
          || (bounds.height < 0))
        AtDebug.debug("shape bbox: " + bounds);

      g2.draw(shape);
    }

    g2.setStroke(str);
  }

  /**
   * reset the values
   */
  public void reset() {

    // Lets a paint loop running at the same time stop at its next object. The next paint call
    // clears this flag again.
    aborted = true;

    objects.clear();
    shapeStyles.clear();
    types.clear();
    transforms.clear();
    bounds.clear();
    colors.clear();
    texts.clear();
    xs.clear();
    ys.clear();
    imageData.clear();
  }

  public void setBackground(Color background) {
    if (background == null)
      fillBackground = false; // transparent: no background fill
    else
      this.background = background;
  }

  /**
   * paint with a background offset; offsets of zero or more are ignored
   */
  public void paintWithOffset(Graphics2D g2, Rectangle[] dirtyRectangles,
      boolean forcePaint, int x, int y) {

    // hint for repaint
    if (x < 0)
      offsetX = x;
    else
      offsetX = 0;

    if (y < 0)
      offsetY = y;
    else
      offsetY = 0;

    paint(g2, dirtyRectangles, forcePaint);
  }

  /**
   * paint page to graphics - can also paint dirty rectangles on subsequent
   * calls
   */
  public Rectangle paint(Graphics2D g2, Rectangle[] dirtyRectangles,
      boolean forcePaint)
 {

    // objects actually painted
    int paintCount = 0;

    // Returns the union of the bounds of objects found inside the dirty rectangles during this
    // pass, or null when there were none.
    aborted = false;

    // only paint if not already running
    if ((!painting) | (forcePaint)) {

      Rectangle clipRect = null;
      Shape glyphClip = g2.getClip();

      // copy to local as used several times
      if (glyphClip != null)
        clipRect = glyphClip.getBounds();

      // add last dirty rectangle as well
      if (clipMinX != -1) {

        double mx, my, cx, cy;

        if (clipRect != null){

          mx = clipRect.getBounds().getMinX();
          my = clipRect.getBounds().getMinY();
          cx = clipRect.getBounds().getMaxX();
          cy = clipRect.getBounds().getMaxY();

          if (mx > clipMinX)
            mx = clipMinX;

          if (my > clipMinY)
            my = clipMinY;

          if (cx < clipMaxX)
            cx = clipMaxX;

          if (cy < clipMaxY)
            cy = clipMaxY;
        } else {
          mx = clipMinX;
          my = clipMinY;
          cx = clipMaxX;
          cy = clipMaxY;
          clipRect = new Rectangle();
        }
        // Corners are truncated to ints, so fractional bounds can lose up to a pixel at each edge.
        clipRect.setBounds((int)mx, (int)my, (int)(cx - mx), (int)(cy - my));
      }

      if (!forcePaint)
        painting = true;

      try {

      // actual count
      int count = 0;

      // try to cope with aborts
      if (!aborted)
        count = objects.size();

      // get current setting
      Shape current = g2.getClip();

      // cover background if set
      if (fillBackground) {

        g2.setColor(background);
        // With no clip, the whole page size is filled at the offset. With a clip, only the clip is
        // filled.
        if (clipRect == null)
          g2.fill(new Rectangle(offsetX, offsetY, width, height));
        else
          g2.fill(clipRect);
      }

      // reset before drawing
      clipMinX = -1;
      clipMinY = -1;
      clipMaxX = -1;
      clipMaxY = -1;

      // create hints once
      boolean rendering = false;
      Rectangle rectangle;

      // track current values for next round
      int currentImage = 0, currentText = 0, currentShape = 0;

      boolean inDirtyRectangle = false;
      int type = 0;
      Color color = null;
      float scaling = 0, stroke_scaling = 0;

      // paint
      for (int i = 0; i < count; i++) {
        boolean ignore = false;
        inDirtyRectangle = false;

        type = 0;
        if (!aborted)
          type = types.get(i);
        else
          i = count; // stop

        // type 0 means nothing to paint
        if (type > 0) {

          // ignore ones outside dirty rectangle unless text
          if ((clipRect != null) & type != TYPE_TEXT) {

            rectangle = null;
            if (!aborted)
              rectangle = (Rectangle) bounds.getRectangle(i);

            if ((rectangle != null) & (!aborted)) {

              if (!clipRect.intersects(rectangle))
                ignore = true;
            }
          }

          if (ignore) {
            // keep the per-type counters in step
            switch (type) {
              case 2:
                currentShape++;
                break;
              case 3:
                currentImage++;
                break;
              case TYPE_TEXT:
                currentText++;
                break;
            }

          } else { // draw actual object or text

            if (!rendering) {
              g2.setRenderingHints(renderingHints);
              rendering = true;
            }

            paintCount++;

            Object obj = null;

            // check if text or line
            if (!aborted)
              obj = objects.elementAt(i);
            else
              type = 0;

            if (!aborted) {
              color = (Color) colors.elementAt(i);
              scaling = xs.get(i);
              stroke_scaling = ys.get(i);
            } else
              type = 0;

            switch (type) {

              case 1: // area
              // The dirty check decides whether the colour adjustment in drawFontObject applies.
              if (dirtyRectangles != null)
                inDirtyRectangle = expandDirtyBounds (g2,  dirtyRectangles,  i,  inDirtyRectangle,  color);

              drawArea((Area) obj, g2, inDirtyRectangle, color);
              break;

              case 2: // shape

              drawShape((Shape) obj,
              (GraphicsState) shapeStyles.elementAt(currentShape), g2);
              currentShape++;
              break;

              case 3: // image
              BufferedImage bufferedImage = (BufferedImage) obj;
              // For images the two per-object floats are used as the draw position.
              drawImage(bufferedImage, this.imageData.get(currentImage),null, g2,
              scaling, stroke_scaling, false);
              currentImage++;
              break;

              /** text or fonts need to be clipped   */
              case TYPE_TYPE1_FONT:

              if (dirtyRectangles != null)
                inDirtyRectangle = expandDirtyBounds (g2,  dirtyRectangles,  i,  inDirtyRectangle,  color);

              drawFontObject(obj,TYPE_TYPE1_FONT, g2, (AffineTransform) transforms.elementAt(i), inDirtyRectangle, color);
              break;

              /** text or fonts need to be clipped   */
              case TYPE_TYPE0_FONT:
              case TYPE_TYPE3_FONT:

              if (dirtyRectangles != null)
                inDirtyRectangle = expandDirtyBounds (g2,  dirtyRectangles,  i,  inDirtyRectangle,  color);

              drawFontObject(obj,type, g2, (AffineTransform) transforms.elementAt(i), inDirtyRectangle, color);
              break;

              case TYPE_TEXT:

              // The text area, narrowed by clipRect, stays the clip for every later object until
              // the next text entry. The original clip is restored after the loop.
              setClipArea(texts.getArea(currentText), clipRect, current,  g2);

              currentText++;
              break;
            }

          } //end paint

        }
      }

      // restore for next pass
      g2.setClip(current);
      } finally {
        if (!forcePaint)
          painting = false;
      }
    }

    // null means no update or finish at start

    if (clipMinX == -1)
      return null;
    else
      return new Rectangle((int) clipMinX, (int) clipMinY, (int) (clipMaxX - clipMinX), (int) (clipMaxY - clipMinY));
  }

  /**
   * paint everything, as paint does; a Type 3 glyph held as a page list is drawn this way
   */
  public Rectangle render(Graphics2D g2, Rectangle[] dirtyRectangles, boolean forcePaint) {
    return paint(g2, dirtyRectangles, forcePaint);
  }

  /**
   * clip to text
   * 
   * @param area
   * @param clipRect
   * @param glyphClip
   * @param g2
   */
  public void setClipArea(Area area, Rectangle clipRect, Shape glyphClip,  Graphics2D g2) {

    if (area != null) {
      g2.setClip(area);

      if (clipRect != null)
        g2.clip(clipRect);
    } else
      g2.setClip(glyphClip);
  }

  /** 
   *  work out if any parts of object fall within dirty rectangle
   *  and grow the dirty bounds if so
   */
  private boolean expandDirtyBounds (Graphics2D g2, Rectangle[]  dirtyRectangles, int i,
     	boolean isDirtyRectangle, Color color)
     {
     // An object counts as dirty when a dirty rectangle intersects its bounds and does not start
     // to the right of or below the object's top-left corner. The first match ends the search and
     // grows the recorded dirty bounds to include the object.
     Rectangle[] rectangleList = dirtyRectangles;
     for (int j=0,jj=rectangleList.length; j < jj; j++) {

       Rectangle rectangle = bounds.getRectangle(i);

       // only areas and glyphs count
       int type=types.get(i);

       if ((rectangle != null) & ((type==1) | (type==TYPE_TYPE1_FONT) | (type==TYPE_TYPE3_FONT) | (type==TYPE_TYPE0_FONT))) {
         if ((rectangleList[j] != null) && rectangleList[j].intersects(rectangle)) {

           // skip when the dirty rectangle starts after the object
           if ((rectangleList[j].getMinX() > rectangle.getMinX()) || (rectangleList[j].getMinY() > rectangle.getMinY())) ;
           else {
             // Setting j to jj ends the loop after the first matching dirty rectangle.
             j =jj;
             isDirtyRectangle = true;

             Rectangle2D rectBounds = rectangle.getBounds2D();

             if (clipMinX == -1) {
               clipMinX = rectBounds.getMinX();
               clipMinY = rectBounds.getMinY();
               clipMaxX = rectBounds.getMaxX();
               clipMaxY = rectBounds.getMaxY();
             } else {

               double v = rectBounds.getMinX();
               if (v < clipMinX)
                 clipMinX = v;

               v = rectBounds.getMinY();
               if (v < clipMinY)
                 clipMinY = v;

               v = rectBounds.getMaxX();
               if (v > clipMaxX)
                 clipMaxX = v;

               v = rectBounds.getMaxY();
               if (v > clipMaxY)
                 clipMaxY = v;
             }
           }
         }
       }
     }
     
     return isDirtyRectangle;
     }

  /**
   * add an area but in this case also the color and type to draw as well
   * 
   * @param area
   * @param current
   */
  public final void addArea(Area area, GraphicsState current) {
    objects.add(area);
    // Areas have no transform, but a null is still added to keep transforms aligned with objects.
    types.add(1);
    transforms.add(null);

    bounds.append(area.getBounds());

    xs.add(current.horizontalScale);    
    ys.add(current.strokeScale);

    computeColors(current);
  }

  /**
   * draw an area filled, stroked or outlined depending on the overprint mode
   * 
   * @param area
   * @param current
   * @param g2
   */
  private void drawAreaStyled(Area area, GraphicsState current, Graphics2D g2) {

      // save
      Color current_color = g2.getColor();

      // save
      Font font = g2.getFont();

      int overprintMode = current.getOverprintMode();

      // Overprint modes 0, 2, 4 and 6 fill with the stroke colour. Modes 1, 2, 5 and 6 outline
      // with the fill colour. Modes 4, 5, 6 and 7 outline the state's clip area after intersecting
      // it with the area.
      if ((overprintMode == 0) | (overprintMode == 6) | (overprintMode == 4) |	(overprintMode == 2)) {
          g2.setColor(current.getStrokeColor());
          g2.fill(area);
      }

      if ((overprintMode == 6) | (overprintMode == 2) |(overprintMode == 1) | (overprintMode == 5)) {

          g2.setColor(current.getFillColor());

          // get stroke
          Stroke stroke = current.createStroke();

          // save and set
          Stroke old_stroke = g2.getStroke();
          g2.setStroke(stroke);

          g2.draw(area);

          // restore
          g2.setStroke(old_stroke);
      }

      if ((overprintMode == 7) | (overprintMode == 5) |	(overprintMode == 4) |	(overprintMode == 6)) {

         Color c = current.getStrokeColor();
          current.intersectClip(area);
         Area	clipArea = current.getClipArea();

          g2.setColor(c);
          g2.draw(clipArea);	
      }

      // restore
      g2.setColor(current_color);
      g2.setFont(font);
  }

  /**
   * work out what color if any the object is
   * 
   * @param current
   */
  public void computeColors(GraphicsState current) {
    // Colour rule: bit 2 of the flatness selects the stroke colour, and bit 1 as well selects the
    // fill colour; otherwise black. Flatness 2 gives stroke, 3 gives fill, and 1 gives black.

    Color color = SystemColor.black;
    int flatness = current.getFlatness();
    if ((flatness & 2) == 2) {
      color = current.getStrokeColor();

      if ((flatness & 1) == 1)
        color = current.getFillColor();
    }

    colors.add(color);
  }

  /**
   * set width and height
   * 
   * @param x -
   *        width
   * @param y -
   *        height
   */
  public final void setSize(int x, int y) {

    width = x;
    height = y;
  }

  /**
   * render everything to a new image at the given scaling
   */
  public final BufferedImage renderToImage(float scaling, int xx, int yy,
      int bx, int by, int rotation, AffineTransform rotateAT, int setting) {

    int x, y, max_x = bx, max_y = by;
    // A negative bx sizes the image to the page size without scaling. Otherwise bx = 200 at
    // scaling 1.5 gives a width of 300.
    if (max_x < 0) {
      x = width;
      y = height;
    } else {
      x = (int) (max_x * scaling);
      y = (int) (max_y * scaling);
    }

    BufferedImage img = new BufferedImage(x, y, setting);
    Graphics2D g2 = (Graphics2D) img.createGraphics();

    // apply the optional transform
    AffineTransform af = g2.getTransform();
    if (rotateAT != null)
      g2.transform(rotateAT);

    // A forced paint runs even while another paint is in progress, and null dirty rectangles paint
    // everything.
    this.paintWithOffset(g2, null, true, xx, yy);

    g2.setTransform(af);

    return img;
  }

  /** add an image */
  public final void addImage(BufferedImage bufferedImage, GraphicsState current) {
    objects.add(bufferedImage);
    colors.add(null);
    types.add(3);
    transforms.add(null);

    // Bounds come from the stored position and the image's pixel size.
    bounds.append(new Rectangle((int) current.horizontalScale,
    		(int) current.strokeScale, bufferedImage.getWidth(), bufferedImage.getHeight()));

    xs.add(current.horizontalScale);
    ys.add(current.strokeScale);

    float alpha = current.getFillAlpha();
    // Read back during paint by image count, not by object index.
    imageData.add(alpha);

    itemCount++;
  }

  /**
   * add a shape
   * 
   * @param shape -
   *        shape to draw
   * @param current -
   *        graphicsState to use
   */
  public final void addShape(Shape shape, GraphicsState current) {
    // A clone taken when the shape is added, so the stored style is not the live state object.
    shapeStyles.add(current.clone());
    objects.add(shape);
    colors.add(null);
    types.add(2);
    transforms.add(null);

    bounds.append(shape.getBounds());

    xs.add(current.horizontalScale);
    ys.add(current.strokeScale);

    itemCount++;
  }

  /**
   * add a text clip
   * 
   * @param current
   *        GraphicsState holding the clip
   */
  public final void addText(GraphicsState current) {

    // Text clips have no object and null bounds, so paint never skips them.
    objects.add(null);
    colors.add(null);
    types.add(TYPE_TEXT);
    transforms.add(null);
    bounds.append((Rectangle) null);

    texts.append(current.getClipArea());

    xs.add(current.horizontalScale);
    ys.add(current.strokeScale);

    itemCount++;
  }

  /**
   * add a glyph
   * 
   * @param CTM
   *        likely position to paint glyph
   * @param maxCharSize
   *        in points unscaled - used for estimate of bounds
   */
  public void addFontObject(float[][] CTM, int maxCharSize, Glyph glyph, int renderingType,
                            GraphicsState current, AffineTransform at) {

    objects.add(glyph);

    // at must not be null; a clone is stored per glyph.
    transforms.add(at.clone());
    types.add(renderingType);

    // required for display
    xs.add(current.horizontalScale);
    ys.add(current.strokeScale);

    // use glyph space
    bounds.append(new Rectangle((int) CTM[2][0],
    		 (int) CTM[2][1], maxCharSize,
                 maxCharSize));

    computeColors(current);

    itemCount++;

  }


  /**
   * set the graphics state used when no color is given
   */
  public void setState(GraphicsState currentGraphicsState) {
    this.state = currentGraphicsState;
  }

}
