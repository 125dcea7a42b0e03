/*
 * Records page drawing operations (text areas, shapes, images, clip changes and font glyphs) into
 * parallel lists, then replays them onto a Graphics2D. Each draw* call appends one entry at the
 * same index to operands, opTypes, transforms, bounds and the offset lists. It also adds an entry
 * to a per-kind side list: a saved graphics state for text, shapes and glyphs, a shape state, a
 * clip area or an image alpha. paint walks the shared index with one cursor per side list, skips
 * operations outside the visible region and hands each one to a render* method. flush empties the
 * recording, while clean releases the lists.
 */
package com.selnorio.pdfprint.common;

import com.selnorio.common.utils.AtDebug;
import com.selnorio.pdfprint.fonts.FontGlyph;
import com.selnorio.pdfprint.function.BoundsList;
import com.selnorio.pdfprint.function.Cleanable;
import com.selnorio.pdfprint.function.ClipStore;
import com.selnorio.pdfprint.objects.FloatList;
import com.selnorio.pdfprint.function.GraphicsState;
import com.selnorio.pdfprint.function.OpTypes;
import com.selnorio.pdfprint.function.PdfUtil;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.SystemColor;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.Serializable;
import java.util.Vector;

/**
 * Index i in operands, opTypes, transforms, bounds, xOffsets and yOffsets always describes the
 * same operation, so any new recording method must append to all six to keep paint's per-index
 * reads aligned.
 */
public final class AtPdfContentRenderer implements Cleanable, Serializable {
	/**
	 * Saved states for text, shape and glyph operations in call order, created on first save;
	 * paint reads them with its own cursor, so the order must match the order of those operations.
	 */
	private Vector graphicsStates;

	/**
	 * setColors clears this and stores a single color at index 0, which the text renderers read
	 * right after; drawImage, drawShape and drawClip append null entries.
	 */
	public Vector colors;

	private FloatList xOffsets;

	private FloatList yOffsets;

	/**
	 * Per-operation payload: an Area for text, a Shape, a BufferedImage, a FontGlyph, or null for
	 * a clip.
	 */
	private Vector operands;

	/**
	 * One state per shape operation, consumed in order by paint's shape cursor.
	 */
	private Vector shapeStates;

	private Vector transforms;

	/**
	 * Per-operation box used to cull against the visible region; clips store null, so they are
	 * never skipped.
	 */
	private BoundsList bounds;

	/**
	 * One clip area per clip operation, consumed in order by paint's clip cursor.
	 */
	private ClipStore clipAreas;

	// Operation types: 1 text, 2 shape, 3 image, 4/5/6 embedded font glyphs, 7 clip
	private OpTypes opTypes;

	/**
	 * Fill alpha per image operation, consumed by paint's image cursor.
	 */
	private FloatList alphas;

	/**
	 * Fallback state for the text renderers when no saved state is passed in; set through
	 * setGraphicsState.
	 */
	private GraphicsState graphicsState;

	private PdfParseInfoHolder infoHolder;

	private int pageWidth;

	private int pageHeight;

	/**
	 * True while an unbuffered paint runs; another unbuffered paint call during that time draws
	 * nothing and only returns the current bbox result.
	 */
	private boolean painted;

	private int operationCount;

	/**
	 * Cleared when paint starts and set by flush; the loop checks it so a flush during a replay
	 * ends the loop instead of reading emptied lists.
	 */
	private boolean flushed;

	/**
	 * Set by the five-argument paint to a negative lower limit, else 0.
	 */
	int xx;

	int yy;

	/**
	 * Box around text drawn over a transparent rectangle, grown by isOverTransparentArea; a
	 * bboxMinX of -1 means no box is recorded.
	 */
	private double bboxMinX;

	private double bboxMinY;

	private double bboxMaxX;

	private double bboxMaxY;

