/*
 * These tests drive the PDF viewer through its Swing controls the way a user would. A five-page
 * letter PDF is built in memory with iText and written to a temp directory, which also replaces
 * user.home for the run. Each test opens a viewer on the event thread and polls until its pages
 * and status label appear. It then clicks buttons, menu items, dialogs and file choosers located
 * through WindowDriver, and checks page index, zoom or pixels. Printing is checked by waiting for
 * the printer's output file under the real home and rendering it with Ghostscript.
 */
package com.selnorio.pdfprint;

import static com.selnorio.print.WindowDriver.button;
import static com.selnorio.print.WindowDriver.find;
import static com.selnorio.print.WindowDriver.later;
import static com.selnorio.print.WindowDriver.onEdt;
import static com.selnorio.print.WindowDriver.waitForWindow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfAction;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfDestination;
import com.lowagie.text.pdf.PdfOutline;
import com.lowagie.text.pdf.PdfWriter;
import com.selnorio.print.AtDocumentPrinterTest;
import com.selnorio.print.ImageOutputSetupDialog;
import com.selnorio.swing.AboutDialog;
import com.selnorio.swing.AtPrintDialog;
import com.selnorio.swing.AtURLEditDialog;
import com.selnorio.swing.HelpDialog;
import com.selnorio.utils.AtCommonResource;
import com.sun.net.httpserver.HttpServer;

/** Jobs 1-6: the PDF viewer as its user drives it. Needs a display and the cups-pdf printer. */
public class AtPdfViewPaneWindowTest {

    /**
     * Filled by makePdf before any test runs: the temp directory, the five-page PDF written there,
     * and the same PDF held in memory.
     */
    static File dir;
    static File file;
    static byte[] bytes;

    /**
     * Set only by tests that open a viewer frame; JUnit makes a new instance per test, so it stays
     * null otherwise and close skips it.
     */
    AtPdfPreviewFrame frame;

