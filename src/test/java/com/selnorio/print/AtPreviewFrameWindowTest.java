/*
 * Opens the print preview of each printer kind, component, document, table and generic, and drives
 * it on the event thread through WindowDriver. The preview helper checks the page counter, steps
 * forward and back, compares the painted second page pixel by pixel with the image AtImageFactory
 * renders for that page, and checks that zooming in and out widens the page view by a quarter page
 * and restores it. For the component printer the test also prints from the preview by choosing the
 * PDF printer in the selection window, then waits for the printed file and counts its pages.
 */
package com.selnorio.print;

import static com.selnorio.print.WindowDriver.button;
import static com.selnorio.print.WindowDriver.find;
import static com.selnorio.print.WindowDriver.later;
import static com.selnorio.print.WindowDriver.onEdt;
import static com.selnorio.print.WindowDriver.printedPdf;
import static com.selnorio.print.WindowDriver.waitForWindow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import com.selnorio.utils.AtCommonResource;

/** Job 19: the print preview of each printer. Needs a display and the cups-pdf printer. */
public class AtPreviewFrameWindowTest {

    /** Opens the preview, checks that it shows the printer's pages, pages and zooms, and closes it. */
    static AtPreviewFrame preview(AtAbstractPrinter printer, Consumer<AtAbstractPrinter> open) throws Throwable {
        // invokeAndWait returns only once the open callback has run, so the frame and page array
        // read next belong to the preview just built.
        onEdt(() -> open.accept(printer));
        AtPreviewFrame frame = printer.getPreviewWindow();
        AtAbstractPage[] pages = printer.toArray();
        // The status label is the first label whose text starts with Page.
        JLabel status = find(frame, JLabel.class, l -> l.getText().startsWith("Page"));
        assertEquals("Page 1 of " + pages.length, status.getText());
        onEdt(() -> button(frame, AtPreviewFrame.NEXT_CMD).doClick());
        assertEquals("Page 2 of " + pages.length, status.getText());
        // Compared against page index 1, the page now shown after one Next.
        int[] shown = view(frame);
        assertArrayEquals(pixels(AtImageFactory.getImagesForPages(new AtAbstractPage[] {pages[1]})[0]), shown);
        onEdt(() -> button(frame, AtPreviewFrame.PREVIOUS_CMD).doClick());
        assertEquals("Page 1 of " + pages.length, status.getText());
        assertFalse(button(frame, AtPreviewFrame.PREVIOUS_CMD).isEnabled());
        int width = frame.pageView.getPreferredSize().width;
        onEdt(() -> button(frame, AtPreviewFrame.ZOOM_IN_CMD).doClick());
        // One zoom step adds a quarter of the page width in points to the preferred width; a
        // 612-point wide page adds 153.
        assertEquals(width + (int) (pages[0].getPageFormat().getWidth() / 4), frame.pageView.getPreferredSize().width);
        onEdt(() -> button(frame, AtPreviewFrame.ZOOM_OUT_CMD).doClick());
        assertEquals(width, frame.pageView.getPreferredSize().width);
        return frame;
    }

    /**
     * The pixels of the sheet of paper as the preview paints it at 100 percent. The page is painted
     * on the event thread after the repaints already asked for, so the test can draw the page
     * itself afterwards without the two drawing it at once.
     */
    static int[] view(AtPreviewFrame frame) throws Exception {
        BufferedImage image = new BufferedImage(frame.pageView.getWidth(), frame.pageView.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> frame.pageView.paint(image.getGraphics()));
        // The sheet is centred in the view but kept at least the page gap from the left edge; a
        // 612-point page in an 800-wide view starts at 94 when the gap is smaller than that.
        int x = Math.max(AtPreviewFrame.PAGE_GAP, (image.getWidth() - 612) / 2);
        // 612 by 792 is the default page size in points, shown at 100 percent.
        return pixels(image.getSubimage(x, AtPreviewFrame.PAGE_GAP, 612, 792));
    }

    static int[] pixels(BufferedImage image) {
        // Reads a 612 by 792 block row by row with a scan width of 612, so the arrays from the
        // view and from the rendered page line up index for index.
        return image.getRGB(0, 0, 612, 792, null, 0, 612);
    }

    @Test
    public void eachPrinterPreviewsItsPagesAndPrintsFromThePreview() throws Throwable {
        AtComponentPrinter componentPrinter = new AtComponentPrinter();
        // A name unique to this run lets printedPdf pick out this job's file among others in the
        // output folder.
        String jobName = "preview-" + System.nanoTime();
        componentPrinter.setJobName(jobName);
        AtPreviewFrame frame = preview(componentPrinter, p -> componentPrinter.preview(AtComponentPrinterTest.panel(), 0, false, null));
        // Print opens the modal printer selection window, so the click is queued with later and
        // the test thread stays free to find and work that window.
        later(() -> button(frame, AtPreviewFrame.PRINT_CMD).doClick());
        AtPrinterSelectionFrame selection = waitForWindow(AtPrinterSelectionFrame.class, w -> true);
        onEdt(() -> {
            find(selection, JList.class, l -> true).setSelectedValue("PDF", false);
            button(selection, AtCommonResource.MESSAGE_RESOURCE.getText("Ok")).doClick();
        });
        assertEquals(6, printedPdf(jobName).getNumberOfPages());
        frame.dispose();

        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 150; i++) {
            text.append("line ").append(i).append('\n');
        }
        JTextArea area = new JTextArea(text.toString());
        // The area is never shown, so it is sized by hand; 150 lines give it at least the two
        // pages the preview helper steps through.
        area.setSize(area.getPreferredSize());
        AtDocumentPrinter documentPrinter = new AtDocumentPrinter();
        preview(documentPrinter, p -> documentPrinter.preview(area, 0, false, null)).dispose();

        // 150 rows likewise give the table at least two pages for the helper.
        DefaultTableModel model = new DefaultTableModel(150, 3);
        for (int row = 0; row < 150; row++) {
            for (int col = 0; col < 3; col++) {
                model.setValueAt(row + "," + col, row, col);
            }
        }
        JTable table = new JTable(model);
        AtTablePrinter tablePrinter = new AtTablePrinter();
        preview(tablePrinter, p -> tablePrinter.preview(table, 0, false, null)).dispose();

        AtBook book = new AtBook();
        book.append("first");
        book.append(AtElement.NEWLINE);
        // The page break gives the book the second page the helper needs.
        book.append(new AtPageBreak());
        book.append("second");
        AtGenericPrinter genericPrinter = new AtGenericPrinter();
        preview(genericPrinter, p -> genericPrinter.preview(book, 0, null)).dispose();
    }
}
