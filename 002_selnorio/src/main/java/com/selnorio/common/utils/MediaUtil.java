package com.selnorio.common.utils;

import com.selnorio.common.page.AbstractPage;

import java.awt.geom.Rectangle2D;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;

/** Page format and media helpers for printing. */
public class MediaUtil {

    /** A copy of the page format; null for null (a page not laid out for a printer). */
    public static PageFormat getClonedPageFormat(PageFormat pf) {
        return AtComponentUtil.getClonedPageFormat(pf);
    }

    /**
     * Throws NullPointerException for a null page format.
     */
    public static String getDebugString(PageFormat pf) {
        Paper p = pf.getPaper();
        return "PageFormat[orientation=" + pf.getOrientation() + ", paper=" + p.getWidth() + "x" + p.getHeight()
                + ", imageable=" + p.getImageableX() + "," + p.getImageableY() + " " + p.getImageableWidth() + "x"
                + p.getImageableHeight() + "]";
    }

    /** A portrait page format of the printable area's size times the scale, printable to its edges. */
    public static PageFormat getSelectedPageFormat(Rectangle2D printableArea, double scale) {
        // Scale 1 keeps the printable area's size; e.g. 500x700 at 0.5 gives 250x350 paper.
        double w = printableArea.getWidth() * scale;
        double h = printableArea.getHeight() * scale;
        Paper paper = new Paper();
        paper.setSize(w, h);
        // No margins: the imageable area is the whole paper.
        paper.setImageableArea(0, 0, w, h);
        // A new PageFormat is portrait, so the paper sets the page size as is.
        PageFormat pf = new PageFormat();
        pf.setPaper(paper);
        return pf;
    }

    /**
     * A book holding the copies of the document's pages: collated, the whole document once per
     * copy; else each page as many times in a row.
     */
    public static Book createCollatedCopiesForPrint(Pageable doc, boolean collate, int copies) {
        Book book = new Book();
        int pages = doc.getNumberOfPages();
        // Zero or negative copies still print the document once.
        int copyCount = Math.max(1, copies);
        // For pages A and B with two copies, collated gives A B A B and uncollated gives A A B B.
        for (int outer = 0; outer < (collate ? copyCount : pages); outer++) {
            for (int inner = 0; inner < (collate ? pages : copyCount); inner++) {
                int page = collate ? inner : outer;
                book.append(doc.getPrintable(page), doc.getPageFormat(page));
            }
        }
        return book;
    }

    /** Gives each page of the book that is an AbstractPage the rendering reason. */
    public static void setRenderingReasonforPages(Book book, String reason) {
        for (int i = 0; i < book.getNumberOfPages(); i++) {
            // Pages that are not an AbstractPage are left as they are.
            if (book.getPrintable(i) instanceof AbstractPage) {
                ((AbstractPage) book.getPrintable(i)).setRenderingReason(reason);
            }
        }
    }
}