	/**
	 * Empties and nulls every list; the recording and paint methods dereference these lists, so
	 * the instance can't record or paint after this.
	 */
	public void clean() {
		if (colors!=null) {
			colors.clear();
			colors=null;
		}
		if (xOffsets!=null) {
			xOffsets.clear();
			xOffsets=null;
		}
		if (yOffsets!=null) {
			yOffsets.clear();
			yOffsets=null;
		}
		if (operands!=null) {
			operands.clear();
			operands=null;
		}
		if (shapeStates!=null) {
			shapeStates.clear();
			shapeStates=null;
		}
		if (transforms!=null) {
			transforms.clear();
			transforms=null;
		}
		if (bounds!=null) {
			bounds.clear();
			bounds=null;
		}
		if (clipAreas!=null) {
			clipAreas.clear();
			clipAreas=null;
		}
		if (opTypes!=null) {
			opTypes.clear();
			opTypes=null;
		}
		if (alphas!=null) {
			alphas.clear();
			alphas=null;
		}
		if (graphicsState!=null) {
			graphicsState.clean();
			graphicsState=null;
		}
		if (graphicsStates!=null) {
			graphicsStates.clear();
			graphicsStates=null;
		}

	}

	/**
	 * Page size stays 0 until init is called; the bbox fields start at -1, meaning no box.
	 */
	public AtPdfContentRenderer(PdfParseInfoHolder h) {
		infoHolder = h;

		pageWidth = 0;
		pageHeight = 0;
		colors = new Vector();
		xOffsets = new FloatList();
		yOffsets = new FloatList();
		operands = new Vector();
		shapeStates = new Vector();
		transforms = new Vector();
		bounds = new BoundsList();
		clipAreas = new ClipStore();
		opTypes = new OpTypes();
		alphas = new FloatList();
		painted = false;
		operationCount = 0;
		xx = 0;
		yy = 0;
		bboxMinX = -1;
		bboxMinY = -1;
		bboxMaxX = -1;
		bboxMaxY = -1;
	}

	public final void renderText(Area a, Graphics2D gShape, boolean isTransparent,
			Color forceForegroundColor, GraphicsState graphicsState) {

		// A saved state passed by paint wins; when getSavedState returned null, the renderer's
		// current state is used instead.
		GraphicsState resolvedGraphicsState = graphicsState != null
				? graphicsState
				: this.graphicsState;
		Color fg;

		if (forceForegroundColor == null) {
			setColors(resolvedGraphicsState);
			fg = (Color) colors.get(0);
		} else {
			fg = forceForegroundColor;
		}

		gShape.setColor(fg);
		FontGlyph.renderArea(a, resolvedGraphicsState, gShape);
	}

	public final void renderEmbeddedText(Object embeddedFont,
			int embeddedFontType, Graphics2D gEmbeddedFont,
			AffineTransform embeddedFontTransform, boolean isTransparent,
			Color forceForegroundColor, GraphicsState graphicsState) {

		FontGlyph embeddedFontObject;
		GraphicsState resolvedGraphicsState = graphicsState != null
				? graphicsState
				: this.graphicsState;
		Color fg;

		if (forceForegroundColor == null) {
			setColors(resolvedGraphicsState);
			fg = (Color) colors.get(0);
		} else {
			fg = forceForegroundColor;
		}

		embeddedFontObject = null;
		// Types 4, 5 and 6 are all cast to FontGlyph; any other type leaves the object null, so
		// only the color gets set.
		if (embeddedFontType == 6) {
			embeddedFontObject = (FontGlyph) embeddedFont;
		} else if (embeddedFontType == 5) {
			embeddedFontObject = (FontGlyph) embeddedFont;
		} else if (embeddedFontType == 4) {
			embeddedFontObject = (FontGlyph) embeddedFont;
		}
		// Each channel becomes its distance from 150, and a result in 121..135 on all three
		// channels turns into black. White gives (105,105,105), black gives (150,150,150), and
		// (20,20,20) gives 130 each and is drawn black.
		if (isTransparent) {
			int red = 150 - fg.getRed();
			if (red < 0) {
				red = red * -1;
			}
			int green = 150 - fg.getGreen();
			if (green < 0) {
				green = green * -1;
			}
			int blue = 150 - fg.getBlue();
			if (blue < 0) {
				blue = blue * -1;
			}
			if (red > 120 && red < 136 && (green > 120) & green < 136
					& blue > 120 & blue < 136) {
				gEmbeddedFont.setColor(Color.black);
			} else {
				gEmbeddedFont.setColor(new Color(red, green, blue));
			}
		} else {
			gEmbeddedFont.setColor(fg);
		}
		if (embeddedFontObject != null) {
			// The glyph transform is applied on top of the current one, and the saved transform is
			// restored afterwards even when render throws, because the exception is caught and
			// logged.
			AffineTransform embtfmr = gEmbeddedFont.getTransform();
			gEmbeddedFont.transform(embeddedFontTransform);
			try {
				((FontGlyph) embeddedFontObject).render(gEmbeddedFont,
						resolvedGraphicsState, false);
			} catch (Exception e) {
				AtDebug.debug(e);
			}

			gEmbeddedFont.setTransform(embtfmr);
		}
	}

