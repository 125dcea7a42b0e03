package com.selnorio.print.watermark;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;

/** The icon watermark: an image drawn at its own size. */
public class a extends b {

    protected Image image;

    public a(WatermarkProducer producer, Dimension size) {
        super(producer, size);
    }

    public String toString() {
        return com.selnorio.print.c.a.getText("ICON_WATERMARK");
    }

    /**
     * Sets the image. An image that did not load has no size, and is refused with an
     * IllegalArgumentException.
     */
    public void a(Image image) {
        // Image.getWidth gives -1 while the size is not known yet, so an image still loading is
        // refused too.
        if (image.getWidth(null) <= 0 || image.getHeight(null) <= 0) {
            throw new IllegalArgumentException(com.selnorio.print.c.a.getText("UNKNOWN_ICON_FILE"));
        }
        this.image = image;
    }

    protected void drawContent(Graphics2D g2) {
        if (image != null) {
            // Shifted back by half its size so the image's centre falls on the origin, which b has
            // moved to the panel centre.
            g2.drawImage(image, -image.getWidth(null) / 2, -image.getHeight(null) / 2, null);
        }
    }
}
