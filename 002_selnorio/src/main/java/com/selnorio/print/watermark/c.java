package com.selnorio.print.watermark;

import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * The text watermark: the outline of the text in the font, drawn, filled or both with the
 * producer's stroke and with the text colour, a gradient or a texture of the gradient colours.
 */
public class c extends b {

    public c(WatermarkProducer producer, Dimension size) {
        super(producer, size);
    }

    public String toString() {
        return com.selnorio.print.c.a.getText("TEXT_WATERMARK");
    }

    protected void drawContent(Graphics2D g2) {
        // TextLayout rejects an empty string, so nothing is drawn for empty or null text.
        if (text == null || text.length() == 0) {
            return;
        }
        Shape outline = new TextLayout(text, font, g2.getFontRenderContext()).getOutline(null);
        Rectangle bounds = outline.getBounds();
        // The outline is moved so that its bounds are centred on the origin, as b expects. The
        // bounds are then taken again from the moved shape.
        Shape shape = AffineTransform.getTranslateInstance(-bounds.getCenterX(), -bounds.getCenterY()).createTransformedShape(outline);
        bounds = shape.getBounds();
        String paint = producer.getCurrentPaint();
        if (paint.equals(WatermarkProducer.paintOptions[1])) {
            // The gradient runs corner to corner across the text bounds.
            g2.setPaint(new GradientPaint(bounds.x, bounds.y, gradientBeginColor, bounds.x + bounds.width, bounds.y + bounds.height, gradientEndColor));
        }
        else if (paint.equals(WatermarkProducer.paintOptions[2])) {
            // A tile of the start colour crossed by a diagonal of the end colour.
            BufferedImage tile = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
            Graphics2D tg = tile.createGraphics();
            tg.setColor(gradientBeginColor);
            tg.fillRect(0, 0, 8, 8);
            tg.setColor(gradientEndColor);
            // A diagonal from the bottom-left to the top-right of the 8 by 8 tile.
            tg.drawLine(0, 7, 7, 0);
            tg.dispose();
            g2.setPaint(new TexturePaint(tile, new Rectangle(0, 0, 8, 8)));
        }
        else {
            g2.setPaint(textColor);
        }
        g2.setStroke(producer.getCurrentStroke());
        String filling = producer.getCurrentFilling();
        if (filling.equals(WatermarkProducer.fillingOptions[0])) {
            g2.draw(shape);
        }
        else if (filling.equals(WatermarkProducer.fillingOptions[1])) {
            g2.fill(shape);
        }
        else {
            // Filled with the paint and outlined in the text colour.
            g2.fill(shape);
            // The outline is drawn after the fill so that it lies on top.
            g2.setPaint(textColor);
            g2.draw(shape);
        }
    }
}
