/*
 * Drives the print setup of an AtComponentPrinter through its dialogs and checks that what is
 * chosen there governs the next print. A first call asks for duplex, finds no service, must show
 * the no-service message and returns false. A second call, starting from a PostScript stream
 * service writing to a temporary file, picks the PDF printer in the selection window and landscape
 * in the page setup dialog, and must return true. Printing a panel afterwards must reach the PDF
 * printer on landscape pages and leave the PostScript file empty. Each setup call runs through
 * later, and its result comes back through a one-slot queue.
 */
package com.selnorio.print;

import static com.selnorio.print.WindowDriver.button;
import static com.selnorio.print.WindowDriver.find;
import static com.selnorio.print.WindowDriver.later;
import static com.selnorio.print.WindowDriver.onEdt;
import static com.selnorio.print.WindowDriver.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.print.DocFlavor;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Sides;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.ListModel;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.selnorio.utils.AtCommonResource;

/** Job 20: printer selection and page setup. Needs a display and the cups-pdf printer. */
public class AtPrinterSelectionFrameWindowTest {

    @Test
    public void theChosenPrinterAndPageFormatAreUsedByTheNextPrint() throws Exception {
        AtComponentPrinter printer = new AtComponentPrinter();
        // Holds the boolean each showPrintSetup call returns, since that call runs on the event
        // thread while the test waits on poll.
        BlockingQueue<Boolean> result = new ArrayBlockingQueue<>(1);

        // No service can print both sides here, so the lookup finds none.
        HashPrintRequestAttributeSet duplex = new HashPrintRequestAttributeSet();
        duplex.add(Sides.DUPLEX);
        // Queued with later because the call blocks in a modal message; its result reaches the
        // queue only after the message is dismissed.
        later(() -> result.add(printer.showPrintSetup(duplex, null, true, false)));
        // Waits for any dialog that holds an option pane, which is how the no-service message
        // shows.
        JDialog message = waitForWindow(JDialog.class, d -> find(d, JOptionPane.class, p -> true) != null);
        JOptionPane pane = find(message, JOptionPane.class, p -> true);
        assertEquals(AtCommonResource.MESSAGE_RESOURCE.getText("NO_SERVICE_MSG"), pane.getMessage());
        // Setting the pane's value closes it as if OK were pressed.
        onEdt(() -> pane.setValue(JOptionPane.OK_OPTION));
        // If no result arrives in ten seconds poll returns null, and unboxing it here throws
        // instead of passing.
        assertFalse(result.poll(10, TimeUnit.SECONDS));

        // The printer starts on the JDK's PostScript stream service, into a file.
        File postScript = File.createTempFile("selection", ".ps");
        postScript.deleteOnExit();
        // Takes the first stream service that renders Printables as PostScript, writing to the
        // temporary file; any print still sent there would make the file non-empty.
        printer.setDefaultPrintService(StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(new FileOutputStream(postScript)));
        String jobName = "selection-" + System.nanoTime();
        printer.setJobName(jobName);

        later(() -> result.add(printer.showPrintSetup()));
        AtPrinterSelectionFrame selection = waitForWindow(AtPrinterSelectionFrame.class, w -> true);
        JList list = find(selection, JList.class, l -> true);
        List<Object> listed = new ArrayList<>();
        ListModel model = list.getModel();
        for (int i = 0; i < model.getSize(); i++) {
            listed.add(model.getElementAt(i));
        }
        // The listed entries go into the failure message, so a missing PDF entry shows what was
        // offered instead.
        assertTrue(listed.toString(), listed.contains("PDF"));
        onEdt(() -> {
            list.setSelectedValue("PDF", false);
            button(selection, AtCommonResource.MESSAGE_RESOURCE.getText("Ok")).doClick();
        });
        // The page setup dialog is told apart from other dialogs by its Landscape radio button.
        JDialog pageSetup = waitForWindow(JDialog.class, d -> find(d, javax.swing.JRadioButton.class, b -> b.getText().equals("Landscape")) != null);
        onEdt(() -> {
            button(pageSetup, "Landscape").doClick();
            button(pageSetup, "OK").doClick();
        });
        assertTrue(result.poll(10, TimeUnit.SECONDS));

        // 700 x 1500 on landscape paper is 2 columns by 4 rows of pages.
        onEdt(() -> printer.print(AtComponentPrinterTest.panel(), 0, false, false));
        PdfReader pdf = WindowDriver.printedPdf(jobName);
        assertEquals(8, pdf.getNumberOfPages());
        // A rotated page size wider than it is high shows the landscape choice reached the PDF.
        assertTrue(pdf.getPageSizeWithRotation(1).getWidth() > pdf.getPageSizeWithRotation(1).getHeight());
        // An empty PostScript file shows the print went to the chosen PDF printer and not to the
        // starting service.
        assertEquals(0, postScript.length());
    }
}