	public final void renderImage(BufferedImage i, float imageAlpha,
			GraphicsState imageAlphaState, Graphics2D g, float x, float y,
			boolean isInlineImage) {
		double w = i.getWidth();
		double h = i.getHeight();
		// An image of at most 1x1 pixel is not drawn.
		if (w <= 1 && h <= 1) {
			return;
		}
		AffineTransform tx = new AffineTransform();

		if (isInlineImage) {
			// The CTM's first row is divided by the width and its second by the height. A
			// 200-pixel-wide image under a CTM with [0][0]=100 gets an x scale of 0.5, and the
			// CTM's third row becomes the translation.
			tx = new AffineTransform(imageAlphaState.getCtm()[0][0] / w,
					imageAlphaState.getCtm()[0][1] / w,
					imageAlphaState.getCtm()[1][0] / h,
					imageAlphaState.getCtm()[1][1] / h,
					imageAlphaState.getCtm()[2][0], imageAlphaState.getCtm()[2][1]);
			// Mirror the y-axis
			tx.translate(w, h);
			// Read right to left, translate(-w,0), scale(1,-1) and translate(w,h) map a pixel
			// (px,py) to (px, h-py), flipping the image top to bottom within its own height.
			tx.scale(1.0, -1.0);
			tx.translate(-w, 0);
		} else {
			// An image one pixel high is drawn without the flip.
			if (h > 1.0) {

				// Mirror the y-axis
				tx.translate(w, h);
				tx.scale(1.0, -1.0);
				tx.translate(-w, 0);
			}
		}

		if (isInlineImage) {
			g.drawImage(i, tx, null);
		} else {
			// Non-inline images are placed at (x, y) by translating the graphics and undoing the
			// translation after drawing.
			g.translate(x, y);

			g.drawImage(i, tx, null);

			g.translate(-x, -y);
		}
	}

