/*
 * Draws one page of stacked lines. draw clips to the printable area, walks the lines of its m
 * downward from top(), moving by each line's height, and then adds the header, footer and page
 * number. The static paintLine is also called by the table page r for its rows. Within a line,
 * each element sits at its stored x offset. Text and images rest on the baseline, line shapes are
 * placed by their alignment, and cell borders span the full line height.
 */
package com.selnorio.print;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.print.PageFormat;

/**
 * A printable page that draws the lines of an m: text runs in their font and colours, with
 * underline and strike-through, images, line shapes and cell borders.
 */
public class v extends AtAbstractPage {
    m page;

    public v(m page, int pageNumber, int pageNumberLocation, PageFormat pf,
             PageHeaderFooterListener listener, double zoom, boolean antialiased) {
        super(pageNumber, pageNumberLocation, pf, listener, zoom, antialiased);
        this.page = page;
    }

    public void draw(Graphics g) {
        clipPrintableArea(g);
        // For a plain m, top() is its y, but a q moves it down by its alignment, so its single
        // line can sit in the middle or at the bottom.
        float top = page.top();
        for (int i = 0; i < page.lines.size(); i++) {
            a_2 line = (a_2) page.lines.get(i);
            paintLine((Graphics2D) g, line, page.x, top);
            // Steps by the same height m counts when filling the page, so the drawn lines match
            // that layout.
            top += m.heightOf(line);
        }
        drawHeaderFooterPageNumber(g);
    }

    /** Draws one line whose top is at y = top and whose start is at x. */
    static void paintLine(Graphics2D g, a_2 line, float x, float top) {
        // Images are drawn upward from this baseline, so their bottoms rest on it.
        float baseline = top + line.new_();
        float lineHeight = line.new_() + line.try_();
        for (int i = 0; i < line.elements.size(); i++) {
            ElementDescriptor e = (ElementDescriptor) line.elements.get(i);
            // Positions are offsets from the line start, kept at the same index as their element.
            float ex = x + ((Float) line.positions.get(i)).floatValue();
            if (e instanceof o) {
                paintText(g, (o) e, ex, baseline);
            }
            else if (e instanceof f) {
                g.drawImage((Image) e.getValue(), (int) ex, (int) (baseline - e.getHeight()),
                        (int) e.getWidth(), (int) e.getHeight(), null);
            }
            else if (e instanceof AtShapeElement) {
                AtShapeElement shape = (AtShapeElement) e;
                AtLineElement le = (AtLineElement) shape.getValue();
                // By default the bar is centred vertically; a 20-high line with a 2-thick bar puts
                // it at top + 9.
                float y = top + (lineHeight - le.getThickness()) / 2;
                if (le.getAlignment() == AtLineElement.TOP) {
                    y = top;
                }
                else if (le.getAlignment() == AtLineElement.BOTTOM) {
                    y = top + lineHeight - le.getThickness();
                }
                g.setPaint(shape.getForeground());
                g.fillRect((int) ex, (int) y, shape.getBounds().width, le.getThickness());
            }
            // The border takes only x and width from the element's bounds; it always runs from the
            // line top over the full line height, so the cells of a row line up.
            if (e.isDrawBorder()) {
                Rectangle cell = e.getBounds();
                g.setColor(e.getBorderColor());
                g.drawRect((int) x + cell.x, (int) top, cell.width, (int) lineHeight);
            }
        }
    }

    static void paintText(Graphics2D g, o run, float x, float baseline) {
        Font font = (Font) run.getStyle(ElementDescriptor.FONT);
        FontMetrics fm = run.metrics();
        String text = run.text();
        int w = fm.stringWidth(text);
        Color bg = (Color) run.getStyle(ElementDescriptor.BACKGROUND_COLOR);
        // A white background is skipped. Any other background is filled from baseline minus
        // ascent, fm.getHeight() tall and as wide as the text.
        if (bg != null && bg.getRGB() != Color.white.getRGB()) {
            g.setColor(bg);
            g.fillRect((int) x, (int) (baseline - fm.getAscent()), w, fm.getHeight());
        }
        Color fg = (Color) run.getStyle(ElementDescriptor.FOREGROUND_COLOR);
        g.setColor(fg != null ? fg : AtElement.DEFAULT_FOREGROUND);
        // The FONT style wins over the run's own font, which is the same font metrics() measured
        // the text with.
        g.setFont(font != null ? font : run.getFont());
        g.drawString(text, x, baseline);
        if (run.getStyle(ElementDescriptor.UNDERLINE) != null) {
            g.drawLine((int) x, (int) baseline + 1, (int) x + w, (int) baseline + 1);
        }
        if (run.getStyle(ElementDescriptor.STRIKE_THROUGH) != null) {
            Color strike = (Color) run.getStyle(ElementDescriptor.STRIKE_THROUGH_COLOR);
            // With no strike colour set, the line keeps the foreground colour set above.
            if (strike != null) {
                g.setColor(strike);
            }
            // Integer division puts the strike a third of the ascent above the baseline; an ascent
            // of 12 puts it 4 pixels up.
            int y = (int) (baseline - fm.getAscent() / 3);
            g.drawLine((int) x, y, (int) x + w, y);
        }
    }
}
