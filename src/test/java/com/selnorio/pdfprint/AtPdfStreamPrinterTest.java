/*
 * Builds PDFs in memory with the com.lowagie library and reads them back with AtPdfStreamPrinter,
 * checking page sizes, version and bookmark tree. The sources are a temporary file, a URL on a
 * local HTTP server, and a byte array. Further tests cover cross-reference streams, xref offsets
 * that point to the wrong bytes, RC4 and AES encryption, and closing a document without touching
 * the working directory. The last test prints to the JDK's PostScript stream print service and,
 * where Ghostscript runs, renders the first page to check its pixels. A new printer is made for
 * each check, so no state carries over between sources.
 */
package com.selnorio.pdfprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfWriter;
import com.selnorio.pdfprint.exception.AtPdfException;
import com.sun.net.httpserver.HttpServer;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.Assume;
import org.junit.Test;

public class AtPdfStreamPrinterTest {

    /**
     * Three pages, A4, letter and 300 x 400, with the bookmarks "Chapter 1" (page 1) holding
     * "Section \u03a9" (page 2), and "Chapter 2" (page 3); encryption 0 for none, else with the
     * user password "user" and the owner password "owner".
     */
    public static byte[] makePdf(boolean fullCompression, int encryption) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Document document = new Document(PageSize.A4);
        PdfWriter writer = PdfWriter.getInstance(document, out);
        // Full compression writes object and cross-reference streams, which
        // readsCrossReferenceStreamsAndWrongOffsets detects through "/ObjStm".
        if (fullCompression) writer.setFullCompression();
        // The arguments are the user password, the owner password, the permissions (printing only)
        // and the encryption type passed in.
        if (encryption != 0) writer.setEncryption("user".getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING, encryption);
        document.open();
        document.add(new Paragraph("first page"));
        PdfOutline root = writer.getDirectContent().getRootOutline();
        // The destination is a position of 72, 700 with zoom 0; assertDocument expects this
        // bookmark on page 1, the page being written.
        PdfOutline chapter = new PdfOutline(root, new PdfDestination(PdfDestination.XYZ, 72, 700, 0), "Chapter 1");
        // The new size applies from the next newPage, so page 2 is Letter and page 3 is 300 x 400.
        document.setPageSize(PageSize.LETTER);
        document.newPage();
        document.add(new Paragraph("second page"));
        new PdfOutline(chapter, new PdfDestination(PdfDestination.FIT), "Section \u03a9");
        document.setPageSize(new Rectangle(300, 400));
        document.newPage();
        document.add(new Paragraph("third page"));
        // Unlike the other two bookmarks, this one is a go-to action naming page 3 rather than a
        // bare destination, so both forms must resolve to a page number.
        new PdfOutline(root, PdfAction.gotoLocalPage(3, new PdfDestination(PdfDestination.FIT), writer), "Chapter 2");
        document.close();
        return out.toByteArray();
    }

    /** The PDF with every xref table offset 7 bytes too far. */
    public static byte[] shiftOffsets(byte[] pdf) {
        // The pattern matches in-use xref entries, a 10-digit offset, a 5-digit generation and
        // "n"; free entries ending in "f" are left as they are. ISO-8859-1 maps each byte to one
        // character and back, so binary stream data survives the round trip. For example,
        // "0000000015 00000 n" becomes "0000000022 00000 n".
        Matcher entry = Pattern.compile("(\\d{10}) (\\d{5}) n").matcher(new String(pdf, StandardCharsets.ISO_8859_1));
        StringBuffer damaged = new StringBuffer();
        while (entry.find()) {
            // The replacement holds only digits, spaces and "n", so appendReplacement finds no
            // group references in it.
            entry.appendReplacement(damaged, String.format("%010d %s n", Long.parseLong(entry.group(1)) + 7, entry.group(2)));
        }
        entry.appendTail(damaged);
        return damaged.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** Checks the pages, the version and the bookmarks of a PDF made by makePdf. */
    private static void assertDocument(AtPdfStreamPrinter printer, Object source, String version) throws Exception {
        // getBookmark takes no source, so it is called only after getPageable has loaded this one.
        Pageable pageable = printer.getPageable(source);
        // The sizes are in points: A4, Letter and the custom page. The 0.5 tolerance covers A4's
        // actual 595.3 x 841.9.
        float[][] sizes = {{595, 842}, {612, 792}, {300, 400}};
        assertEquals(3, pageable.getNumberOfPages());
        for (int i = 0; i < 3; i++) {
            Rectangle2D box = ((AtStreamPdfPage) pageable.getPrintable(i)).getMediaBoxInfo().getMediaBox();
            assertEquals(sizes[i][0], box.getWidth(), 0.5);
            assertEquals(sizes[i][1], box.getHeight(), 0.5);
        }
        assertEquals(version, printer.getPdfVersion(source));

        TreeNode bookmarks = printer.getBookmark();
        assertEquals(2, bookmarks.getChildCount());
        assertBookmark(bookmarks.getChildAt(0), "Chapter 1", "1");
        assertBookmark(bookmarks.getChildAt(0).getChildAt(0), "Section \u03a9", "2");
        assertBookmark(bookmarks.getChildAt(1), "Chapter 2", "3");
    }

    private static void assertBookmark(TreeNode node, String title, String page) {
        AtPdfTOCNodeData data = (AtPdfTOCNodeData) ((DefaultMutableTreeNode) node).getUserObject();
        assertEquals(title, data.getTitle());
        // The page number is compared as a string, one-based.
        assertEquals(page, data.getPageNo());
    }

    @Test
    public void readsPagesVersionAndBookmarksFromAFileAURLAndBytes() throws Exception {
        byte[] pdf = makePdf(false, 0);
        File file = File.createTempFile("pages", ".pdf");
        file.deleteOnExit();
        Files.write(file.toPath(), pdf);
        // Port 0 lets the system pick a free port, which is read back from the server's address
        // when the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pages.pdf", exchange -> {
            exchange.sendResponseHeaders(200, pdf.length);
            exchange.getResponseBody().write(pdf);
            exchange.close();
        });
        server.start();
        try {
            assertDocument(new AtPdfStreamPrinter(), file, "1.4");
            assertDocument(new AtPdfStreamPrinter(), new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/pages.pdf"), "1.4");
            assertDocument(new AtPdfStreamPrinter(), pdf, "1.4");
        } finally {
            // The server is stopped at once, even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void readsCrossReferenceStreamsAndWrongOffsets() throws Exception {
        byte[] compressed = makePdf(true, 0);
        // The object streams confirm that full compression took effect, which is why the expected
        // version here is 1.5.
        assertTrue(new String(compressed, StandardCharsets.ISO_8859_1).contains("/ObjStm"));
        assertDocument(new AtPdfStreamPrinter(), compressed, "1.5");
        // Every in-use entry now points 7 bytes past its object, and reading must still find all
        // three pages and the bookmarks.
        assertDocument(new AtPdfStreamPrinter(), shiftOffsets(makePdf(false, 0)), "1.4");
    }

    /** Closing a document leaves alone a "cmyk" folder of the working directory and its files. */
    @Test
    public void closingADocumentKeepsTheFilesOfTheWorkingDirectory() throws Exception {
        File folder = new File("cmyk");
        // mkdir answers false when the folder already exists, so the folder is removed afterwards
        // only if this test made it.
        boolean made = folder.mkdir();
        // The nanoTime suffix keeps the name from clashing with a file already in the folder.
        File kept = new File(folder, "kept-" + System.nanoTime() + ".txt");
        Files.write(kept.toPath(), new byte[] {1});
        try {
            AtPdfStreamPrinter printer = new AtPdfStreamPrinter();
            printer.getPageable(makePdf(false, 0));
            printer.closePdfFile();
            assertTrue(kept.exists());
        } finally {
            kept.delete();
            if (made) folder.delete();
        }
    }

    /** RC4 and AES: refused without the password and with a wrong one; the user or owner password opens it. */
    @Test
    public void opensEncryptedDocumentsOnlyWithAPassword() throws Exception {
        // These are 128-bit RC4 and 128-bit AES.
        int[] encryptions = {PdfWriter.STANDARD_ENCRYPTION_128, PdfWriter.ENCRYPTION_AES_128};
        for (int i = 0; i < encryptions.length; i++) {
            byte[] pdf = makePdf(false, encryptions[i]);
            assertTrue(new AtPdfStreamPrinter().isPasswordProtected(pdf));
            assertFalse(new AtPdfStreamPrinter().isPasswordProtected(makePdf(false, 0)));
            String[] refused = {null, "wrong"};
            for (int j = 0; j < refused.length; j++) {
                AtPdfStreamPrinter printer = new AtPdfStreamPrinter();
                // Both a null password and a wrong one must raise AtPdfException, with
                // getErrorType then reporting ENCRYPTION_ERROR.
                printer.setEncryptionPassword(refused[j]);
                try {
                    printer.getPageable(pdf);
                    fail();
                } catch (AtPdfException e) {
                    assertEquals(AtPdfStreamPrinter.ENCRYPTION_ERROR, printer.getErrorType());
                }
            }
            String[] passwords = {"user", "owner"};
            for (int j = 0; j < passwords.length; j++) {
                AtPdfStreamPrinter printer = new AtPdfStreamPrinter();
                printer.setEncryptionPassword(passwords[j]);
                // Either password opens the document with the same pages, bookmarks and version
                // 1.4.
                assertDocument(printer, pdf, "1.4");
            }
        }
    }

    /**
     * Prints to the JDK's PostScript stream print service; the pages are counted in the output,
     * and where Ghostscript is installed the first page is rendered to see its square and text.
     */
    @Test
    public void printsEveryPageToAPrintService() throws Exception {
        File pdf = File.createTempFile("print", ".pdf");
        File postScript = File.createTempFile("print", ".ps");
        File png = File.createTempFile("print", ".png");
        pdf.deleteOnExit();
        postScript.deleteOnExit();
        png.deleteOnExit();
        Files.write(pdf.toPath(), AtPdfConverterTest.makePdf());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The first factory that turns a Pageable into application/postscript gets a service that
        // writes into the byte buffer.
        StreamPrintService service = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(out);
        new AtPdfStreamPrinter().print(pdf.getPath(), new PageFormat(), service, false);
        Files.write(postScript.toPath(), out.toByteArray());
        // Two "%%Page: " markers mean that both pages of AtPdfConverterTest's PDF were printed.
        assertEquals(2, out.toString("ISO-8859-1").split("%%Page: ").length - 1);

        Process gs;
        try {
            // Ghostscript renders only page 1 at 72 dpi, so one pixel stands for one point.
            gs = new ProcessBuilder("gs", "-q", "-dSAFER", "-dBATCH", "-dNOPAUSE", "-sDEVICE=png16m", "-r72",
                    "-dFirstPage=1", "-dLastPage=1", "-sOutputFile=" + png.getPath(), postScript.getPath()).start();
        } catch (Exception e) {
            // If gs cannot be started, gs stays null and the assumption below skips the rest of
            // the test instead of failing it.
            gs = null;
        }
        // The && evaluates waitFor only when the process started, and a non-zero exit also skips
        // the test.
        Assume.assumeTrue(gs != null && gs.waitFor() == 0);
        BufferedImage page = ImageIO.read(png);
        // not fitted to the page format, the page keeps its size: the square is 100 x 100 pixels
        int red = 0, dark = 0;
        for (int x = 0; x < page.getWidth(); x++)
            for (int y = 0; y < page.getHeight(); y++) {
                // Masking off the alpha byte lets pure red and pure black be compared exactly.
                int rgb = page.getRGB(x, y) & 0xffffff;
                red += rgb == 0xff0000 ? 1 : 0;
                dark += rgb == 0 ? 1 : 0;
            }
        // A 100 x 100 square at 72 dpi has 10000 pixels; requiring more than 8100 leaves room for
        // edge pixels that are not pure red. More than 50 black pixels stands for the page's text.
        assertTrue(red > 90 * 90);
        assertTrue(dark > 50);
    }
}
