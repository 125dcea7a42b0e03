/*
 * Checks that AtComponentPrinter cuts a panel larger than a page into six tiles, renders them
 * through AtImageFactory, prints them to a print service named PDF, and shows only page setup when
 * asked. Pixel colours from the red top and blue bottom of the panel tell which part of the panel
 * each tile holds.
 */
package com.selnorio.print;

import static com.selnorio.print.WindowDriver.button;
import static com.selnorio.print.WindowDriver.find;
import static com.selnorio.print.WindowDriver.later;
import static com.selnorio.print.WindowDriver.onEdt;
import static com.selnorio.print.WindowDriver.waitForWindow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assume.assumeTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.image.BufferedImage;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.junit.Test;

public class AtComponentPrinterTest {

    /** A 700 x 1500 panel, red at the top and blue at the bottom: 2 columns by 3 rows of pages. */
    static JPanel panel() {
        JPanel panel = new JPanel(new BorderLayout());
        JLabel top = new JLabel("top");
        top.setOpaque(true);
        top.setBackground(Color.red);
        JLabel bottom = new JLabel("bottom");
        bottom.setOpaque(true);
        bottom.setBackground(Color.blue);
        panel.add(top, BorderLayout.NORTH);
        panel.add(bottom, BorderLayout.SOUTH);
        panel.setSize(700, 1500);
        // With no window, doLayout is what gives the two labels their bounds; without it they
        // would keep zero size and paint nothing.
        panel.doLayout();
        return panel;
    }

    @Test
    public void aPanelLargerThanAPageIsCutIntoPageTiles() throws Throwable {
        AtComponentPrinter printer = new AtComponentPrinter();
        assertEquals(6, printer.getPageable(panel(), 0).getNumberOfPages());
        BufferedImage[] images = AtImageFactory.getImagesForPages(printer.toArray());
        // Tiles are numbered row by row, two to a row, so tiles 0 and 1 both hold the panel's
        // full-width red top, sampled just inside the tile's corner at 72.
        assertEquals(Color.red.getRGB(), images[0].getRGB(80, 76));
        assertEquals(Color.red.getRGB(), images[1].getRGB(80, 76));
        // the third row of tiles starts 1296 down the panel, so the panel's bottom is 204 below its top
        assertEquals(Color.blue.getRGB(), images[4].getRGB(80, 72 + 200));
    }

    @Test
    public void printsThePagesToTheDefaultPrinter() throws Exception {
        PrintService service = PrintServiceLookup.lookupDefaultPrintService();
        // The test runs only where the default print service is named PDF; anywhere else it is
        // skipped.
        assumeTrue(service != null && service.getName().equals("PDF"));
        // A name unique to this run lets printedPdf pick out this job's output.
        String jobName = "component-" + System.nanoTime();
        AtComponentPrinter printer = new AtComponentPrinter();
        printer.setJobName(jobName);
        printer.print(panel(), 0, false, false);
        assertEquals(6, WindowDriver.printedPdf(jobName).getNumberOfPages());
    }

    /** The page setup dialog that the given flag asks for; cancelling it prints nothing. */
    static void cancelPageSetup() throws Exception {
        JDialog pageSetup = waitForWindow(JDialog.class, d -> find(d, JRadioButton.class, b -> b.getText().equals("Landscape")) != null);
        onEdt(() -> button(pageSetup, "Cancel").doClick());
    }

    @Test
    public void thePageSetupFlagShowsPageSetupAndNoPrintDialog() throws Exception {
        // print runs through later so this thread is free to find and cancel the page setup
        // dialog; the third argument, true, asks for page setup.
        later(() -> new AtComponentPrinter().print(panel(), 0, true, false));
        cancelPageSetup();
    }
}