	/**
	 * Variant used by paint: applies the image alpha, and for non-inline images rebuilds the
	 * drawing transform from the recorded transform t.
	 */
	private void drawTransformedImage(BufferedImage i, float imageAlpha,
			GraphicsState imageAlphaState, Graphics2D g, AffineTransform t,
			float xOffset, float yOffset, boolean isInlineImage) {
		double w = i.getWidth();
		double h = i.getHeight();
		if (w <= 1 && h <= 1) {
			return;
		}
		AffineTransform gttr = g.getTransform();
		AffineTransform tx = new AffineTransform();

		if (isInlineImage) {
			tx = new AffineTransform(imageAlphaState.getCtm()[0][0] / w,
					imageAlphaState.getCtm()[0][1] / w,
					imageAlphaState.getCtm()[1][0] / h,
					imageAlphaState.getCtm()[1][1] / h,
					imageAlphaState.getCtm()[2][0], imageAlphaState.getCtm()[2][1]);
			// Mirror the y-axis
			tx.translate(w, h);
			tx.scale(1.0, -1.0);
			tx.translate(-w, 0);
		} else {
			if (h > 1) {

				// Mirror the y-axis
				tx.translate(w, h);
				tx.scale(1.0, -1.0);
				tx.translate(-w, 0);
			}
		}
		float x = xOffset;

		float y = yOffset;

		Composite composite = g.getComposite();
		// Only a non-opaque alpha installs a composite; the one saved just above is restored at
		// the end.
		if (imageAlpha != 1.0f) {
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, imageAlpha));
		}
		if (isInlineImage) {
			g.drawImage(i, tx, null);
		} else {
			double[] m = new double[6];
			// getMatrix order is {m00, m10, m01, m11, m02, m12}. With m[3]=-0.5 and h=200, y
			// becomes yOffset-100, and m[3] flips to 0.5 so the image is drawn upward from that
			// corner.
			if (t != null) {
				t.getMatrix(m);
				x = (float) (xOffset + m[1] * w);
				y = (float) (yOffset + m[3] * h);
				// When the first three entries are positive and m[3] is negative, m[2] is negated
				// as well as m[3].
				if (m[0] > 0 && m[1] > 0 && m[2] > 0 && m[3] < 0) {
					m[2] = -m[2];
				}
				m[3] = -m[3];
				// The translation is dropped because placement comes from g.translate(x, y) below.
				m[4] = 0;
				m[5] = 0;
				tx = new AffineTransform(m);
			}
			tx.getMatrix(m);
			g.translate(x, y);

			g.drawImage(i, tx, null);

			// Restores the transform saved on entry, which undoes the translate.
			g.setTransform(gttr);
		}
		g.setComposite(composite);
	}

	public final void renderShape(Shape s, GraphicsState shapeState,
			Graphics2D gShape, GraphicsState graphicsState) {
		// A saved state passed by paint takes precedence over the shape's own cloned state.
		GraphicsState saveResolvedRWS =
			graphicsState != null ? graphicsState : shapeState;

		Stroke bs = gShape.getStroke();
		gShape.setStroke(saveResolvedRWS.getStroke());
		int trMode = saveResolvedRWS.getRenderMode();

		// 2 = fill, 3 = fill and stroke
		if (trMode == 2 | trMode == 3) {

			Composite composite = gShape.getComposite();
			float prAlpha = saveResolvedRWS.getFillAlpha();
			// Fill and stroke each use their own alpha, and the previous composite is restored
			// after each pass so the alphas don't combine.
			if (prAlpha != 1.0f) {
				gShape.setComposite(
						AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
								prAlpha));
			}

			gShape.setPaint(saveResolvedRWS.getFillColor());
			gShape.fill(s);

			gShape.setComposite(composite);

		}

		// 1 = stroke, 3 = fill and stroke
		if (trMode == 1 | trMode == 3) {

			Composite composite = gShape.getComposite();

			gShape.setPaint(saveResolvedRWS.getStrokeColor());
			float crAlpha = saveResolvedRWS.getStrokeAlpha();
			if (crAlpha != 1.0f) {
				gShape.setComposite(
						AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
								crAlpha));
			}
			gShape.draw(s);

			gShape.setComposite(composite);

		}

		// Puts back the stroke that was on the graphics before this call.
		gShape.setStroke(bs);

	}

	/**
	 * Marks the renderer as flushed and empties all recorded operations, including saved graphics
	 * states.
	 */
	public void flush() {
		flushed = true;
		operands.clear();
		shapeStates.clear();
		opTypes.clear();
		transforms.clear();
		bounds.clear();
		colors.clear();
		clipAreas.clear();
		xOffsets.clear();
		yOffsets.clear();
		alphas.clear();
		if (graphicsStates != null) {
			graphicsStates.clear();
		}
	}

	/**
	 * Stores the negative lower limits in xx and yy (0 otherwise), then runs the three-argument
	 * paint.
	 */
	public void paint(Graphics2D gOctDraw, Rectangle[] rectList, boolean isDoubleBuffered,
			int lowerXLimit, int lowerYLimit) {

		if (lowerXLimit < 0) {
			xx = lowerXLimit;
		} else {
			xx = 0;
		}


		if (lowerYLimit < 0) {
			yy = lowerYLimit;
		} else {
			yy = 0;
		}

		paint(gOctDraw, rectList, isDoubleBuffered);
	}

	/**
	 * Replays every recorded operation onto gOctDraw. It returns the box of text drawn over
	 * rectangles in rectList, or null when none was drawn.
	 */
	public Rectangle paint(Graphics2D gOctDraw, Rectangle[] rectList, boolean useBuffer) {
		int el = 0;
		flushed = false;
		if (!painted | useBuffer) {
			Rectangle onScreenRegion = null;
			Shape screenFullShape = gOctDraw.getClip();
			if (screenFullShape != null) {
				onScreenRegion = screenFullShape.getBounds();
			}
			// A box left from an earlier paint widens the visible region. For example, a clip of
			// 0..100 and a box of 80..150 give 0..150 on that axis.
			if (bboxMinX != -1) {
				double minX;
				double minY;
				double maxX;
				double maxY;
				if (onScreenRegion != null) {
					minX = ((Shape) onScreenRegion).getBounds().getMinX();
					minY = ((Shape) onScreenRegion).getBounds().getMinY();
					maxX = ((Shape) onScreenRegion).getBounds().getMaxX();
					maxY = ((Shape) onScreenRegion).getBounds().getMaxY();
					if (minX > bboxMinX) {
						minX = bboxMinX;
					}
					if (minY > bboxMinY) {
						minY = bboxMinY;
					}
					if (maxX < bboxMaxX) {
						maxX = bboxMaxX;
					}
					if (maxY < bboxMaxY) {
						maxY = bboxMaxY;
					}
				} else {
					minX = bboxMinX;
					minY = bboxMinY;
					maxX = bboxMaxX;
					maxY = bboxMaxY;
				}

				onScreenRegion.setBounds((int) minX, (int) minY,
						(int) (maxX - minX), (int) (maxY - minY));
			}
			// Unbuffered painting sets the guard flag for the duration of the loop; buffered calls
			// always run.
			if (!useBuffer) {
				painted = true;
			}
			boolean isRenderingHintsInFlatness = false;
			// One cursor per side list: ix for image alphas, sIx for shape states, cIx for clip
			// areas and gsIx for saved states.
			int ix = 0;
			int sIx = 0;
			int cIx = 0;
			int gsIx = 0;
			int limit = 0;
			if (!flushed) {
				limit = operands.size();
			}
			// The original clip, restored by renderClip for a null clip area and again after the
			// loop.
			Shape bs = gOctDraw.getClip();
			// The box is rebuilt from scratch on every pass.
			bboxMinX = -1;
			bboxMinY = -1;
			bboxMaxX = -1;
			bboxMaxY = -1;
			float xOffset = 0f;
			float yOffset = 0f;
			Color foregroundColor = null;
			for (int i = 0; i < limit; i++) {
				boolean isOver = false;
				boolean isTransparent = false;
				int ot = 0;
				if (!flushed) {
					ot = opTypes.get(i);
				} else {
					i = limit;
				}
				if (ot > 0) {
					// Operations other than clips whose bounds miss the visible region are
					// skipped; a null region disables culling.
					if (onScreenRegion != null & ot != 7
							& !flushed && bounds.get(i) != null
							&& !onScreenRegion.intersects(bounds.get(i))) {
						isOver = true;
					}
					if (isOver) { 


						// Skipped text, shape and glyph operations advance gsIx here, as in the
						// drawing branch below. The saved-state list is indexed by gsIx, so this
						// keeps later operations paired with their own states.
						switch (ot) {
						
						case 7:
							cIx++;
							break;
						case 1:
							gsIx++;
							break;
						case 2:
							sIx++;
							gsIx++;
							break;
						case 3:
							ix++;
							break;
						case 4:
						case 5:
						case 6:
							gsIx++;
							break;
						default:
							break;
						}

					} else {
						// Rendering hints are applied once, just before the first operation that
						// is actually drawn.
						if (!isRenderingHintsInFlatness) {
							gOctDraw
									.setRenderingHints(infoHolder.getRenderingHints());
							isRenderingHintsInFlatness = true;
						}
						// el counts drawn operations.
						el++;
						Object obj = null;
						if (!flushed) {
							obj = operands.elementAt(i);
						} else {
							ot = 0;
						}
						if (!flushed) {
							xOffset = xOffsets.get(i);
							yOffset = yOffsets.get(i);
						} else {
							ot = 0;
						}
						// foregroundColor stays null here, so text colors always come from the
						// saved states.
						switch (ot) {
						case 7:
							renderClip(clipAreas.get(cIx), onScreenRegion,
									bs, gOctDraw);
							cIx++;
							break;
						case 1:
							if (rectList != null) {
								isTransparent = isOverTransparentArea(gOctDraw,
										rectList, i, isTransparent,
										foregroundColor);
							}
							renderText((Area) obj, gOctDraw, isTransparent,
									foregroundColor,
									getSavedState(gsIx));
							gsIx++;
							break;
						case 2:
							renderShape(
									(Shape) obj,
									(GraphicsState) shapeStates.elementAt(sIx),
									gOctDraw, getSavedState(gsIx));
							sIx++;
							gsIx++;
							break;
						case 3:

							// The transform is read by operation index, but the alpha by the image
							// cursor.
							AffineTransform tr = (AffineTransform) transforms.elementAt(i);
							drawTransformedImage((BufferedImage) obj,
									alphas.get(ix), null, gOctDraw, tr,
									xOffset, yOffset, false);
							ix++;
							break;
						case 4:
							if (rectList != null) {
								isTransparent = isOverTransparentArea(gOctDraw,
										rectList, i, isTransparent,
										foregroundColor);
							}
							renderEmbeddedText(obj,
									4,
									gOctDraw,
									(AffineTransform) transforms
											.elementAt(i),
									isTransparent, foregroundColor,
									getSavedState(gsIx));
							gsIx++;
							break;
						case 5:
							if (rectList != null) {
								isTransparent = isOverTransparentArea(gOctDraw,
										rectList, i, isTransparent,
										foregroundColor);
							}
							renderEmbeddedText(obj,
									5,
									gOctDraw,
									(AffineTransform) transforms
											.elementAt(i),
									isTransparent, foregroundColor,
									getSavedState(gsIx));
							gsIx++;
							break;
						case 6:
							if (rectList != null) {
								isTransparent = isOverTransparentArea(gOctDraw,
										rectList, i, isTransparent,
										foregroundColor);
							}
							renderEmbeddedText(obj,
									6,
									gOctDraw,
									(AffineTransform) transforms
											.elementAt(i),
									isTransparent, foregroundColor,
									getSavedState(gsIx));
							gsIx++;
							break;
						default:
							break;
						}
					}
				}
			}
			if (!useBuffer) {
				painted = false;
			}
			// Clip operations may have changed the clip, so the original is put back.
			gOctDraw.setClip(bs);
		}
		if (bboxMinX != -1) {
			return new Rectangle((int) bboxMinX, (int) bboxMinY,
					(int) (bboxMaxX - bboxMinX), (int) (bboxMaxY - bboxMinY));
		} else { 
			return null;
		}
	}

	/**
	 * A non-null area becomes the clip, narrowed to the visible region; a null area restores the
	 * original clip bs.
	 */
	public void renderClip(Area a, Rectangle onScreenRegion, Shape bs, Graphics2D gOctDraw) {
		if (a != null) {
			gOctDraw.setClip(a);
			if (onScreenRegion != null) {
				gOctDraw.clip(onScreenRegion);
			}
		} else {
			gOctDraw.setClip(bs);
		}
	}

	/**
	 * Marks a text or glyph operation as transparent when its bounds intersect some rectangle
	 * whose top-left corner is at or before the operation's on both axes, then grows the bbox
	 * fields by the operation's bounds.
	 */
	private boolean isOverTransparentArea(Graphics2D gOctDraw,
			Rectangle[] rectList, int i, boolean isTransparent,
			Color foregroundColor) {

		int ol = rectList
				.length;
		Rectangle bp = (Rectangle) bounds.get(i);
		for (int j = 0; j < ol; j++) {
			int ot = opTypes.get(i);
			if (bp != null) {
				// only text and embedded font glyphs
				if ((ot == 1 | ot == 4
						| ot == 5 | ot == 6)
						& rectList[j] != null) {
					if (rectList[j].intersects(bp)) {
						if (rectList[j].getMinX() > bp.getMinX()
								|| rectList[j].getMinY() > bp.getMinY()) {
						} else {
							isTransparent = true;
							// Setting j to ol ends the loop after the first match, so each
							// operation grows the box at most once.
							j = ol;
							Rectangle2D bt = bp.getBounds2D();
							// The first match sets the box to these bounds; later matches only
							// extend it.
							if (bboxMinX == -1) {
								bboxMinX = bt.getMinX();
								bboxMinY = bt.getMinY();
								bboxMaxX = bt.getMaxX();
								bboxMaxY = bt.getMaxY();
							} else {
								double minX = bt.getMinX();
								if (minX < bboxMinX) {
									bboxMinX = minX;
								}
								double minY = bt.getMinY();
								if (minY < bboxMinY) {
									bboxMinY = minY;
								}
								double maxX = bt.getMaxX();
								if (maxX > bboxMaxX) {
									bboxMaxX = maxX;
								}
								double maxY = bt.getMaxY();
								if (maxY > bboxMaxY) {
									bboxMaxY = maxY;
								}
							}
						}
					}
				}
			}
		}
		return isTransparent;
	}

	/**
	 * Records a text area with its saved state and its bounds, and refreshes colors from the text
	 * state.
	 */
	public final void drawText(Area a, GraphicsState textGraphicsState) {

		saveGraphicsState(textGraphicsState);
		operands.add(a);
		opTypes.add(1);
		transforms.add(null);
		bounds.add(a.getBounds());
		xOffsets.add(textGraphicsState.getXOffset());
		yOffsets.add(textGraphicsState.getYOffset());
		setColors(textGraphicsState);
	}

	/**
	 * Bit 2 of the text render mode forces black; otherwise bit 1 picks stroke over fill. Mode 0
	 * gives the fill color, 1 the stroke color, and 2 or 3 give black.
	 */
	public void setColors(GraphicsState withStateRecord) {

		colors.clear();
		Color fg = SystemColor.black;
		int tr = withStateRecord.getTextRenderMode();
		if ((tr & 2) == 0) {

			fg = withStateRecord.getFillColor();
			if ((tr & 1) == 1) {
				fg = withStateRecord.getStrokeColor();
			}
		}
		colors.add(fg);
	}

	/**
	 * Sets the page size that getPageAsImage uses when width is negative.
	 */
	public final void init(int pageWidth, int pageHeight) {
		this.pageWidth = pageWidth;
		this.pageHeight = pageHeight;
	}

	/**
	 * A negative width uses the page size from init; otherwise the region is scaled, so width 100
	 * at scale 1.5 gives 150 pixels. The paint is buffered and clips nothing from rectList.
	 */
	public final BufferedImage getPageAsImage(float pageScale, int x, int y,
			int width, int height, int pageRotation, AffineTransform pageTransform, int colorsAs) {
		int w;
		int h;
		if (width < 0) { 
			w = pageWidth;
			h = pageHeight;
		} else {
			w = (int) (width * pageScale);
			h = (int) (height * pageScale);
		}
		BufferedImage pageImage = new BufferedImage(w, h, colorsAs);
		Graphics2D gPageImage = pageImage.createGraphics();
		AffineTransform ar = gPageImage.getTransform();
		if (pageTransform != null) {
			gPageImage.transform(pageTransform);
		}
		paint(gPageImage, null, true, x, y);
		gPageImage.setTransform(ar);
		return pageImage;
	}

	public final void drawImage(BufferedImage i, GraphicsState imageGraphicsState) {
		float[][] ctm = imageGraphicsState.getCtm();
		float xOffset = imageGraphicsState.getXOffset();
		float yOffset = imageGraphicsState.getYOffset();
		float w = i.getWidth();
		float h = i.getHeight();
		// Scales by 1/width and 1/height before combining with the CTM, so the recorded transform
		// is per pixel; the translation is left at 0 because paint applies the offsets separately.
		float[][] at = {{1f / w, 0, 0}, {0, 1f / h, 0}, {0, 0, 1}};

		at = PdfUtil.multiply(at, ctm);

		AffineTransform tx = new AffineTransform(at[0][0], at[0][1], at[1][0],
				at[1][1], 0f, 0f);
		// The culling box uses the image's pixel size at the state's offsets.
		Rectangle bp = new Rectangle((int) xOffset, (int) yOffset, (int) w,
				(int) h);
		operands.add(i);
		colors.add(null);

		opTypes.add(3);
		transforms.add(tx);
		bounds.add(bp);
		xOffsets.add(imageGraphicsState.getXOffset());
		yOffsets.add(imageGraphicsState.getYOffset());
		alphas.add(imageGraphicsState.getFillAlpha());
		operationCount++;
	}

	public final void drawShape(Shape s, GraphicsState shapeGraphicsState) {

		saveGraphicsState(shapeGraphicsState);
		// The shape keeps its own cloned state in shapeStates as well as the saved one, and
		// renderShape falls back to it when the saved state is null.
		shapeStates.add(shapeGraphicsState.clone());
		operands.add(s);
		colors.add(null);
		opTypes.add(2);
		transforms.add(null);
		bounds.add(s.getBounds());
		xOffsets.add(shapeGraphicsState.getXOffset());
		yOffsets.add(shapeGraphicsState.getYOffset());
		operationCount++;
	}

	/**
	 * Records a clip change with null payload and null bounds, storing the state's clip area for
	 * paint's clip cursor.
	 */
	public final void drawClip(GraphicsState clipGraphicsState) {

		operands.add(null);
		colors.add(null);

		opTypes.add(7);
		transforms.add(null);
		bounds.add(null);
		clipAreas.add(clipGraphicsState.getClipArea());
		xOffsets.add(clipGraphicsState.getXOffset());
		yOffsets.add(clipGraphicsState.getYOffset());
		operationCount++;
	}

	/**
	 * textType becomes the operation type, and paint draws the entry as a glyph only for 4, 5 or
	 * 6.
	 */
	public void drawEmbeddedText(float[][] textMatrix, int glyphIndex,
			FontGlyph f, int textType, GraphicsState withStateRecord, AffineTransform tt) {
		saveGraphicsState(withStateRecord);
		operands.add(f);
		// The transform is stored as a clone.
		transforms.add(tt.clone());
		opTypes.add(textType);
		xOffsets.add(withStateRecord.getXOffset());
		yOffsets.add(withStateRecord.getYOffset());
		// The culling box has its corner at the text matrix translation, and glyphIndex is used as
		// both its width and its height.
		bounds.add(new Rectangle((int) textMatrix[2][0], (int) textMatrix[2][1], glyphIndex,
				glyphIndex));
		setColors(withStateRecord);
		operationCount++;
	}

	public void setGraphicsState(GraphicsState graphicsState) {
		this.graphicsState = graphicsState;
	}

	/**
	 * Stores the result of copy(), or null for a null state. A null entry still takes a slot, so
	 * paint's gsIx cursor stays aligned.
	 */
	private void saveGraphicsState(GraphicsState graphicsState) {
		GraphicsState c =
			graphicsState != null ? graphicsState.copy() : null;
		if (graphicsStates == null) {
			graphicsStates = new Vector();
		}

		graphicsStates.add(c);
	}

	/**
	 * Returns null on any failure, such as an index past the end or no saved list, and logs it;
	 * the renderers then use their fallback state.
	 */
	private GraphicsState getSavedState(int gsIx) {
		GraphicsState c = null;
		try {
			c = (GraphicsState) graphicsStates.get(gsIx);
		} catch (Throwable t) {
			AtDebug.debug(9, t);
		}
		return c;
	}

}
