package com.selnorio.print.watermark;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import com.selnorio.utils.AtComponentUtil;

/**
 * A watermark shape of the WatermarkProducer: a white panel, in its own scroll pane, that draws
 * its content about its centre, turned by its rotations and shears. It holds the text, font and
 * colours the producer's controls set; a subclass draws the content with them.
 */
public abstract class b extends JPanel {

    protected WatermarkProducer producer;
    protected JScrollPane scroll;
    /** Rotations and shears applied about the centre of the panel. */
    protected AffineTransform transform = new AffineTransform();
    protected String text;
    protected Font font;
    protected Color textColor = Color.lightGray;
    protected Color gradientBeginColor = Color.gray;
    protected Color gradientEndColor = Color.white;

    public b(WatermarkProducer producer, Dimension size) {
        this.producer = producer;
        text = com.selnorio.print.c.a.getText("WATERMARK");
        // Default font; a(String) keeps only its size and if__2 only its face.
        font = new Font("Dialog", Font.BOLD, 80);
        setBackground(Color.white);
        setPreferredSize(size);
        // The scroll pane shows this panel; long_() hands it out.
        scroll = new JScrollPane(this);
    }

    /** The scroll pane that shows this shape. */
    public JScrollPane long_() {
        return scroll;
    }

    /** Sets the start colour of the gradient and texture paints. */
    public void a(Color color) {
        gradientBeginColor = color;
    }

    /** Sets the end colour of the gradient and texture paints. */
    public void if__3(Color color) {
        gradientEndColor = color;
    }

    /** Sets the colour of the text. */
    public void do__2(Color color) {
        textColor = color;
    }

    /** Sets the font by its face name, keeping the size. */
    public void a(String fontName) {
        // The new font is always plain, so a face change drops bold, the default included.
        font = new Font(fontName, Font.PLAIN, font.getSize());
    }

    /** Sets the font size. */
    public void if__2(int size) {
        // The float argument makes deriveFont change only the size. An int argument would set the
        // style instead.
        font = font.deriveFont((float) size);
    }

    /** The face name of the font. */
    public String if_() {
        return font.getFontName();
    }

    public String char_() {
        return text;
    }

    public void if__4(String text) {
        this.text = text;
    }

    /** Turns the shape by the angle in degrees. */
    public void a(int degrees) {
        // Rotations add up on the transform until do__3 resets it.
        transform.rotate(Math.toRadians(degrees));
    }

    public void a(double shearX, double shearY) {
        // Shears add up on the same transform as the rotations, in the order they are applied.
        transform.shear(shearX, shearY);
    }

    /** Takes back every rotation and shear. */
    public void do__3() {
        transform.setToIdentity();
    }

    /** Lays the shape out again after its text or font changed. */
    public void else_() {
        revalidate();
        repaint();
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // The work is done on a copy, so the translation and transform do not reach the caller's
        // graphics. The copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        AtComponentUtil.applyAntiAlias(g2);
        // The origin moves to the centre first, so rotation and shear turn the content about the
        // centre, not the corner.
        g2.translate(getWidth() / 2, getHeight() / 2);
        g2.transform(transform);
        drawContent(g2);
        g2.dispose();
    }

    /** Draws the content centred on the origin of the graphics. */
    protected abstract void drawContent(Graphics2D g2);
}