    /**
     * A letter-size PDF: page n shows "Page n" and a red bar n times 100 points wide at (72, 72), and
     * has the bookmark "Chapter n".
     */
    static byte[] pdf(int pages) throws Exception {
        Document document = new Document(PageSize.LETTER);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PdfWriter writer = PdfWriter.getInstance(document, out);
        document.open();
        PdfContentByte cb = writer.getDirectContent();
        BaseFont font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.WINANSI, false);
        for (int n = 1; n <= pages; n++) {
            // A new page is started only between pages, so pdf(n) yields exactly n pages with no
            // blank one in front.
            if (n > 1) {
                document.newPage();
            }
            cb.setRGBColorFill(255, 0, 0);
            // The bar width of 100 times n lets pixel checks tell pages apart: page 1's bar is 100
            // points wide, page 5's is 500.
            cb.rectangle(72, 72, 100 * n, 50);
            cb.fill();
            cb.setRGBColorFill(0, 0, 0);
            cb.beginText();
            cb.setFontAndSize(font, 36);
            cb.showTextAligned(Element.ALIGN_LEFT, "Page " + n, 72, 700, 0);
            cb.endText();
            // A named destination per page plus an outline entry jumping to it produces the
            // bookmark tree that job 2 clicks through.
            cb.localDestination("p" + n, new PdfDestination(PdfDestination.FIT));
            new PdfOutline(cb.getRootOutline(), PdfAction.gotoLocalPage("p" + n, false), "Chapter " + n);
        }
        // Closing the iText document writes the rest of the file, so the bytes are read only after
        // it.
        document.close();
        return out.toByteArray();
    }

    /** The home where the printer writes; the viewers read and write their preferences in dir. */
    static final String home = System.getProperty("user.home");

    @BeforeClass
    public static void makePdf() throws Exception {
        dir = Files.createTempDirectory("viewer").toFile();
        System.setProperty("user.home", dir.getPath());
        bytes = pdf(5);
        // The nanoTime suffix gives each run a unique file name; job 4 prints under this name
        // without ".pdf", so a file left over from an earlier run cannot match.
        file = new File(dir, "view-" + System.nanoTime() + ".pdf");
        Files.write(file.toPath(), bytes);
    }

    @AfterClass
    public static void restoreHome() {
        System.setProperty("user.home", home);
    }

    @After
    public void close() throws Exception {
        if (frame != null) {
            onEdt(() -> frame.dispose());
        }
    }

    /**
     * Polls every 100 ms for at most 200 tries, about 20 seconds, then asserts once more, so a
     * timeout fails the test instead of hanging it.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits until the pane has loaded a document other than the one given and shows its first page. */
    static void waitForLoad(AtPdfViewPane pane, AtStreamPdfPage[] before) throws Exception {
        String done = AtCommonResource.MESSAGE_RESOURCE.getText("PDF_DONE");
        String fromBytes = AtCommonResource.MESSAGE_RESOURCE.getText("PDF_FROM_BYTES");
        // Either status text counts as loaded. The identity check against before makes a reload
        // wait for a new page array, while null accepts the first one.
        waitFor(() -> pane.getPages() != null && pane.getPages() != before && pane.getPageAsImage() != null
                && find(pane, JLabel.class, l -> done.equals(l.getText()) || fromBytes.equals(l.getText())) != null);
        // The empty event-thread task is used as a barrier, so work queued there before it has run
        // before the caller reads the display.
        onEdt(() -> { });
    }

    /** Whether the page image shows page n's red bar, and no more of it, at 100 percent. */
    static boolean showsBar(AtPdfViewPane pane, int n) {
        BufferedImage image = pane.getPageAsImage();
        // The bar spans page y 72 to 122 and image rows count down, so row height minus 97 crosses
        // its middle (page y 97).
        int y = image.getHeight() - 97;
        // One pixel sits 5 inside the bar's right end and must be red; one sits 5 past it and must
        // be white. For n = 2 that means x = 267 red and x = 277 white. One pixel per point holds
        // only at 100 percent.
        return (image.getRGB(72 + 100 * n - 5, y) & 0xffffff) == 0xff0000
                && (image.getRGB(72 + 100 * n + 5, y) & 0xffffff) == 0xffffff;
    }

    AtPdfViewPane openFrame() throws Exception {
        // The frame is built, shown and given the file in one event-thread task; the pane is read
        // afterwards, once that task has run.
        onEdt(() -> {
            frame = new AtPdfPreviewFrame();
            frame.setVisible(true);
            frame.showPdf(file);
        });
        AtPdfViewPane pane = frame.getPdfViewPane();
        waitForLoad(pane, null);
        return pane;
    }

    static void click(AtPdfViewPane pane, String command) throws Exception {
        onEdt(() -> button(pane, command).doClick());
    }

    /** The page on screen. */
    static Component pageView(AtPdfViewPane pane) {
        return pane.pageScroller.getViewport().getView();
    }

    /** The field the page number is typed in, beside the go button. */
    static JTextField pageField(AtPdfViewPane pane) {
        // Takes the first text field in the container that holds the go button.
        return find(button(pane, AtPdfViewPane.GO_CMD).getParent(), JTextField.class, f -> true);
    }

    static JMenuItem menuItem(AtPdfViewPane pane, String command) {
        // Scans every menu of the pane's menu bar. Null items, which JMenu returns for separators,
        // are skipped; no match ends the test with an AssertionError.
        for (int m = 0; m < pane.getMenuBar().getMenuCount(); m++) {
            JMenu menu = pane.getMenuBar().getMenu(m);
            for (int i = 0; i < menu.getItemCount(); i++) {
                if (menu.getItem(i) != null && command.equals(menu.getItem(i).getActionCommand())) {
                    return menu.getItem(i);
                }
            }
        }
        throw new AssertionError("no menu item " + command);
    }

    /** The message of the error box the viewer shows, which is then closed. */
    static String errorMessage() throws Exception {
        // Any dialog holding a JOptionPane counts. The message is taken from the option pane, and
        // String.valueOf turns a null message into "null" rather than failing.
        JDialog box = waitForWindow(JDialog.class, d -> find(d, JOptionPane.class, o -> true) != null);
        JOptionPane option = find(box, JOptionPane.class, o -> true);
        onEdt(() -> box.dispose());
        return String.valueOf(option.getMessage());
    }

    /** Picks the file in the file chooser that the viewer opens. */
    static void choose(File chosen) throws Exception {
        // Callers open the chooser through later and then call this; it waits for the chooser
        // dialog and answers it as if the user picked the file and approved.
        JDialog dialog = waitForWindow(JDialog.class, d -> find(d, JFileChooser.class, c -> true) != null);
        JFileChooser chooser = find(dialog, JFileChooser.class, c -> true);
        onEdt(() -> {
            chooser.setSelectedFile(chosen);
            chooser.approveSelection();
        });
    }

    /**
     * The width of the red bar on each page that the cups-pdf printer made for the job, as
     * Ghostscript renders them; the printed file is deleted.
     */
    static int[] printedBars(String jobName) throws Exception {
        // The printer writes into the PDF folder of the real home, not the temporary home set for
        // the viewers.
        File out = new File(home, "PDF");
        File[] found = null;
        // Polls every 100 ms for at most 300 tries, about 30 seconds, for a file whose name starts
        // with the job name; exactly one such file must exist.
        for (int i = 0; i < 300 && (found == null || found.length == 0); i++) {
            Thread.sleep(100);
            found = out.listFiles((d, name) -> name.startsWith(jobName) && name.endsWith(".pdf"));
        }
        assertEquals(1, found.length);
        // The extra second gives a file found as soon as it appears time to be complete before
        // Ghostscript reads it.
        Thread.sleep(1000);
        File pages = Files.createTempDirectory(dir.toPath(), "printed").toFile();
        // Ghostscript renders each page at 72 dpi, one pixel per point, to 1.png, 2.png and so on
        // in a fresh directory; a nonzero exit fails the test.
        Process gs = new ProcessBuilder("gs", "-q", "-dSAFER", "-dBATCH", "-dNOPAUSE", "-sDEVICE=png16m", "-r72",
                "-sOutputFile=" + pages + "/%d.png", found[0].getPath()).inheritIO().start();
        assertEquals(0, gs.waitFor());
        found[0].delete();
        int[] bars = new int[pages.list().length];
        for (int n = 0; n < bars.length; n++) {
            BufferedImage image = ImageIO.read(new File(pages, (n + 1) + ".png"));
            for (int y = 0; y < image.getHeight(); y++) {
                int run = 0;
                for (int x = 0; x < image.getWidth(); x++) {
                    int rgb = image.getRGB(x, y);
                    // Tracks the longest run of reddish pixels (red above 200, blue below 80) in
                    // any row. Page 2's bar is 200 points wide, so it gives about 200.
                    run = ((rgb >> 16) & 0xff) > 200 && (rgb & 0xff) < 80 ? run + 1 : 0;
                    bars[n] = Math.max(bars[n], run);
                }
            }
        }
        return bars;
    }

    @Test
    public void job1ShowsPageOneOfAFileUrlAndBytesInFrameDialogAndPane() throws Exception {
        AtPdfViewPane pane = openFrame();
        assertEquals(5, pane.getPageCount());
        assertEquals(0, pane.getDisplayedPageIndex());
        assertTrue(showsBar(pane, 1));
        // The page label reads "1", then the pane's pageOf text, then "5", joined with nothing
        // between.
        assertNotNull(find(frame, JLabel.class, l -> ("1" + pane.pageOf + "5").equals(l.getText())));

        // Port 0 makes the system pick a free port on loopback. The server answers /doc.pdf with
        // the same bytes, so loading from a URL is tested without a network.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doc.pdf", exchange -> {
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // A one-element array, so the event-thread lambda can assign the dialog and the finally
        // block can dispose it.
        AtPdfPreviewDialog[] dialog = new AtPdfPreviewDialog[1];
        try {
            URL url = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/doc.pdf");
            onEdt(() -> {
                dialog[0] = new AtPdfPreviewDialog(frame);
                dialog[0].setVisible(true);
                dialog[0].showPdf(url);
            });
            waitForLoad(dialog[0].getPdfViewPane(), null);
            assertTrue(showsBar(dialog[0].getPdfViewPane(), 1));
            // After loading from a URL, the location combo's editor shows that URL.
            assertEquals(url.toString(), dialog[0].getPdfViewPane().locationCombo.getEditor().getItem());
        } finally {
            server.stop(0);
            onEdt(() -> dialog[0].dispose());
        }

        JFrame own = new JFrame();
        // A bare pane with no frame or dialog of the viewer's own, hosted in a plain JFrame and
        // fed bytes.
        AtPdfViewPane embedded = new AtPdfViewPane(false);
        onEdt(() -> {
            own.getContentPane().add(embedded);
            own.setSize(800, 600);
            own.setVisible(true);
            embedded.showPdf(bytes);
        });
        waitForLoad(embedded, null);
        assertEquals(5, embedded.getPageCount());
        assertTrue(showsBar(embedded, 1));
        onEdt(() -> own.dispose());
    }

    @Test
    public void job2PagesZoomsFitsRotatesAndFollowsThumbnailsAndBookmarks() throws Exception {
        AtPdfViewPane pane = openFrame();
        click(pane, AtPdfViewPane.NEXT_CMD);
        assertEquals(1, pane.getDisplayedPageIndex());
        assertTrue(showsBar(pane, 2));
        click(pane, AtPdfViewPane.PREVIOUS_CMD);
        assertEquals(0, pane.getDisplayedPageIndex());
        onEdt(() -> {
            JTextField field = pageField(pane);
            field.setText("4");
            // Enter is sent as a KEY_RELEASED event. Typing "4" goes to page index 3, since the
            // field counts from 1 and the index from 0.
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        assertEquals(3, pane.getDisplayedPageIndex());
        assertTrue(showsBar(pane, 4));

        Dimension size = new Dimension(pageView(pane).getPreferredSize());
        click(pane, AtPdfViewPane.ZOOMIN_CMD);
        // One zoom-in step adds getZoomPercentChange to the starting zoom of 1.0, and one step out
        // returns to 1.0 with the same view size.
        assertEquals(1 + pane.getZoomPercentChange(), pane.getCurrentZoom(), 1e-9);
        assertTrue(pageView(pane).getPreferredSize().width > size.width);
        click(pane, AtPdfViewPane.ZOOMOUT_CMD);
        assertEquals(1, pane.getCurrentZoom(), 1e-9);
        assertEquals(size, pageView(pane).getPreferredSize());
        // Entry 12 of the percent combo is 200 percent. The page image is then 612 × 2 = 1224
        // pixels wide, and the page view 20 more.
        onEdt(() -> pane.percentCombo.setSelectedIndex(12));
        assertEquals(2, pane.getCurrentZoom(), 1e-9);
        assertEquals(612 * 2 + 20, pageView(pane).getPreferredSize().width);
        assertEquals(612 * 2, pane.getPageAsImage().getWidth());
        click(pane, AtPdfViewPane.FULL_SCREEN_CMD);
        assertEquals(1, pane.getCurrentZoom(), 1e-9);
        // Fit to width gives (view width − 40) / 612; a view 652 pixels wide would give exactly
        // 1.0.
        click(pane, AtPdfViewPane.FIT_TO_WIDTH_CMD);
        int viewWidth = pane.splitPane.getRightComponent().getWidth();
        assertEquals((viewWidth - 40) / 612.0, pane.getCurrentZoom(), 1e-6);
        // Fit to page uses the view height and the page's 792 points: (height − 40) / 792.
        click(pane, AtPdfViewPane.FIT_TO_PAGE_CMD);
        int viewHeight = pane.splitPane.getRightComponent().getHeight();
        assertEquals((viewHeight - 40) / 792.0, pane.getCurrentZoom(), 1e-6);

        Dimension upright = new Dimension(pageView(pane).getPreferredSize());
        // A quarter turn swaps the page view's preferred width and height, and the opposite turn
        // brings back the upright size.
        click(pane, AtPdfViewPane.ROTATE_PAGE_CLOCKWISE_CMD);
        assertEquals(new Dimension(upright.height, upright.width), pageView(pane).getPreferredSize());
        click(pane, AtPdfViewPane.ROTATE_PAGE_ANTICLOCKWISE_CMD);
        assertEquals(upright, pageView(pane).getPreferredSize());

        // The thumbnails command toggles the split pane's left side: the first click removes it,
        // the second puts it back.
        click(pane, AtPdfViewPane.THUMBNAILS_CMD);
        assertNull(pane.splitPane.getLeftComponent());
        click(pane, AtPdfViewPane.THUMBNAILS_CMD);
        assertNotNull(pane.splitPane.getLeftComponent());
        Component thumbnails = pane.thumbnailsScroller.getViewport().getView();
        // Clicks move down the thumbnail strip 20 pixels right of thumbnailX, 10 pixels at a time.
        // The loop stops at the first click that shows page index 1.
        onEdt(() -> {
            // a click down the thumbnails, until one lands on the second
            for (int y = 0; y < thumbnails.getHeight() && pane.getDisplayedPageIndex() != 1; y += 10) {
                thumbnails.dispatchEvent(new MouseEvent(thumbnails, MouseEvent.MOUSE_CLICKED, 0, 0,
                        pane.thumbnailX + 20, y, 1, false));
            }
        });
        assertEquals(1, pane.getDisplayedPageIndex());

        // Selecting the tree row whose text contains "Chapter 3" must follow its bookmark to page
        // index 2.
        JTree tree = pane.getBookmarkTree();
        onEdt(() -> {
            for (int row = 0; row < tree.getRowCount(); row++) {
                TreePath path = tree.getPathForRow(row);
                if (("" + path.getLastPathComponent()).contains("Chapter 3")) {
                    tree.setSelectionPath(path);
                }
            }
        });
        assertEquals(2, pane.getDisplayedPageIndex());
    }

    @Test
    public void job3OpensThroughTheChooserAndUrlBarEditsTheUrlListAndReportsBadSources() throws Exception {
        AtPdfViewPane pane = openFrame();
        File three = new File(dir, "three.pdf");
        Files.write(three.toPath(), pdf(3));
        // The current page array is kept so that waitForLoad waits for the newly chosen document,
        // not the one already shown.
        AtStreamPdfPage[] before = pane.getPages();
        // The click goes through later because it opens a file chooser, which choose then answers.
        later(() -> button(pane, AtPdfViewPane.OPEN_PDF_CMD).doClick());
        choose(three);
        waitForLoad(pane, before);
        assertEquals(3, pane.getPageCount());

        before = pane.getPages();
        onEdt(() -> {
            // Typing a file URI into the location editor and pressing the URL go button loads the
            // five-page file again.
            pane.locationCombo.getEditor().setItem(file.toURI().toString());
            button(pane, AtPdfViewPane.PDF_URL_GO_CMD).doClick();
        });
        waitForLoad(pane, before);
        assertEquals(5, pane.getPageCount());

        later(() -> button(pane, AtPdfViewPane.EDIT_URL_LIST_CMD).doClick());
        AtURLEditDialog edit = waitForWindow(AtURLEditDialog.class, d -> true);
        String added = "http://127.0.0.1/added.pdf";
        String threeUrl = three.toURI().toURL().toString();
        // In the URL list editor, three.pdf's URL is selected and removed, then a new address is
        // typed and added before OK. The combo model must then hold the added address and not the
        // removed one.
        onEdt(() -> {
            JList list = find(edit, JList.class, l -> true);
            list.setSelectedValue(threeUrl, false);
            button(edit, AtCommonResource.MESSAGE_RESOURCE.getText("REMOVE")).doClick();
            find(edit, JTextField.class, f -> true).setText(added);
            button(edit, AtCommonResource.MESSAGE_RESOURCE.getText("ADD")).doClick();
            button(edit, AtCommonResource.MESSAGE_RESOURCE.getText("Ok")).doClick();
        });
        onEdt(() -> { });
        DefaultComboBoxModel model = (DefaultComboBoxModel) pane.locationCombo.getModel();
        assertTrue(model.getIndexOf(added) >= 0);
        assertEquals(-1, model.getIndexOf(threeUrl));

        // A location without a scheme is rejected by java.net.URL, and its "no protocol" message
        // is what the error box shows.
        onEdt(() -> pane.locationCombo.getEditor().setItem("nowhere.pdf"));
        later(() -> button(pane, AtPdfViewPane.PDF_URL_GO_CMD).doClick());
        assertEquals("no protocol: nowhere.pdf", errorMessage());
        File missing = new File(dir, "missing.pdf");
        onEdt(() -> pane.locationCombo.getEditor().setItem(missing.toURI().toString()));
        // For a file that does not exist, the message must contain its path.
        later(() -> button(pane, AtPdfViewPane.PDF_URL_GO_CMD).doClick());
        assertTrue(errorMessage().contains(missing.getPath()));
        File text = new File(dir, "text.pdf");
        Files.write(text.toPath(), "not a PDF".getBytes());
        later(() -> pane.showPdf(text));
        assertEquals("Not a PDF document.", errorMessage());
        before = pane.getPages();
        // After the three errors, loading a valid file and paging through it still work.
        onEdt(() -> pane.showPdf(file));
        waitForLoad(pane, before);
        click(pane, AtPdfViewPane.NEXT_CMD);
        assertEquals(1, pane.getDisplayedPageIndex());
    }

    @Test
    public void job4PrintsTheChosenPagesThroughTheDialogAndWithoutIt() throws Exception {
        AtPdfViewPane pane = openFrame();
        later(() -> button(pane, AtPdfViewPane.PRINT_CMD).doClick());
        AtPrintDialog dialog = waitForWindow(AtPrintDialog.class, d -> true);
        String jobName = "viewer-" + System.nanoTime();
        onEdt(() -> {
            // "PDF" is picked as the printer, the page range is set to 2-3, copies to 2, and the
            // job name goes in the text field beside the copies spinner.
            find(dialog, JComboBox.class, c -> true).setSelectedItem("PDF");
            JRadioButton range = find(dialog, JRadioButton.class,
                    b -> b.getText().equals(AtCommonResource.MESSAGE_RESOURCE.getText("PAGES_MSG")));
            range.doClick();
            find(range.getParent(), JTextField.class, f -> true).setText("2-3");
            JSpinner copies = find(dialog, JSpinner.class, s -> s.getValue() instanceof Integer);
            copies.setValue(2);
            find(copies.getParent(), JTextField.class, f -> f.getParent() == copies.getParent()).setText(jobName);
            button(dialog, AtCommonResource.MESSAGE_RESOURCE.getText("Ok")).doClick();
        });
        int[] bars = printedBars(jobName);
        // Two pages times two copies gives four printed pages. Bars are 200 then 300 points wide,
        // a ratio of 1.5, and the second copy repeats the first.
        assertEquals(4, bars.length);
        assertEquals(1.5, bars[1] / (double) bars[0], 0.05);
        assertArrayEquals(new int[] {bars[0], bars[1]}, new int[] {bars[2], bars[3]});

        // Printing without the dialog uses the file name as the job name. Page index 4 carries the
        // 500-point bar, which is 2.5 times page 2's 200.
        pane.printPages(new AtStreamPdfPage[] {pane.getPageAt(4)}, 1);
        int[] last = printedBars(file.getName().replace(".pdf", ""));
        assertEquals(1, last.length);
        assertEquals(2.5, last[0] / (double) bars[0], 0.1);
        // Page indexes 1 and 3 are pages 2 and 4, with bars of 200 and 400 points, a ratio of 2.
        pane.printPages(new AtStreamPdfPage[] {pane.getPageAt(1), pane.getPageAt(3)}, false, 1);
        last = printedBars(file.getName().replace(".pdf", ""));
        assertEquals(2, last.length);
        assertEquals(2, last[1] / (double) last[0], 0.05);
    }

    @Test
    public void job5SavesThePdfAndExportsPagesAsPngAndJpeg() throws Exception {
        AtPdfViewPane pane = openFrame();
        File saved = new File(dir, "saved.pdf");
        later(() -> button(pane, AtPdfViewPane.PDF_CMD).doClick());
        choose(saved);
        // Waits until the saved file reaches the original's length, then compares it byte for
        // byte.
        waitFor(() -> saved.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(saved.toPath()));

        later(() -> button(pane, AtPdfViewPane.PNG_CMD).doClick());
        ImageOutputSetupDialog png = waitForWindow(ImageOutputSetupDialog.class, d -> true);
        // With All pages ticked and the base name "page" picked, the PNG export writes page1.png
        // to page5.png. Each is 612 pixels wide, one pixel per point.
        onEdt(() -> find(png, JCheckBox.class,
                c -> c.getText().equals(AtCommonResource.MESSAGE_RESOURCE.getText("ALL_PAGES"))).doClick());
        later(() -> button(png, AtCommonResource.MESSAGE_RESOURCE.getText("SELECT")).doClick());
        choose(new File(dir, "page"));
        waitFor(() -> String.valueOf(find(png, JTextField.class, f -> true).getText()).endsWith("page.png"));
        onEdt(() -> button(png, AtCommonResource.MESSAGE_RESOURCE.getText("Ok")).doClick());
        onEdt(() -> { });
        for (int n = 1; n <= 5; n++) {
            assertEquals(612, ImageIO.read(new File(dir, "page" + n + ".png")).getWidth());
        }

        // Moving to page 2 first makes the JPEG export's page the one with the 200-point bar.
        click(pane, AtPdfViewPane.NEXT_CMD);
        later(() -> button(pane, AtPdfViewPane.JPEG_CMD).doClick());
        // The earlier PNG dialog is excluded so that the wait finds the new JPEG dialog.
        ImageOutputSetupDialog jpeg = waitForWindow(ImageOutputSetupDialog.class, d -> d != png);
        File jpg = new File(dir, "current.jpg");
        later(() -> button(jpeg, AtCommonResource.MESSAGE_RESOURCE.getText("SELECT")).doClick());
        choose(jpg);
        waitFor(() -> String.valueOf(find(jpeg, JTextField.class, f -> true).getText()).endsWith(jpg.getName()));
        onEdt(() -> button(jpeg, AtCommonResource.MESSAGE_RESOURCE.getText("Ok")).doClick());
        onEdt(() -> { });
        BufferedImage image = ImageIO.read(jpg);
        assertEquals(792, image.getHeight());
        // x = 222 and row 792 − 97 fall inside page 2's bar (x 72 to 272). The red channel need
        // only exceed 0xc0, since JPEG loses some colour.
        assertTrue((image.getRGB(72 + 150, 792 - 97) & 0xff0000) > 0xc00000);
    }

    @Test
    public void job6ShowsHelpAndAboutWithTheLicensee() throws Exception {
        AtPdfViewPane pane = openFrame();
        click(pane, AtPdfViewPane.HELP_CMD);
        HelpDialog help = waitForWindow(HelpDialog.class, d -> true);
        assertTrue(help.getHelpText().contains(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_ZOOM_HELP")));
        onEdt(() -> help.dispose());

        // About is reached through the menu bar rather than a toolbar button, so its item is
        // looked up by action command.
        later(() -> menuItem(pane, AtPdfViewPane.ABOUT_CMD).doClick());
        AboutDialog about = waitForWindow(AboutDialog.class, d -> true);
        assertNotNull(find(about, JLabel.class, l -> l.getText().endsWith(" " + InitCheck.licensee)));
        onEdt(() -> about.dispose());
    }

    /** A loaded document's pages are shown on the event thread, which the viewer's components belong to. */
    @Test
    public void loadedPagesAreShownOnTheEventThread() throws Exception {
        // A thread-safe list, since setPages may be called off the test thread while the test
        // reads the list.
        List<Boolean> onEventThread = new CopyOnWriteArrayList<>();
        JFrame own = new JFrame();
        AtPdfViewPane[] pane = new AtPdfViewPane[1];
        onEdt(() -> {
            // The subclass records, for every setPages call, whether it ran on the event dispatch
            // thread. The test needs at least one call and no call off that thread.
            pane[0] = new AtPdfViewPane(false) {
                public void setPages(AtStreamPdfPage[] pages) {
                    onEventThread.add(SwingUtilities.isEventDispatchThread());
                    super.setPages(pages);
                }
            };
            own.getContentPane().add(pane[0]);
            own.setSize(800, 600);
            own.setVisible(true);
            pane[0].showPdf(bytes);
        });
        waitForLoad(pane[0], null);
        onEdt(() -> own.dispose());
        assertTrue(onEventThread.contains(true));
        assertFalse(onEventThread.contains(false));
    }

    /** Page bounds: the page field and next/previous stay within the document. */
    @Test
    public void pagesStayWithinTheDocument() throws Exception {
        AtPdfViewPane pane = openFrame();
        click(pane, AtPdfViewPane.PREVIOUS_CMD);
        assertEquals(0, pane.getDisplayedPageIndex());
        onEdt(() -> {
            // "99" is clamped to the last page: index 4, with the field rewritten to "5". Next on
            // the last page stays there, and "0" goes to the first page.
            pageField(pane).setText("99");
            button(pane, AtPdfViewPane.GO_CMD).doClick();
        });
        assertEquals(4, pane.getDisplayedPageIndex());
        assertEquals("5", pageField(pane).getText());
        click(pane, AtPdfViewPane.NEXT_CMD);
        assertEquals(4, pane.getDisplayedPageIndex());
        onEdt(() -> {
            pageField(pane).setText("0");
            button(pane, AtPdfViewPane.GO_CMD).doClick();
        });
        assertEquals(0, pane.getDisplayedPageIndex());
    }

    /** Zoom steps stop at the maximum and minimum; a typed zoom outside them is refused. */
    @Test
    public void zoomStaysWithinItsLimits() throws Exception {
        AtPdfViewPane pane = openFrame();
        // Entry 1 of the percent combo is 475 percent. Each zoom-in step adds 10 points, and steps
        // stop at 500 percent.
        onEdt(() -> pane.percentCombo.setSelectedIndex(1));
        assertEquals(4.75, pane.getCurrentZoom(), 1e-6);
        click(pane, AtPdfViewPane.ZOOMIN_CMD);
        assertEquals(4.85, pane.getCurrentZoom(), 1e-6);
        click(pane, AtPdfViewPane.ZOOMIN_CMD);
        click(pane, AtPdfViewPane.ZOOMIN_CMD);
        assertEquals(5, pane.getCurrentZoom(), 1e-6);
        // Zooming out from 25 percent ends at the 20 percent minimum. A typed 900 percent leaves
        // the zoom unchanged, while 150 percent is accepted.
        onEdt(() -> pane.percentCombo.setSelectedItem("25%"));
        click(pane, AtPdfViewPane.ZOOMOUT_CMD);
        assertEquals(0.2, pane.getCurrentZoom(), 1e-6);
        onEdt(() -> pane.percentCombo.setSelectedItem("900%"));
        assertEquals(0.2, pane.getCurrentZoom(), 1e-6);
        onEdt(() -> pane.percentCombo.setSelectedItem("150%"));
        assertEquals(1.5, pane.getCurrentZoom(), 1e-6);
    }

    /** Whether page 5's thumbnail shows its red bar, which a document of three pages has not. */
    static boolean fifthThumbnailRendered(AtPdfViewPane pane) {
        // Checks the whole thumbnail icon of page index 4 for red.
        BufferedImage icon = pane.getThumbnails()[4].icon;
        return AtDocumentPrinterTest.hasColor(icon, new Rectangle(icon.getWidth(), icon.getHeight()), Color.red);
    }

    /** Five pages shown after three, from a URL after a file and from bytes after a URL: the thumbnails follow. */
    @Test
    public void thumbnailsFollowTheDocumentShown() throws Exception {
        AtPdfViewPane pane = openFrame();
        File three = new File(dir, "three.pdf");
        Files.write(three.toPath(), pdf(3));
        URL five = file.toURI().toURL();
        AtStreamPdfPage[] before = pane.getPages();
        // First from a file to a URL: after three pages then five, the fifth thumbnail must get
        // drawn, so the thumbnails were rebuilt for the new document.
        onEdt(() -> pane.showPdf(three));
        waitForLoad(pane, before);
        before = pane.getPages();
        onEdt(() -> pane.showPdf(five));
        waitForLoad(pane, before);
        waitFor(() -> fifthThumbnailRendered(pane));

        URL threeUrl = three.toURI().toURL();
        before = pane.getPages();
        // Then from a URL to bytes, with the same check.
        onEdt(() -> pane.showPdf(threeUrl));
        waitForLoad(pane, before);
        before = pane.getPages();
        onEdt(() -> pane.showPdf(bytes));
        waitForLoad(pane, before);
        waitFor(() -> fifthThumbnailRendered(pane));
    }

    /** Enter in the address field opens the location typed there, not yet in the list. */
    @Test
    public void enterInTheAddressFieldOpensTheTypedLocation() throws Exception {
        AtPdfViewPane pane = openFrame();
        File typed = new File(dir, "typed-" + System.nanoTime() + ".pdf");
        Files.write(typed.toPath(), pdf(3));
        AtStreamPdfPage[] before = pane.getPages();
        onEdt(() -> {
            // The combo's editor component is a text field. An Enter released there loads the
            // typed URI, and three pages prove the new file was loaded.
            JTextField field = (JTextField) pane.locationCombo.getEditor().getEditorComponent();
            field.setText(typed.toURI().toString());
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_ENTER, '\n'));
        });
        waitForLoad(pane, before);
        assertEquals(3, pane.getPageCount());
    }

    /** The URL list keeps valid addresses once each, newest first, and the next viewer has it. */
    @Test
    public void urlListTakesEachValidAddressOnceNewestFirstAndOutlivesTheViewer() throws Exception {
        AtPdfViewPane pane = openFrame();
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        // On a fresh model, a repeated address is kept once. "a.pdf" (no scheme) and the PDF_NONE
        // text are not taken, leaving two entries with b.pdf first.
        pane.locationCombo.addToHistory("http://127.0.0.1/a.pdf", model);
        pane.locationCombo.addToHistory("http://127.0.0.1/b.pdf", model);
        pane.locationCombo.addToHistory("http://127.0.0.1/a.pdf", model);
        pane.locationCombo.addToHistory("a.pdf", model);
        pane.locationCombo.addToHistory(AtCommonResource.MESSAGE_RESOURCE.getText("PDF_NONE"), model);
        assertEquals(2, model.getSize());
        assertEquals("http://127.0.0.1/b.pdf", model.getElementAt(0));

        // A window-closing event must dispose the frame. A frame made afterwards must list the
        // five-page file's URL first, carried over from the closed viewer.
        onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        assertFalse(frame.isDisplayable());
        // Reassigning frame lets close dispose this new frame too.
        onEdt(() -> frame = new AtPdfPreviewFrame());
        assertEquals(0, ((DefaultComboBoxModel) frame.getPdfViewPane().locationCombo.getModel())
                .getIndexOf(file.toURI().toURL().toString()));
    }
}
