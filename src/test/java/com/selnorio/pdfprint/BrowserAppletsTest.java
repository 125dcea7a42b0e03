/*
 * Starts a local HTTP server before each test and runs the WebPdfViewer, the two silent print
 * applets and SilentPdfConverter through AppletHostRun, with parameters given as a web page would
 * give them. Each served document is fixed bytes made once in serve: two.pdf holds two Letter
 * pages, and enc.pdf is an encrypted PDF guarded by a web login. Waits poll up to 300 times every
 * 100 ms, about 30 seconds, on screen pixels, page counts, dialogs or thumbnails. AppletHostRun
 * skips the tests on a headless system, and the print test needs a default printer named "PDF".
 * Each applet's frame is closed through WINDOW_CLOSING, which stops and destroys the applet.
 */
package com.selnorio.pdfprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.lowagie.text.Document;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfWriter;
import com.selnorio.print.AtDocumentPrinterTest;
import com.selnorio.print.WindowDriver;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The applets run through the example host, with a PDF of two pages served on 127.0.0.1. */
public class BrowserAppletsTest {

    private HttpServer server;

    private String url;

    @Before
    public void serve() throws Exception {
        final byte[] pdf = pdf();
        // This PDF's password, "secret", is given to the viewer later as its PASSWORD parameter.
        final byte[] encrypted = com.selnorio.pdfprint.common.AtPdfStreamPrinterTest.pdf("secret");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/two.pdf", exchange -> {
            exchange.sendResponseHeaders(200, pdf.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(pdf);
            }
        });
        // the encrypted one, of three pages, asks for the web login user:pass
        server.createContext("/enc.pdf", exchange -> {
            // The header must equal exactly "Basic " plus the Base64 of "user:pass". Any other
            // value, or no header at all, gets 401, and -1 sends no body.
            if (!("Basic " + Base64.getEncoder().encodeToString("user:pass".getBytes())).equals(
                    exchange.getRequestHeaders().getFirst("Authorization"))) {
                exchange.sendResponseHeaders(401, -1);
                return;
            }
            exchange.sendResponseHeaders(200, encrypted.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(encrypted);
            }
        });
        server.start();
        // The URL ends in a slash so that the document names can be appended to it.
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServing() {
        server.stop(0);
    }

    /** Two Letter pages, each with a black box at (100, 300) 200 x 100. */
    private static byte[] pdf() throws Exception {
        Document document = new Document(PageSize.LETTER);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        for (int n = 0; n < 2; n++) {
            // newPage on the first, still empty page adds no page, so the loop yields two pages,
            // each with one box.
            document.newPage();
            PdfContentByte cb = writer.getDirectContent();
            cb.setColorFill(Color.black);
            // The box is in PDF points from the lower-left corner, 200 x 100, so it covers 20000
            // square points.
            cb.rectangle(100, 300, 200, 100);
            cb.fill();
        }
        document.close();
        return out.toByteArray();
    }

    @Test
    public void theViewerShowsTheFirstPageTurnsPagesAndShowsTheErrorOfABadUrl() throws Exception {
        JFrame frame = AppletHostRun.open("com.selnorio.pdfprint.WebPdfViewer", "DOC_LIST=" + url + "two.pdf");
        AtPdfViewPane pane = shown(frame, 2);
        assertEquals(0, pane.getDisplayedPageIndex());
        BufferedImage shot = null;
        // The screen of the frame is captured until at least 10000 pixels are pure black, half the
        // box's area in points, or until about 30 seconds have passed.
        for (int i = 0; i < 300 && (shot == null || count(shot, Color.black) < 10000); i++) {
            Thread.sleep(100);
            shot = new Robot().createScreenCapture(new Rectangle(frame.getLocationOnScreen(), frame.getSize()));
        }
        // The white count checks that the page background is drawn as well as the box.
        assertTrue(count(shot, Color.black) >= 10000 && count(shot, Color.white) >= 100000);
        pane.showNext();
        assertEquals(1, pane.getDisplayedPageIndex());
        AppletHostRun.close(frame);

        // No context serves missing.pdf, so the request fails and the viewer must report it in a
        // dialog.
        JFrame badUrlFrame = AppletHostRun.open("com.selnorio.pdfprint.WebPdfViewer", "DOC_LIST=" + url + "missing.pdf");
        JOptionPane error = null;
        for (int i = 0; i < 300 && error == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                // The error is found as a showing JDialog whose first content component is a
                // JOptionPane. The dialog is disposed once found so it does not stay open after
                // the test.
                if (window instanceof JDialog && window.isShowing()
                        && ((JDialog) window).getContentPane().getComponent(0) instanceof JOptionPane) {
                    error = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                    window.dispose();
                }
            }
        }
        assertEquals(JOptionPane.ERROR_MESSAGE, error.getMessageType());
        // The message must name the document that failed.
        assertTrue(String.valueOf(error.getMessage()).contains("missing.pdf"));
        AppletHostRun.close(badUrlFrame);
    }

    /** The viewer pane of the applet's frame, once it shows the document's pages. */
    private static AtPdfViewPane shown(JFrame frame, int pages) throws InterruptedException {
        // The path is the frame's content pane, then the applet, then the applet's own content
        // pane, whose first component is the viewer pane.
        AtPdfViewPane pane = (AtPdfViewPane) ((WebPdfViewer) frame.getContentPane().getComponent(0))
                .getContentPane().getComponent(0);
        // The pane loads in the background, so its page count is polled until it reaches the
        // expected number.
        for (int i = 0; i < 300 && pane.getPageCount() < pages; i++) {
            Thread.sleep(100);
        }
        assertEquals(pages, pane.getPageCount());
        return pane;
    }

    @Test
    public void theViewerOpensAnEncryptedPdfBehindAWebLoginWithThePageParameters() throws Exception {
        // PASSWORD opens the encrypted PDF, while URL_AUTH_ID and URL_AUTH_PASSWORD answer the
        // server's web login.
        JFrame frame = AppletHostRun.open("com.selnorio.pdfprint.WebPdfViewer", "DOC_LIST=" + url + "enc.pdf",
                "PASSWORD=secret", "URL_AUTH_ID=user", "URL_AUTH_PASSWORD=pass");
        AtPdfViewPane pane = shown(frame, 3);
        AtPdfViewPaneWindowTest.waitFor(() -> {
            BufferedImage icon = pane.getThumbnails() == null ? null : pane.getThumbnails()[0].icon;
            // The thumbnail must hold black inside a 2-pixel inset, so a dark border around the
            // icon does not count.
            return icon != null && AtDocumentPrinterTest.hasColor(icon, new Rectangle(2, 2, icon.getWidth() - 4, icon.getHeight() - 4), Color.black);
        });
        AppletHostRun.close(frame);
    }

    /** The pixels of the colour in the picture. */
    private static int count(BufferedImage image, Color colour) {
        int found = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                // This compares the whole ARGB value, alpha included, against the colour's RGB.
                found += image.getRGB(x, y) == colour.getRGB() ? 1 : 0;
            }
        }
        return found;
    }

    @Test
    public void bothSilentPrintAppletsPrintTheCopiesToTheDefaultPrinter() throws Exception {
        PrintService service = PrintServiceLookup.lookupDefaultPrintService();
        // The test runs only where the default printer is named "PDF".
        assumeTrue(service != null && service.getName().equals("PDF"));
        for (String applet : new String[] { "com.selnorio.pdfprint.WebSilentPrintPdf", "com.selnorio.pdfprint.SilentPrintPdf" }) {
            // The nanoTime suffix gives each applet's job its own name, which is the name handed
            // to printedPdf.
            String jobName = "applet-" + System.nanoTime();
            JFrame frame = AppletHostRun.open(applet, "DOC_LIST=" + url + "two.pdf", "COPIES=2", "JOB_NAME=" + jobName);
            // Two copies of two pages must give four printed pages; the applet's class name labels
            // any failure.
            assertEquals(applet, 4, WindowDriver.printedPdf(jobName).getNumberOfPages());
            AppletHostRun.close(frame);
        }
    }

    @Test
    public void silentPdfConverterConvertsThroughItsPrinterAsItsParametersAsk() throws Exception {
        File directory = Files.createTempDirectory("converted").toFile();
        // OUTPUT_DIRECTORY and NAME_PREFIX decide where the output goes, and the test then expects
        // page-1.ps there.
        JFrame frame = AppletHostRun.open("com.selnorio.pdfprint.SilentPdfConverter", "DOC_LIST=" + url + "two.pdf",
                "OUTPUT_DIRECTORY=" + directory, "NAME_PREFIX=page-");
        AppletHostRun.close(frame);
        // The file is read only after the frame is closed, which stops and destroys the applet.
        String postScript = new String(Files.readAllBytes(new File(directory, "page-1.ps").toPath()), StandardCharsets.ISO_8859_1);
        assertEquals(2, postScript.split("%%Page: ").length - 1);
    }
}
