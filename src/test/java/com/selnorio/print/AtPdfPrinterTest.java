/*
 * Prints Swing content through AtPdfPrinter into in-memory byte streams and reads each PDF back
 * with PdfReader to check page counts and extracted text. The pages helper parses the bytes,
 * requires that the reader did not have to rebuild the cross-reference table, and returns one
 * string per page in page order. The main test covers a laid-out panel, a table, a styled text
 * pane and an AtBook in turn, each into a new stream. The table's page count is compared with the
 * Pageable that AtTablePrinter builds for the same table, and that Pageable is then printed again
 * through printPageable.
 */
package com.selnorio.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.io.ByteArrayOutputStream;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;
import com.selnorio.utils.AtCommonResource;

public class AtPdfPrinterTest {

    /** Reads the PDF back, through its cross-reference table, and returns the text of each page. */
    static String[] pages(ByteArrayOutputStream out) throws Exception {
        PdfReader reader = new PdfReader(out.toByteArray());
        // A rebuilt reader means the cross-reference table could not be used as written, so this
        // fails when the offsets written do not match the bytes.
        assertFalse(reader.isRebuilt());
        PdfTextExtractor extractor = new PdfTextExtractor(reader);
        String[] pages = new String[reader.getNumberOfPages()];
        for (int i = 0; i < pages.length; i++) {
            // PdfTextExtractor numbers pages from 1, so array slot i holds page i + 1.
            pages[i] = extractor.getTextFromPage(i + 1);
        }
        return pages;
    }

    @Test
    public void aComponentATableStyledTextAndABookBecomePdfPagesWithTheirText() throws Throwable {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(new JLabel("top"), BorderLayout.NORTH);
        // The panel is never shown, so its size is set and laid out by hand; without doLayout the
        // label would have no bounds to paint.
        panel.setSize(300, 1000);
        panel.doLayout();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new AtPdfPrinter().print(panel, out);
        assertEquals(2, pages(out).length);
        // the component is painted as an image, under its page number
        PdfDictionary resources = new PdfReader(out.toByteArray()).getPageN(2).getAsDict(PdfName.RESOURCES);
        assertNotNull(resources.getAsDict(PdfName.XOBJECT));
        // Since the panel itself is an image, the only extractable text on that page is its
        // number.
        assertEquals("2", pages(out)[1].trim());

        DefaultTableModel model = new DefaultTableModel(100, 3);
        for (int row = 0; row < 100; row++) {
            for (int col = 0; col < 3; col++) {
                model.setValueAt("cell " + row + "," + col, row, col);
            }
        }
        JTable table = new JTable(model);
        out = new ByteArrayOutputStream();
        // The 0 here is the same value later given to getPageable, so the two page counts compared
        // below come from the same layout arguments.
        new AtPdfPrinter().print(table, out, 0, null, null, false);
        String[] tablePages = pages(out);
        AtTablePrinter tablePrinter = new AtTablePrinter();
        Pageable pageable = tablePrinter.getPageable(table, 0);
        assertTrue(tablePages.length >= 2);
        // The PDF must hold exactly as many pages as the table printer's own Pageable reports for
        // this table.
        assertEquals(pageable.getNumberOfPages(), tablePages.length);
        // Extraction separates the cells of a row with single spaces, so the three cells of row 0
        // read as one run on the first page.
        assertTrue(tablePages[0].contains("cell 0,0 cell 0,1 cell 0,2"));
        assertTrue(tablePages[tablePages.length - 1].contains("cell 99,2"));

        out = new ByteArrayOutputStream();
        new AtPdfPrinter().printPageable(out, pageable, tablePrinter.getPageFormat());
        assertEquals(tablePages.length, pages(out).length);
        // DefaultTableModel names its columns A, B, C, so a second page starting with them shows
        // the header repeated after the first page.
        assertTrue(pages(out)[1].startsWith("A B C"));

        JTextPane pane = new JTextPane();
        StyledDocument doc = pane.getStyledDocument();
        SimpleAttributeSet bold = new SimpleAttributeSet();
        StyleConstants.setBold(bold, true);
        StyleConstants.setForeground(bold, Color.red);
        SimpleAttributeSet underline = new SimpleAttributeSet();
        StyleConstants.setUnderline(underline, true);
        doc.insertString(0, "Plain (text) ", null);
        doc.insertString(doc.getLength(), "bold red", bold);
        // The accented e and the euro sign check that characters outside ASCII reach the PDF and
        // extract back unchanged.
        doc.insertString(doc.getLength(), " caf\u00e9 \u20ac5", underline);
        out = new ByteArrayOutputStream();
        new AtPdfPrinter().print(pane, out);
        String[] textPages = pages(out);
        assertEquals(1, textPages.length);
        // Runs of spaces are collapsed before the match, so the check does not depend on how many
        // spaces extraction puts where styled runs meet.
        assertTrue(textPages[0].replaceAll(" +", " ").contains("Plain (text) bold red caf\u00e9 \u20ac5"));

        AtBook book = new AtBook();
        book.append("first\n");
        // The page break between the two strings puts the second one on a page of its own.
        book.append(new AtPageBreak());
        book.append("second");
        out = new ByteArrayOutputStream();
        new AtPdfPrinter().print(book, out);
        String[] bookPages = pages(out);
        assertEquals(2, bookPages.length);
        assertTrue(bookPages[0].contains("first"));
        assertTrue(bookPages[1].contains("second"));
    }

    @Test
    public void printPageableGivesEachPrintableItsZeroBasedIndex() throws Throwable {
        Book book = new Book();
        // The lambda is a Printable that writes the index it is called with; appended with a count
        // of 2, the Book lists it for two pages.
        book.append((g, pf, index) -> {
            g.drawString("Printable index " + index, 100, 100);
            return Printable.PAGE_EXISTS;
        }, new PageFormat(), 2);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new AtPdfPrinter().printPageable(out, book, new PageFormat());
        // The first PDF page must come from index 0, so printPageable passes zero-based indexes,
        // not page numbers.
        assertEquals("Printable index 0", pages(out)[0].trim());
        assertEquals("Printable index 1", pages(out)[1].trim());
    }

    @Test
    public void aNullStreamIsRefused() throws Throwable {
        try {
            new AtPdfPrinter().print(new JLabel("x"), null);
            fail();
        }
        catch (NullPointerException e) {
            // The NullPointerException must carry the text from AtCommonResource, not a default
            // message.
            assertEquals(AtCommonResource.MESSAGE_RESOURCE.getText("COULD_NOT_PRODUCE_OUTPUT_TO_NULL_STREAM"), e.getMessage());
        }
    }
}
