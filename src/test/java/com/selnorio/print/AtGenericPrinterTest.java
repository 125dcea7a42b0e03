/*
 * Checks how AtGenericPrinter lays out an AtBook of text, an image, a table, a line and page
 * breaks. The helper pages builds a book from texts and returns the laid-out pages. The helper
 * contents turns each page into the first element of each of its lines, so whole layouts compare
 * as nested lists of strings.
 */
package com.selnorio.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

public class AtGenericPrinterTest {

    /** The pages AtGenericPrinter lays out for a book of the texts, each after a page break but the first. */
    public static AtAbstractPage[] pages(String... texts) {
        AtBook book = new AtBook();
        for (int i = 0; i < texts.length; i++) {
            // A break goes only between texts, never before the first or after the last.
            if (i > 0) {
                book.append(new AtPageBreak());
            }
            book.append(texts[i]);
        }
        AtGenericPrinter printer = new AtGenericPrinter();
        printer.getPageable(book, 0);
        return printer.toArray();
    }

    /** For each page, the kind of the first element of each line, with the text of text runs. */
    static List contents(AtAbstractPage[] pages) {
        List all = new ArrayList();
        for (int p = 0; p < pages.length; p++) {
            List lines = new ArrayList();
            m page = ((v) pages[p]).page;
            for (int k = 0; k < page.lines.size(); k++) {
                Object first = ((a_2) page.lines.get(k)).elements.get(0);
                // An o element contributes its text() and any other element its simple class name,
                // so lines that are not text compare by type.
                lines.add(first instanceof o ? ((o) first).text() : first.getClass().getSimpleName());
            }
            all.add(lines);
        }
        return all;
    }

    @Test
    public void aBookOfTextImageTableLineAndPageBreakPrintsInOrder() {
        AtBook book = new AtBook();
        book.append("Report");
        // NEWLINE ends the Report line and gets no line of its own in the expected list.
        book.append(AtElement.NEWLINE);
        BufferedImage image = new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.blue);
        g.fillRect(0, 0, 80, 40);
        book.append(new ImageIcon(image));
        book.append(new DefaultTableModel(new Object[][] {{"a", "1"}, {"b", "2"}}, new Object[] {"Name", "Value"}));
        book.append(new AtLineElement(100, 2, AtLineElement.CENTER, true));
        book.append(new AtPageBreak());
        book.append("Last page");

        AtGenericPrinter printer = new AtGenericPrinter();
        assertEquals(2, printer.getPageable(book, 0).getNumberOfPages());
        List pages = contents(printer.toArray());
        List first = new ArrayList();
        first.add("Report");
        // The image's line starts with an element of class f, the table gives its header row Name
        // and then one line per row, and the AtLineElement shows up as AtShapeElement.
        first.add("f");
        first.add("Name");
        first.add("a");
        first.add("b");
        first.add("AtShapeElement");
        assertEquals(first, pages.get(0));
        List second = new ArrayList();
        second.add("Last page");
        assertEquals(second, pages.get(1));
    }

    @Test
    public void aPageBreakClosesTheOpenLine() {
        // Line A2 has no newline after it, yet the page break still ends it, so page two starts
        // with Line B1.
        assertEquals(Arrays.asList(Arrays.asList("Line A1", "Line A2"), Arrays.asList("Line B1", "Line B2")),
                contents(pages("Line A1\nLine A2", "Line B1\nLine B2")));
    }

    @Test
    public void htmlTextIsRefused() {
        JEditorPane html = new JEditorPane("text/html", "<b>bold</b>");
        try {
            new AtBook().append(html);
            fail();
        } catch (RuntimeException e) {
            // The expected message comes from the same key lookup, so the test does not depend on
            // the wording.
            assertEquals(c.a.getText("HTML_NOT_SUPPORTED"), e.getMessage());
        }
    }
}
