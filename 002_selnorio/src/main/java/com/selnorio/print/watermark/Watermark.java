/*
 * Builds a watermark image and paints it centred on a page's printable area. Two factories produce
 * an opaque RGB image: one from a text element's outline and one from an icon over a solid colour.
 * The constructor or setter can instead take any image directly. applyWatermark then draws the
 * stored image clipped to the page's imageable rectangle and restores the caller's clip
 * afterwards.
 */
package com.selnorio.print.watermark;

import com.selnorio.print.AtAbstractPage;
import com.selnorio.print.AtPrintUtil;
import com.selnorio.print.AtStringElement;
import com.selnorio.print.c;
import com.selnorio.utils.AtComponentUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.Serializable;

import javax.swing.ImageIcon;

public class Watermark implements Serializable {
    
    public static final int MARGIN = 6;

    /**
     * This is the image that applyWatermark draws. It stays null after the no-argument constructor
     * until setWatermark is called.
     */
    protected Image watermark = null;

    public Watermark() {
        
    }

    public Watermark(Image image) {
        this.watermark = image;
    }

    public Image getWatermark() {
        return this.watermark;
    }

    public void setWatermark(Image image) {
        this.watermark = image;
    }

    /**
     * The image is exactly as wide as the string and as tall as the font's line height. It is
     * filled with the element's background colour, and the text outline, not filled glyphs, is
     * stroked in its foreground colour.
     */
    public final static Watermark createTextWatermark(AtStringElement se) {
        Font f = se.getFont();

        Color fg = se.getBackground();

        Color bg = se.getForeground();

        FontMetrics fm = AtPrintUtil.getFontMetrics(f);

        int textWidth = fm.stringWidth(se.getText());
        int textHeight = fm.getHeight();

        BufferedImage bimg = new BufferedImage(textWidth, textHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D ig2 = (Graphics2D) bimg.getGraphics();

        AtComponentUtil.applyAntiAlias(ig2);

        ig2.setColor(fg);
        ig2.fillRect(0, 0, bimg.getWidth(), bimg.getHeight());

        FontRenderContext frc = ig2.getFontRenderContext();

        TextLayout tl = new TextLayout(se.getText(), f, frc);

        // The outline's baseline sits at y 0, so without the translation below most glyphs would
        // fall above the top edge of the image.
        Shape textShape = tl.getOutline(null);

        Rectangle rtextShape = textShape.getBounds();

        AffineTransform ganterTransform = ig2.getTransform();

        // Centres the outline horizontally and lowers the baseline below mid-height. With
        // textWidth 100, outline width 90, textHeight 20 and outline height 12, integer division
        // gives a shift of (5, 13).
        ganterTransform.translate((int) ((textWidth - rtextShape.width) / 2), (int) (textHeight / 2 + rtextShape.height / 4));

        ig2.setTransform(ganterTransform);

        ig2.setColor(bg);
        ig2.draw(textShape);
        return new Watermark(bimg);
    }

    /**
     * Create a watermark with colored background and the Icon ontop
     * @param icon an Image or ImageIcon
     * @param fg as the background of the watermark non-transparent Color
     */
    public final static Watermark createIconWatermark(Object icon, Color fg) {
        int w = -1;
        int h = -1;

        Image watermarkImage = null;

        if (icon == null) {
            String msg = c.a.getText("NULL_IOCN_FOR_WATERMARK");
            throw new NullPointerException(msg);
        }

        // getWidth(null) and getHeight(null) return -1 while an image is still loading, and the
        // BufferedImage constructor then rejects those sizes with IllegalArgumentException.
        if (icon instanceof Image) {
            w = ((Image) icon).getWidth(null);
            h = ((Image) icon).getHeight(null);
            watermarkImage = (Image) icon;

        } else if (icon instanceof ImageIcon) {
            w = ((ImageIcon) icon).getIconWidth();
            h = ((ImageIcon) icon).getIconHeight();
            watermarkImage = (Image) ((ImageIcon) icon).getImage();
        } else {
            String msg = c.a.getText("UNSUPPORTED_IOCN_TYPE_FOR_WATERMARK");
            throw new RuntimeException(msg + " " + icon.getClass().getName());
        }

        // TYPE_INT_RGB has no alpha channel, so transparent parts of the icon show the fill colour
        // fg rather than the page beneath.
        BufferedImage bimg = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D ig2 = (Graphics2D) bimg.getGraphics();

        AtComponentUtil.applyAntiAlias(ig2);

        ig2.setColor(fg);
        ig2.fillRect(0, 0, bimg.getWidth(), bimg.getHeight());
        ig2.drawImage(watermarkImage, 0, 0, null);
        
        return new Watermark(bimg);
    }

    public void applyWatermark(Graphics g, AtAbstractPage page) {
        
        if(page == null || g == null) {
            return;
        }
        
        Image wm  = this.watermark;
        PageFormat pf = page.getPageFormat();

        int x = (int) pf.getImageableX();
        int y = (int) pf.getImageableY();
        int w = (int) pf.getImageableWidth();
        int h = (int) pf.getImageableHeight();

        // Centres the image within the imageable area. For example, x 72, width 468 and a 200-wide
        // image give 72 + 134 = 206. An image larger than the area gets a negative offset and is
        // trimmed by the clip below.
        int center_x = (x + (w - this.watermark.getWidth(null)) / 2);
        int center_y = (y + (h - this.watermark.getHeight(null)) / 2);

        Rectangle imageableRect = new Rectangle(x, y, w, h);

        Shape clip = g.getClip();

        g.setClip(imageableRect);

        g.drawImage(wm, center_x, center_y, null);
        
        // Restoring the earlier clip keeps later drawing on the page from being confined to the
        // imageable area.
        g.setClip(clip);
        
    }
}
