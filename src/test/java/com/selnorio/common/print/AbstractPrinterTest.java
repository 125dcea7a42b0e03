/*
 * Tests AbstractPrinter and the MediaUtil helpers it relies on. The first test builds copies as
 * repeated pages of a Book, collated or not, and checks that the job's attributes then lose Copies
 * and SheetCollate. The second checks that a paper is chosen only when the page size matches a
 * standard one. The third checks that a page whose draw fails makes print throw. An anonymous
 * AbstractPrinter with an empty print is the object under test, since only its helpers are called.
 * TestPage is a minimal AbstractPage with a Letter-sized printable area whose draw either does
 * nothing or throws.
 */
package com.selnorio.common.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnorio.common.exception.AtException;
import com.selnorio.common.page.AbstractPage;
import com.selnorio.common.utils.MediaUtil;

import java.awt.Graphics;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.SheetCollate;

import org.junit.Test;

public class AbstractPrinterTest {

    private final AbstractPrinter printer = new AbstractPrinter() {
        public void print(Object resource) {
        }
    };

    /** A page that draws nothing, or fails when told to. */
    private static class TestPage extends AbstractPage {
        /**
         * When true, draw throws an AtException whose message carries the page index.
         */
        private final boolean fail;

        TestPage(int pageIndex, boolean fail) {
            super(new PageFormat(), 1.0, false, null);
            // pageIndex is inherited from AbstractPage and is set after super; draw's failure
            // message reads it.
            this.pageIndex = pageIndex;
            this.fail = fail;
        }

        /**
         * The copy keeps both the index and the fail flag, so it behaves like the page it was made
         * from.
         */
        public AbstractPage newInstance() {
            return new TestPage(pageIndex, fail);
        }

        public void draw(Graphics graphics) throws AtException {
            if (fail) {
                throw new AtException("no page " + pageIndex);
            }
        }

        /**
         * This is a Letter page in points, 612 x 792, at the origin.
         */
        public Rectangle2D getPrintableArea() {
            return new Rectangle2D.Double(0, 0, 612, 792);
        }

        public int getPageRotation() {
            return 0;
        }
    }

    @Test
    public void copiesGoIntoThePrintedPagesNotIntoTheJobAttributes() {
        Book doc = new Book();
        TestPage first = new TestPage(0, false);
        TestPage second = new TestPage(1, false);
        doc.append(first, new PageFormat());
        doc.append(second, new PageFormat());

        // With two pages and two copies, collated gives first, second, first, second, so index 1
        // is second and index 2 is first. Uncollated gives first, first, second, second. Both
        // books hold the same page objects rather than copies, as assertSame shows.
        Book collated = MediaUtil.createCollatedCopiesForPrint(doc, true, 2);
        Book uncollated = MediaUtil.createCollatedCopiesForPrint(doc, false, 2);
        assertEquals(4, collated.getNumberOfPages());
        assertSame(second, collated.getPrintable(1));
        assertSame(first, collated.getPrintable(2));
        assertSame(first, uncollated.getPrintable(1));
        assertSame(second, uncollated.getPrintable(2));

        // The book holds the page object itself, so setting the reason on the book is seen through
        // the original second page.
        MediaUtil.setRenderingReasonforPages(collated, "PageRenderingReasonPrinting");
        assertEquals("PageRenderingReasonPrinting", second.getRenderingReason());

        PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet();
        attributes.add(new Copies(2));
        attributes.add(SheetCollate.COLLATED);
        attributes.add(new JobName("job", null));
        // The returned set drops Copies and SheetCollate but keeps JobName. The argument still
        // holds Copies afterwards, so the method returns a separate set and does not edit the one
        // passed in.
        PrintRequestAttributeSet modified = printer.getModifiedPrintAttributeSet(attributes);
        assertFalse(modified.containsKey(Copies.class));
        assertFalse(modified.containsKey(SheetCollate.class));
        assertTrue(modified.containsKey(JobName.class));
        assertTrue(attributes.containsKey(Copies.class));
    }

    @Test
    public void paperIsChosenByPageSizeOnlyForAStandardSize() {
        // At 842 x 595 the page is wider than tall, so the result is landscape on A4 paper of
        // 595.3 x 841.9. The format's width follows the orientation, giving 842.
        PageFormat a4Landscape = printer.getPaperSourceByPageSize(new Rectangle2D.Double(0, 0, 842, 595));
        assertEquals(PageFormat.LANDSCAPE, a4Landscape.getOrientation());
        assertEquals(595.3, a4Landscape.getPaper().getWidth(), 0.1);
        assertEquals(841.9, a4Landscape.getPaper().getHeight(), 0.1);
        assertEquals(842, a4Landscape.getWidth(), 0.5);

        // A 500 x 500 page matches no standard size, so no format is returned.
        assertNull(printer.getPaperSourceByPageSize(new Rectangle2D.Double(0, 0, 500, 500)));
    }

    @Test
    public void aPageThatCannotDrawFailsItsPrintJob() throws PrinterException {
        Graphics g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics();
        // print answers PAGE_EXISTS even though the index passed (5) differs from the page's own
        // index (0).
        assertEquals(Printable.PAGE_EXISTS, new TestPage(0, false).print(g, new PageFormat(), 5));
        try {
            // draw's AtException reaches the caller as a PrinterException that carries the same
            // message.
            new TestPage(3, true).print(g, new PageFormat(), 0);
            fail("a page that cannot draw must fail the job");
        }
        catch (PrinterException e) {
            assertEquals("no page 3", e.getMessage());
        }
    }
}
