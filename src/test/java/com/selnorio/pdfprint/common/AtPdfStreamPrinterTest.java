/*
 * Runs the printer end to end on PDFs built in memory with iText. The pdf helper writes a
 * three-page document, optionally encrypted, and printed paints page 0 of a Pageable onto a
 * letter-size image so single pixels can be checked. The tests cover page sizes and drawing,
 * form-field print flags, copies and document events on a PostScript stream service, printing to a
 * system queue named PDF, opening encrypted input through a PasswordProvider, and the error state
 * for a missing file. Each test makes its own printer, so no printer state carries from one test
 * to the next.
 */
package com.selnorio.pdfprint.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.TextField;
import com.selnorio.common.object.PasswordProvider;
import com.selnorio.common.page.AbstractPage;
import com.selnorio.common.print.AbstractPrinter;
import com.selnorio.print.WindowDriver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;

import org.junit.Test;

public class AtPdfStreamPrinterTest {

    /** Letter, A4 landscape, Letter; each page a black box at (100, 300) 200 x 100. */
    public static byte[] pdf(String userPassword) throws Exception {
        // Letter is 612 x 792 points, which printed() maps one point to one pixel.
        Document document = new Document(PageSize.LETTER);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        if (userPassword != null) {
            // The owner password is fixed and printing is the only permission granted; with a null
            // user password the document is written unencrypted.
            writer.setEncryption(userPassword.getBytes(), "owner".getBytes(), PdfWriter.ALLOW_PRINTING,
                    PdfWriter.STANDARD_ENCRYPTION_128);
        }
        document.open();
        for (int n = 0; n < 3; n++) {
            if (n > 0) {
                // The size is set before newPage() so it applies to the page being started: n = 1
                // gets 842 x 595 (A4 landscape), and n = 2 returns to letter.
                document.setPageSize(n == 1 ? new Rectangle(842, 595) : PageSize.LETTER);
                document.newPage();
            }
            // The same rectangle is drawn on every page, its lower-left corner at (100, 300) in
            // PDF space, where y runs upward.
            PdfContentByte cb = writer.getDirectContent();
            cb.setColorFill(Color.black);
            cb.rectangle(100, 300, 200, 100);
            cb.fill();
        }
        document.close();
        return out.toByteArray();
    }

    @Test
    public void givesThePagesOfThePdfInTheirSizesAndDrawsThem() throws Exception {
        AtPdfStreamPrinter printer = new AtPdfStreamPrinter();
        // Set before getPageable; the assertions below expect each page format to carry its own
        // page's size.
        printer.setChoosePaperSourceByPageSize(true);
        Pageable pages = printer.getPageable(pdf(null), printer.getDefaultPageFormat());
        assertEquals(3, pages.getNumberOfPages());
        // Widths are in points and may be off by half a point; for the landscape page both
        // dimensions are checked.
        assertEquals(612, pages.getPageFormat(0).getWidth(), 0.5);
        assertEquals(842, pages.getPageFormat(1).getWidth(), 0.5);
        assertEquals(595, pages.getPageFormat(1).getHeight(), 0.5);

        BufferedImage image = printed(pages);
        // Image rows count down from the top: PDF y 350, inside the box that spans y 300 to 400,
        // becomes row 792 - 350 = 442, and x 200 lies between 100 and 300. Row 792 - 450 = 342
        // lies above the box, so it must stay white.
        assertEquals(Color.black.getRGB(), image.getRGB(200, 792 - 350));
        assertEquals(Color.white.getRGB(), image.getRGB(200, 792 - 450));
    }

