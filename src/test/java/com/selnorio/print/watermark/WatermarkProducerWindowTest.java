/*
 * Puts a WatermarkProducer in a modal host dialog and designs two watermarks through its controls.
 * The text watermark, DRAFT in bold serif, red and rotated, is compared by the bounds of its red
 * pixels with the outline Java 2D gives the same text at size 80 turned by 30 degrees, then drawn
 * on a generic page to check its size and centring. The dialog is reopened to load icons: a file
 * that is not an image must bring the unknown-icon message, and a 40 by 30 green PNG must draw on
 * the page at that size. Each showing of the modal host goes through later.
 */
package com.selnorio.print.watermark;

import static com.selnorio.print.WindowDriver.button;
import static com.selnorio.print.WindowDriver.find;
import static com.selnorio.print.WindowDriver.later;
import static com.selnorio.print.WindowDriver.onEdt;
import static com.selnorio.print.WindowDriver.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.Test;

import com.selnorio.print.AtAbstractPage;
import com.selnorio.print.AtGenericPrinterTest;
import com.selnorio.print.AtImageFactory;
import com.selnorio.print.c;
import com.selnorio.swing.AtColorChooser;

/** Job 25: designing a watermark in a host dialog. Needs a display. */
public class WatermarkProducerWindowTest {

    /** The bounds of the pixels of the colour, or an empty rectangle. */
    static Rectangle bounds(BufferedImage image, Color colour) {
        Rectangle found = new Rectangle();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getRGB(x, y) == colour.getRGB()) {
                    // Rectangle.union would pull an empty rectangle at 0,0 into the result, so the
                    // first match replaces it; red pixels at 10,20 and 12,25 give 10,20,3,6.
                    found = found.isEmpty() ? new Rectangle(x, y, 1, 1) : found.union(new Rectangle(x, y, 1, 1));
                }
            }
        }
        return found;
    }

    /** Draws the page with the watermark on it. */
    static BufferedImage page(Watermark watermark) throws Throwable {
        // Only the first of the two pages is drawn.
        AtAbstractPage page = AtGenericPrinterTest.pages("first\n", "second")[0];
        page.setWatermark(watermark);
        page.setDrawWatermark(true);
        return AtImageFactory.getImagesForPages(new AtAbstractPage[] {page})[0];
    }

    /** Loads the file through the Load Icon button and its file chooser. */
    static void loadIcon(WatermarkProducer producer, File file) throws Exception {
        // The button opens a modal file chooser, so it is clicked with later and the chooser is
        // worked from the test thread.
        later(() -> button(producer, "LOAD_ICON").doClick());
        JDialog chooserDialog = waitForWindow(JDialog.class, d -> find(d, JFileChooser.class, f -> true) != null);
        JFileChooser chooser = find(chooserDialog, JFileChooser.class, f -> true);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
    }

    @Test
    public void designsTextAndIconWatermarksThatDrawOnAPage() throws Throwable {
        WatermarkProducer producer = new WatermarkProducer();
        JDialog host = new JDialog((Frame) null, "Watermark", true);
        host.getContentPane().add(producer);
        host.setSize(600, 600);
        // setVisible blocks on a modal dialog, so it is queued with later and the test waits until
        // the dialog shows.
        later(() -> host.setVisible(true));
        waitForWindow(JDialog.class, d -> d == host);

        onEdt(() -> {
            producer.setText("DRAFT");
            button(producer, "APPLY_TEXT_CMD").doClick();
            // The font box is picked out as the combo box whose model lists Serif.bold.
            find(producer, JComboBox.class, box -> ((javax.swing.DefaultComboBoxModel) box.getModel()).getIndexOf("Serif.bold") >= 0)
                    .setSelectedItem("Serif.bold");
            button(producer, "Color").doClick();
            AtColorChooser colours = find(host.getRootPane(), AtColorChooser.class, chooser -> chooser.isShowing());
            // The red cell of the colour chooser is found by its background.
            find(colours, JButton.class, cell -> cell.getBackground().equals(Color.red)).doClick();
            // Two presses of ROTATE give the 30-degree turn the expected outline below uses.
            button(producer, "ROTATE").doClick();
            button(producer, "ROTATE").doClick();
            button(producer, "OK").doClick();
        });
        assertTrue(producer.isOkPressed());
        // OK closes the host, which lets the queued setVisible return.
        assertTrue(!host.isVisible());
        BufferedImage text = (BufferedImage) producer.getWatermark().getWatermark();
        // The red outline of DRAFT in the chosen font at the size of 80, turned by 30 degrees.
        TextLayout layout = new TextLayout("DRAFT", new Font("Serif.bold", Font.PLAIN, 80), new FontRenderContext(null, true, false));
        // Rotation about the origin moves the outline but keeps its size, so only width and height
        // are compared, within 4 pixels.
        Rectangle expected = AffineTransform.getRotateInstance(Math.toRadians(30)).createTransformedShape(layout.getOutline(null)).getBounds();
        Rectangle drawn = bounds(text, Color.red);
        assertEquals(expected.width, drawn.width, 4);
        assertEquals(expected.height, drawn.height, 4);
        // On the page it is centred on the imageable area of 72, 72, 468, 648.
        Rectangle onPage = bounds(page(producer.getWatermark()), Color.red);
        assertEquals(drawn.getSize(), onPage.getSize());
        // The image is centred across the 468-point width, so its red part starts at 72 plus half
        // the spare width plus its offset in the image; a 300-wide image with red from 10 lands at
        // 72 + 84 + 10 = 166.
        assertEquals(72 + (468 - text.getWidth()) / 2 + drawn.x, onPage.x);

        // OK closed the host, so it is shown again for the icon steps.
        later(() -> host.setVisible(true));
        waitForWindow(JDialog.class, d -> d == host);
        File unknown = File.createTempFile("unknown", ".png");
        unknown.deleteOnExit();
        // The name ends in .png but the content is text, so the file must be rejected for what it
        // holds.
        Files.write(unknown.toPath(), "not an image".getBytes());
        loadIcon(producer, unknown);
        JDialog message = waitForWindow(JDialog.class, d -> find(d, JOptionPane.class, p -> true) != null);
        JOptionPane pane = find(message, JOptionPane.class, p -> true);
        assertEquals(c.a.getText("UNKNOWN_ICON_FILE"), pane.getMessage());
        onEdt(() -> pane.setValue(JOptionPane.OK_OPTION));

        File icon = File.createTempFile("icon", ".png");
        icon.deleteOnExit();
        BufferedImage green = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics g = green.getGraphics();
        g.setColor(Color.green);
        g.fillRect(0, 0, 40, 30);
        ImageIO.write(green, "png", icon);
        loadIcon(producer, icon);
        onEdt(() -> button(producer, "OK").doClick());
        // The green icon must draw unscaled, at its own 40 by 30.
        assertEquals(new Dimension(40, 30), bounds(page(producer.getWatermark()), Color.green).getSize());
        host.dispose();
    }
}
