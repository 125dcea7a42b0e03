/*
 * Checks that AtDocumentPrinter lays a styled JTextPane out over pages and renders each page with
 * a header, a footer and a page number. A Marker listener paints a green box in each header and a
 * blue one in each footer, and records the page numbers it is given. The tests then scan the page
 * images for those colours, for dark ink where a page number should or should not be, and for a
 * red icon.
 */
package com.selnorio.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

public class AtDocumentPrinterTest {

    /**
     * Scans the area column by column and stops at the first pixel whose RGB equals the colour
     * exactly; an empty area gives false.
     */
    public static boolean hasColor(BufferedImage img, Rectangle area, Color color) {
        for (int x = area.x; x < area.x + area.width; x++) {
            for (int y = area.y; y < area.y + area.height; y++) {
                if (img.getRGB(x, y) == color.getRGB()) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean hasInk(BufferedImage img, Rectangle area) {
        for (int x = area.x; x < area.x + area.width; x++) {
            for (int y = area.y; y < area.y + area.height; y++) {
                // Only the low byte, blue, is read, and below 128 counts as ink: black text is ink
                // and white is not, but pure red is ink too.
                if ((img.getRGB(x, y) & 0xff) < 128) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Marks the header box green and the footer box blue, and records the page numbers it saw. */
    static class Marker implements PageHeaderFooterListener {
        List headers = new ArrayList();

        public void drawHeader(Graphics g, Rectangle r, int pageNumber, int total, int location, PageFormat pf, double scale) {
            // Entries read page/total, as in 2/5; drawFooter records nothing.
            headers.add(pageNumber + "/" + total);
            g.setColor(Color.green);
            g.fillRect(r.x, r.y, 10, 10);
        }

        public void drawFooter(Graphics g, Rectangle r, int pageNumber, int total, int location, PageFormat pf, double scale) {
            g.setColor(Color.blue);
            g.fillRect(r.x, r.y, 10, 10);
        }

        public void setPageHeaderAndFooter(PageHeaderFooterRenderer r) {
        }
    }

    @Test
    public void printsStyledTextAndAnIconWrappedOverPagesWithNumbersHeaderAndFooter() throws Throwable {
        JTextPane pane = new JTextPane();
        StyledDocument doc = pane.getStyledDocument();
        SimpleAttributeSet bold = new SimpleAttributeSet();
        StyleConstants.setBold(bold, true);
        StyleConstants.setFontSize(bold, 20);
        doc.insertString(0, "Heading\n", bold);
        StringBuffer words = new StringBuffer();
        // Seven hundred words make the text long enough to wrap past one page.
        for (int i = 0; i < 700; i++) {
            words.append("word").append(i).append(' ');
        }
        doc.insertString(doc.getLength(), words + "\n", null);
        appendRedIcon(doc, 30);

        AtDocumentPrinter printer = new AtDocumentPrinter();
        Marker marker = new Marker();
        printer.setPageHeaderFooterListener(marker);
        int pageCount = printer.getPageable(pane, PageNoPainter.UPPER_RIGHT).getNumberOfPages();
        assertTrue(pageCount >= 2);
        BufferedImage[] images = AtImageFactory.getImagesForPages(printer.toArray());
        assertEquals(pageCount, images.length);

        // The first line of page one must start with the bold Heading run. The last line of page
        // one and the first of page two must both start with words, which shows the text carried
        // over the break.
        v first = (v) printer.toArray()[0];
        o heading = (o) ((a_2) first.page.lines.get(0)).elements.get(0);
        assertEquals("Heading", heading.text());
        assertTrue(heading.metrics().getFont().isBold());
        a_2 lastOfFirst = (a_2) first.page.lines.get(first.page.lines.size() - 1);
        a_2 firstOfSecond = (a_2) ((v) printer.toArray()[1]).page.lines.get(0);
        assertTrue(((o) lastOfFirst.elements.get(0)).text().startsWith("word"));
        assertTrue(((o) firstOfSecond.elements.get(0)).text().startsWith("word"));

        boolean iconSeen = false;
        for (int p = 0; p < images.length; p++) {
            // drawHeader must have been called once per page, in page order, for entry p to read p
            // + 1 of pageCount.
            assertEquals((p + 1) + "/" + pageCount, marker.headers.get(p));
            assertTrue(hasColor(images[p], new Rectangle(6, 6, 10, 10), Color.green));
            assertTrue(hasColor(images[p], new Rectangle(6, 726, 10, 10), Color.blue));
            // The number must show in the upper right, as UPPER_RIGHT asks, and leave the bottom
            // centre without ink.
            assertTrue(hasInk(images[p], new Rectangle(500, 20, 40, 25)));
            assertTrue(!hasInk(images[p], new Rectangle(280, 730, 50, 30)));
            // The icon may fall on any page, so red is sought from 72 to 540 across and 72 to 720
            // down on each page, and one match is enough.
            iconSeen |= hasColor(images[p], new Rectangle(72, 72, 468, 648), Color.red);
        }
        assertTrue(iconSeen);
    }

    @Test
    public void anIconTallerThanAPageAfterTextIsPrintedOnAPageOfItsOwn() throws Throwable {
        JTextPane pane = new JTextPane();
        StyledDocument doc = pane.getStyledDocument();
        doc.insertString(0, "Before\n", null);
        // An icon 700 tall after a line of text is expected on the second page.
        appendRedIcon(doc, 700);

        AtDocumentPrinter printer = new AtDocumentPrinter();
        printer.getPageable(pane, PageNoPainter.UPPER_RIGHT);
        BufferedImage[] images = AtImageFactory.getImagesForPages(printer.toArray());
        assertTrue(hasColor(images[1], new Rectangle(72, 72, 468, 648), Color.red));
    }

    @Test
    public void thePageSetupFlagShowsPageSetupAndNoPrintDialog() throws Exception {
        // The same page setup check as for components, here with page number location 1.
        WindowDriver.later(() -> new AtDocumentPrinter().print(new JTextPane(), 1, true, false));
        AtComponentPrinterTest.cancelPageSetup();
    }

    /** Appends a red icon 50 points wide and height points tall. */
    private static void appendRedIcon(StyledDocument doc, int height) throws Exception {
        BufferedImage red = new BufferedImage(50, height, BufferedImage.TYPE_INT_RGB);
        Graphics rg = red.getGraphics();
        rg.setColor(Color.red);
        rg.fillRect(0, 0, 50, height);
        SimpleAttributeSet icon = new SimpleAttributeSet();
        // StyleConstants.setIcon makes Swing draw the icon in place of the single space inserted
        // with these attributes.
        StyleConstants.setIcon(icon, new ImageIcon(red));
        doc.insertString(doc.getLength(), " ", icon);
    }
}