    /** The first page printed onto a white letter-size image at 72 dpi. */
    static BufferedImage printed(Pageable pages) throws Exception {
        // TYPE_INT_RGB starts all black, so without this fill the white assertions would fail on
        // pixels that were never drawn.
        BufferedImage image = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, 612, 792);
        // The printable is cast to AbstractPage so the rendering reason can be set before print,
        // marking this render as a print.
        AbstractPage page = (AbstractPage) pages.getPrintable(0);
        page.setRenderingReason("PageRenderingReasonPrinting");
        page.print(g, pages.getPageFormat(0), 0);
        return image;
    }

    @Test
    public void formFieldsArePrintedUnlessFlaggedNotToPrint() throws Exception {
        Document document = new Document(PageSize.LETTER);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        for (int n = 0; n < 2; n++) {
            // Field 0 spans y 600 to 640 and field 1 spans y 500 to 540, both from x 72 to 272.
            TextField field = new TextField(writer, new Rectangle(72, 600 - 100 * n, 272, 640 - 100 * n), "field" + n);
            field.setBackgroundColor(Color.blue);
            field.setVisibility(n == 0 ? TextField.VISIBLE : TextField.VISIBLE_BUT_DOES_NOT_PRINT);
            writer.addAnnotation(field.getTextField());
        }
        // iText refuses to close a document that has no content, so a blank paragraph gives the
        // page a body.
        document.add(new com.lowagie.text.Paragraph(" "));
        document.close();
        AtPdfStreamPrinter printer = new AtPdfStreamPrinter();
        BufferedImage image = printed(printer.getPageable(out.toByteArray(), printer.getDefaultPageFormat()));
        // Point (80, 610) lies inside the printable field; (80, 510) lies inside the field flagged
        // not to print, which must leave the page white.
        assertEquals(Color.blue.getRGB(), image.getRGB(80, 792 - 610));
        assertEquals(Color.white.getRGB(), image.getRGB(80, 792 - 510));
    }

    @Test
    public void printsTheCopiesToAGivenPrintService() throws Exception {
        StringBuilder events = new StringBuilder();
        // The stream service writes PostScript into this file, which is read back after the try
        // block has closed the stream.
        File file = File.createTempFile("printed", ".ps");
        file.deleteOnExit();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            PrintService service = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                    DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(out);
            AtPdfStreamPrinter printer = new AtPdfStreamPrinter();
            printer.setCopies(2);
            // Each document event is recorded as type:value followed by a space, in the form the
            // pattern below matches.
            printer.getDocListenerManager().addDocListener(event -> events.append(event.getType() + ":" + event.getValue() + " "));
            printer.print(pdf(null), printer.getDefaultPageFormat(), service);
        }
        String postScript = new String(java.nio.file.Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
        // Three pages times two copies gives six %%Page: markers; split returns one more piece
        // than there are markers, hence the minus one.
        assertEquals(6, postScript.split("%%Page: ").length - 1);
        // Expected order: type 1 with values 0, 1 and 2, then 11 and 21 with value 3, any number
        // of type 2 events, and 22 with value 3. The next assertion requires a type 2 event with
        // value 2 among them.
        assertTrue(events.toString(), events.toString().matches("1:0 1:1 1:2 11:3 21:3 (2:\\d )*22:3 "));
        assertTrue(events.toString(), events.toString().contains("2:2 "));
    }

    @Test
    public void printsToTheDefaultPrinter() throws Exception {
        PrintService service = PrintServiceLookup.lookupDefaultPrintService();
        // The test is skipped rather than failed unless a default print service named PDF exists,
        // because its output is read back through WindowDriver by job name.
        assumeTrue(service != null && service.getName().equals("PDF"));
        // The nanoTime suffix keeps the job name unique to this run.
        String jobName = "pdfstream-" + System.nanoTime();
        AtPdfStreamPrinter printer = new AtPdfStreamPrinter();
        printer.setJobName(jobName);
        printer.setPrintService(service);
        // The cast makes the call resolve to the print overload declared for Object.
        printer.print((Object) pdf(null));

        assertEquals(3, WindowDriver.printedPdf(jobName).getNumberOfPages());
    }

    @Test
    public void anEncryptedPdfOpensWithThePasswordItsProviderGives() throws Exception {
        // One-element arrays let the anonymous provider count its calls and return a password
        // changed later, since captured locals must be effectively final.
        final int[] asked = { 0 };
        final String[] password = { "secret" };
        AtPdfStreamPrinter printer = new AtPdfStreamPrinter();
        printer.setPasswordProvider(new PasswordProvider() {
            public String getPassword() {
                asked[0]++;
                return password[0];
            }
        });
        byte[] encrypted = pdf("secret");
        // The provider must be asked at least once; the exact number of calls is not checked.
        assertEquals(3, printer.getPageable(encrypted).getNumberOfPages());
        assertTrue(asked[0] > 0);

        // Changing the array element changes what the same provider returns on the next open.
        password[0] = "wrong";
        // A wrong password yields null rather than an empty Pageable, and sets the encryption
        // error type.
        assertNull(printer.getPageable(encrypted));
        assertEquals(AbstractPrinter.ENCRYPTION_ERROR, printer.getErrorType());
        assertTrue(printer.hasError());
    }

    @Test
    public void aMissingFileIsReportedInTheErrorState() throws Exception {
        AtPdfStreamPrinter printer = new AtPdfStreamPrinter();
        // The nanoTime in the name keeps the file from existing.
        File missing = new File(System.getProperty("java.io.tmpdir"), "missing-" + System.nanoTime() + ".pdf");
        // Unlike a wrong password, a missing file still yields a Pageable, with zero pages, and
        // the error message names the file.
        assertEquals(0, printer.getPageable(missing).getNumberOfPages());
        assertTrue(printer.hasError());
        assertEquals(AbstractPrinter.LOAD_ERROR, printer.getErrorType());
        assertTrue(printer.getErrorMessage(), printer.getErrorMessage().contains(missing.getName()));
    }
}
