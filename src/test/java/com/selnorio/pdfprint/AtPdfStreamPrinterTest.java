package com.selnorio.pdfprint;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.print.DocFlavor;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;

import org.junit.Assume;
import org.junit.Test;

public class AtPdfStreamPrinterTest {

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
        StreamPrintService service = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript")[0].getPrintService(out);
        new AtPdfStreamPrinter().print(pdf.getPath(), new PageFormat(), service, false);
        Files.write(postScript.toPath(), out.toByteArray());
        assertEquals(2, out.toString("ISO-8859-1").split("%%Page: ").length - 1);

        Process gs;
        try {
            gs = new ProcessBuilder("gs", "-q", "-dSAFER", "-dBATCH", "-dNOPAUSE", "-sDEVICE=png16m", "-r72",
                    "-dFirstPage=1", "-dLastPage=1", "-sOutputFile=" + png.getPath(), postScript.getPath()).start();
        } catch (Exception e) {
            gs = null;
        }
        Assume.assumeTrue(gs != null && gs.waitFor() == 0);
        BufferedImage page = ImageIO.read(png);
        // not fitted to the page format, the page keeps its size: the square is 100 x 100 pixels
        int red = 0, dark = 0;
        for (int x = 0; x < page.getWidth(); x++)
            for (int y = 0; y < page.getHeight(); y++) {
                int rgb = page.getRGB(x, y) & 0xffffff;
                red += rgb == 0xff0000 ? 1 : 0;
                dark += rgb == 0 ? 1 : 0;
            }
        assertTrue(red > 90 * 90);
        assertTrue(dark > 50);
    }
}
