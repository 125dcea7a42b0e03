/*
 * Checks the layout rules through the printing classes directly. text builds an o in the default
 * font, and lineOfWidth builds an a_2 whose imageable width equals the pixel width of a given
 * string, so a test can say exactly what fits. The line tests call if_ and read the fields of the
 * l it returns; the paragraph test walks every line of every page of an AtGenericPrinter to check
 * that each run fits and the text joins back to the input; the table test walks row bands and
 * column strips from AtTablePrinter.
 */
package com.selnorio.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.print.PageFormat;
import java.awt.print.Paper;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.SimpleAttributeSet;

import org.junit.Test;

/** The layout rules: lines break at spaces, paragraphs run on over pages, tables split in bands. */
public class PrintLayoutTest {

    static o text(String s) {
        Font font = AtElement.DEFAULT_FONT;
        return new o(s, 1, font, AtElement.getFontMetrics(font), new SimpleAttributeSet());
    }

    static a_2 lineOfWidth(String fitting) {
        PageFormat pf = new PageFormat();
        Paper paper = new Paper();
        // The imageable width is the width of fitting in the default font, so exactly that string
        // fits across the line.
        paper.setImageableArea(0, 0, AtElement.getFontMetrics(AtElement.DEFAULT_FONT).stringWidth(fitting), 500);
        pf.setPaper(paper);
        return new a_2(pf);
    }

    @Test
    public void aWordThatOverflowsTheLineGoesWholeToTheNextLine() {
        // The line holds hello wor, so world cannot fit after hello and moves whole.
        l result = lineOfWidth("hello wor").if_(text("hello world"));
        assertEquals(1, result.a);
        assertTrue(result.for_);
        // The trailing space stays with the first part, so the two parts join back into the input.
        assertEquals("hello ", result.do_.getValue());
        assertEquals("world", result.if_.getValue());
    }

    @Test
    public void aWordLongerThanTheLineIsCutOnlyOnAnEmptyLine() {
        // On an empty line a word longer than the line is cut, since no space offers a break.
        l cut = lineOfWidth("abcdefgh").if_(text("abcdefghijklmnop"));
        assertTrue(cut.for_);
        assertEquals("abcdefghijklmnop", (String) cut.do_.getValue() + cut.if_.getValue());
        assertTrue(((String) cut.do_.getValue()).length() < 16);

        a_2 line = lineOfWidth("abcdefgh");
        // x fits and returns null, and the line is then no longer empty, so the long word must
        // move whole instead of being cut.
        assertNull(line.if_(text("x ")));
        o word = text("abcdefghijklmnop");
        l moved = line.if_(word);
        assertFalse(moved.for_);
        // The very same o object comes back.
        assertSame(word, moved.if_);
        assertEquals(1, line.for_());
    }

    @Test
    public void aParagraphRunsOnOverThePagesWithNothingLost() {
        StringBuffer paragraph = new StringBuffer();
        // 700 words of about eight characters each run well past one page.
        for (int i = 0; i < 700; i++) {
            paragraph.append("word").append(i).append(' ');
        }
        AtBook book = new AtBook();
        book.append(paragraph.toString());
        AtGenericPrinter printer = new AtGenericPrinter();
        assertTrue(printer.getPageable(book, 0).getNumberOfPages() >= 2);

        StringBuffer printed = new StringBuffer();
        AtAbstractPage[] pages = printer.toArray();
        for (int p = 0; p < pages.length; p++) {
            m page = ((v) pages[p]).page;
            for (int k = 0; k < page.lines.size(); k++) {
                a_2 line = (a_2) page.lines.get(k);
                for (int e = 0; e < line.elements.size(); e++) {
                    o run = (o) line.elements.get(e);
                    float x = ((Float) line.positions.get(e)).floatValue();
                    // Only the visible text, with the trailing space trimmed, must end within the
                    // line width.
                    assertTrue(x + run.metrics().stringWidth(run.text().trim()) <= line.width);
                    printed.append(run.text());
                }
            }
        }
        // Joining every run in order must rebuild the paragraph exactly, so no word is dropped or
        // repeated at line or page breaks.
        assertEquals(paragraph.toString(), printed.toString());
    }

    @Test
    public void aTableSplitsIntoRowBandsAndColumnStripsWithTheHeaderOnEachPage() {
        DefaultTableModel model = new DefaultTableModel(80, 12);
        for (int row = 0; row < 80; row++) {
            for (int col = 0; col < 12; col++) {
                model.setValueAt("cell " + row + "," + col, row, col);
            }
        }
        AtTablePrinter printer = new AtTablePrinter();
        int pageCount = printer.getPageable(new JTable(model), 0).getNumberOfPages();
        int strips = printer.getVerticalSplitCount();
        assertEquals(2, strips);
        // Each row band gives one page per strip, so the page count divides evenly by the strip
        // count.
        assertEquals(0, pageCount % strips);
        assertTrue(pageCount / strips >= 2);

        AtAbstractPage[] pages = printer.toArray();
        int nextRow = 0;
        // Stepping by strips visits the first strip of each band; the page after it is the second
        // strip of that band.
        for (int p = 0; p < pages.length; p += strips) {
            r band = (r) pages[p];
            a_2[] rows = band.do__2();
            // Row 0 of each band holds the header, so the data starts at index 1.
            assertEquals("A", ((o) rows[0].elements.get(0)).text());
            assertEquals("cell " + nextRow + ",0", ((o) rows[1].elements.get(0)).text());
            r secondStrip = (r) pages[p + 1];
            assertEquals(band.endCol + 1, secondStrip.startCol);
            assertEquals(band.startRow, secondStrip.startRow);
            // Each band must start right after the last row of the one before; after the loop 80
            // means all rows were covered.
            nextRow = band.endRow + 1;
        }
        assertEquals(80, nextRow);
    }
}
